/*
 * Mutable holder for a community's details: id, name, chairman, linked group and forum ids, logo,
 * announcement, member count, join rule, level and status flags. Most counts and codes are kept as
 * Strings; level uses -1 and the list fields start null until assigned.
 */
package com.ralviren.app.client.beans;

import java.util.ArrayList;

/**
 * 
 *社区对象
 */
public class Commune{
	
	/**
	 * gameArr has no initializer, so it is null until set; callers must check before iterating.
	 */
	public ArrayList<Game> gameArr;
	
	public String headChar = "";
	
	/**
	 * 社区id
	 */
	public String comid = "";
	
	/**
	 * 社区名称
	 */
	public String commune = "";
	
	/**
	 * 超级社长uid
	 */
	public String chairmanUid = "";
	
	/**
	 * 超级社长昵称 
	 */
	public String chairmanNickname = "";
	
	/**
	 * 群id
	 */
	public String group_id = "";
	
	/**
	 * 论坛id
	 */
	public String t_id = "";
	
	/**
	 * 社区LOGO大 
	 */
	public String pic = "";
	
	/**
	 * //进行中的游戏id ~~~~~~~~废弃~~~～~～～
	 */
	public String inGame = "";
	
	/**
	 * 公告
	 */
	public String announcement = "";
	
	/**
	 * 社区人数
	 */
	public String memberNum = "";
	
	/**
	 * //验证等级0不用验证，1用户直接加入社区，不用验证 ，2要验证
	 */
	public String limit = "";
	
	/**
	 * 级别 5, 10,15,35,60,100,300,400,500,1000
	 */
	public int level = -1;
	
	/**
	 * 社群总响应
	 */
	public String resp_nums = "";
	
	/**
	 *  我和社区的关系，1我是下一届社长候选人
	 */
	public String mycomflag = "";
	
	//为我的社区时设置，专用于显示用户在社区中是否已经申请了，用于挽回量
	public boolean isapplyed = false;
	
	//---------------------------------------
	public boolean isSelected = false;
	//---------------------------------------
	
	/**
	 * 该社区的管理员
	 */
	public ArrayList<Friend> managers = null;
	
	/**
	 * 该社区的副社长
	 */
	public ArrayList<Friend> soundmanagers = null;
	
	public Commune(){
		
	}
	
	/**
	 * Sets only the name and headChar; every other field keeps its default.
	 */
	public Commune(String name,String heC){
		commune = name;
		headChar = heC;
	}
}

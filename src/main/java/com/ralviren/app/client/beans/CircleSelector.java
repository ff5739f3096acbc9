package com.ralviren.app.client.beans;

import java.util.ArrayList;

/**
 * 
 *分享游戏推荐到圈时使用。
 */
public class CircleSelector {
	
	public String circle_name = "";
	
	public boolean isSelect = false;
	
	public boolean isArrow3 = false;
	public boolean isArrow4 = false;
	
	/**
	 * 圈子所属的社区id
	 */
	public String cate_id = "";
	
	/**
	 * 是圈创建的时间
	 */
	public long create_time = -1;
	
	/**
	 * 创建这个此此圈的人的id
	 */
	public String createor_uid = "";
	
	/**
	 * 
	 * 创建这个此此圈的人帐号名
	 */
	public String createor_username = "";
	
	/**
	 * 该此圈的创建者名字???????
	 */
	public String createor_nickname = "";

	/**
	 * 判断此圈是否需要验证 1启用  0不启用
	 */
	public String auth_enabled = "";
	
	/**
	 * 用户在该圈中是否已经认证
	 */
	public String auth_opened = "";
	
	/**
	 * 所关联的初始的GAME的ID
	 */
	public String c_game_id = "";
	
	/**
	 * '//开始标志 0未开始 1第一次报数 2卡记录编号 3准备战斗 4正常游戏 5开始战斗 6投票结束开金 -1未激活(未满员)'
	 */
	public String op_flag = "";
	
	/**
	 * 圈子状态 0 未激活 1 游戏过程中 2组队（第一次报数） 3卡记录（报卡号） 4开始战斗 5投票结束 6正常游戏';
	 */
	public String status = "";
	
	/**
	 * 圈子类型 自由圈or类型圈 0 不是类型圈 1 是类型圈；
	 */
	public String type = "";
	
	/**
	 * '在该圈子中为用户设置的备注名'
	 */
	public String note = "";
	
	/**
	 * ???活动名称
	 */
	public String subject = "";
	
	/**
	 * '控制用户是否可以发起游戏推荐 1:可以，0:不可以';
	 */
	public String source_id = "";
	
	/**
	 * 圈子中人的数量
	 */
	public String user_num = "";
	
	/**
	 * 一个圈子中有可能有游戏
	 */
	public String[] game_id = null;
	public String[] game_name = null;
	
	/**
	 * 圈子的封面
	 */
	public String cover_large = "";
	
	/**
	 * 圈子的小封面
	 */
	public String cover_small = "";
	
	/**
	 * 圈子中的游戏
	 */
	public ArrayList<Game> mGames = null;
	
	//大厅专用
	//---------------------------------------
	public String btnText = "";
	public String cFlag = "";
	public boolean isChangable = true;
	//---------------------------------------
}

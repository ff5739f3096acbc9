package com.ralviren.app.client.beans;

import java.util.ArrayList;

/**
 * 
 * 好友信息
 */
public class Friend {
	
	public String headerChar = "";
	
	public boolean isSelect = false;
	/**
	 * 用户id 12454
	 */
	public String 	  id= "";
	/**
	 * 用户uid 12454
	 */
	public String 	  uid= "";
	
	/**
	 * 用户昵称 (media返回) ------跳转过来时必填
	 */
	public String nickname = "";
	
	/**
	 * 用户帐号名
	 */
	public String   username= "";
	
	/**
	 * 该用户在社区中的昵称
	 */
	public String commune_nickname = "";
	
	/**
	 * 头像大小的url (media返回) ------跳转过来时必填
	 */
	public String avatar_small = "";
	
	/**
	 * 头像中等大小 (media返回) ------跳转过来时必填
	 */
	public String avatar_middle = "";
	
	/**
	 * 大头像的url  (media返回) ------跳转过来时必填
	 */
	public String avatar_big = "";
	
	/**
	 *  头像   (media返回) --欲取返回-40X40--------遗弃-
	 */
	public String avatar = "";
	
	/**
	 * 0是妹子，1是汉纸,media 返回----------欲取消-----
	 */
	public String   sex= "";
	
	/**
	 * 如果该用户被禁言了，则会返回禁言的信息 /
	 */
	public Banned bannedMsg = null;
	
	/**
	 * 如果该用户被禁言帐号了，则会返回禁言的信息 /
	 */
	public StopAccount stopUsermenber = null;
	
	/**
	 * 用户拥有的社区
	 */
	public ArrayList<Commune> communeinfos = null;
	
	/**
	 * 社区id
	 */
	public String comid = "";
	
	/**
	 * 群id
	 */
	public String group_id = "";
	
	/**
	 * 该用户在社区中的身份
	 */
	public String communeFlag = "";
	
	/**
	 * 禁止申请的拒绝原因
	 */
	public String reason = "";
	
	/**
	 * 禁止申请时间
	 */
	public long   dateline= -1;
	
	/**
	 * 社区的名称
	 */
	public String   commune_name= "";

	/**
	 * 出生年（用户访问用户时传回）
	 */

	public String   birthyear= "";
	/**
	 * 出生月（用户访问用户时传回）
	 */

	public String   birthmonth= "";
	/**
	 * 出生日（用户访问用户时传回）
	 */

	public String   birthday= "";
	/**
	 * 用户签名（用户访问用户时传回）
	 */
	public String   signContent= "";
	
	/**
	 *  在圈子中的昵称
	 */
	public String   circle_nickname= "";
	
	/**
	 *是否使用圈子中昵称0否，1是
	 */
	public int   circle_nickname_enabled= -1;
	
	/**
	 * 已申请的签名（审核中 ）
	 */
	public String   checkSignContent= "";
	
	/**
	 * marry
	 */
	public String   marry= "";
	
	/**
	 * 用户qq
	 */
	public String   qq= "";
	
	/**
	 * credit
	 */
	public String   credit= "";
	
	/**
	 * bindphone
	 */
	public String   bindphone= "";
	
	/**
	 * my_phone
	 */
	public String   my_phone= "";
	
	/**
	 *  home_phone
	 */
	public String   home_phone= "";
	
	/**
	 * email
	 */
	public String   email= "";
	
	/**
	 * isemail
	 */
	public String   emailcheck= "";
	
	
	/**
	 * games
	 */
	public ArrayList<Game> games = null;
	
	/**
	 * resideprovince
	 */
	public String   resideprovince= "";
	
	/**
	 * residecity
	 */
	public String   residecity= "";
	
	/**
	 * circles
	 */
	public ArrayList<Circle> circles = null;
	
	/**
	 * regdate
	 */
	public String   regdate= "";
	
	/**
	 * logintime
	 */
	public long   logintime= -1;
	
	/**
	 * 缓存时间
	 */
	public long   cache_time= -1;
	
	/**
	 * 过期时间(自增)
	 */
	public String   expires= "";
	
	/**
	 *最后一条聊天的时间
	 */
	public String last_chat_time = "";
	
	/**
	 * 用户设置
	 */
	public UserSettings settings = null;
	
	/**
	 * 	判断是否是公众号 1是  0不是
	 */
	public int is_pubaccount = 0;
	
	/**
	 * 黑名单
	 */
	public ArrayList<BlackListMember> blacks = null;
	
	/**
	 * 是否是好友
	 */
	public boolean is_my_friend = false;
	
	/**
	 * 是否在黑名单中
	 */
	public boolean in_my_blacklist = false;
	
	/**
	 * 申请加入返回现成的状态//社区申请有，好友添加请求无
	 */
	public boolean applied = false;
	
	/**
	 * 好友申请时，返回是否加入过社区
	 */
	public boolean friend_join_commune = false;
	
	//--------------------------------------------------------------------------
	
	public boolean isChangable = true;
	
	/**
	 * 用于通用界面Frag返回时的通讯
	 */
	public String tempString = "";
	
	public boolean tempMark = false;
	//--------------------------------------------------------------------------
	
	//新朋友仅仅用
	public boolean isQUser = false;
	
	public boolean hasBeInvited = false;
	public boolean hasBeAdded = false;
	public boolean hasProcessed = false;
	
	public boolean isCanClick = false;
	
	/**
	 * ResponseFriend花名册更新标志： 1表示 更新 拒绝/删除 |   2 添加   3答复消息提醒消失
		* 当 type 为 update 时有效
		* 1->更新拒绝， 2->更新删除， 3->更新添加
		* bit:1,2->关联ragid类型动画feed 
		* 当 type为 chk  时有效  
	 */
	public String from_rule = "";
}

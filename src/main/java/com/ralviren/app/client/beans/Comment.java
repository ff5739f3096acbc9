/*
 * Serializable holder for one comment or reply, linking the sender, the recipient and the item it
 * belongs to; strings start empty, while comment_time and position use -1 as an unset marker.
 */
package com.ralviren.app.client.beans;

import java.io.Serializable;

public class Comment implements Serializable{
	/**
	 * 评论ID  （回复评论ID）
	 */
	public String comment_id = "";
	
	/**
	 * 评论内容   (回复内容) 
	 */
	public String content = "";
	
	public String share_id = "";
	
	/**
	 * 评论 或 取消评论者的用户id
	 */
	public String  uid= "";
	
	/**
	 * likeuid and likenickname have no description and start empty like the other strings.
	 */
	public String likeuid = "";
	public String likenickname = "";
	
	/**
	 * 回复ID
	 */
	public String reply_id = "";

	/**
	 * 回复人id
	 */
	public String  to_uid= "";
	
	/**
	 * 回复人
	 */
	public String to_user = "";
	
	public String to_user_nickname = "";
	
	/**
	 * 发送人nickname
	 */
	public String  from_user= "nickname:";
	
	public String  from_uid= "";
	
	/**
	 * 评论时间
	 */
	public long comment_time = -1;
	
	/**
	 * 头像
	 */
	public String from_avater = "";
	
	/**
	 * 动态类型（新建时都为art1,服务器端返回时才分art2和ac1）
	 */
	public String activity_id = "";
	
	/**
	 *新闻动态id
	 */
	public String news_id = "";
	
	/**
	 * 该条评论的位置 新闻看＝-1
	 */
	public int position = -1;
}

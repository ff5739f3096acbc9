/*
 * Plain holder for a chat group's fields; each is a public String that starts empty, including the
 * member count user_num.
 */
package com.ralviren.app.client.beans;

/**
 * 多人聊天房间
 */
public class ChatGroup {
	public String headerChar = "";
	/**
	 * 群id
	 */
	public String group_id = "";
	
	/**
	 * 群名称
	 */
	public String name = "";
	
	/**
	 * 群创建时间
	 */
	public String create_time = "";
	
	/**
	 * 群创建人id
	 */
	public String creator_uid = "";
	
	/**
	 * 群的人数
	 */
	public String user_num = "";
}

/*
 * Plain mutable holder for a blacklisted member's fields; the strings start empty, and settings
 * stays null unless assigned.
 */
package com.ralviren.app.client.beans;

/**
 * 
 * 黑名单成员信息
 */
public class BlackListMember {
	
	public String headerChar = "";
	
	/**
	 * 用户uid
	 */
	public String uid = "";
	
	/**
	 * 该用户的帐号名称
	 */
	public String nickname = "";
	
	/**
	 * 该用户头像(小)
	 */
	public String avater_small = "";
	
	/**
	 * 群主设置信息，如果该用户为管理员才有该数据
	 */
	public UserSettings settings = null;
}

package com.ralviren.app.client.beans;

/**
 * 被禁言的套接类
 */
public class Banned {
	
	/**
	 * 0为永久禁言，1为指定禁言
	 */
	public int option = -1;
	
	/**
	 * 被禁言的时间 如2011-1-1 00:00:00
	 */
	public String bannedtime = "";
}

package com.ralviren.app.client.beans;

/*
 * 聊天内容存储时的对象
 */
public class Chat {
	
	/**
	 * 数据库中聊天记录对应的主键ID
	 */
	public String id = "";
	
	/**
	 * 聊天记录的主人
	 */
	public String userId = "";
	
	/**
	 * 对方的ID
	 */
	public String targetID = "";
	
	/**
	 * 发送时间
	 */
	public String time = "";
	
	/**
	 * 发送的消息内容
	 */
	public String msg = "";
	
	/**
	 * 消息类型 "0"为消息类型　，"1"为图片类型
	 */
	public String type = "";
	
	/**
	 * 图片路径
	 */
	public String path = "";
}

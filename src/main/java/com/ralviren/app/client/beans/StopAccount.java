package com.ralviren.app.client.beans;

/**
 * 停用账户
 */

public class StopAccount {

	//0 封禁  1 限制
	public int option = -1;
	public String stoptime = "";		//时间
	
}

/*
 * Status response adding only a group_id string, empty by default.
 */
package com.ralviren.app.client.net.respons;

/**
 * 创建讨论组
 */

public class CreateGroupChat_Result extends API_Result {
	public String group_id = "";
}

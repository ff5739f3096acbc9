/*
 * Status response repeating circle_id alongside per-user settings; every field is a string
 * defaulting empty, so flags are compared as text, not booleans.
 */
package com.ralviren.app.client.net.respons;

/**
 * 获取群组个人设置参数
 */

public class GetCirclePersonalSettings_Result extends API_Result{
	public String circle_id = "";
	public String circle_nickname = "";
	public String view_disabled = "";
	public String circle_nickname_enabled = ""; 
	public String auth_enabled = "";
	public String auth_opened = "";
	public String type = "";
	public String dismiss = "";
}

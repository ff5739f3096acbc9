/*
 * Holds two user privacy settings as strings, both empty by default.
 */
package com.ralviren.app.client.beans;

/**
 * 用户屏蔽设置项
 */

public class UserSettings {
	
	public String setting_join_me = "";
	public String setting_view_my_share = "";

}

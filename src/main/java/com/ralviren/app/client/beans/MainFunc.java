/*
 * Numbers the five main-screen categories 1 to 5.
 */
package com.ralviren.app.client.beans;

/**
 * 主界面的功能List
 */
public class MainFunc {
	
	//5种：阅读大厅（显示为资讯），聊天，分享，通讯录，收藏
	public static int CATE_READ_CENTER = 1;
	
	/**
	 * These are static but not final, so each value can be reassigned at runtime.
	 */
	public static int CATE_CHAT = 2;
	public static int CATE_SHARE = 3;
	public static int CATE_ADRESS_BOOK = 4;
	public static int CATE_COLLECTION = 5;
	
}

/*
 * Status response adding circle_id and del_time strings, both empty by default.
 */
package com.ralviren.app.client.net.respons;

	/**
	 * 申请创建新群组
	 */
	public class Apply_Result extends API_Result {
		public String circle_id = "";
		public String del_time = "";
	}

/*
 * Status response adding countDown, del_time and circle_id, all strings that default empty.
 */
package com.ralviren.app.client.net.respons;

/**
 * 获取解散时间
 */
public class GetCommuneDissmissTime_Result extends API_Result{
	/**
	 * 距离解散时间
	 */
	public String countDown = "";
	
	public String del_time = "";
	
	public String circle_id = "";
}

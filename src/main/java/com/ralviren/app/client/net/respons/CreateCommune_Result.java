/*
 * Status response adding comid and stateCode strings, plus a long dateline that starts at -1.
 */
package com.ralviren.app.client.net.respons;

/**
 * 创建部落返回参数
 */
public class CreateCommune_Result extends API_Result{
	public String comid = "";
	public String stateCode = "";
	public long dateline = -1;
}

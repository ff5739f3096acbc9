package com.ralviren.app.client.beans;

/**
 * 用户活动信息记录 app运行时间，用户当前停留界面
 */

public class RunTimeRec {

	public long runTime = 0;

	public int flag = 0; // 0:begin 1:pause 2:resume 3: stop
	
	public String page = "";

}

package com.ralviren.app.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralviren.app.client.service.TimerService;

public class UPL_Application extends Application {

	/** 全局 Context */
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 验证码倒计时服务：各页面只发广播，由它计时
		startService(new Intent(this, TimerService.class));
	}
}

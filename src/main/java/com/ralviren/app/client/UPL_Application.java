/*
 * Sets up process-wide state when the app starts: it keeps the application Context in a static
 * field for code that has no Context of its own, reads the device ID into APPSettings and starts
 * TimerService.
 */
package com.ralviren.app.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralviren.app.client.service.TimerService;
import com.ralviren.app.client.settings.APPSettings;

public class UPL_Application extends Application {

	/** 全局 Context */
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 设备号（IMEI）：登录/注册时上报，与推送频道 android_global<IMEI> 一致
		APPSettings.DEVICE_ID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// 验证码倒计时服务：各页面只发广播，由它计时
		startService(new Intent(this, TimerService.class));
	}
}

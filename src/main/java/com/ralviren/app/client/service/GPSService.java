/*
 * A started, unbound service that runs the AMap location client for as long as it lives and passes
 * each fix to a GPSServiceListener built with this service. onDestroy stops and destroys the
 * client.
 */
package com.ralviren.app.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocationClient;

/**
 * 定位服务：高德定位，每次定位结果由GPSServiceListener上传
 */
public class GPSService extends Service {
	private AMapLocationClient locationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(new GPSServiceListener(this));
		locationClient.startLocation();
	}

	@Override
	public void onDestroy() {
		locationClient.stopLocation();
		locationClient.onDestroy();
		super.onDestroy();
	}
}

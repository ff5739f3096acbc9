/*
 * Receives location fixes from the AMap SDK. For each fix that reports no error, it sends the
 * longitude, latitude and city code to the server as a push-location request. Failed fixes are
 * only logged.
 */
package com.ralviren.app.client.service;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_PushLocation;
import com.ralviren.app.client.net.respons.API_Result;

public class GPSServiceListener implements AMapLocationListener {
	/**
	 * Kept only to hand to NetworkAsyncTask in pushLocation.
	 */
	Context context;

	public GPSServiceListener(Context context) {
		this.context = context;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLoc) {
		if (amapLoc != null) {
			final double longitude = amapLoc.getLongitude();
			final double latitude = amapLoc.getLatitude();
			final String cityCode = amapLoc.getCityCode();
			int errorCode = amapLoc.getErrorCode();
			// Error code 0 is the SDK's success value; any other code comes with a description
			// from getErrorInfo, which is logged instead of sending.
			if (errorCode == 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						pushLocation(longitude, latitude, cityCode);
					}
				}).run();
			} else {
				Log.e("AmapError", "location Error, ErrCode:" + errorCode + ", errInfo:" + amapLoc.getErrorInfo());
			}
		}
	}

	public void pushLocation(double longitude, double latitude, String cityCode) {
		API_PushLocation location = new API_PushLocation();
		location.latitude = latitude;
		location.longitude = longitude;
		location.cityCode = cityCode;
		// All three callbacks only log, so nothing about the outcome of the request reaches the
		// caller of pushLocation.
		new NetworkAsyncTask(context, 127, location, new NetworkAsyncTask.OnNetworkResult(){

			@Override
			public void onResultNull() {
				Log.i("LoationNull", "result is null");
			}

			@Override
			public void onResult(Object result) {
				Log.i("LoationInfo", result.toString());
			}

			@Override
			public void onException(API_Result obj) {
				Log.i("LoationError", obj.statusDesc);
			}
		}, "", false).execute();
	}
}

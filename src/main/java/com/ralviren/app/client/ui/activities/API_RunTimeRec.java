/*
 * Builds the form parameters for the user.appRemainTimeLog request. The caller sets runTime, flag
 * and page on the public fields. getRequestDate, the RequestAPI hook, then packs them together
 * with the current auth code and the device details.
 */
package com.ralviren.app.client.ui.activities;

import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.request.RequestAPI;
import com.ralviren.app.client.settings.APPSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_RunTimeRec extends RequestAPI {
	/**
	 * If the fields are never set, the request sends "0", "0" and an empty page.
	 */
	public long runTime = 0;
	public int flag = 0;
	public String page = "";

	public API_RunTimeRec() {
		super();
	}

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		// Values are read when this method is called, so the fields must be set before the request
		// is built.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("method", "user.appRemainTimeLog"));
		nvps.add(new BasicNameValuePair("run_time", String.valueOf(runTime)));
		nvps.add(new BasicNameValuePair("flag", String.valueOf(flag)));
		nvps.add(new BasicNameValuePair("page", page));
		// Read fresh from UserCache on every call, so a changed login is reflected.
		nvps.add(new BasicNameValuePair("authCode", UserCache.getAuthCode()));
		// 添加设备信息
		nvps.add(new BasicNameValuePair("device_type", "android_global"));
		nvps.add(new BasicNameValuePair("device_id", APPSettings.DEVICE_ID));
		return nvps;
	}
}

/*
 * Builds the logout parameters by calling "user.setDeviceId" for the android device type.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.cache.UserCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注销接口：将设备ID重置为 "0"
 * 
 */
public class API_Logout extends RequestAPI
{


	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.setDeviceId"));
		// The auth code comes from UserCache rather than from the UserInfo singleton that the
		// other requests use.
		params.add(new BasicNameValuePair("authCode", UserCache.getAuthCode()));
		params.add(new BasicNameValuePair("device_type", "android"));
		// This value is fixed, and nothing on this class lets a caller pass another id.
		params.add(new BasicNameValuePair("device_id", "0"));
		return params;
	}

}

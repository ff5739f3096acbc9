/*
 * Builds the parameters for "user.login" from the username and password the caller sets, tagged
 * with the device type and the device id from APPSettings.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.settings.APPSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录接口
 * 
 */
public class API_Login extends RequestAPI
{

	public String userName = "";
	public String password = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{

		// Unlike the other requests, no authCode is added, and the device id is read from the
		// static APPSettings.DEVICE_ID when the list is built.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.login"));
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("device_type", "android"));
		params.add(new BasicNameValuePair("device_id", APPSettings.DEVICE_ID));
		return params;
	}

}

/*
 * Builds the parameters for user.checkRegister from four values fixed at construction, adding the
 * client version from UrlPool.versionName under the key "v". No auth code is included.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.net.UrlPool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CheckUsername extends RequestAPI{
	public String nickname = "";
	public String username = "";
	public String registerway = "";
	public String code = "";
	
	/**
	 * This is the only constructor, so every instance needs all four values up front, though the
	 * public fields can still be overwritten before getRequestDate.
	 */
	public API_CheckUsername(String _nickname, String _username, String _registerway, String _code) {
		nickname = _nickname;
		username = _username;
		registerway = _registerway;
		code = _code;
	}
	
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.checkRegister"));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("registerway", registerway));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("code", code));
		// versionName is read when the list is built, not when the object is created.
		params.add(new BasicNameValuePair("v", UrlPool.versionName));
		return params;
	}

}

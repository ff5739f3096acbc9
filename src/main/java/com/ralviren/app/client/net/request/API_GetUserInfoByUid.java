/*
 * Builds the parameters for "user.getUserInfoByUid", which looks up one user's profile by uid with
 * the current session's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 根据用户ID获取用户信息
 */
public class API_GetUserInfoByUid extends RequestAPI
{
	public String uid = "";
	/**
	 * Passed through as given, and empty unless the caller sets it.
	 */
	public String fetch_all = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.getUserInfoByUid"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("fetch_all", fetch_all));
		// Sent as "true" on every call, and no field lets a caller change it.
		params.add(new BasicNameValuePair("flush", "true"));
		return params;
	}
}

/*
 * Builds the parameters for user.settingForMyAccount, sending one account setting,
 * setting_view_my_share, with the method name and the current user's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CirclesAuth extends RequestAPI{

	/**
	 * Sent as given: the code places no limit on its values, and the empty default still produces
	 * the pair.
	 */
	public String setting_view_my_share = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.settingForMyAccount"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("setting_view_my_share", setting_view_my_share));
		return params;
	}

}

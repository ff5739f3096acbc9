/*
 * Builds the parameters for "user.setMyPhone", which submits a phone number together with a code
 * under the current session's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_MatchPhoneAddress extends RequestAPI
{
	public String my_phone = "";
	/**
	 * Sent alongside my_phone in the same request. Both default to empty strings and are posted
	 * even if unset.
	 */
	public String code = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.setMyPhone"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("my_phone", my_phone));
		params.add(new BasicNameValuePair("code", code));
		return params;
	}

}

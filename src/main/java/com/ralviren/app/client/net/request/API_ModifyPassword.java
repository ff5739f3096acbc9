/*
 * Builds the parameters for "user.updatePassword", pairing the new and old passwords with the
 * current auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码接口
 * 
 */
public class API_ModifyPassword extends RequestAPI
{

	public String newpassword = "";
	public String oldpassword = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.updatePassword"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// Both values are posted as given, and no check that they differ or are non-empty happens
		// here.
		params.add(new BasicNameValuePair("newpassword", newpassword));
		params.add(new BasicNameValuePair("oldpassword", oldpassword));
		return params;
	}

}

/*
 * Builds the parameters for user.checkRegisterNickname, sending the nickname field with the method
 * name and the auth code read from UserInfo when getRequestDate is called.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CheckRegisterNickName extends RequestAPI{
	public String nickname = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.checkRegisterNickname"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// An unset nickname goes out as an empty value rather than being omitted.
		params.add(new BasicNameValuePair("nickname", nickname));
		return params;
	}

}

/*
 * Builds the form parameters for the user.setMyPhone call, which binds a phone number to the
 * logged-in account. The caller fills the three public fields, then getRequestDate reads them
 * along with the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更改是否已手机号匹配
 */
public class API_OpenPhoneMatcher extends RequestAPI{
	public String my_phone = "";   //手机号
	public String code =  "";   //验证码
	/**
	 * Defaults to "1", so verification is requested unless the caller changes it.
	 */
	public String code_enable = "1";   //是否需要手机验证
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.setMyPhone"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("my_phone", my_phone));
		params.add(new BasicNameValuePair("code_enable", code_enable));
		return params;
	}
}

/*
 * Builds the user.resetPasswordCode parameters that submit a code for a username, sending no auth
 * code.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Unlike API_OpenPhoneMatcher, code_enable is fixed at "1" rather than held in a field, so callers
 * set only username and code.
 */
public class API_ResetPwdCheckCode extends RequestAPI {
	public String username = "";
	public String code = "";
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.resetPasswordCode"));
		params.add(new BasicNameValuePair("code_enable", "1"));  //发送短信验证码时1
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("code", code));
		return params;
	}
}

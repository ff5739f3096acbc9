/*
 * Builds the user.resetPasswordByEmail parameters, which need only an email address and no auth
 * code.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 重置密码的邮件请求
 */
public class API_ResetPswByMail extends RequestAPI{
	public String email = "";
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.resetPasswordByEmail"));
		// An unset email is sent as an empty string, and no format check happens in this class.
		params.add(new BasicNameValuePair("email", email));
		return params;
	}
}

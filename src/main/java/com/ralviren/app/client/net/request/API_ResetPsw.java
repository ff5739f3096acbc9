/*
 * Builds the user.resetPassword parameters that set a new password for a username. It sends no
 * auth code, and of the three fields only username and newpassword reach the request.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求重置密码
 */
public class API_ResetPsw extends RequestAPI{
	public String username = "";   //验证正确后用户名
	public String newpassword = "";   //新密码
	public String code = "";   //设置新密码的口令，不随请求发送
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.resetPassword"));
		params.add(new BasicNameValuePair("username", username));
		// newpassword is sent as given, with no check on length or emptiness here.
		params.add(new BasicNameValuePair("newpassword", newpassword));
		return params;
	}
}

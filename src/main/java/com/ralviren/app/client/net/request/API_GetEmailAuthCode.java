/*
 * Builds the parameters that ask the server to send an email code to mail, with ctype picking the
 * purpose from the four TYPE constants. It never reads UserInfo, so it sends no authCode and can
 * be built without one.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetEmailAuthCode extends RequestAPI {
	//注册类型
	public static final int TYPE_REGIST_AUTH = 1;
	//找回密码类型
	public static final int TYPE_GET_PSW_AUTH = 2;
	//邀请好友类型类型
	public static final int TYPE_CONTACt_AUTH = 3;
	//绑定手机类型
	public static final int TYPE_BIND_PHONE_AUTH = 4;
	
	public String mail = "";
	public int ctype = -1; 
//	ctype, 1：注册类， 2：找回密码类， 3：邀请好友类， 4：绑定手机类
	public API_GetEmailAuthCode(String mail,int ctype) {
		this.mail = mail;
		this.ctype = ctype;
	}
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.sendEmailCode"));
		params.add(new BasicNameValuePair("username", mail));
		// ctype goes out as decimal text, so TYPE_GET_PSW_AUTH is sent as "2".
		params.add(new BasicNameValuePair("ctype", ctype+""));
		return params;
	}

}

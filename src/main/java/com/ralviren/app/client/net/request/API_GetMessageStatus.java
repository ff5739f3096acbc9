/*
 * Builds the parameters for a notice lookup by id, with the authCode taken from UserInfo when
 * getRequestDate runs.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获取未读消息
public class API_GetMessageStatus extends RequestAPI {
	/**
	 * Sent as the "id" pair; when left empty, the pair is still added with an empty value.
	 */
	public String id = "";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "notice.getNotice"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("id", id));
		return params;
	}

}

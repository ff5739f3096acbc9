/*
 * Builds the circle.updateViewDisabled parameters that toggle whether a circle's messages can be
 * viewed, sending circle_id and view_disabled with the caller's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置圈子消息是否可看
 */
public class API_SetCircleMsgAccessable extends RequestAPI{
	public String circle_id = "";
	public String view_disabled = "";  //是否可看（1不可看，0可看）
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.updateViewDisabled"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		// view_disabled is forwarded as raw text, "1" or "0" per the field's note; nothing here
		// rejects other values.
		params.add(new BasicNameValuePair("view_disabled", view_disabled));
		return params;
	}
}

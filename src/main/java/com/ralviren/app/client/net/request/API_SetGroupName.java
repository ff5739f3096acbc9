/*
 * Builds the chat.setChatGroupName parameters that rename a chat group, sending group_id and the
 * new group_name with the current user's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置聊天组名称
 */
public class API_SetGroupName extends RequestAPI {
	public String group_id = "";   //聊天组id
	public String group_name = "";   //聊天组名称
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.setChatGroupName"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("group_id", group_id));
		// The name is sent as typed, and empty text is not blocked here.
		params.add(new BasicNameValuePair("group_name", group_name));
		return params;
	}
}

/*
 * Builds the chat.removeChatGroup parameters that delete a chat group, identified by group_id and
 * sent with the current user's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除聊天组
 */
public class API_RemoveGroup extends RequestAPI{
	public String group_id = "";   //聊天组id
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.removeChatGroup"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// group_id defaults to an empty string and is forwarded unchanged when the caller never
		// sets it.
		params.add(new BasicNameValuePair("group_id", group_id));
		return params;
	}
}

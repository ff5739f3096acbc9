/*
 * Builds the chat.sendMessageToGroup parameters that post a message to a chat group. It follows
 * the same pattern as the friend message request but is addressed by group_id instead of a user.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向聊天组发送信息
 */
public class API_SendMsgToGroup extends RequestAPI{
	public int msg_type = -1;   //消息类型
	public String group_id = "";   //聊天组id
	public String content = "";   //要发送的信息
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.sendMessageToGroup"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("group_id", group_id));
		// msg_type becomes text through concatenation, so 3 is sent as "3" and the default as
		// "-1".
		params.add(new BasicNameValuePair("msg_type", "" + msg_type));
		params.add(new BasicNameValuePair("content", content));
		return params;
	}
}

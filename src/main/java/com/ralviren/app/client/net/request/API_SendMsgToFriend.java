/*
 * Builds the chat.sendMessageToFriend parameters that send one direct message, addressed by to_uid
 * and carrying a type and text under the caller's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送消息给好友
 */
public class API_SendMsgToFriend extends RequestAPI {
	public int msg_type = -1;   //消息类型
	/**
	 * The recipient's uid; it is empty by default.
	 */
	public String to_uid = "";
	public String content = "";   //要发送的信息
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.sendMessageToFriend"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("to_uid", to_uid));
		// The int becomes text through concatenation with "", so an unset type goes out as "-1".
		params.add(new BasicNameValuePair("msg_type", "" + msg_type));
		params.add(new BasicNameValuePair("content", content));
		return params;
	}
}

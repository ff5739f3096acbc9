/*
 * Builds the chat.sendMessageToCirlce parameters that post a message to a circle. circle_id,
 * cate_id, msg_type and content are sent in that order with the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向圈子发送消息
 */
public class API_SendMsgToCircle extends RequestAPI {
	/**
	 * If the caller never picks a type, the -1 default is sent as "-1". Concatenating with ""
	 * turns a value such as 2 into "2".
	 */
	public int msg_type = -1;   //消息类型
	public String circle_id = "";   //圈子id
	public String cate_id = "";   //空字符串 ==暂无
	public String content = "";   //要发送的信息
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.sendMessageToCirlce"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		params.add(new BasicNameValuePair("cate_id", cate_id));
		params.add(new BasicNameValuePair("msg_type", "" + msg_type));
		params.add(new BasicNameValuePair("content", content));
		return params;
	}
}

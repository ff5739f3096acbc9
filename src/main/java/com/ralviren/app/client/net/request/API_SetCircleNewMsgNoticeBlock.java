/*
 * Builds the user.setNoticeBlocked parameters that change the notification state for one item,
 * identified by key_id and type, under the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置某个圈子或请求的提醒状态
 */
public class API_SetCircleNewMsgNoticeBlock extends RequestAPI{
	public String key_id = "";   //查看信息的id或用户id号
	public String type = "";   //查看的信息类型
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.setNoticeBlocked"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("key_id", key_id));
		// Both values are passed through without validation, so an empty type is sent as an empty
		// string.
		params.add(new BasicNameValuePair("type", type));
		return params;
	}
}

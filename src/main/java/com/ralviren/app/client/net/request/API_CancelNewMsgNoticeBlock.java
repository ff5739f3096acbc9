/*
 * Builds the parameters for user.cancelNoticeBlock: the method name, the auth code, then key_id
 * and type, both sent as plain strings even when left empty.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 取消对特定对象的消息屏蔽状态。
 */
public class API_CancelNewMsgNoticeBlock extends RequestAPI{
	/**
	 * 屏蔽对象类型
	 */
	public String type = "";
	/**
	 * 被屏蔽对象的id，含义由type决定
	 */
	public String key_id = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		// Neither field is validated or checked against the other here. key_id is added before
		// type, and the server receives them in that order.
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "user.cancelNoticeBlock"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		nvpList.add(new BasicNameValuePair("key_id", key_id));	
		nvpList.add(new BasicNameValuePair("type", type));	
		return nvpList;
	}

}

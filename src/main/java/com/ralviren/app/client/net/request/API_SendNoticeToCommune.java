/*
 * Builds the commune.sendNoticeToCommune parameters that post a notice to a commune, sending
 * content, msg_type and comid with the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送公告到小区
 */
public class API_SendNoticeToCommune extends RequestAPI{
	public String content = "";   //消息内容
	/**
	 * Kept as a String here, unlike the int msg_type of the chat requests, so it is sent exactly
	 * as given.
	 */
	public String msg_type = "";   //消息类型
	/**
	 * Starts null rather than empty, so set it before building.
	 */
	public String comid = null;   //小区id
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "commune.sendNoticeToCommune"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("msg_type", msg_type));
		params.add(new BasicNameValuePair("comid", comid));
		return params;
	}
}

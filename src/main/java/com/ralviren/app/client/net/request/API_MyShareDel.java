/*
 * Builds the parameters for "share.deleteShare", which deletes one share by id with the current
 * auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除个人动态接口
 * 
 */
public class API_MyShareDel extends RequestAPI
{

	/**
	 * Empty unless set, in which case the request names no share.
	 */
	public String share_id = "";
	public String content = "";
	public String reply_id = "";
	public String to_uid = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{

		// The list is built fresh on each call, so repeated calls reflect the current field values
		// and auth code.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "share.deleteShare"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("share_id", share_id));
		return params;
	}
}

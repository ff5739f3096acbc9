/*
 * Builds the parameters for "share.like" on a share, carrying the share id plus content, reply
 * target and recipient uid fields, all sent as given.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_LikeShareComment extends RequestAPI
{
	/**
	 * Every field defaults to an empty string, so unset fields reach the server as empty values
	 * rather than being omitted.
	 */
	public String share_id = "";
	public String content = "";
	public String reply_id = "";
	public String to_uid = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "share.like"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("share_id", share_id));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("reply_id", reply_id));
		params.add(new BasicNameValuePair("to_uid", to_uid));
		return params;
	}

}

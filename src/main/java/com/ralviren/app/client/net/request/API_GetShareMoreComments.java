/*
 * Builds the parameters for "comment.getCommentListByShareId", which loads further comments for
 * the given share ids one page at a time.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetShareMoreComments extends RequestAPI
{
	public String uid = "";
	public String dateline = "";
	public String page = "";
	/**
	 * Unlike the other paged requests here, size has no default, so an empty value is sent unless
	 * the caller sets it.
	 */
	public String size = "";
	/**
	 * Sent as one pair exactly as given, unlike the array fields elsewhere that repeat the key
	 * once per value.
	 */
	public String share_ids = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "comment.getCommentListByShareId"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("share_ids", share_ids));
		return params;
	}
}

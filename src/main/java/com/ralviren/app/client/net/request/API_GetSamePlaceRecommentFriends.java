/*
 * Builds the form parameters for the "friend.findFriendBySameCity" call, which pages through
 * friends matched by province and city. Callers set the public fields first, and getRequestDate
 * then reads them along with the current auth code from the UserInfo singleton.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetSamePlaceRecommentFriends extends RequestAPI
{
	/**
	 * Left empty, province and city are still sent as empty-valued parameters rather than being
	 * left out.
	 */
	public String resideprovince = "";
	public String residecity = "";
	public String page = "";
	/**
	 * Page size defaults to twenty unless the caller overrides it.
	 */
	public String size = "20";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "friend.findFriendBySameCity"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("resideprovince", resideprovince));
		params.add(new BasicNameValuePair("residecity", residecity));
		return params;
	}

}

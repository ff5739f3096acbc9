/*
 * Builds the parameters for "circle.getThreeListCircle", using an auth code handed in through the
 * constructor.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetThreeCircleList extends RequestAPI
{
	/**
	 * Unlike most requests here, this one does not read the UserInfo singleton, so the caller
	 * decides which auth code is sent.
	 */
	public String authCode = "";

	public API_GetThreeCircleList(String authCode)
	{
		this.authCode = authCode;
	}

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.getThreeListCircle"));
		params.add(new BasicNameValuePair("authCode", authCode));
		return params;
	}
}

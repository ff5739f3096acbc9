/*
 * Builds the parameters for user.checkRegisterUsername from a username and a registration-way
 * value. It reads nothing from UserInfo, so no auth code is attached to this request.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CheckRegistUsername extends RequestAPI{

	public String username = "";
	public String registerway = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.checkRegisterUsername"));
		// Both fields are sent even when left at their empty defaults.
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("registerway", registerway));
		return params;
	}

}

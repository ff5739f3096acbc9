/*
 * Builds an edit-profile request that changes only the sex field. The caller sets sex, then
 * getRequestDate returns the method, the auth code and that value as three pairs.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_SetSex extends RequestAPI {

	/**
	 * Sent as set, with no checking of the value here; the empty default is sent as an empty pair.
	 */
	public String sex = "";
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("method", "user.editProfile"));
		result.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		result.add(new BasicNameValuePair("sex", sex));
		return result;
	}

}

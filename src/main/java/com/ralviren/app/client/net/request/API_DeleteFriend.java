/*
 * Builds the parameters for friend.removeFriend, sending fuid with the method name and the current
 * user's auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_DeleteFriend extends RequestAPI{

	/**
	 * Empty by default, so an unset value is sent as an empty fuid pair.
	 */
	public String fuid = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "friend.removeFriend"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("fuid", fuid));
		return params;
	}

}

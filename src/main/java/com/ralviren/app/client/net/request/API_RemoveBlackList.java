/*
 * Builds the friend.removeFriendFromBlackList parameters, taking one user out of the caller's
 * blacklist by sending the auth code and buid.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 将好友移出黑名单
 */
public class API_RemoveBlackList extends RequestAPI{
	public String buid = "";   //移出黑名单用户的uid
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "friend.removeFriendFromBlackList"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// An unset buid goes out as an empty string, because the method does not check it.
		params.add(new BasicNameValuePair("buid", buid));
		return params;
	}
}

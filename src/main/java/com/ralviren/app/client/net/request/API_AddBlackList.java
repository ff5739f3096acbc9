/*
 * Builds the form parameters for friend.addFriendToMyBlacklist: the method name, the current
 * user's auth code read from UserInfo when getRequestDate runs, and the buids field as given.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 增加黑名单
 */
public class API_AddBlackList extends RequestAPI {
	/**
	 * Sent unchanged; it is an empty string unless set, and its format is not checked here.
	 */
	public String buids = "";

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "friend.addFriendToMyBlacklist"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		nvpList.add(new BasicNameValuePair("buids", buids));
		return nvpList;
	}

}

/*
 * Builds the parameters for friend.addFriend, sending friendUID and groupid together with the
 * method name and the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 加为好友
 */
public class API_AddFriend extends RequestAPI {
	/**
	 * Sent under the key fuid, so the wire name differs from the field name.
	 */
	public String friendUID = "";
	/**
	 * Always added to the list, even when left as the empty default.
	 */
	public String groupid = "";

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "friend.addFriend"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		nvpList.add(new BasicNameValuePair("fuid", friendUID));
		nvpList.add(new BasicNameValuePair("groupid", groupid));
		return nvpList;
	}

}

/*
 * Builds the parameters for friend.confirmFriend, adding one fuid[] pair for each id in fuids, in
 * list order, after the method name and auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_ConfirmFriends extends RequestAPI{

	/**
	 * Must hold a list before getRequestDate is called. An empty list sends only the method and
	 * auth code.
	 */
	public ArrayList<String> fuids;
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> pm = new ArrayList<NameValuePair>();
		pm.add(new BasicNameValuePair("method", "friend.confirmFriend"));
		pm.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		for (int i = 0; i < fuids.size(); i++) {
			pm.add(new BasicNameValuePair("fuid[]", fuids.get(i)));
		}
		return pm;
	}

}

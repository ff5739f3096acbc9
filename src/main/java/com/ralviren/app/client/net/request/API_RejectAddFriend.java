/*
 * Builds the friend.rejectFriend parameters that decline one or more friend requests. It sends the
 * auth code and then one fuid[] pair per id.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 拒绝添加好友
 */
public class API_RejectAddFriend extends RequestAPI{
	/**
	 * Has no default, so it must be assigned before getRequestDate, which calls size() on it. An
	 * empty list sends only the method and the auth code.
	 */
	public ArrayList<String> fuids;
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "friend.rejectFriend"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		
		for(int i = 0;i < fuids.size();i++){
			params.add(new BasicNameValuePair("fuid[]", fuids.get(i)));
		}
		
		return params;
	}
}

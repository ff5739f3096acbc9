/*
 * Builds the parameters for fetching a user's notice block list. It takes the authCode from
 * UserCache rather than UserInfo and always adds flush set to "true".
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.cache.UserCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//获得系统屏蔽列表
public class API_GetNoticeBlockList extends RequestAPI{

	public String uid = "";
	/**
	 * fetch_all is sent exactly as given, and is empty by default.
	 */
	public String fetch_all = "";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "user.getNoticeBlockedColl"));
		params.add(new BasicNameValuePair("authCode",UserCache.getAuthCode()));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("fetch_all", fetch_all));
		params.add(new BasicNameValuePair("flush", "true"));
		return params;
	}

}

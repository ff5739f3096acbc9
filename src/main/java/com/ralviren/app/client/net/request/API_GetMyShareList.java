/*
 * Builds the parameters for a paged list of the current user's shares. getRequestDate sends only
 * the method, authCode, page and size.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 我的MyShare列表
 * */
public class API_GetMyShareList extends RequestAPI {

	public String uid = "";
	public String dateline ="";
	public String page = "";
	/**
	 * page and size are both empty by default and are passed through as text, so an unset one is
	 * sent empty.
	 */
	public String size = "";
	public API_GetMyShareList() {
	}
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "share.getMyShareList"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		return params;
	}

}

/*
 * Builds the parameters for a paged member search within one commune. comid, page, size and name
 * are all sent as set, and an empty name still adds a "name" pair.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获得社群成员人员列表
public class API_GetCommuneMemberList extends RequestAPI {
	public String comid = "";
	public String page = "";
	/**
	 * Page size defaults to "30". page has no default, so it is sent empty unless set for each
	 * fetched page.
	 */
	public String size = "30";
	public String name = "";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "commune.findCommuneUser"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comid",comid));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("size",size));
		params.add(new BasicNameValuePair("name",name));
		return params;
	}

}

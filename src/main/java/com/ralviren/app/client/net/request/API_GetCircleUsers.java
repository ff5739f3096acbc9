/*
 * Builds the parameters for a paged member list of one circle. getRequestDate copies circle_id,
 * page and size into the pairs exactly as they stand.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获得圈子人员列表
public class API_GetCircleUsers extends RequestAPI{

	public String circle_id = "";
	public String page = "";
	/**
	 * size defaults to "30" and page to empty, so a caller that sets only circle_id sends an empty
	 * page value.
	 */
	public String size = "30";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "circle.getCircleUsers"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		return params;
	}

}

/*
 * Builds the parameters for listing the user's circles, filtered by a category id.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetMyAllCircles extends RequestAPI {

	/**
	 * Sent as decimal text through cate_id+"", so the default 0 goes out as "0" rather than being
	 * omitted.
	 */
	public int cate_id = 0;
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "circle.getMyAllCircle"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("cate_id",cate_id+""));
		return params;
	}

}

/*
 * Builds the parameters for recommended interest circles, sending just the method name and the
 * authCode.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获得兴趣圈子
public class API_GetRecommendInterestCircles extends RequestAPI {

	private int page_end = 10;
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		// A new list is created on each call, so changing a returned list does not affect later
		// requests.
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "recommender.getInterestCircles"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		return params;
	}

}

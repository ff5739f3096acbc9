/*
 * Builds the parameter list for fetching circle categories. It carries only the method name and
 * the authCode, so no field needs setting before use.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获得圈子分类
public class API_GetCircleCate extends RequestAPI {

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "circle.getCircleCate"));
		// The authCode is read from UserInfo each time the list is built, so a value set there
		// after this object was made is still used.
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		return params;
	}

}

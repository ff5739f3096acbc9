/*
 * Builds the parameter list for circle.findCircleSet, which carries only the method name and the
 * current auth code; the class declares no fields of its own.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取人脉圈子设置
 */
public class API_AllCircleLimit  extends RequestAPI {

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		// Exactly two pairs are produced, so every instance yields the same request except for the
		// auth code read at call time.
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "circle.findCircleSet"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		return nvpList;
	}

}

/*
 * Builds the form parameters for a request that cancels a pending circle dismissal, sending the
 * method name, the current user's auth code and the target circle id.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 取消解散圈子请求。
 */
public class API_Cancel   extends RequestAPI{
	/**
	 * Set by the caller before the parameters are built; otherwise an empty string is sent.
	 */
	public String circle_id  = "";

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "circle.cancelCircleDismiss"));
		// The auth code is read when the list is built, not when the object is created.
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		nvpList.add(new BasicNameValuePair("circle_id", circle_id));
		return nvpList;
	}
}

/*
 * Builds the circle.rejectAdd parameters that turn down one user's request to join a circle. uid
 * and circle_id are sent as set, and the caller's auth code is read when getRequestDate is called.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 拒绝加入圈子申请
 */
public class API_RejectAddCircle extends RequestAPI{
	public String uid = "";		//要拒绝的用户的uid
	public String circle_id = "";   //圈子id
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.rejectAdd"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// The empty defaults are sent unchanged if a field is never set.
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		return params;
	}
}

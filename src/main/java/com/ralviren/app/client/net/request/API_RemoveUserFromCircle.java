/*
 * Builds the circle.removeUserFromCircle parameters that remove one member from a circle.
 * circle_id and the member's uid are sent alongside the auth code read from UserInfo at build
 * time.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 移除圈子成员接口
 */
public class API_RemoveUserFromCircle extends RequestAPI {
	public String uid = "";   //要被移出的圈子成员id
	/**
	 * Target circle id; like uid, it defaults to empty and is sent even when blank.
	 */
	public String circle_id = "";
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.removeUserFromCircle"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		params.add(new BasicNameValuePair("uid", uid));
		return params;
	}
}

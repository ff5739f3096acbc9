/*
 * Builds the parameter list for the commune.cancelCommune call: callers set comid, uid and
 * no_notice, and getRequestDate then emits them after the method name and the current user's auth
 * code from the UserInfo singleton.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CancleCommune extends RequestAPI{
	public String comid = "";
	public String uid = "";
	/**
	 * Sent exactly as given, so an unset value still produces a no_notice pair with an empty
	 * value.
	 */
	public String no_notice = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "commune.cancelCommune"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comid", comid));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("no_notice", no_notice));
		return params;
	}

}

/*
 * Builds the parameters for connect.getUserClientVersion, reporting the platform as "android" and
 * passing the constructor's version code under the key "android".
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CheckVersion extends RequestAPI{
	/**
	 * Private and assigned only by the constructor, so the value is fixed once the object exists.
	 */
	private String versionCode = "";
	
	public API_CheckVersion(String _versionCode) {
		versionCode = _versionCode;
	}
	
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "connect.getUserClientVersion"));
		params.add(new BasicNameValuePair("from", "android"));
		params.add(new BasicNameValuePair("android", versionCode));
		return params;
	}
}

/*
 * Builds the parameters for user.checkUserValidPhone, sending only the method name and the phone
 * field, with no auth code attached.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CheckValidPhone extends RequestAPI{
	public String phone = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.checkUserValidPhone"));
		// An unset phone is sent as an empty value.
		params.add(new BasicNameValuePair("phone", phone));
		return params;
	}
}

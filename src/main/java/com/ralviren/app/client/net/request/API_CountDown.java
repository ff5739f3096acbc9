/*
 * Builds the parameters for circle.CircleDismissCountDown, sending only the method name and
 * circle_id, with no auth code attached.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CountDown extends RequestAPI{
	/**
	 * Empty by default, in which case an empty circle_id is sent.
	 */
	public String circle_id = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.CircleDismissCountDown"));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		return params;
	}

}

/*
 * Builds the form parameters for the call that turns use of a circle nickname on or off. The
 * caller fills the two public fields, then getRequestDate combines them with the current auth code
 * into four pairs, with the method pair first.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_SetNicknameForCircleEnable extends RequestAPI {

	public String circle_id = "";
	/**
	 * Sent exactly as set; if the field is never assigned, the pair is still added, with an empty
	 * value.
	 */
	public String circle_nickname_enabled = "";
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("method", "circle.updateNicknameEnabled"));
		result.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		result.add(new BasicNameValuePair("circle_id", this.circle_id));
		result.add(new BasicNameValuePair("circle_nickname_enabled", this.circle_nickname_enabled));
		return result;
	}

}

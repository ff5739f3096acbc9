/*
 * Builds the parameters for chat.sendMessageToCommune. The method name and the current auth code
 * come first, followed by the circle, category, commune, message type and content fields that the
 * caller fills in before getRequestDate runs.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_ChatToCommune extends RequestAPI{

	/**
	 * Defaults to -1, which is sent as the text "-1" if the caller never assigns a type.
	 */
	public int msg_type = -1;
	public String circle_id = "";
	public String cate_id = "";
	public String content = "";
	public String comid = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.sendMessageToCommune"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		params.add(new BasicNameValuePair("cate_id", cate_id));
		params.add(new BasicNameValuePair("comid", comid));
		// Concatenating with "" turns the int into its decimal text, so 3 becomes "3".
		params.add(new BasicNameValuePair("msg_type", "" + msg_type));
		params.add(new BasicNameValuePair("content", content));
		
		return params;
	}

}

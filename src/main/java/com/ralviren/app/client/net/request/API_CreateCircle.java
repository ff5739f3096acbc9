/*
 * Builds the parameters for circle.createCircle in this order: method name, auth code, name,
 * category and type, then one game_id[] pair per game_id entry, then the note and both cover
 * values. Every scalar field is sent even when left at its empty default.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CreateCircle extends RequestAPI{

	public String circle_name = "";
	public String cate_id = "";
	public String type = "";
	/**
	 * Null or zero-length means no game_id[] pairs at all. For example, {"7","9"} gives two pairs
	 * in array order.
	 */
	public String[] game_id = null;
	public String note = "";
	public String cover_large = "";
	public String cover_small = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.createCircle"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("circle_name", circle_name));
		params.add(new BasicNameValuePair("cate_id", cate_id));
		params.add(new BasicNameValuePair("type", type));
		if (game_id != null && game_id.length > 0) {
			for (int i = 0; i < game_id.length; i++) {
				params.add(new BasicNameValuePair("game_id[]", game_id[i]));
			}
		}
		params.add(new BasicNameValuePair("note", note));
		params.add(new BasicNameValuePair("cover_large", cover_large));
		params.add(new BasicNameValuePair("cover_small", cover_small));
		return params;
	}

}

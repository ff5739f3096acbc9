/*
 * Builds the parameters for commune.createCommune. commune_name is sent under the key "name", and
 * each game_id entry becomes its own game_id[] pair after the method name and auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CreateCommune extends RequestAPI{

	public String commune_name = "";
	public String[] game_id = null;
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "commune.createCommune"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("name", commune_name));
		// A null or empty array leaves the request with no game_id[] pairs.
		if (game_id != null && game_id.length > 0) {
			for (int i = 0; i < game_id.length; i++) {
				params.add(new BasicNameValuePair("game_id[]", game_id[i]));
			}
		}
		return params;
	}

}

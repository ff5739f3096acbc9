/*
 * Builds the parameters for chat.createChatGroup from a group name and a list of member ids. Each
 * id becomes its own user_ids[] pair after the method name and auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_CreateGroupChat extends RequestAPI{

	public String group_name = "";
	public ArrayList<String> user_ids = null;
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.createChatGroup"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("group_name", group_name));
		// A null list sends the group name only. Ids are emitted in list order, duplicates
		// included.
		if (user_ids != null) {
			for (int i = 0; i < user_ids.size(); i++) {
				params.add(new BasicNameValuePair("user_ids[]", user_ids.get(i)));
			}
		}
		return params;
	}

}

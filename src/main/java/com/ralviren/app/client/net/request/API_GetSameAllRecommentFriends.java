/*
 * Builds the parameters for a paged list of users, with size defaulting to "20" and page empty
 * until set.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获得大厅人员
public class API_GetSameAllRecommentFriends extends RequestAPI {
	public String page = "";
	public String size = "20";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "friend.findUserByTime"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		// page and size are added even when empty, and this request has no filter fields.
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		return params;
	}

}

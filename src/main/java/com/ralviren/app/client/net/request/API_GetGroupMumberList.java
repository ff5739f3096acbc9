/*
 * Builds the parameters for a paged member list of one chat group identified by group_id, with
 * size defaulting to "20".
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获取我的群的人员列表
public class API_GetGroupMumberList extends RequestAPI {

	public String group_id = "";
	public String page = "";
	public String size = "20";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "chat.listGroupUsers"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("group_id", group_id));
		// page defaults to empty and is sent empty unless set. Each call builds a fresh list from
		// the current field values.
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		return params;
	}

}

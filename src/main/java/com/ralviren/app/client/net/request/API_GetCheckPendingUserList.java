/*
 * Builds the form parameters for fetching the pending-member list of one commune. Set the public
 * fields before calling getRequestDate, because it reads them only at that point.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获得待加入社群人员列表
public class API_GetCheckPendingUserList extends RequestAPI {
	
	public String comid = "";
	/**
	 * Both fields start at -1 and are sent as decimal text, so an unset one goes out as "-1". For
	 * example, size 20 is sent as "20".
	 */
	public int size = -1;
	public int page = -1;
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "commune.getCheckPendingUserListForCommune"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comid",comid));
		params.add(new BasicNameValuePair("size",size + ""));
		params.add(new BasicNameValuePair("page",page + ""));
		return params;
	}

}

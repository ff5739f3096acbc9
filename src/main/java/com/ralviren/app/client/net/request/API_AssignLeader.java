/*
 * Builds the parameters for commune.assignLeader: the method name, the auth code, one uids[] pair
 * per user id, then group_id and comid.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 公社：提交调岗
 */
public class API_AssignLeader extends RequestAPI{
	/**
	 * Null until assigned. getRequestDate calls size() on it, so it has to be set, even to an
	 * empty list, before the request is built.
	 */
	public ArrayList<String> uids = null;
	public String group_id = "";
	public String comid = "";

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "commune.assignLeader"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// Ids are added in list order ahead of group_id and comid. For example, uids [7, 9] gives
		// uids[]=7, uids[]=9, then group_id and comid.
		for(int i = 0;i < uids.size();i++){
			nvpList.add(new BasicNameValuePair("uids[]", uids.get(i)));	
		}
		nvpList.add(new BasicNameValuePair("group_id", group_id));	
		nvpList.add(new BasicNameValuePair("comid", comid));	
		return nvpList;
	}
}

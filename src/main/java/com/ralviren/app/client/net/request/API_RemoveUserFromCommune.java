/*
 * Builds the commune.removeUser parameters that drop a member from a commune. It sends comId,
 * delId and flag as set by the caller, plus the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 从小区中删除成员
 */
public class API_RemoveUserFromCommune extends RequestAPI{
	public String delId = "";   //要移出的小区成员
	public String comId = "";
	/**
	 * Passed through verbatim; this class gives it no meaning beyond an empty default.
	 */
	public String flag = "";
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "commune.removeUser"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comId", comId));
		params.add(new BasicNameValuePair("delId", delId));
		params.add(new BasicNameValuePair("flag", flag));
		return params;
	}
}

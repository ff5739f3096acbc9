/*
 * Builds the parameters for fetching one commune's details by id. The id is sent as "comid"
 * together with the authCode read from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获得社群信息
public class API_GetCommuneDetails extends RequestAPI {

	/**
	 * Empty by default; an empty comid is still sent as a pair rather than left out.
	 */
	public String comid = "";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "commune.getCommuneById"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comid",comid));
		return params;
	}

}

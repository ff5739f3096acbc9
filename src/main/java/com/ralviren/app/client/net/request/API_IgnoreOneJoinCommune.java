/*
 * Builds the parameters for "commune.ignoreJoin", which dismisses one join request identified by a
 * commune id and a user id, with the current auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 忽略单个加入社群的申请
 */
public class API_IgnoreOneJoinCommune extends RequestAPI
{
	/**
	 * These are single values, in contrast to the arrays API_IgnoreAllJoinCommune uses for many
	 * requests at once.
	 */
	public String comid = "";
	public String uid = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "commune.ignoreJoin"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comid", comid));
		params.add(new BasicNameValuePair("uid", uid));
		return params;
	}
}

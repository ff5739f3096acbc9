/*
 * Builds the parameters for "commune.join", which asks to join the commune named by comid with a
 * reason and an inviter uid.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 加入社群
 * 
 */
public class API_JoinCommune extends RequestAPI
{

	public String comid = "";
	public String reason = "";
	/**
	 * Empty by default, in which case an empty invite_uid is still posted.
	 */
	public String invite_uid = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "commune.join"));
		params.add(new BasicNameValuePair("comid", comid));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// Reason and invite_uid are always included, even when they are empty.
		params.add(new BasicNameValuePair("reason", reason));
		params.add(new BasicNameValuePair("invite_uid", invite_uid));

		return params;
	}

}

/*
 * Builds the parameters for "commune.ignoreJoinAll", which dismisses several join requests at once
 * by listing commune ids and user ids as repeated array parameters.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_IgnoreAllJoinCommune extends RequestAPI
{
	public String[] comid = null;
	public String[] uid = null;

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "commune.ignoreJoinAll"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));

		// Each comid becomes its own "comid[]" pair, and a null or empty array adds nothing.
		if (comid != null && comid.length > 0)
		{
			for (int i = 0; i < comid.length; i++)
			{
				params.add(new BasicNameValuePair("comid[]", comid[i]));
			}
		}
		// All uid entries follow all comid entries: with comid {"1","2"} and uid {"a","b"} the
		// list reads comid[]=1, comid[]=2, uid[]=a, uid[]=b.
		if (uid != null && uid.length > 0)
		{
			for (int i = 0; i < uid.length; i++)
			{
				params.add(new BasicNameValuePair("uid[]", uid[i]));
			}
		}

		return params;
	}
}

/*
 * Builds the parameters for "share.getShareListFromCircle", which fetches one user's shares within
 * one or more circles, paged by dateline, page and size. The caller sets the fields before
 * getRequestDate is called, and the auth code is read from the UserInfo singleton when the list is
 * built.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetShareListFromCircleId extends RequestAPI
{
	public String uid = "";
	public String[] circle_id = null;
	public String dateline = "";
	public String page = "";
	public String size = "20";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "share.getShareListFromCircle"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("uid", uid));
		// Each circle id becomes its own repeated "circle_id[]" pair, so {"3","7"} sends two
		// entries. A null or empty array sends none.
		if (circle_id != null && circle_id.length > 0)
		{
			for (int i = 0; i < circle_id.length; i++)
			{
				params.add(new BasicNameValuePair("circle_id[]", circle_id[i]));
			}
		}
		params.add(new BasicNameValuePair("dateline", dateline));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));

		return params;
	}
}

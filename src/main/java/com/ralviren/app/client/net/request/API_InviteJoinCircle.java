/*
 * Builds the parameters for "circle.inviteJoinCircle", which invites any number of friends into
 * one circle in a single request.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 邀请好友加入圈子
 * 
 */
public class API_InviteJoinCircle extends RequestAPI
{

	public String circle_id = "";
	/**
	 * This is null by default, and if it is left null or empty the request still goes out with
	 * only the circle id and no invitees.
	 */
	public String[] friend_uid = null;

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.inviteJoinCircle"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("circle_id", circle_id));
		// Each friend uid is sent as a separate "friend_uid[]" pair, in array order.
		if (friend_uid != null && friend_uid.length > 0)
		{
			for (int i = 0; i < friend_uid.length; i++)
			{
				params.add(new BasicNameValuePair("friend_uid[]", friend_uid[i]));
			}
		}
		return params;
	}
}

/*
 * Builds the parameters for "comment.removeShareComment", which deletes one comment by its id
 * under the current session.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除个人评论接口
 * 
 */
public class API_MyCommentDel extends RequestAPI
{

	/**
	 * This id alone identifies the target. It is empty by default, so an unset id is sent as an
	 * empty value.
	 */
	public String comment_id = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "comment.removeShareComment"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comment_id", comment_id));
		return params;
	}
}

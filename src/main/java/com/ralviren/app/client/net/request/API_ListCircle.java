/*
 * Builds the parameters for "circle.listCircle", which fetches the circles in one category.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取圈子列表
 */
public class API_ListCircle extends RequestAPI
{
	/**
	 * An empty cate_id is still sent, as an empty value.
	 */
	public String cate_id = "";

	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.listCircle"));
		// No page parameter is sent, so this fixed size sets how many circles one call can return.
		params.add(new BasicNameValuePair("size", "100000"));
		params.add(new BasicNameValuePair("cate_id", cate_id));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		return params;
	}
}

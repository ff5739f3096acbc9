/*
 * Builds the circle.setCircleType parameters for setting types on several circles at once. It
 * sends the auth code, then every circle_ids[] entry, then every type[] entry.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置圈子的类型
 */
public class API_SetCirclesType extends RequestAPI{
	public String[] circle_ids = null;   //圈子编号列表
	public String[] type = null;   	//圈子的类型列表
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.setCircleType"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		
		// A null or empty array simply adds no pairs. The two arrays' lengths are never compared:
		// {"5","9"} and {"1","2"} give circle_ids[]=5, circle_ids[]=9, type[]=1, type[]=2.
		if(circle_ids != null && circle_ids.length > 0) {
			for(int i = 0;i < circle_ids.length;i++){
				params.add(new BasicNameValuePair("circle_ids[]", circle_ids[i]));
			}
		}
		
		if(type != null && type.length > 0) {
			for(int i = 0;i < type.length;i++){
				params.add(new BasicNameValuePair("type[]", type[i]));
			}
		}
		
		return params;
	}
}

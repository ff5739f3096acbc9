/*
 * Builds the request that posts shared content to circles. getRequestDate adds the method, the
 * auth code and the content, then one circle_ids[] pair for each target circle, then the pictures
 * pair last.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_ShareToCircle extends RequestAPI {
	public String[] circle_ids=null;
	public String content = "";
	public String pictures= "";
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("method", "share.shareToCircle"));
		result.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		result.add(new BasicNameValuePair("content", content));
		// A null or empty circle_ids adds no circle_ids[] pair at all, unlike the played-games
		// request, which sends one empty entry in that case.
		if(circle_ids != null && circle_ids.length >0){
			for(int i = 0; i < circle_ids.length; i++){
				result.add(new BasicNameValuePair("circle_ids[]", circle_ids[i]));
			}
		}
		result.add(new BasicNameValuePair(" pictures", this.pictures));
		
		return result;
	}

}

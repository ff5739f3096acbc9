/*
 * Builds the parameters for paged recommendations of users who share communes. Each id in comids
 * goes out as a repeated "comids[]" pair after page and size.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获取同社群推荐人员
public class API_GetSameCommuneRecommentFriends extends RequestAPI {

	public String[] comids = null;
	public String page = "";
	public String size = "20";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "friend.findFriendBySameCommune"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		// A null or empty array adds no comids pair at all. For example, {"3","7"} adds
		// "comids[]"="3" and then "comids[]"="7", in array order.
		if(comids != null && comids.length > 0){
			for(int i = 0;i < comids.length;i++){
				params.add(new BasicNameValuePair("comids[]",comids[i]));
			}
		}
		return params;
	}

}

/*
 * Builds the parameters for paged recommendations of users who share games. Each id in game_ids
 * goes out as a repeated "game_ids[]" pair after page and size.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获取同游戏推荐人员
public class API_GetSameGameRecommentFriends extends RequestAPI {

	public String[] game_ids = null;
	public String page = "";
	public String size = "20";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "friend.findFriendBySameGame"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		// A null or empty array adds no game_ids pair at all. For example, {"5","9"} adds
		// "game_ids[]"="5" and then "game_ids[]"="9", in array order.
		if(game_ids != null && game_ids.length > 0){
			for(int i = 0;i < game_ids.length;i++){
				params.add(new BasicNameValuePair("game_ids[]",game_ids[i]));
			}
		}
		return params;
	}

}

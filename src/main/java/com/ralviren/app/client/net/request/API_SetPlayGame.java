/*
 * Builds an edit-profile request that replaces the user's list of played games. getRequestDate
 * adds the method, the auth code and the cached qq value, then one repeated game_ids[] pair for
 * each array entry.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_SetPlayGame extends RequestAPI {

	public String[] game_ids = null;
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("method", "user.editProfile"));
		result.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// Reads qq from the shared UserCache.USER_DATA, so that object must already be loaded when
		// this runs.
		result.add(new BasicNameValuePair("qq", UserCache.USER_DATA.qq));
		if(game_ids != null && game_ids.length > 0){
			for(int i = 0;i < game_ids.length; i++){
				result.add(new BasicNameValuePair("game_ids[]", game_ids[i]));
			}
		}
		else if(game_ids == null || (game_ids!= null && game_ids.length == 0)){
			result.add(new BasicNameValuePair("game_ids[]","")); 
		}
		return result;
	}

}

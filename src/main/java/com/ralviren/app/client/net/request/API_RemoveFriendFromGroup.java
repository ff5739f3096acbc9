/*
 * Builds the chat.removeUserFromChatGroup parameters for removing members from a chat group.
 * group_id comes first, then a repeated user_ids[] pair for each listed uid, all under the current
 * auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 将好友移出聊天组
 */
public class API_RemoveFriendFromGroup extends RequestAPI{
	/**
	 * Starts null, so the list must be set before getRequestDate loops over it. For example,
	 * ["12","40"] adds two user_ids[] pairs in list order.
	 */
	public ArrayList<String> user_ids = null;   //用户uid列表
	public String group_id = "";   //聊天组id
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "chat.removeUserFromChatGroup"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("group_id", group_id));
		
		for(int i = 0;i < user_ids.size();i++){
			params.add(new BasicNameValuePair("user_ids[]", user_ids.get(i)));
		}
		
		return params;
	}
}

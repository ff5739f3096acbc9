/*
 * Builds the parameters for chat.addUserToChatGroup, adding one user_ids[] pair per entry so the
 * ids travel as a repeated array-style key after group_id.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 向特定群聊中添加成员
 */
public class API_AddMumbersToGroup extends RequestAPI {
	/**
	 * 群聊id
	 */
	public String group_id = "";
	/**
	 * 添加成员id
	 */
	public ArrayList<String> user_ids  = null;
	
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "chat.addUserToChatGroup"));
		list.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		list.add(new BasicNameValuePair("group_id",group_id));
		// user_ids starts as null and must be assigned before this call, or size() throws
		// NullPointerException. An empty list sends no user_ids[] pairs. With ids "a" and "b", the
		// pairs user_ids[]=a and user_ids[]=b follow group_id in that order.
		for(int i = 0;i<user_ids.size();i++){
			list.add(new BasicNameValuePair("user_ids[]",user_ids.get(i)));
		}
		return list;
	}

}

/*
 * Builds the parameters for matching phone contacts. The phones field is sent under the key
 * "my_phone" along with the authCode.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 获取通讯录匹配列表
public class API_GetContactMatchList extends RequestAPI {

	/**
	 * Sent as one string, unchanged, so any joining of several numbers has to happen before it is
	 * assigned here.
	 */
	public String phones = "";
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "friend.findFriendInPhoneEnabled"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("my_phone",phones));
		return params;
	}

}

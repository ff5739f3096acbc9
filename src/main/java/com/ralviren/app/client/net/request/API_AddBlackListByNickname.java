/*
 * Builds the parameters for friend.addBlackListByNickname, naming the target by nickname rather
 * than by id. The auth code is read from the UserInfo singleton when getRequestDate runs, so it
 * reflects the login at that moment.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 聊天改变在黑名单中状态接口
 */
public class API_AddBlackListByNickname extends RequestAPI {
	/**
	 * Defaults to an empty string, which is still sent as the nickname pair if never set.
	 */
	public String nickname = "";

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "friend.addBlackListByNickname"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		nvpList.add(new BasicNameValuePair("nickname", nickname));
		return nvpList;
	}

}

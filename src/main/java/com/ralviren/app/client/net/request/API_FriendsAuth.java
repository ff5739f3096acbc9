/*
 * Changes the friend-join verification setting through user.settingForMyAccount, sending
 * setting_join_me with the method name and the current auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 好友加入验证 接口
 */
public class API_FriendsAuth extends RequestAPI {

    public String setting_join_me = "";

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "user.settingForMyAccount"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        // The value is passed through unchanged as a string; an unset field sends an empty string.
        pairs.add(new BasicNameValuePair("setting_join_me", setting_join_me));
        return pairs;
    }
}

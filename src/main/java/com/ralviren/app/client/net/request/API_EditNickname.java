/*
 * Sends user.editProfile with only the name parameter, taken from the nickname field, plus the
 * method name and the session auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_EditNickname extends RequestAPI {

    public String nickname = "";

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "user.editProfile"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        // The field is called nickname, but the server key is name.
        pairs.add(new BasicNameValuePair("name", nickname));
        return pairs;
    }
}

/*
 * Requests the user's chat group list via chat.getMyChatGroupList, with a fixed size of 10000.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取该用户所有群列表接口
 *
 */
public class API_GetAllGroupsOfMe extends RequestAPI {

    /**
     * Unlike the classes that read UserInfo, this one takes the auth code from this field. The
     * caller must therefore set it before getRequestDate runs, or an empty string is sent.
     */
    public String authCode = "";

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "chat.getMyChatGroupList"));
        pairs.add(new BasicNameValuePair("authCode", authCode));
        pairs.add(new BasicNameValuePair("size", "10000"));

        return pairs;
    }
}

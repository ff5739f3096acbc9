/*
 * Fetches the current user's blacklist via user.getBlackList. getRequestDate sends only the method
 * name and the auth code read from the UserInfo singleton, with no paging or filters.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取黑名单列表接口
 */
public class API_GetBlackList extends RequestAPI {

    @Override
    public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "user.getBlackList"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        return pairs;
    }
}

/*
 * Requests server advertisements via notice.getAd; getRequestDate sends only the method name, with
 * no auth code and no other parameter.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 服务器广告接口
 */
public class API_GetAd extends RequestAPI {

    public String sex = "";
    @Override
    public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "notice.getAd"));
        return pairs;
    }
}

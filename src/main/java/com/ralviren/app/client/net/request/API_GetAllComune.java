/*
 * Requests the group list via commune.getCommuneList, without an auth code and with no caller-set
 * fields.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取所有群列表接口
 */
public class API_GetAllComune extends RequestAPI{
    @Override
    public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "commune.getCommuneList"));
        // A fixed size of 1000 is sent and no page, so each call asks for a single batch sized
        // 1000.
        pairs.add(new BasicNameValuePair("size", "1000"));
        return pairs;
    }
}

/*
 * Requests the current user's circles through circle.getMyCircle, filtered by a numeric category
 * ID, with the session auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取当前用户加入的所有圈子的接口
 */
public class API_GetAllCircles extends RequestAPI {


    public int cate_id = 0;

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "circle.getMyCircle"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        // Concatenation turns the int into its decimal string, so the default 0 is sent as "0".
        pairs.add(new BasicNameValuePair("cate_id", cate_id + ""));
        return pairs;
    }
}

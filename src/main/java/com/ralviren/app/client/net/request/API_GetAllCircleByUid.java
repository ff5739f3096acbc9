/*
 * Fetches the circles a given user has joined through circle.getAllCircleByUid. It sends the
 * target uid, page and size after the method name and the caller's own auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 根据用户ID 获取加入的所有圈子接口
 *
 */
public class API_GetAllCircleByUid extends RequestAPI {

    public String uid = "";
    /**
     * Paging defaults to page 1 with 30 entries per page.
     */
    public String page = "1";
    public String size = "30";

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "circle.getAllCircleByUid"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        pairs.add(new BasicNameValuePair("uid", uid));
        pairs.add(new BasicNameValuePair("page", page));
        pairs.add(new BasicNameValuePair("size", size));
        return pairs;
    }
}

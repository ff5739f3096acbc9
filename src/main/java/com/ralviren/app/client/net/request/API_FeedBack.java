/*
 * Posts user feedback through feedback.saveUserFeedBack, sending the content and flag fields after
 * the method name and the auth code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户反馈的意见接口
 */
public class API_FeedBack extends RequestAPI {

    public String content = "";
    public String flag = "";

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "feedback.saveUserFeedBack"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        // Both fields default to empty strings, so an unfilled request still sends the content and
        // flag keys, with blank values.
        pairs.add(new BasicNameValuePair("content", content));
        pairs.add(new BasicNameValuePair("flag", flag));
        return pairs;
    }
}

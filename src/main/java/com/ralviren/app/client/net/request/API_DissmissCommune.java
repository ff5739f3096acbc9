/*
 * Builds the form parameters for the circle.circleDismiss call. The caller fills the three public
 * string fields, and getRequestDate returns them as name-value pairs after the method name and the
 * current user's auth code, which is read from the UserInfo singleton.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 解散一个群接口
 */
public class API_DissmissCommune extends RequestAPI {

    public String delId = "";//顺序号
    public String comId = "";//群ID
    public String flag = "";//1:申请、2:取消

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "circle.circleDismiss"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        // The group ID goes out under the key circle_id, not comId.
        pairs.add(new BasicNameValuePair("circle_id", comId));
        pairs.add(new BasicNameValuePair("delId", delId));
        pairs.add(new BasicNameValuePair("flag", flag));
        return pairs;
    }
}

/*
 * Builds a user.editProfile request carrying residence, game list, signature, sex and QQ fields.
 * getRequestDate puts the method name and the auth code from the UserInfo singleton first. It then
 * sends every field, so unset ones go out as empty strings.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑使用者个人资料接口
 */
public class API_EditUserProfile extends RequestAPI {

    public String resideprovince = "";
    public String residecity = "";
    /**
     * Game IDs are passed as one string under game_ids, not as a repeated bracketed key.
     */
    public String game_ids = "";
    public String signature_content = "";
    public String sex = "";
    public String qq = "";
    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "user.editProfile"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        pairs.add(new BasicNameValuePair("game_ids", game_ids));
        pairs.add(new BasicNameValuePair("resideprovince", resideprovince));
        pairs.add(new BasicNameValuePair("residecity", residecity));
        pairs.add(new BasicNameValuePair("signature_content", signature_content));
        pairs.add(new BasicNameValuePair("sex", sex));
        pairs.add(new BasicNameValuePair("qq", qq));
        return pairs;
    }
}

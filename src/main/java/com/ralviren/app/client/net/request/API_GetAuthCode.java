/*
 * Builds the user.sendIphoneCode request for a verification code sent to a phone number. The
 * constructor takes the phone number and a code type. getRequestDate sends the phone with the
 * method name and a ctype value, and includes no auth code.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_GetAuthCode extends RequestAPI {
    public static final int TYPE_REGIST_AUTH = 1;
    public static final int TYPE_GET_PSW_AUTH = 2;
    public static final int TYPE_CONTACt_AUTH = 3;
    public static final int TYPE_BIND_PHONE_AUTH = 4;

    public String phone = "";
    /**
     * Holds -1 only until the constructor assigns it.
     */
    public int ctype = -1;

    public API_GetAuthCode(String phone, int ctype) {
        this.phone = phone;
        this.ctype = ctype;
    }

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "user.sendIphoneCode"));
        pairs.add(new BasicNameValuePair("phone", phone));
        pairs.add(new BasicNameValuePair("ctype", "1"));
        return pairs;

    }
}

/*
 * Sets the user's title through user.editProfile, sending only the title field with the method
 * name and the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_EditUserTitle extends RequestAPI{


    public String title = "";

    @Override
    public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "user.editProfile"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        // Only title is sent here; an unset title goes out as an empty string.
        pairs.add(new BasicNameValuePair("title", title));
        return pairs;
    }
}

/*
 * Requests the members of one group via commune.findCommuneUser, sending the group ID and a
 * member-name filter with the method name and the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询一个群的所有成员接口
 */
public class API_FindCommuneMembers extends RequestAPI {

    public String comid = "";//群id
    public String name = "";//成员名称

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "commune.findCommuneUser"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        pairs.add(new BasicNameValuePair("comid", comid));
        // The name filter is always sent, as an empty string when the caller sets none.
        pairs.add(new BasicNameValuePair("name", name));

        return pairs;
    }
}

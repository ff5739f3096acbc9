/*
 * Builds the commune.editCommune request. The caller sets the group ID, name, announcement and
 * game IDs, and getRequestDate emits them after the method name and the current user's auth code
 * from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑群信息接口
 *
 */
public class API_EditCommune extends RequestAPI {

    public String comid = "";//	变更的群ID
    public String announcement = "";//	公告
    public String[] game_id = null;//	游戏id 多个
    public String name = "";//	群名称

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "commune.editCommune"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        pairs.add(new BasicNameValuePair("comid", comid));
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("announcement", announcement));

        // A null or empty game_id array adds no game_id[] key at all; otherwise each ID becomes a
        // repeated game_id[] pair.
        if (game_id != null && game_id.length > 0) {
            for (int i = 0; i < game_id.length; i++) {
                pairs.add(new BasicNameValuePair("game_id[]", game_id[i]));
            }
        }

        return pairs;
    }
}

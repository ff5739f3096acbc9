/*
 * Builds the commune.findCommune query from a name keyword and two optional arrays, game_id and
 * ingame. Each array is expanded into repeated bracketed keys, after the method name and the auth
 * code from UserInfo.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询一个群接口
 */
public class API_FindCommune extends RequestAPI {

    public String name = "";//keyword 要查询的关键字
    public String[] game_id = null;//游戏id 多个
    /**
     * The two arrays are emitted one after the other with their own keys; nothing here checks that
     * they have the same length.
     */
    public String[] ingame = null;//是否属于这个游戏 多个(false,true)

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException{
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "commune.findCommune"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        pairs.add(new BasicNameValuePair("name", name));
        if (game_id != null && game_id.length > 0) {
            for (int i = 0; i < game_id.length; i++) {
                pairs.add(new BasicNameValuePair("game_id[]", game_id[i]));
            }
        }
        // As with game_id, a null or empty ingame array leaves the ingame[] key out.
        if (ingame != null && ingame.length > 0) {
            for (int i = 0; i < ingame.length; i++) {
                pairs.add(new BasicNameValuePair("ingame[]", ingame[i]));
            }
        }
        return pairs;
    }
}

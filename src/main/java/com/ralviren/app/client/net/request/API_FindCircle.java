/*
 * Builds the circle.findCircle search. Keyword, note and category go out as plain pairs, and the
 * game ID array is expanded into repeated game_id[] entries. Page and size close the list, and all
 * of these come after the method name and the UserInfo auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询一个圈子接口
 */
public class API_FindCircle extends RequestAPI {

    public String keyword = "";//	keyword 要查询的关键字
    public String note = "";//	note	圈子简介
    public String cate_id = "";//	圈子分类id
    public String[] game_id = null;//	游戏id 多个
    public String page = "";//	page	页码
    /**
     * Page size defaults to 30; page starts empty and is sent as-is if never set.
     */
    public String size = "30";//	size	每页的条数


    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "circle.findCircle"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        pairs.add(new BasicNameValuePair("keyword", keyword));
        pairs.add(new BasicNameValuePair("note", note));
        pairs.add(new BasicNameValuePair("cate_id", cate_id));
        // A null or empty game_id array adds no game filter key.
        if (game_id != null && game_id.length > 0) {
            for (int i = 0; i < game_id.length; i++) {
                pairs.add(new BasicNameValuePair("game_id[]", game_id[i]));
            }
        }
        pairs.add(new BasicNameValuePair("page", page));
        pairs.add(new BasicNameValuePair("size", size));

        return pairs;
    }
}

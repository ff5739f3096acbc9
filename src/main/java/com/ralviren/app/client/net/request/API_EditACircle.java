/*
 * Assembles the parameters for circle.editCircle from public fields that the caller sets.
 * getRequestDate starts with the method name and the session auth code from UserInfo, then adds
 * the fixed fields. It expands the game ID array into repeated game_id[] entries. It includes note
 * and subject only when R_CommonUtils.isEmpty reports them non-empty, while the cover and auth
 * settings are always sent.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑圈子信息接口
 */
public class API_EditACircle extends RequestAPI {

    public String circle_id = "";//	变更圈子id
    public String circle_name = "";//name	圈子名称
    public String cate_id = "";//	圈子分类的分类id
    public String type = "";//	是否公开的标识 1或者2
    public String[] source_id = null;//	多个游戏的id
    public String note = "";//	圈子简介 可以为空
    public String subject = "";//	圈子主题 可以为空
    public String cover_large = "";//	圈子的大小头像（结果都是一张图片）
    public String cover_small = "";
    public String auth_enabled = "";//	谁可以聊天 0.全部1.双方都验证
    public String auth_opened = "";//	谁可以搜索到 0.完全公开 1.不能搜索到

    @Override public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("method", "circle.editCircle"));
        pairs.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        pairs.add(new BasicNameValuePair("circle_id", circle_id));
        pairs.add(new BasicNameValuePair("circle_name", circle_name));
        pairs.add(new BasicNameValuePair("cate_id", cate_id));
        pairs.add(new BasicNameValuePair("type", type));

        // Each game ID becomes its own game_id[] pair in array order, so three IDs produce three
        // entries under the same key.
        if (source_id != null && source_id.length > 0) {
            for (int i = 0; i < source_id.length; i++) {
                pairs.add(new BasicNameValuePair("game_id[]", source_id[i]));
            }
        }
        // When no games are given, a single empty game_id[] entry is still sent, so the key is
        // present in every request built here.
        if(source_id == null || source_id.length == 0){
            pairs.add(new BasicNameValuePair("game_id[]", ""));
        }

        // Note and subject are left out entirely when empty, rather than sent as blank values.
        if(!R_CommonUtils.isEmpty(note)) {
            pairs.add(new BasicNameValuePair("note", note));
        }

        if(!R_CommonUtils.isEmpty(subject)) {
            pairs.add(new BasicNameValuePair("subject", subject));
        }
        pairs.add(new BasicNameValuePair("cover_large", cover_large));
        pairs.add(new BasicNameValuePair("cover_small", cover_small));

        pairs.add(new BasicNameValuePair("auth_enabled", auth_enabled));
        pairs.add(new BasicNameValuePair("auth_opened", auth_opened));

        return pairs;
    }
}

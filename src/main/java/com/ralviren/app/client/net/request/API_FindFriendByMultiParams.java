/*
 * Builds the friend.findFriendByMultiParams search. getRequestDate always sends the method name,
 * the authCode pair, page and size. Each scalar filter is added only when R_CommonUtils.isEmpty
 * reports it non-empty. Each array filter is expanded into repeated bracketed keys only when it is
 * non-null and non-empty.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 查询朋友根据条件
 *
 */
public class API_FindFriendByMultiParams extends RequestAPI {

    public String nickname = "";//聊天昵称	false
    public String sex = "";//1为男、2为女	false
    public String resideprovince = "";//所在省份	false	省份编码
    public String residecity = "";//residecity	所在城市	false	城市编码
    public String[] game_ids = null;//所玩游戏id	false
    public String[] game_names = null;//game_names[]	所玩游戏名称	false
    public String[] comids = null;//所在群id	false
    public String[] commue_names = null;//所在群名称	false
    public String page = "";//page	false	搜索页码
    public String size = "30";//size	false	分页大小


    @Override
    public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
        List<NameValuePair> pairs = new ArrayList<>();

        pairs.add(new BasicNameValuePair("method", "friend.findFriendByMultiParams"));
        // 固定的授权码，不使用当前用户的授权码
        pairs.add(new BasicNameValuePair("authCode", "AUTH_CODE_PLACEHOLDER"));
        // Paging comes first and is unconditional; size defaults to 30, and an unset page is sent
        // as an empty string.
        pairs.add(new BasicNameValuePair("page", page));
        pairs.add(new BasicNameValuePair("size", size));
        if(!R_CommonUtils.isEmpty(nickname)) {
            pairs.add(new BasicNameValuePair("nickname", nickname));
        }

        // City is tied to province: it is sent only when a province is set, even if the city
        // itself is empty. A city given without a province is dropped.
        if(!R_CommonUtils.isEmpty(resideprovince)) {
            pairs.add(new BasicNameValuePair("resideprovince", resideprovince));
            pairs.add(new BasicNameValuePair("residecity", residecity));
        }

        if(!R_CommonUtils.isEmpty(sex)) {
            pairs.add(new BasicNameValuePair("sex", sex));
        }

        // A game_ids array with two entries yields two game_ids[] pairs; game names, group IDs and
        // group names follow the same pattern under their own keys.
        if (game_ids != null && game_ids.length > 0) {
            for (int i = 0; i < game_ids.length; i++) {
                pairs.add(new BasicNameValuePair("game_ids[]", game_ids[i]));
            }
        }
        if (game_names != null && game_names.length > 0) {
            for (int i = 0; i < game_names.length; i++) {
                pairs.add(new BasicNameValuePair("game_names[]", game_names[i]));
            }
        }

        if (comids != null && comids.length > 0) {
            for (int i = 0; i < comids.length; i++) {
                pairs.add(new BasicNameValuePair("comids[]", comids[i]));
            }
        }
        // Group names use the commue_names[] key, spelled as the field is.
        if (commue_names != null && commue_names.length > 0) {
            for (int i = 0; i < commue_names.length; i++) {
                pairs.add(new BasicNameValuePair("commue_names[]", commue_names[i]));
            }
        }

        return pairs;
    }
}

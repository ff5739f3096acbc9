package com.ralviren.app.client.net.parsers;

import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.UserSettings;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.GetCircleListByUid_Result;
import com.ralviren.app.client.net.respons.GetGameRelatedCircles_Result;
import com.ralviren.app.client.net.respons.GetNewMsgNoticeBlock_Result;
import com.ralviren.app.client.net.respons.GetRecommendInterest_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R_JsonParser {

    private static GetUserinfoByUid_Result getUserDetailsByUid(String src) throws JSONException,
            UnsupportedEncodingException {
        if (null == src) {
            return null;
        }

        GetUserinfoByUid_Result getUserinfoByUid_Result = new GetUserinfoByUid_Result();
        getUserinfoByUid_Result.mFriend = new Friend();

        JSONObject jsonObject = new JSONObject(src);
        // 首先判断status是否异常
        if (jsonObject.has("msgCode") && jsonObject.has("message")) {
            getUserinfoByUid_Result.statusCode = jsonObject.getString("msgCode");
            getUserinfoByUid_Result.statusDesc = jsonObject.getString("message");
        } else {
            getUserinfoByUid_Result.mFriend.isQUser = true;
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                getUserinfoByUid_Result.mFriend.id = jsonObject.getString("id");
            }
            if (jsonObject.has("sex") && !jsonObject.isNull("sex")) {
                getUserinfoByUid_Result.mFriend.sex = jsonObject.getString("sex");
            }
            if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
                getUserinfoByUid_Result.mFriend.uid = jsonObject.getString("uid");
            }
            if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
                getUserinfoByUid_Result.mFriend.nickname = jsonObject.getString("nickname");
                getUserinfoByUid_Result.mFriend.headerChar = PinYinUtils
                        .getPinYinHeadChar(getUserinfoByUid_Result.mFriend.nickname).substring(0, 1)
                        .toUpperCase().toString();
            } else {
                getUserinfoByUid_Result.mFriend.nickname = "NoName";
                getUserinfoByUid_Result.mFriend.headerChar = "N";
            }
            if (jsonObject.has("username") && !jsonObject.isNull("username")) {
                getUserinfoByUid_Result.mFriend.username = jsonObject.getString("username");
            }
            if (jsonObject.has("avatar_small")) {
                if (!jsonObject.isNull("avatar_small")) {
                    getUserinfoByUid_Result.mFriend.avatar_small = jsonObject.getString(
                            "avatar_small").replace("\\", "");
                    if (R_CommonUtils.isEmpty(getUserinfoByUid_Result.mFriend.avatar_small)) {
                        getUserinfoByUid_Result.mFriend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
                                + getUserinfoByUid_Result.mFriend.uid + "&size=small";
                    }
                } else {
                    getUserinfoByUid_Result.mFriend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
                            + getUserinfoByUid_Result.mFriend.uid + "&size=small";
                }
            }
            if (jsonObject.has("avatar_middle")) {
                if (!jsonObject.isNull("avatar_middle")) {
                    getUserinfoByUid_Result.mFriend.avatar_middle = jsonObject.getString(
                            "avatar_middle").replace("\\", "");
                    if (R_CommonUtils.isEmpty(getUserinfoByUid_Result.mFriend.avatar_middle)) {
                        getUserinfoByUid_Result.mFriend.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL
                                + getUserinfoByUid_Result.mFriend.uid + "&size=middle";
                    }
                } else {
                    getUserinfoByUid_Result.mFriend.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL
                            + getUserinfoByUid_Result.mFriend.uid + "&size=middle";
                }
            }
            if (jsonObject.has("avatar_big")) {
                if (!jsonObject.isNull("avatar_big")) {
                    getUserinfoByUid_Result.mFriend.avatar_big = jsonObject.getString("avatar_big")
                            .replace("\\", "");
                    if (R_CommonUtils.isEmpty(getUserinfoByUid_Result.mFriend.avatar_big)) {
                        getUserinfoByUid_Result.mFriend.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL
                                + getUserinfoByUid_Result.mFriend.uid + "&size=big";
                    }
                } else {
                    getUserinfoByUid_Result.mFriend.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL
                            + getUserinfoByUid_Result.mFriend.uid + "&size=big";
                }
            }
            if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
                getUserinfoByUid_Result.mFriend.avatar = jsonObject.getString("avatar");
            }
            if (jsonObject.has("communeinfos") && !jsonObject.isNull("communeinfos")) {
                JSONArray commnueListObj = jsonObject.getJSONArray("communeinfos");
                if (null != commnueListObj && commnueListObj.length() > 0) {
                    getUserinfoByUid_Result.mFriend.communeinfos = new ArrayList<Commune>();
                    for (int j = 0; j < commnueListObj.length(); j++) {
                        Commune commune = new Commune();
                        JSONObject communeObject = commnueListObj.getJSONObject(j);
                        if (communeObject.has("chairmanNickname")
                                && !communeObject.isNull("chairmanNickname")) {
                            commune.chairmanNickname = communeObject.getString("chairmanNickname");
                        }
                        if (communeObject.has("chairmanUid")
                                && !communeObject.isNull("chairmanUid")) {
                            commune.chairmanUid = communeObject.getString("chairmanUid");
                        }
                        if (communeObject.has("comid") && !communeObject.isNull("comid")) {
                            commune.comid = communeObject.getString("comid");
                        }
                        if (communeObject.has("commune") && !communeObject.isNull("commune")) {
                            commune.commune = communeObject.getString("commune");
                        }
                        if (communeObject.has("group_id") && !communeObject.isNull("group_id")) {
                            commune.group_id = communeObject.getString("group_id");
                        }
                        if (communeObject.has("t_id") && !communeObject.isNull("t_id")) {
                            commune.t_id = communeObject.getString("t_id");
                        }
                        getUserinfoByUid_Result.mFriend.communeinfos.add(commune);
                    }
                }
            }
            if (jsonObject.has("comid") && !jsonObject.isNull("comid")) {
                getUserinfoByUid_Result.mFriend.comid = jsonObject.getString("comid");
            }
            if (jsonObject.has("commune_name") && !jsonObject.isNull("commune_name")) {
                getUserinfoByUid_Result.mFriend.commune_name = jsonObject.getString("commune_name");
            }
            if (jsonObject.has("signContent") && !jsonObject.isNull("signContent")) {
                getUserinfoByUid_Result.mFriend.signContent = jsonObject.getString("signContent");
            }
            if (jsonObject.has("checkSignContent") && !jsonObject.isNull("checkSignContent")) {
                getUserinfoByUid_Result.mFriend.checkSignContent = jsonObject
                        .getString("checkSignContent");
            }
            if (jsonObject.has("games") && !jsonObject.isNull("games")) {
                JSONArray gameListObj = jsonObject.getJSONArray("games");
                if (null != gameListObj && gameListObj.length() > 0) {
                    getUserinfoByUid_Result.mFriend.games = new ArrayList<Game>();
                    for (int k = 0; k < gameListObj.length(); k++) {
                        Game game = new Game();
                        JSONObject gameObj = gameListObj.getJSONObject(k);
                        if (gameObj.has("game_id") && !gameObj.isNull("game_id")) {
                            game.game_id = gameObj.getString("game_id");
                        }
                        if (gameObj.has("game_name") && !gameObj.isNull("game_name")) {
                            game.game_name = gameObj.getString("game_name");
                        }
                        getUserinfoByUid_Result.mFriend.games.add(game);
                    }
                }
            }
            if (jsonObject.has("in_my_blacklist") && !jsonObject.isNull("in_my_blacklist")) {
                getUserinfoByUid_Result.mFriend.in_my_blacklist = jsonObject
                        .getBoolean("in_my_blacklist");
            }
            if (jsonObject.has("is_my_friend") && !jsonObject.isNull("is_my_friend")) {
                getUserinfoByUid_Result.mFriend.is_my_friend = jsonObject.getBoolean("is_my_friend");
            }
            if (jsonObject.has("resideprovince") && !jsonObject.isNull("resideprovince")) {
                getUserinfoByUid_Result.mFriend.resideprovince = jsonObject
                        .getString("resideprovince");
            }
            if (jsonObject.has("residecity") && !jsonObject.isNull("residecity")) {
                getUserinfoByUid_Result.mFriend.residecity = jsonObject.getString("residecity");
            }
            if (jsonObject.has("settings") && !jsonObject.isNull("settings")) {
                if (!R_CommonUtils.isJsonArray(jsonObject, "settings")) {
                    JSONObject userSettingsObject = jsonObject.getJSONObject("settings");
                    if (null != userSettingsObject) {
                        getUserinfoByUid_Result.mFriend.settings = new UserSettings();
                        getUserinfoByUid_Result.mFriend.settings.setting_join_me = userSettingsObject
                                .getString("setting_join_me");
                        getUserinfoByUid_Result.mFriend.settings.setting_view_my_share = userSettingsObject
                                .getString("setting_view_my_share");
                    }
                }
            }
            if (jsonObject.has("circles") && !jsonObject.isNull("circles")) {
                JSONArray circlesObj = jsonObject.getJSONArray("circles");
                if (null != circlesObj && circlesObj.length() > 0) {
                    getUserinfoByUid_Result.mFriend.circles = new ArrayList<Circle>();
                    for (int l = 0; l < circlesObj.length(); l++) {
                        Circle circle = new Circle();
                        JSONObject circleObj = circlesObj.getJSONObject(l);
                        if (circleObj.has("c_game_id") && !circleObj.isNull("c_game_id")) {
                            circle.c_game_id = circleObj.getString("c_game_id");
                        }
                        if (circleObj.has("cate_id") && !circleObj.isNull("cate_id")) {
                            circle.cate_id = circleObj.getString("cate_id");
                        }
                        if (circleObj.has("circle_id") && !circleObj.isNull("circle_id")) {
                            circle.circle_id = circleObj.getString("circle_id");
                        }
                        if (circleObj.has("circle_name") && !circleObj.isNull("circle_name")) {
                            circle.circle_name = circleObj.getString("circle_name");
                        }
                        if (circleObj.has("create_time") && !circleObj.isNull("create_time")) {
                            circle.create_time = circleObj.getLong("create_time");
                        }
                        if (circleObj.has("createor_nickname")
                                && !circleObj.isNull("createor_nickname")) {
                            circle.createor_nickname = circleObj.getString("createor_nickname");
                        }
                        if (circleObj.has("createor_uid") && !circleObj.isNull("createor_uid")) {
                            circle.createor_uid = circleObj.getString("createor_uid");
                        }
                        if (circleObj.has("createor_username")
                                && !circleObj.isNull("createor_username")) {
                            circle.createor_username = circleObj.getString("createor_username");
                        }
                        if (circleObj.has("op_flag") && !circleObj.isNull("op_flag")) {
                            circle.op_flag = circleObj.getString("op_flag");
                        }
                        if (circleObj.has("status") && !circleObj.isNull("status")) {
                            circle.status = circleObj.getString("status");
                        }
                        if (circleObj.has("game_logo") && !circleObj.isNull("game_logo")) {
                            String gameLogo = circleObj.getString("game_logo");
                            circle.cover_small = gameLogo;
                            circle.cover_large = gameLogo;
                        }

                        getUserinfoByUid_Result.mFriend.circles.add(circle);
                    }
                }
            }
        }
        return getUserinfoByUid_Result;
    }

    private static GetGameRelatedCircles_Result getGameCircles(String src) throws JSONException,
            UnsupportedEncodingException {
        if (null == src) {
            return null;
        }

        GetGameRelatedCircles_Result listCircles_Result = new GetGameRelatedCircles_Result();
        if (!R_CommonUtils.isJsonArray(src)) {
            JSONObject jsonObject = new JSONObject(src);
            // 首先判断status是否异常
            if (jsonObject.has("msgCode")) {
                listCircles_Result.statusCode = jsonObject.getString("msgCode");
                listCircles_Result.statusDesc = jsonObject.getString("message");
                return listCircles_Result;
            }
        }
        if (!R_CommonUtils.isEmpty(src)) {
            JSONArray circles = new JSONArray(src);
            listCircles_Result.gameCircleList = new ArrayList<Circle>();
            for (int i = 0; i < circles.length(); i++) {
                Circle circle = new Circle();
                if (circles.getJSONObject(i).has("circle_id")
                        && !circles.getJSONObject(i).isNull("circle_id")) {
                    circle.circle_id = circles.getJSONObject(i).getString("circle_id");
                }
                if (circles.getJSONObject(i).has("circle_name")
                        && !circles.getJSONObject(i).isNull("circle_name")) {
                    circle.circle_name = circles.getJSONObject(i).getString("circle_name");
                    circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name)
                            .substring(0, 1).toUpperCase().toString();
                }
                if (circles.getJSONObject(i).has("cate_id")
                        && !circles.getJSONObject(i).isNull("cate_id")) {
                    circle.cate_id = circles.getJSONObject(i).getString("cate_id");
                }
                if (circles.getJSONObject(i).has("status")
                        && !circles.getJSONObject(i).isNull("status")) {
                    circle.status = circles.getJSONObject(i).getString("status");
                }
                if (circles.getJSONObject(i).has("op_flag")
                        && !circles.getJSONObject(i).isNull("op_flag")) {
                    circle.op_flag = circles.getJSONObject(i).getString("op_flag");
                }
                if (circles.getJSONObject(i).has("game_logo")
                        && !circles.getJSONObject(i).isNull("game_logo")) {
                    circle.cover_large = circle.cover_small = circles.getJSONObject(i).getString("game_logo");
                }
                listCircles_Result.gameCircleList.add(circle);

            }
        }
        return listCircles_Result;
    }

    private static GetRecommendInterest_Result getRecommentInterestCircleList(String src)
            throws JSONException, UnsupportedEncodingException {
        if (null == src) {
            return null;
        }

        GetRecommendInterest_Result listCircles_Result = new GetRecommendInterest_Result();
        if (!R_CommonUtils.isEmpty(src)) {
            if (R_CommonUtils.isJsonArray(src)) {
                JSONArray circles = new JSONArray(src);
                listCircles_Result.circles = new ArrayList<Circle>();
                for (int i = 0; i < circles.length(); i++) {
                    Circle circle = new Circle();
                    JSONObject jsonObject = circles.getJSONObject(i);
                    if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
                        circle.circle_id = jsonObject.getString("circle_id");
                    }
                    if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
                        circle.circle_name = jsonObject.getString("circle_name");
                        circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name)
                                .substring(0, 1).toUpperCase().toString();
                    }
                    if (jsonObject.has("joy_game") && !jsonObject.isNull("joy_game")) {
                        circle.source_id = jsonObject.getString("joy_game");
                    }
                    if (jsonObject.has("user_num") && !jsonObject.isNull("user_num")) {
                        circle.user_num = jsonObject.getString("user_num");
                    }
                    if (jsonObject.has("circle_limit") && !jsonObject.isNull("circle_limit")) {
                        circle.limit = jsonObject.getString("circle_limit");
                    }
                    if (circles.getJSONObject(i).has("creator_uid")
                            && !circles.getJSONObject(i).isNull("creator_uid")) {
                        circle.createor_uid = circles.getJSONObject(i).getString("creator_uid");
                    }
                    if (circles.getJSONObject(i).has("auth_enabled")
                            && !circles.getJSONObject(i).isNull("auth_enabled")) {
                        circle.auth_enabled = circles.getJSONObject(i).getString("auth_enabled");
                    }
                    if (circles.getJSONObject(i).has("auth_opened")
                            && !circles.getJSONObject(i).isNull("auth_opened")) {
                        circle.auth_opened = circles.getJSONObject(i).getString("auth_opened");
                    }
                    if (circles.getJSONObject(i).has("join_circle")
                            && !circles.getJSONObject(i).isNull("join_circle")) {
                        circle.join_circle = circles.getJSONObject(i).getString("join_circle");
                    }
                    if (circles.getJSONObject(i).has("games")
                            && !circles.getJSONObject(i).isNull("games")) {
                        JSONArray circlesObj = circles.getJSONObject(i).getJSONArray("games");
                        if (null != circlesObj && circlesObj.length() > 0) {
                            circle.mGames = new ArrayList<Game>();
                            for (int l = 0; l < circlesObj.length(); l++) {
                                Game game = new Game();
                                JSONObject circleObj = circlesObj.getJSONObject(l);
                                if (circleObj.has("game_id") && !circleObj.isNull("game_id")) {
                                    game.game_id = circleObj.getString("game_id");
                                }
                                if (circleObj.has("game_name") && !circleObj.isNull("game_name")) {
                                    game.game_name = circleObj.getString("game_name");
                                }
                                circle.mGames.add(game);
                            }
                        }
                    }
                    listCircles_Result.circles.add(circle);
                }
            } else {
                JSONObject jsonObject = new JSONObject(src);
                // 首先判断status是否异常
                if (jsonObject.has("msgCode")) {
                    listCircles_Result.statusCode = jsonObject.getString("msgCode");
                    listCircles_Result.statusDesc = jsonObject.getString("message");
                }
            }
        }
        return listCircles_Result;
    }

    private static GetCircleListByUid_Result getCircleListByUid(String src) throws JSONException,
            UnsupportedEncodingException {
        if (null == src) {
            return null;
        }
        JSONObject parentObj = new JSONObject(src);
        GetCircleListByUid_Result circleListByUid_Result = new GetCircleListByUid_Result();
        if (parentObj.has("msgCode")) {
            circleListByUid_Result.statusCode = parentObj.getString("msgCode");
            circleListByUid_Result.statusDesc = parentObj.getString("message");
        } else {
            JSONArray circlesList = parentObj.getJSONArray("list");
            circleListByUid_Result.circles = new ArrayList<Circle>();

            for (int i = 0; i < circlesList.length(); i++) {
                Circle circle = new Circle();
                JSONObject jsonObject = circlesList.getJSONObject(i);
                if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
                    circle.circle_id = jsonObject.getString("circle_id");
                }
                if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
                    circle.circle_name = jsonObject.getString("circle_name");
                    circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name)
                            .substring(0, 1).toUpperCase().toString();
                }
                if (jsonObject.has("cate_id") && !jsonObject.isNull("cate_id")) {
                    circle.cate_id = jsonObject.getString("cate_id");
                }
                if (jsonObject.has("source_id") && !jsonObject.isNull("source_id")) {
                    circle.source_id = jsonObject.getString("source_id");
                }
                if (jsonObject.has("subject") && !jsonObject.isNull("subject")) {
                    circle.subject = jsonObject.getString("subject");
                }
                if (jsonObject.has("auth_enabled") && !jsonObject.isNull("auth_enabled")) {
                    circle.auth_enabled = jsonObject.getString("auth_enabled");
                }
                if (jsonObject.has("auth_opened") && !jsonObject.isNull("auth_opened")) {
                    circle.auth_opened = jsonObject.getString("auth_opened");
                }
                if (jsonObject.has("createor_uid") && !jsonObject.isNull("createor_uid")) {
                    circle.createor_uid = jsonObject.getString("createor_uid");
                }

                circleListByUid_Result.circles.add(circle);
            }
            if (parentObj.has("total") && !parentObj.isNull("total")) {
                circleListByUid_Result.total = parentObj.getString("total");
            }
        }
        return circleListByUid_Result;
    }

    private static GetNewMsgNoticeBlock_Result getNewMsgNoticeBlock(String src)
            throws JSONException, UnsupportedEncodingException {
        if (null == src) {
            return null;
        }
        JSONObject parentObj = new JSONObject(src);
        GetNewMsgNoticeBlock_Result circleListByUid_Result = new GetNewMsgNoticeBlock_Result();
        if (parentObj.has("msgCode")) {
            circleListByUid_Result.statusCode = parentObj.getString("msgCode");
            circleListByUid_Result.statusDesc = parentObj.getString("message");
        } else {
            if (parentObj.has("CIRCLE") && !parentObj.isNull("CIRCLE")) {
                String circlesJson = parentObj.getString("CIRCLE");
                circleListByUid_Result.circles = circlesJson;
            }

        }
        return circleListByUid_Result;
    }

}

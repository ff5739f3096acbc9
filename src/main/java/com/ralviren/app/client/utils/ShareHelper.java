package com.ralviren.app.client.utils;

import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

    /**
     * 分享列表解析
     * @param src
     * @return
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public static GetShareListByUserId_Result getShareListByUserID(String src) throws JSONException,
            UnsupportedEncodingException {
        if (src == null) {
            return null;
        }
        JSONObject parentObj = new JSONObject(src);
        GetShareListByUserId_Result listCircles_Result = new GetShareListByUserId_Result();

        if (parentObj.has("msgCode")) {
            listCircles_Result.statusCode = parentObj.getString("msgCode");
            listCircles_Result.statusDesc = parentObj.getString("message");
        } else {
            JSONArray lists = parentObj.getJSONArray("list");
            listCircles_Result.shareEntities = new ArrayList<ShareEntity>();

            for (int i = 0; i < lists.length(); i++) {
                ShareEntity circle = new ShareEntity();

                JSONObject jsonObject = lists.getJSONObject(i);

                if (jsonObject.has("share_id") && !jsonObject.isNull("share_id")) {
                    circle.share_id = jsonObject.getString("share_id");
                }
                if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
                    circle.uid = jsonObject.getString("uid");
                }
                if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
                    circle.nickname = jsonObject.getString("nickname");
                }

                if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
                    circle.avatar = jsonObject.getString("avatar");
                }


                if (jsonObject.has("content") && !jsonObject.isNull("content")) {
                    circle.content = jsonObject.getString("content");
                }


                if (jsonObject.has("liked") && !jsonObject.isNull("liked")) {
                    circle.liked = jsonObject.getBoolean("liked");
                }

                if (jsonObject.has("like_total") && !jsonObject.isNull("like_total")) {
                    circle.like_total = jsonObject.getInt("like_total");
                }
                //like_user_list
                if (jsonObject.has("like_users") && !jsonObject.isNull("like_users")) {
                    JSONArray listLikeObj = jsonObject.getJSONArray("like_users");
                    if (listLikeObj != null && listLikeObj.length() > 0) {
                        circle.like_users = new ArrayList<Comment>();
                        for (int j = 0; j < listLikeObj.length(); j++) {
                            Comment comment = new Comment();
                            JSONObject gameObj = listLikeObj.getJSONObject(j);
                            if (gameObj.has("uid") && !gameObj.isNull("uid")) {
                                comment.likeuid = gameObj.getString("uid");
                            }

                            if (gameObj.has("nickname") && !gameObj.isNull("nickname")) {
                                comment.likenickname = gameObj.getString("nickname");
                            }
                            circle.like_users.add(comment);
                        }
                    }
                }

                if (jsonObject.has("circle_ids") && !jsonObject.isNull("circle_ids")) {
                    JSONArray gameListObj = jsonObject.getJSONArray("circle_ids");
                    if (gameListObj != null && gameListObj.length() > 0) {
                        circle.circle_ids = new String[gameListObj.length()];
                        for (int j = 0; j < gameListObj.length(); j++) {
                            circle.circle_ids[j] = gameListObj.getString(j);
                        }
                    }
                }

                if (jsonObject.has("share_time") && !jsonObject.isNull("share_time")) {
                    circle.share_time = jsonObject.getLong("share_time");
                }

                if (jsonObject.has("pictures") && !jsonObject.isNull("pictures")) {
                    JSONArray listObj = jsonObject.getJSONArray("pictures");
                    if (listObj != null && listObj.length() > 0) {
                        circle.pictures = new String[listObj.length()];
                        for (int j = 0; j < listObj.length(); j++) {
                            circle.pictures[j] = listObj.getString(j);
                        }
                    }
                }

                if (jsonObject.has("comment_total") && !jsonObject.isNull("comment_total")) {
                    circle.comment_total = jsonObject.getString("comment_total");
                }

                if (jsonObject.has("comments") && !jsonObject.isNull("comments")) {
                    JSONArray listObj = jsonObject.getJSONArray("comments");
                    if (listObj != null && listObj.length() > 0) {
                        circle.comments = new ArrayList<Comment>();
                        for (int j = 0; j < listObj.length(); j++) {
                            Comment comment = new Comment();
                            JSONObject gameObj = listObj.getJSONObject(j);
                            if (gameObj.has("comment_id") && !gameObj.isNull("comment_id")) {
                                comment.comment_id = gameObj.getString("comment_id");
                            }

                            if (gameObj.has("content") && !gameObj.isNull("content")) {
                                comment.content = gameObj.getString("content");
                            }
                            if (gameObj.has("uid") && !gameObj.isNull("uid")) {
                                comment.uid = gameObj.getString("uid");
                            }

                            if (gameObj.has("to_user_nickname") && !gameObj.isNull("to_user_nickname")) {
                                comment.to_user = gameObj.getString("to_user_nickname");
                            }

                            if (gameObj.has("to_uid") && !gameObj.isNull("to_uid")) {
                                comment.to_uid = gameObj.getString("to_uid");
                            }
                            if (gameObj.has("share_id") && !gameObj.isNull("share_id")) {
                                comment.share_id = gameObj.getString("share_id");
                            }
                            if (gameObj.has("reply_id") && !gameObj.isNull("reply_id")) {
                                comment.reply_id = gameObj.getString("reply_id");
                            }
                            if (gameObj.has("user_nickname") && !gameObj.isNull("user_nickname")) {
                                comment.from_user = gameObj.getString("user_nickname");
                            }
                            circle.comments.add(comment);
                        }
                    }
                }

                if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
                    circle.avatar = jsonObject.getString("avatar");
                    JSONObject listObj = new JSONObject(circle.avatar);
                    if (listObj.has("avatar_big") && !listObj.isNull("avatar_big")) {
                        circle.avatar_big = listObj.getString("avatar_big");
                    }

                    if (listObj.has("avatar_middle") && !listObj.isNull("avatar_middle")) {
                        circle.avatar_middle = listObj.getString("avatar_middle");
                    }

                    if (listObj.has("avatar_small") && !listObj.isNull("avatar_small")) {
                        circle.avatar_small = listObj.getString("avatar_small");
                    }
                }
                listCircles_Result.shareEntities.add(circle);
            }
            if (parentObj.has("total") && !parentObj.isNull("total")) {
                listCircles_Result.total = parentObj.getString("total");
            }
        }
        return listCircles_Result;
    }
}

/*
 * Parses a share-list JSON reply into a GetShareListByUserId_Result. A top-level "msgCode" marks
 * an error reply, and only its code and message are copied. Otherwise every element of "list"
 * becomes a ShareEntity: likers and comments are built as Comment objects, id and picture arrays
 * are copied into String arrays, and "total" is read last. Fields that are absent or JSON null
 * stay at their defaults, while a malformed value throws JSONException to the caller.
 */
package com.ralviren.app.client.utils;

import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only a static parser and keeps no state between calls.
 */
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
        // A null source yields a null result instead of an exception, so callers must check for
        // null.
        if (src == null) {
            return null;
        }
        JSONObject parentObj = new JSONObject(src);
        GetShareListByUserId_Result result = new GetShareListByUserId_Result();

        // The error branch reads "message" with getString, so an error reply without it throws
        // JSONException; shareEntities and total are left unset here.
        if (parentObj.has("msgCode")) {
            result.statusCode = parentObj.getString("msgCode");
            result.statusDesc = parentObj.getString("message");
        } else {
            // A success reply must contain a "list" array, or getJSONArray throws; an empty array
            // gives an empty but non-null shareEntities.
            JSONArray lists = parentObj.getJSONArray("list");
            result.shareEntities = new ArrayList<ShareEntity>();

            for (int i = 0; i < lists.length(); i++) {
                ShareEntity share = new ShareEntity();

                JSONObject jsonObject = lists.getJSONObject(i);

                // Each optional field is copied only when the key exists and is not JSON null, so
                // a missing key and an explicit null both leave the ShareEntity default.
                if (jsonObject.has("share_id") && !jsonObject.isNull("share_id")) {
                    share.share_id = jsonObject.getString("share_id");
                }
                if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
                    share.uid = jsonObject.getString("uid");
                }
                if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
                    share.nickname = jsonObject.getString("nickname");
                }

                if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
                    share.avatar = jsonObject.getString("avatar");
                }


                if (jsonObject.has("content") && !jsonObject.isNull("content")) {
                    share.content = jsonObject.getString("content");
                }


                if (jsonObject.has("liked") && !jsonObject.isNull("liked")) {
                    share.liked = jsonObject.getBoolean("liked");
                }

                if (jsonObject.has("like_total") && !jsonObject.isNull("like_total")) {
                    // getInt throws for a value that cannot be read as a number, and that aborts
                    // the whole list, not just this entry.
                    share.like_total = jsonObject.getInt("like_total");
                }
                //like_user_list
                if (jsonObject.has("like_users") && !jsonObject.isNull("like_users")) {
                    // An empty like_users array leaves share.like_users null rather than an empty
                    // list, so readers must handle both.
                    JSONArray listLikeObj = jsonObject.getJSONArray("like_users");
                    if (listLikeObj != null && listLikeObj.length() > 0) {
                        share.like_users = new ArrayList<Comment>();
                        for (int j = 0; j < listLikeObj.length(); j++) {
                            // Likers reuse Comment, filling only likeuid and likenickname from
                            // each entry's uid and nickname.
                            Comment comment = new Comment();
                            JSONObject likeObj = listLikeObj.getJSONObject(j);
                            if (likeObj.has("uid") && !likeObj.isNull("uid")) {
                                comment.likeuid = likeObj.getString("uid");
                            }

                            if (likeObj.has("nickname") && !likeObj.isNull("nickname")) {
                                comment.likenickname = likeObj.getString("nickname");
                            }
                            share.like_users.add(comment);
                        }
                    }
                }

                if (jsonObject.has("circle_ids") && !jsonObject.isNull("circle_ids")) {
                    JSONArray circleIdsObj = jsonObject.getJSONArray("circle_ids");
                    if (circleIdsObj != null && circleIdsObj.length() > 0) {
                        // The array is sized from the JSON length and filled by index; an empty
                        // array leaves circle_ids null.
                        share.circle_ids = new String[circleIdsObj.length()];
                        for (int j = 0; j < circleIdsObj.length(); j++) {
                            share.circle_ids[j] = circleIdsObj.getString(j);
                        }
                    }
                }

                if (jsonObject.has("share_time") && !jsonObject.isNull("share_time")) {
                    // share_time is read as a long, so a non-numeric value throws.
                    share.share_time = jsonObject.getLong("share_time");
                }

                if (jsonObject.has("pictures") && !jsonObject.isNull("pictures")) {
                    JSONArray listObj = jsonObject.getJSONArray("pictures");
                    if (listObj != null && listObj.length() > 0) {
                        share.pictures = new String[listObj.length()];
                        for (int j = 0; j < listObj.length(); j++) {
                            share.pictures[j] = listObj.getString(j);
                        }
                    }
                }

                if (jsonObject.has("comment_total") && !jsonObject.isNull("comment_total")) {
                    // comment_total is stored as a string, unlike like_total, which is read as an
                    // int.
                    share.comment_total = jsonObject.getString("comment_total");
                }

                if (jsonObject.has("comments") && !jsonObject.isNull("comments")) {
                    // As with like_users, comments stays null when the array is empty.
                    JSONArray listObj = jsonObject.getJSONArray("comments");
                    if (listObj != null && listObj.length() > 0) {
                        share.comments = new ArrayList<Comment>();
                        for (int j = 0; j < listObj.length(); j++) {
                            Comment comment = new Comment();
                            JSONObject commentObj = listObj.getJSONObject(j);
                            if (commentObj.has("comment_id") && !commentObj.isNull("comment_id")) {
                                comment.comment_id = commentObj.getString("comment_id");
                            }

                            if (commentObj.has("content") && !commentObj.isNull("content")) {
                                comment.content = commentObj.getString("content");
                            }
                            if (commentObj.has("uid") && !commentObj.isNull("uid")) {
                                comment.uid = commentObj.getString("uid");
                            }

                            if (commentObj.has("to_user_nickname") && !commentObj.isNull("to_user_nickname")) {
                                // The JSON names to_user_nickname and user_nickname map to the
                                // to_user and from_user fields.
                                comment.to_user = commentObj.getString("to_user_nickname");
                            }

                            if (commentObj.has("to_uid") && !commentObj.isNull("to_uid")) {
                                comment.to_uid = commentObj.getString("to_uid");
                            }
                            if (commentObj.has("share_id") && !commentObj.isNull("share_id")) {
                                comment.share_id = commentObj.getString("share_id");
                            }
                            if (commentObj.has("reply_id") && !commentObj.isNull("reply_id")) {
                                comment.reply_id = commentObj.getString("reply_id");
                            }
                            if (commentObj.has("user_nickname") && !commentObj.isNull("user_nickname")) {
                                comment.from_user = commentObj.getString("user_nickname");
                            }
                            share.comments.add(comment);
                        }
                    }
                }

                // The avatar value, already copied above, is parsed again as JSON text holding
                // three sizes; if it is not a valid JSON object, the JSONException aborts the
                // entire parse.
                if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
                    share.avatar = jsonObject.getString("avatar");
                    JSONObject avatarObj = new JSONObject(share.avatar);
                    if (avatarObj.has("avatar_big") && !avatarObj.isNull("avatar_big")) {
                        share.avatar_big = avatarObj.getString("avatar_big");
                    }

                    if (avatarObj.has("avatar_middle") && !avatarObj.isNull("avatar_middle")) {
                        share.avatar_middle = avatarObj.getString("avatar_middle");
                    }

                    if (avatarObj.has("avatar_small") && !avatarObj.isNull("avatar_small")) {
                        share.avatar_small = avatarObj.getString("avatar_small");
                    }
                }
                // Each entry is added even when none of its fields were present, so shareEntities
                // has one element per list item.
                result.shareEntities.add(share);
            }
            // total is read only on the success branch, after all entries, and stays unset if the
            // key is missing or null.
            if (parentObj.has("total") && !parentObj.isNull("total")) {
                result.total = parentObj.getString("total");
            }
        }
        // On the error branch the result carries only statusCode and statusDesc.
        return result;
    }
}

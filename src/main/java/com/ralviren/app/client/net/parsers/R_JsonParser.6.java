package com.ralviren.app.client.net.parsers;

import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.CreateCommune_Result;
import com.ralviren.app.client.net.respons.GetCheckPendingUserList_Result;
import com.ralviren.app.client.net.respons.GetCommuneMembers_Result;
import com.ralviren.app.client.net.respons.GetFindCommune_Result;
import com.ralviren.app.client.net.respons.GetResponseCommuneList_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.net.respons.WriteShareComment_Result;
import com.ralviren.app.client.ui.activities.TabShare;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R_JsonParser {

	/**
	 * 根据userId查询的列表
	 * 
	 * @param src
	 *            json 字符串
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	private static GetShareListByUserId_Result getShareListByUserID(String src)
			throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetShareListByUserId_Result listCircles_Result = new GetShareListByUserId_Result();
		if (parentObj.has("msgCode")) {
			DBManager.getInstance().deleteShareByShareType(
					TabShare.selectedCircle);
			listCircles_Result.statusCode = parentObj.getString("msgCode");
			listCircles_Result.statusDesc = parentObj.getString("message");
		} else {
			JSONArray lists = parentObj.getJSONArray("list");
			if (TabShare.saveTablePage == 1) {
				switch (TabShare.selectedCircle) {
				case 0:
					DBManager.getInstance().saveShare(src, "0");
					break;
				case 1:
					DBManager.getInstance().saveShare(src, "1");
					break;
				case 2:
					DBManager.getInstance().saveShare(src, "2");
					break;
				case 3:
					DBManager.getInstance().saveShare(src, "3");
					break;
				}
			}
			listCircles_Result.shareEntities = new ArrayList<ShareEntity>();
			for (int i = 0; i < lists.length(); i++) {
				ShareEntity circle = new ShareEntity();
				JSONObject jsonObject = lists.getJSONObject(i);
				if (jsonObject.has("share_id")
						&& !jsonObject.isNull("share_id"))
					circle.share_id = jsonObject.getString("share_id");
				if (jsonObject.has("uid") && !jsonObject.isNull("uid"))
					circle.uid = jsonObject.getString("uid");
				if (jsonObject.has("nickname") && !jsonObject.isNull("nickname"))
					circle.nickname = jsonObject.getString("nickname");
				if (jsonObject.has("avatar") && !jsonObject.isNull("avatar"))
					circle.avatar = jsonObject.getString("avatar");
				if (jsonObject.has("content") && !jsonObject.isNull("content"))
					circle.content = jsonObject.getString("content");
				if (jsonObject.has("liked") && !jsonObject.isNull("liked"))
					circle.liked = jsonObject.getBoolean("liked");
				if (jsonObject.has("like_total")
						&& !jsonObject.isNull("like_total"))
					circle.like_total = jsonObject.getInt("like_total");
				if (jsonObject.has("like_users")
						&& !jsonObject.isNull("like_users")) {
					JSONArray listLikeObj = jsonObject
							.getJSONArray("like_users");
					if (listLikeObj != null && listLikeObj.length() > 0) {
						circle.like_users = new ArrayList<Comment>();
						for (int j = 0; j < listLikeObj.length(); j++) {
							Comment comment = new Comment();
							JSONObject gameObj = listLikeObj.getJSONObject(j);
							if (gameObj.has("uid") && !gameObj.isNull("uid"))
								comment.likeuid = gameObj.getString("uid");
							if (gameObj.has("nickname")
									&& !gameObj.isNull("nickname"))
								comment.likenickname = gameObj
										.getString("nickname");
							circle.like_users.add(comment);
						}
					}
				}
				if (jsonObject.has("circle_ids")
						&& !jsonObject.isNull("circle_ids")) {
					JSONArray gameListObj = jsonObject
							.getJSONArray("circle_ids");
					if (gameListObj != null && gameListObj.length() > 0) {
						circle.circle_ids = new String[gameListObj.length()];
						for (int j = 0; j < gameListObj.length(); j++) {
							circle.circle_ids[j] = gameListObj.getString(j);
						}
					}
				}
				if (jsonObject.has("share_time")
						&& !jsonObject.isNull("share_time"))
					circle.share_time = jsonObject.getLong("share_time");
				if (jsonObject.has("pictures")
						&& !jsonObject.isNull("pictures")) {
					JSONArray listObj = jsonObject.getJSONArray("pictures");
					if (listObj != null && listObj.length() > 0) {
						circle.pictures = new String[listObj.length()];
						for (int j = 0; j < listObj.length(); j++) {
							circle.pictures[j] = listObj.getString(j);
						}
					}
				}
				if (jsonObject.has("comment_total")
						&& !jsonObject.isNull("comment_total"))
					circle.comment_total = jsonObject
							.getString("comment_total");
				if (jsonObject.has("comments")
						&& !jsonObject.isNull("comments")) {
					JSONArray listObj = jsonObject.getJSONArray("comments");
					if (listObj != null && listObj.length() > 0) {
						circle.comments = new ArrayList<Comment>();
						for (int j = 0; j < listObj.length(); j++) {
							Comment comment = new Comment();
							JSONObject gameObj = listObj.getJSONObject(j);
							if (gameObj.has("comment_id")
									&& !gameObj.isNull("comment_id"))
								comment.comment_id = gameObj
										.getString("comment_id");
							if (gameObj.has("content")
									&& !gameObj.isNull("content"))
								comment.content = gameObj.getString("content");
							if (gameObj.has("uid") && !gameObj.isNull("uid"))
								comment.uid = gameObj.getString("uid");
							if (gameObj.has("to_user_nickname")
									&& !gameObj.isNull("to_user_nickname"))
								comment.to_user = gameObj
										.getString("to_user_nickname");
							if (gameObj.has("to_uid") && !gameObj.isNull("to_uid"))
								comment.to_uid = gameObj.getString("to_uid");
							if(gameObj.has("share_id") && !gameObj.isNull("share_id")){
								comment.share_id = gameObj.getString("share_id");
							}
							if(gameObj.has("reply_id") && !gameObj.isNull("reply_id")){
								comment.reply_id = gameObj.getString("reply_id");
							}
							
							if (gameObj.has("user_nickname")
									&& !gameObj.isNull("user_nickname"))
								comment.from_user = gameObj
										.getString("user_nickname");
							circle.comments.add(comment);
						}
					}
				}

				if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
					circle.avatar = jsonObject.getString("avatar");
					JSONObject listObj = new JSONObject(circle.avatar);
					if (listObj.has("avatar_big")) {
						if (!listObj.isNull("avatar_big")) {
							circle.avatar_big = listObj
									.getString("avatar_big");
							if (R_CommonUtils.isEmpty(circle.avatar_big)) {
								circle.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL
										+ circle.uid + "&size=big";
							}
						} else {
							circle.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL
									+ circle.uid + "&size=big";
						}
					}
					if (listObj.has("avatar_middle")) {
						if (!listObj.isNull("avatar_middle")) {
							circle.avatar_middle = listObj
									.getString("avatar_middle");
							if (R_CommonUtils.isEmpty(circle.avatar_middle)) {
								circle.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL
										+ circle.uid + "&size=middle";
							}

						} else {
							circle.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL
									+ circle.uid + "&size=middle";
						}
					}
					if (listObj.has("avatar_small")) {
						if (!listObj.isNull("avatar_small")) {
							circle.avatar_small = listObj
									.getString("avatar_small");
							if (R_CommonUtils.isEmpty(circle.avatar_small)) {
								circle.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
										+ circle.uid + "&size=small";
							}
						} else {
							circle.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
									+ circle.uid + "&size=small";
						}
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

	/**
	 * 分享评论
	 * 
	 * @param src
	 *            json 字符串
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	private static WriteShareComment_Result writeShareComment_Result(String src)
			throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(src);
		WriteShareComment_Result common_result = new WriteShareComment_Result();

		if (jsonObject.has("msgCode")) {
			common_result.statusCode = jsonObject.getString("msgCode");
			common_result.statusDesc = jsonObject.getString("message");
		} else {
			if (jsonObject.has("comment_id")
					&& !jsonObject.isNull("comment_id"))
				common_result.comment_id = jsonObject.getString("comment_id");
			if (jsonObject.has("comment_time")
					&& !jsonObject.isNull("comment_time"))
				common_result.comment_time = jsonObject
						.getLong("comment_time");
		}
		return common_result;
	}

	/**
	 * 创建公会
	 * 
	 * @param src
	 *            json 字符串
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	private static CreateCommune_Result getCreateCommuneResult(String src)
			throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(src);
		CreateCommune_Result createCommune_Result = new CreateCommune_Result();
		if (!jsonObject.has("msgCode") || !jsonObject.has("message")) {
			if (jsonObject.has("id") && !jsonObject.isNull("id"))
				createCommune_Result.comid = jsonObject.getString("id");
		} else {
			createCommune_Result.statusCode = jsonObject.getString("msgCode");
			createCommune_Result.statusDesc = jsonObject.getString("message");
		}
		return createCommune_Result;
	}

	/**
	 * 审核列表
	 * 
	 * @param src
	 *            json 字符串
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	private static GetCheckPendingUserList_Result getCheckPendingUserList(
			String src) throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetCheckPendingUserList_Result listCircles_Result = new GetCheckPendingUserList_Result();
		if (parentObj.has("msgCode")) {
			listCircles_Result.statusCode = parentObj.getString("msgCode");
			listCircles_Result.statusDesc = parentObj.getString("message");
		} else {
			if (!parentObj.has("list")) {
				listCircles_Result.friends = new ArrayList<Friend>();
			} else {
				JSONArray lists = parentObj.getJSONArray("list");
				listCircles_Result.friends = new ArrayList<Friend>();
				for (int i = 0; i < lists.length(); i++) {
					Friend friend = new Friend();
					friend.isQUser = true;
					JSONObject jsonObject = lists.getJSONObject(i);
					if (jsonObject.has("id") && !jsonObject.isNull("id")) {
						friend.id = jsonObject.getString("id");
					}
					if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
						friend.uid = jsonObject.getString("uid");
					}
					if (jsonObject.has("nickname")
							&& !jsonObject.isNull("nickname")) {
						friend.nickname = jsonObject.getString("nickname");
						friend.headerChar = PinYinUtils
								.getPinYinHeadChar(friend.nickname)
								.substring(0, 1).toUpperCase().toString();
					} else {
						friend.nickname = "NoName";
						friend.headerChar = "N";
					}
					if (jsonObject.has("avatar_small")
							&& !jsonObject.isNull("avatar_small")) {
						friend.avatar_small = jsonObject
								.getString("avatar_small").replace("\\", "");
					}
					if (jsonObject.has("comid")
							&& !jsonObject.isNull("comid")) {
						friend.comid = jsonObject.getString("comid");
					}
					if (jsonObject.has("dateline")
							&& !jsonObject.isNull("dateline")) {
						friend.dateline = jsonObject.getLong("dateline");
					}
					if (jsonObject.has("reason")
							&& !jsonObject.isNull("reason")) {
						friend.reason = jsonObject.getString("reason");
					}
					listCircles_Result.friends.add(friend);
				}
				listCircles_Result.total = parentObj.getInt("total");
			}
		}
		return listCircles_Result;
	}

	/**
	 * 公会通知列表
	 * 
	 * @param src
	 *            json 字符串
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	private static GetResponseCommuneList_Result getResponseCommuneList(
			String src) throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetResponseCommuneList_Result listCircles_Result = new GetResponseCommuneList_Result();
		if (parentObj.has("msgCode")) {
			listCircles_Result.statusCode = parentObj.getString("msgCode");
			listCircles_Result.statusDesc = parentObj.getString("message");
		} else {
			JSONArray lists = parentObj.getJSONArray("list");
			listCircles_Result.communes = new ArrayList<Commune>();
			for (int i = 0; i < lists.length(); i++) {
				Commune commune = new Commune();
				JSONObject jsonObject = lists.getJSONObject(i);
				if (jsonObject.has("comid") && !jsonObject.isNull("comid")) {
					commune.comid = jsonObject.getString("comid");
				}
				if (jsonObject.has("name") && !jsonObject.isNull("name")) {
					commune.commune = jsonObject.getString("name");
					commune.headChar = PinYinUtils
							.getPinYinHeadChar(commune.commune).substring(0, 1)
							.toUpperCase().toString();
				}
				if (jsonObject.has("nickname")
						&& !jsonObject.isNull("nickname")) {
					commune.chairmanNickname = jsonObject
							.getString("nickname");
				}
				if (jsonObject.has("modid") && !jsonObject.isNull("modid")) {
					commune.chairmanUid = jsonObject.getString("modid");
				}
				if (jsonObject.has("resp_nums") && !jsonObject.isNull("resp_nums")) {
					commune.resp_nums = jsonObject.getString("resp_nums");
				}
				if (jsonObject.has("mycomflag") && !jsonObject.isNull("mycomflag")) {
					commune.mycomflag = jsonObject.getString("mycomflag");
				}
				listCircles_Result.communes.add(commune);
			}
			listCircles_Result.total = parentObj.getString("total");
		}
		return listCircles_Result;
	}

	/**
	 * 查询公会列表
	 * 
	 * @param src
	 *            json 字符串
	 * @return
	 * @throws org.json.JSONException
	 * @throws java.io.UnsupportedEncodingException
	 */
	private static GetFindCommune_Result findCommunes(String src)
			throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetFindCommune_Result getFindCommune_Result = new GetFindCommune_Result();
		if (parentObj.has("msgCode")) {
			getFindCommune_Result.statusCode = parentObj.getString("msgCode");
			getFindCommune_Result.statusDesc = parentObj.getString("message");
		} else {
			JSONArray lists = parentObj.getJSONArray("list");
			getFindCommune_Result.communes = new ArrayList<Commune>();
			for (int i = 0; i < lists.length(); i++) {
				Commune commune = new Commune();
				JSONObject jsonObject = lists.getJSONObject(i);
				if (jsonObject.has("comid") && !jsonObject.isNull("comid")) {
					commune.comid = jsonObject.getString("comid");
				}
				if (jsonObject.has("name") && !jsonObject.isNull("name")) {
					commune.commune = jsonObject.getString("name");
					commune.headChar = PinYinUtils
							.getPinYinHeadChar(commune.commune).substring(0, 1)
							.toUpperCase().toString();
				}
				if (jsonObject.has("leader_nickname")
						&& !jsonObject.isNull("leader_nickname")) {
					commune.chairmanNickname = jsonObject
							.getString("leader_nickname");
				}
				if (jsonObject.has("primarygame")
						&& !jsonObject.isNull("primarygame")) {
					commune.inGame = jsonObject.getString("primarygame");
				}
				if (jsonObject.has("announcement")
						&& !jsonObject.isNull("announcement")) {
					commune.announcement = jsonObject.getString("announcement");
				}
				if (jsonObject.has("level") && !jsonObject.isNull("level")) {
					commune.level = jsonObject.getInt("level");
				}
				if (jsonObject.has("memberNum")
						&& !jsonObject.isNull("memberNum")) {
					commune.memberNum = jsonObject.getString("memberNum");
				}
				if (jsonObject.has("pic") && !jsonObject.isNull("pic")) {
					commune.pic = jsonObject.getString("pic").replace("\\", "");
				}
				if (jsonObject.has("title") && !jsonObject.isNull("title")) {
					commune.group_id = jsonObject.getString("title");
				}
				getFindCommune_Result.communes.add(commune);
			}
			getFindCommune_Result.total = parentObj.getString("total");
		}
		return getFindCommune_Result;
	}

	/**
	 * 公会成员列表
	 * 
	 * @param src
	 *            json 字符串
	 * @return
	 * @throws org.json.JSONException
	 * @throws java.io.UnsupportedEncodingException
	 */
	private static GetCommuneMembers_Result getCommuneMembers(String src)
			throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetCommuneMembers_Result communeMembers_Result = new GetCommuneMembers_Result();
		if (parentObj.has("msgCode")) {
			communeMembers_Result.statusCode = parentObj.getString("msgCode");
			communeMembers_Result.statusDesc = parentObj.getString("message");
		} else {
			JSONArray lists = parentObj.getJSONArray("list");
			communeMembers_Result.members = new ArrayList<Friend>();
			communeMembers_Result.total = parentObj.getInt("total");
			for (int i = 0; i < lists.length(); i++) {
				Friend user = new Friend();
				JSONObject jsonObject = lists.getJSONObject(i);
				if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
					user.uid = jsonObject.getString("uid");
				}
				if (jsonObject.has("comid") && !jsonObject.isNull("comid")) {
					user.comid = jsonObject.getString("comid");
				}
				if (jsonObject.has("nickname")
						&& !jsonObject.isNull("nickname")) {
					user.nickname = jsonObject.getString("nickname");
					if(!R_CommonUtils.isEmpty(user.nickname)){
						user.headerChar = PinYinUtils
								.getPinYinHeadChar(user.nickname).substring(0, 1)
								.toUpperCase().toString();
						user.headerChar = PinYinUtils.getHasLetterToHeadChar(user.headerChar);
					}
				}
				if (jsonObject.has("sex")
						&& !jsonObject.isNull("sex")) {
					user.sex = jsonObject.getString("sex");
				}
				if (jsonObject.has("group_id") && !jsonObject.isNull("group_id")) {
					user.group_id = jsonObject.getString("group_id");
				}
				if (jsonObject.has("circle_nickname_enabled")
						&& !jsonObject.isNull("circle_nickname_enabled"))
					user.circle_nickname_enabled = jsonObject.getInt("circle_nickname_enabled");
				if (jsonObject.has("circle_nickname")
						&& !jsonObject.isNull("circle_nickname"))
					user.circle_nickname = jsonObject.getString("circle_nickname");
				user.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL + user.uid
						+ "&size=small";
				user.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL + user.uid
						+ "&size=middle";
				user.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL + user.uid
						+ "&size=big";
				communeMembers_Result.members.add(user);
			}
			communeMembers_Result.total = parentObj.getInt("total");
		}
		return communeMembers_Result;
	}

}

package com.ralviren.app.client.net.parsers;

import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.UserSettings;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.CreateGroupChat_Result;
import com.ralviren.app.client.net.respons.GetAllGroupOfMe_Result;
import com.ralviren.app.client.net.respons.GetCirclePersonalSettings_Result;
import com.ralviren.app.client.net.respons.GetCommuneDissmissTime_Result;
import com.ralviren.app.client.net.respons.GetComnueList_Result;
import com.ralviren.app.client.net.respons.GetContactFriends_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.GetGameList_Result;
import com.ralviren.app.client.net.respons.GetRecommendCircleAndFriend_Result;
import com.ralviren.app.client.net.respons.SendMsg_Result;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R_JsonParser {

	private static GetAllGroupOfMe_Result getAllGroups(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}

		GetAllGroupOfMe_Result group_result = new GetAllGroupOfMe_Result();
		group_result.groups = new ArrayList<ChatGroup>();

		if (R_CommonUtils.isJsonArray(src)) {

			JSONArray array = new JSONArray(src);
			for (int i = 0; i < array.length(); i++) {

				ChatGroup cg = new ChatGroup();
				JSONObject cgo = array.getJSONObject(i);
				if (cgo.has("group_id") && !cgo.isNull("group_id")) {
					cg.group_id = cgo.getString("group_id");
				}
				if (cgo.has("name") && !cgo.isNull("name")) {
					cg.name = cgo.getString("name");
					cg.headerChar = PinYinUtils.getPinYinHeadChar(cg.name)
							.substring(0, 1).toUpperCase().toString();
				}
				if (cgo.has("create_time") && !cgo.isNull("create_time")) {
					cg.create_time = cgo.getString("create_time");
				}
				if (cgo.has("creator_uid") && !cgo.isNull("creator_uid")) {
					cg.creator_uid = cgo.getString("creator_uid");
				}
				if (cgo.has("user_num") && !cgo.isNull("user_num")) {
					cg.user_num = cgo.getString("user_num");
				}

				group_result.groups.add(cg);
			}
		} else {

			JSONObject jsonObject = new JSONObject(src);
			if (jsonObject.has("msgCode")) {
				group_result.statusCode = jsonObject.getString("msgCode");
				group_result.statusDesc = jsonObject.getString("message");
			}
		}
		return group_result;
	}

	private static GetCirclePersonalSettings_Result getCirclePersonalSettings(
			String src) throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(src);
		GetCirclePersonalSettings_Result settings_result = new GetCirclePersonalSettings_Result();
		if (jsonObject.has("msgCode")) {
			settings_result.statusCode = jsonObject.getString("msgCode");
			settings_result.statusDesc = jsonObject.getString("message");
		} else {

			if (jsonObject.has("circle_id")
					&& !jsonObject.isNull("circle_id")) {
				settings_result.circle_id = jsonObject.getString("circle_id");
			}

			if (jsonObject.has("circle_nickname")
					&& !jsonObject.isNull("circle_nickname")) {
				settings_result.circle_nickname = jsonObject
						.getString("circle_nickname");
			}

			if (jsonObject.has("view_disabled")
					&& !jsonObject.isNull("view_disabled")) {
				settings_result.view_disabled = jsonObject
						.getString("view_disabled");
			} else {
				settings_result.view_disabled = "0";
			}

			if (jsonObject.has("circle_nickname_enabled")
					&& !jsonObject.isNull("circle_nickname_enabled")) {
				settings_result.circle_nickname_enabled = jsonObject
						.getString("circle_nickname_enabled");
			} else {
				settings_result.circle_nickname_enabled = "0";
			}

			if (jsonObject.has("auth_enabled")
					&& !jsonObject.isNull("auth_enabled")) {
				settings_result.auth_enabled = jsonObject
						.getString("auth_enabled");
			}

			if (jsonObject.has("auth_opened")
					&& !jsonObject.isNull("auth_opened")) {
				settings_result.auth_opened = jsonObject
						.getString("auth_opened");
			}
			
			if(jsonObject.has("type") && !jsonObject.isNull("type")) {
				settings_result.type = jsonObject.getString("type");
			}
			
			if(jsonObject.has("dismiss") && !jsonObject.isNull("dismiss")) {
				settings_result.dismiss = jsonObject.getString("dismiss");
			}
		}

		return settings_result;
	}

	private static GetCommuneDissmissTime_Result getCommuneDissmissTimeResult(
			String src) throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(src);
		GetCommuneDissmissTime_Result settings_result = new GetCommuneDissmissTime_Result();
		if (jsonObject.has("msgCode")) {
			settings_result.statusCode = jsonObject.getString("msgCode");
			settings_result.statusDesc = jsonObject.getString("message");
		} else {

			if (jsonObject.has("CountDown")
					&& !jsonObject.isNull("CountDown")) {
				settings_result.countDown = jsonObject.getString("CountDown");
			}

			if (jsonObject.has("del_time") && !jsonObject.isNull("del_time")) {
				settings_result.del_time = jsonObject.getString("del_time");
			}

			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				settings_result.circle_id = jsonObject.getString("circle_id");
			}
		}

		return settings_result;
	}

	private static GetFriendList_Result getGroupMumberList(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject(src);

		GetFriendList_Result group_result = new GetFriendList_Result();
		group_result.friends = new ArrayList<Friend>();
		if (jsonObject.has("msgCode")) {
			group_result.statusCode = jsonObject.getString("msgCode");
			group_result.statusDesc = jsonObject.getString("message");
		} else {
			group_result.total = jsonObject.getString("total");
			JSONArray array = jsonObject.getJSONArray("list");

			for (int i = 0; i < array.length(); i++) {
				Friend friend = new Friend();

				JSONObject f = array.getJSONObject(i);

				if (f.has("nickname") && !f.isNull("nickname")) {
					friend.nickname = f.getString("nickname");
					friend.headerChar = PinYinUtils
							.getPinYinHeadChar(friend.nickname).substring(0, 1)
							.toUpperCase().toString();
					friend.headerChar = PinYinUtils
							.getHasLetterToHeadChar(friend.headerChar);
				}

				if (f.has("sex") && !f.isNull("sex")) {
					friend.sex = f.getString("sex");
				}
				if (f.has("uid") && !f.isNull("uid")) {
					friend.uid = f.getString("uid");
				}

				if (f.has("avatar_small")) {

					if (!f.isNull("avatar_small")) {

						friend.avatar_big = friend.avatar_middle = friend.avatar_small = f
								.getString("avatar_small").replace("\\", "");

						if (R_CommonUtils.isEmpty(friend.avatar_small)) {
							friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
									+ friend.uid + "&size=big";
							friend.avatar_big = friend.avatar_middle = friend.avatar_small;
						}

					} else {
						friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
								+ friend.uid + "&size=big";
						friend.avatar_big = friend.avatar_middle = friend.avatar_small;
					}
				}

				group_result.friends.add(friend);
			}
		}

		return group_result;
	}

	private static CreateGroupChat_Result createGroupChat(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject(src);
		CreateGroupChat_Result group_result = new CreateGroupChat_Result();
		if (jsonObject.has("msgCode")) {
			group_result.statusCode = jsonObject.getString("msgCode");
			group_result.statusDesc = jsonObject.getString("message");
		} else {
			group_result.group_id = jsonObject.getString("group_id");
		}

		return group_result;
	}

	private static SendMsg_Result sendMsgToFriend(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}

		SendMsg_Result msg_result = new SendMsg_Result();
		JSONObject jsonObject = new JSONObject(src);
		if (jsonObject.has("msgCode")) {
			msg_result.statusCode = jsonObject.getString("msgCode") + "1";
			msg_result.statusDesc = jsonObject.getString("message");
		} else {
			msg_result._id = jsonObject.getString("_id");
			msg_result._t = jsonObject.getString("_t");
		}

		return msg_result;
	}

	private static GetContactFriends_Result getContactFriendsList(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}

		GetContactFriends_Result list_result = new GetContactFriends_Result();

		if (R_CommonUtils.isJsonArray(src)) {
			list_result.friends = new ArrayList<Friend>();

			JSONArray array = new JSONArray(src);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				Friend friend = new Friend();
				friend.isQUser = true;

				friend.username = object.getString("username");
				friend.uid = object.getString("uid");
				friend.nickname = object.getString("nickname");
				friend.headerChar = PinYinUtils
						.getPinYinHeadChar(friend.nickname).substring(0, 1)
						.toUpperCase().toString();
				friend.my_phone = object.getString("my_phone");

				if (array.getJSONObject(i).has("settings")
						&& !array.getJSONObject(i).isNull("settings")) {

					JSONObject userSettingsObject = array.getJSONObject(i)
							.getJSONObject("settings");
					if (userSettingsObject != null) {
						friend.settings = new UserSettings();
						friend.settings.setting_join_me = userSettingsObject
								.getString("setting_join_me");

						friend.settings.setting_view_my_share = userSettingsObject
								.getString("setting_view_my_share");
					}
				}

				friend.is_my_friend = object.getBoolean("is_my_friend");
				list_result.friends.add(friend);
			}
		} else {

			JSONObject jsonObject = new JSONObject(src);

			if (jsonObject.has("msgCode")) {
				list_result.statusCode = jsonObject.getString("msgCode") + "1";
				list_result.statusDesc = jsonObject.getString("message");
			}
		}
		return list_result;
	}

	private static GetRecommendCircleAndFriend_Result getRecommendCircleAndFriend(
			String src) throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject(src);
		GetRecommendCircleAndFriend_Result caf_result = new GetRecommendCircleAndFriend_Result();
		JSONArray friendListJsonobj = jsonObject.getJSONArray("friends");
		JSONArray circleListJsonobj = jsonObject.getJSONArray("circles");
		caf_result.friends = new ArrayList<Friend>();
		caf_result.circles = new ArrayList<Circle>();

		if (friendListJsonobj != null && friendListJsonobj.length() > 0) {
			for (int i = 0; i < friendListJsonobj.length(); i++) {
				Friend friend = new Friend();
				friend.isQUser = true;
				friend.id = friendListJsonobj.getJSONObject(i).getString("_id");
				friend.uid = friendListJsonobj.getJSONObject(i).getString("uid");
				friend.nickname = friendListJsonobj.getJSONObject(i).getString(
						"nickname");
				friend.username = friendListJsonobj.getJSONObject(i).getString(
						"username");
				friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid
						+ "&size=small";
				friend.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid
						+ "&size=middle";
				friend.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid
						+ "&size=big";
				friend.avatar = friendListJsonobj.getJSONObject(i).getString(
						"avatar");
				friend.sex = friendListJsonobj.getJSONObject(i)
				.getString("sex");

				if (friendListJsonobj.getJSONObject(i).has("settings")
						&& !friendListJsonobj.getJSONObject(i).isNull(
								"settings")) {

					JSONObject userSettingsObject = friendListJsonobj
							.getJSONObject(i).getJSONObject("settings");
					if (userSettingsObject != null) {
						friend.settings = new UserSettings();
						if (userSettingsObject.has("setting_join_me")
								&& !userSettingsObject.isNull("setting_join_me")) {
							friend.settings.setting_join_me = userSettingsObject
									.getString("setting_join_me");
						}

						if (userSettingsObject.has("setting_view_my_share")
								&& !userSettingsObject
										.isNull("setting_view_my_share")) {
							friend.settings.setting_view_my_share = userSettingsObject
									.getString("setting_view_my_share");
						}
					}
				}
				caf_result.friends.add(friend);

			}


		}
		for (int i = 0; i < circleListJsonobj.length(); i++) {
			JSONObject communeCircle = circleListJsonobj.getJSONObject(i);
			Circle cCircle = new Circle();

			cCircle.circle_id = communeCircle.getString("circle_id");
			cCircle.circle_name = communeCircle.getString("circle_name");
			cCircle.cate_id = communeCircle.getString("cate_id");
			cCircle.auth_enabled = communeCircle.getString("auth_enabled");
			caf_result.circles.add(cCircle);
		}

		return caf_result;
	}

	private static GetGameList_Result getGameList(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}
		GetGameList_Result gameList = new GetGameList_Result();
		if (!R_CommonUtils.isEmpty(src)) {
			JSONArray games = new JSONArray(src);
			gameList.gameList = new ArrayList<Game>();
			for (int i = 0; i < games.length(); i++) {
				Game game = new Game();
				game.game_id = games.getJSONObject(i).getString("game_id");
				game.game_name = games.getJSONObject(i).getString("game_name");
				game.headerChar = PinYinUtils.getPinYinHeadChar(game.game_name)
						.substring(0, 1).toUpperCase().toString();
				gameList.gameList.add(game);
			}
		}

		return gameList;
	}

	private static GetComnueList_Result getComuneList(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);

		GetComnueList_Result comnueList = new GetComnueList_Result();

		if (parentObj.has("msgCode")) {
			comnueList.statusCode = parentObj.getString("msgCode");
			comnueList.statusDesc = parentObj.getString("message");
		} else {

			comnueList.total = parentObj.getInt("total");
			JSONArray comunes = parentObj.getJSONArray("list");
			comnueList.communeinfos = new ArrayList<Commune>();
			for (int i = 0; i < comunes.length(); i++) {
				Commune commune = new Commune();

				if (comunes.getJSONObject(i).has("comid")) {
					commune.comid = comunes.getJSONObject(i).getString("comid");
				}

				if (comunes.getJSONObject(i).has("pic")) {
					commune.pic = comunes.getJSONObject(i).getString("pic")
							.replace("\\", "");
				}

				if (comunes.getJSONObject(i).has("name")) {
					commune.commune = comunes.getJSONObject(i).getString("name");

					commune.headChar = PinYinUtils
							.getPinYinHeadChar(commune.commune).substring(0, 1)
							.toUpperCase().toString();
					commune.headChar = PinYinUtils.getHasLetterToHeadChar(commune.headChar);
				}

				if (comunes.getJSONObject(i).has("inGame")) {
					commune.inGame = comunes.getJSONObject(i).getString(
							"inGame");
				}

				if (comunes.getJSONObject(i).has("leader_nickname")) {
					commune.chairmanNickname = comunes.getJSONObject(i)
							.getString("leader_nickname");
				}

				commune.gameArr = new ArrayList<Game>();
				if (R_CommonUtils.isJsonArray(comunes.getJSONObject(i), "games")) {
					if (comunes.getJSONObject(i).has("games")
							&& !comunes.getJSONObject(i).isNull("games")) {
						JSONArray gamesOfCommune = comunes.getJSONObject(i)
								.getJSONArray("games");
						for (int j = 0; j < gamesOfCommune.length(); j++) {
							Game game = new Game();
							game.game_id = gamesOfCommune.getJSONObject(j)
									.getString("game_id");
							game.game_name = gamesOfCommune.getJSONObject(j)
									.getString("game_name");
							commune.gameArr.add(game);
						}
					}
				}

				if (comunes.getJSONObject(i).has("announcement")) {
					commune.announcement = comunes.getJSONObject(i).getString(
							"announcement");
				}
				if (comunes.getJSONObject(i).has("memberNum")) {
					commune.memberNum = comunes.getJSONObject(i).getString(
							"memberNum");
				}

				if (comunes.getJSONObject(i).has("circle_limit")) {
					commune.limit = comunes.getJSONObject(i).getString(
							"circle_limit");
				}

				commune.isapplyed = false;

				comnueList.communeinfos.add(commune);
			}
		}

		return comnueList;
	}

}

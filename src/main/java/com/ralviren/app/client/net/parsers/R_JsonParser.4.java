package com.ralviren.app.client.net.parsers;

import com.ralviren.app.client.beans.Banned;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.StopAccount;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.CreateCircle_Result;
import com.ralviren.app.client.net.respons.GetAllCirclesLimit_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.GetListCircles_Result;
import com.ralviren.app.client.net.respons.GetMyAllCircles_Result;
import com.ralviren.app.client.net.respons.GetPhoneAddressFriendList_Result;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R_JsonParser {

	private static GetFriendList_Result getFriendList(String src) throws JSONException,
			UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetFriendList_Result friendList_Result = new GetFriendList_Result();
		if (parentObj.has("msgCode")) {
			friendList_Result.statusCode = parentObj.getString("msgCode");
			friendList_Result.statusDesc = parentObj.getString("message");

		} else {
			JSONArray friends = parentObj.getJSONArray("list");
			friendList_Result.friends = new ArrayList<Friend>();
			for (int i = 0; i < friends.length(); ++i) {
				Friend friend = new Friend();
				friend.isQUser = true;
				friend.is_my_friend = true;
				JSONObject jsonObject = friends.getJSONObject(i);
				if (jsonObject.has("id") && !jsonObject.isNull("id")) {
					friend.id = jsonObject.getString("id");
				}
				if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
					friend.uid = jsonObject.getString("uid");
				}
				if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
					friend.nickname = jsonObject.getString("nickname");
					friend.headerChar = PinYinUtils.getPinYinHeadChar(friend.nickname).substring(0, 1).toUpperCase()
							.toString();
					friend.headerChar = PinYinUtils.getHasLetterToHeadChar(friend.headerChar);
				} else {
					friend.nickname = "NoName";
					friend.headerChar = "N";
				}

				if ("3".equals(friend.uid)) {
					friend.is_pubaccount = 1;
					friend.headerChar = "0";
				} else if ("4".equals(friend.uid)) {
					friend.is_pubaccount = 1;
					friend.headerChar = "0";
				} else {
					friend.is_pubaccount = 0;
					friend.headerChar = PinYinUtils.getHasLetterToHeadChar(friend.headerChar);
				}

				if (jsonObject.has("username") && !jsonObject.isNull("username")) {
					friend.username = jsonObject.getString("username");
				}

				if (jsonObject.has("sex") && !jsonObject.isNull("sex")) {
					friend.sex = jsonObject.getString("sex");
				}

				if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
					friend.avatar = jsonObject.getString("avatar");
				}

				if (jsonObject.has("avatar_small")) {
					if (!jsonObject.isNull("avatar_small")) {
						friend.avatar_small = jsonObject.getString("avatar_small").replace("\\", "");
						if (R_CommonUtils.isEmpty(friend.avatar_small)) {
							friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=small";
						}
					} else {
						friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=small";
					}
					friend.avatar = "1";
				}
				if (jsonObject.has("avatar_middle")) {
					if (!jsonObject.isNull("avatar_middle")) {
						friend.avatar_middle = jsonObject.getString("avatar_middle").replace("\\", "");
						if (R_CommonUtils.isEmpty(friend.avatar_middle)) {
							friend.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=middle";
						}
					} else {
						friend.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=middle";
					}
					friend.avatar = "1";
				}
				if (jsonObject.has("avatar_big")) {
					if (!jsonObject.isNull("avatar_big")) {
						friend.avatar_big = jsonObject.getString("avatar_big").replace("\\", "");
						if (R_CommonUtils.isEmpty(friend.avatar_big)) {
							friend.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=big";
						}
					} else {
						friend.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=big";
					}
					friend.avatar = "1";
				}

				if (jsonObject.has("bannedMsg") && !jsonObject.isNull("bannedMsg")) {
					JSONObject bannedObject = jsonObject.getJSONObject("bannedMsg");
					if (bannedObject != null) {
						friend.bannedMsg = new Banned();
						if (bannedObject.has("option") && !bannedObject.isNull("option")) {
							friend.bannedMsg.option = bannedObject.getInt("option");
						}
						if (bannedObject.has("bannedtime") && !bannedObject.isNull("bannedtime")) {
							friend.bannedMsg.bannedtime = bannedObject.getString("bannedtime");
						}
					}
				}
				if (jsonObject.has("stopUsermenber") && !jsonObject.isNull("stopUsermenber")) {
					JSONObject stopAccountObj = jsonObject.getJSONObject("stopUsermenber");
					if (stopAccountObj != null) {
						friend.stopUsermenber = new StopAccount();
						if (stopAccountObj.has("option") && !stopAccountObj.isNull("option")) {
							friend.stopUsermenber.option = stopAccountObj.getInt("option");
						}
						if (stopAccountObj.has("stoptime") && !stopAccountObj.isNull("stoptime")) {
							friend.stopUsermenber.stoptime = stopAccountObj.getString("stoptime");
						}
					}
				}

				if (jsonObject.has("comid") && !jsonObject.isNull("comid")) {
					friend.comid = jsonObject.getString("comid");
				}

				if (jsonObject.has("commune_name") && !jsonObject.isNull("commune_name")) {
					friend.commune_name = jsonObject.getString("commune_name");
				}

				if (jsonObject.has("birthyear") && !jsonObject.isNull("birthyear")) {
					friend.birthyear = jsonObject.getString("birthyear");
				}

				if (jsonObject.has("birthmonth") && !jsonObject.isNull("birthmonth")) {
					friend.birthmonth = jsonObject.getString("birthmonth");
				}

				if (jsonObject.has("birthday") && !jsonObject.isNull("birthday")) {
					friend.birthday = jsonObject.getString("birthday");
				}

				if (jsonObject.has("signContent") && !jsonObject.isNull("signContent")) {
					friend.signContent = jsonObject.getString("signContent");
				}

				if (jsonObject.has("checkSignContent") && !jsonObject.isNull("checkSignContent")) {
					friend.checkSignContent = jsonObject.getString("checkSignContent");
				}

				if (jsonObject.has("marry") && !jsonObject.isNull("marry")) {
					friend.marry = jsonObject.getString("marry");
				}

				if (jsonObject.has("credit") && !jsonObject.isNull("credit")) {
					friend.credit = jsonObject.getString("credit");
				}

				if (jsonObject.has("bindphone") && !jsonObject.isNull("bindphone")) {
					friend.bindphone = jsonObject.getString("bindphone");
				}

				if (jsonObject.has("email") && !jsonObject.isNull("email")) {
					friend.email = jsonObject.getString("email");
				}

				if (jsonObject.has("emailcheck") && !jsonObject.isNull("emailcheck")) {
					friend.emailcheck = jsonObject.getString("emailcheck");
				}
				if (jsonObject.has("games") && !jsonObject.isNull("games")) {
					JSONArray gameListObj = jsonObject.getJSONArray("games");
					if (gameListObj != null && gameListObj.length() > 0) {
						friend.games = new ArrayList<Game>();
						for (int k = 0; k < gameListObj.length(); ++k) {
							Game game = new Game();
							JSONObject gameObj = gameListObj.getJSONObject(k);

							if (gameObj.has("game_id") && !gameObj.isNull("game_id")) {
								game.game_id = gameObj.getString("game_id");
							}
							if (gameObj.has("game_name") && !gameObj.isNull("game_name")) {
								game.game_name = gameObj.getString("game_name");
							}

							friend.games.add(game);
						}
					}
				}
				if (jsonObject.has("resideprovince") && !jsonObject.isNull("resideprovince")) {
					friend.resideprovince = jsonObject.getString("resideprovince");
				}

				if (jsonObject.has("residecity") && !jsonObject.isNull("residecity")) {
					friend.residecity = jsonObject.getString("residecity");
				}

				if (jsonObject.has("circles") && !jsonObject.isNull("circles")) {

					JSONArray circlesObj = jsonObject.getJSONArray("circles");
					if (circlesObj != null && circlesObj.length() > 0) {
						friend.circles = new ArrayList<Circle>();
						for (int l = 0; l < circlesObj.length(); ++l) {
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
							if (circleObj.has("createor_nickname") && !circleObj.isNull("createor_nickname")) {
								circle.createor_nickname = circleObj.getString("createor_nickname");
							}
							if (circleObj.has("createor_uid") && !circleObj.isNull("createor_uid")) {
								circle.createor_uid = circleObj.getString("createor_uid");
							}

							if (circleObj.has("createor_username") && !circleObj.isNull("createor_username")) {
								circle.createor_username = circleObj.getString("createor_username");
							}
							if (circleObj.has("op_flag") && !circleObj.isNull("op_flag")) {
								circle.op_flag = circleObj.getString("op_flag");
							}

							friend.circles.add(circle);
						}
					}
				}

				if (jsonObject.has("regdate") && !jsonObject.isNull("regdate")) {
					friend.regdate = jsonObject.getString("regdate");
				}

				if (jsonObject.has("logintime") && !jsonObject.isNull("logintime")) {
					friend.logintime = jsonObject.getLong("logintime");
				}

				if (jsonObject.has("cache_time") && !jsonObject.isNull("cache_time")) {
					friend.cache_time = jsonObject.getLong("cache_time");
				}

				if (jsonObject.has("expires") && !jsonObject.isNull("expires")) {
					friend.expires = jsonObject.getString("expires");
				}

				if (jsonObject.has("friend_join_commune") && !jsonObject.isNull("friend_join_commune")) {
					friend.friend_join_commune = jsonObject.getBoolean("friend_join_commune");
				}

				friendList_Result.friends.add(friend);
			}

			if (parentObj.has("total") && !parentObj.isNull("total")) {
				friendList_Result.total = parentObj.getString("total");
			}
		}

		return friendList_Result;
	}

	private static GetPhoneAddressFriendList_Result getPhoneAddressFriendList(String src) throws JSONException,
			UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		GetPhoneAddressFriendList_Result friendList_Result = new GetPhoneAddressFriendList_Result();
		if (R_CommonUtils.isEmpty(src)) {
			return friendList_Result;
		}
		JSONArray friends = new JSONArray(src);
		friendList_Result.friends = new ArrayList<Friend>();
		for (int i = 0; i < friends.length(); ++i) {
			Friend friend = new Friend();
			friend.isQUser = true;

			JSONObject jsonObject = friends.getJSONObject(i);

			if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
				friend.uid = jsonObject.getString("uid");
			}

			if (jsonObject.has("username") && !jsonObject.isNull("username")) {
				friend.username = jsonObject.getString("username");
			}

			if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
				friend.nickname = jsonObject.getString("nickname");
			}

			if (jsonObject.has("my_phone") && !jsonObject.isNull("my_phone")) {
				friend.my_phone = jsonObject.getString("my_phone");
			}

			friendList_Result.friends.add(friend);
		}
		return friendList_Result;
	}

	private static CreateCircle_Result getCreateCircleResult(String src) throws JSONException,
			UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(src);
		CreateCircle_Result createCircle_Result = new CreateCircle_Result();

		if (jsonObject.has("msgCode")) {
			createCircle_Result.statusCode = jsonObject.getString("msgCode");
			createCircle_Result.statusDesc = jsonObject.getString("message");
		} else {
			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				createCircle_Result.circle_id = jsonObject.getString("circle_id");
			}
		}
		return createCircle_Result;

	}

	private static GetListCircles_Result getListCircles(String src) throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}

		JSONObject parentObj = new JSONObject(src);
		GetListCircles_Result listCircles_Result = new GetListCircles_Result();
		JSONArray lists = parentObj.getJSONArray("list");
		listCircles_Result.circles = new ArrayList<Circle>();
		for (int i = 0; i < lists.length(); ++i) {
			Circle circle = new Circle();
			JSONObject jsonObject = lists.getJSONObject(i);

			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				circle.circle_id = jsonObject.getString("circle_id");
			}
			if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
				circle.circle_name = jsonObject.getString("circle_name");
				circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name).substring(0, 1).toUpperCase()
						.toString();
			}

			if (jsonObject.has("cate_id") && !jsonObject.isNull("cate_id")) {
				circle.cate_id = jsonObject.getString("cate_id");
			}

			if (jsonObject.has("type") && !jsonObject.isNull("type")) {
				circle.type = jsonObject.getString("type");
			}
			if (jsonObject.has("source_id") && !jsonObject.isNull("source_id")) {
				circle.source_id = jsonObject.getString("source_id");
			}

			if (jsonObject.has("user_num") && !jsonObject.isNull("user_num")) {
				circle.user_num = jsonObject.getString("user_num");
			}

			if (jsonObject.has("note") && !jsonObject.isNull("note")) {
				circle.note = jsonObject.getString("note");
			}

			if (jsonObject.has("creator_uid") && !jsonObject.isNull("creator_uid")) {
				circle.createor_uid = jsonObject.getString("creator_uid");
			}
			// 群主是否启用加群验证
			if (jsonObject.has("auth_enabled") && !jsonObject.isNull("auth_enabled")) {
				circle.auth_enabled = jsonObject.getString("auth_enabled");
			}

			// 群主是否加群验证已打开
			if (jsonObject.has("auth_opened") && !jsonObject.isNull("auth_opened")) {
				circle.auth_opened = jsonObject.getString("auth_opened");
			}

			listCircles_Result.circles.add(circle);
		}
		listCircles_Result.total = parentObj.getString("total");

		return listCircles_Result;

	}

	private static GetMyAllCircles_Result getMyAllCircles(String src) throws JSONException,
			UnsupportedEncodingException {
		if (src == null) {
			return null;
		}

		GetMyAllCircles_Result listCircles_Result = new GetMyAllCircles_Result();
		if (!R_CommonUtils.isJsonArray(src)) {
			JSONObject jsonObject = new JSONObject(src);
			if (jsonObject.has("msgCode")) {
				listCircles_Result.statusCode = jsonObject.getString("msgCode");
				listCircles_Result.statusDesc = jsonObject.getString("message");
				return listCircles_Result;
			}
		}

		JSONArray circles = new JSONArray(src);
		listCircles_Result.circles = new ArrayList<Circle>();
		for (int i = 0; i < circles.length(); ++i) {
			Circle circle = new Circle();
			JSONObject jsonObject = circles.getJSONObject(i);

			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				circle.circle_id = jsonObject.getString("circle_id");
			}
			if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
				circle.circle_name = jsonObject.getString("circle_name");
				circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name).substring(0, 1).toUpperCase()
						.toString();
				circle.headerChar = PinYinUtils.getHasLetterToHeadChar(circle.headerChar);
			}

			if (jsonObject.has("number") && !jsonObject.isNull("number")) {
				circle.user_num = jsonObject.getString("number");
			}
			if (jsonObject.has("creator_uid") && !jsonObject.isNull("creator_uid")) {
				circle.createor_uid = jsonObject.getString("creator_uid");
			}

			if (jsonObject.has("auth_enabled") && !jsonObject.isNull("auth_enabled")) {
				circle.auth_enabled = jsonObject.getString("auth_enabled");
			}
			if (jsonObject.has("auth_opened") && !jsonObject.isNull("auth_opened")) {
				circle.auth_opened = jsonObject.getString("auth_opened");
			}

			listCircles_Result.circles.add(circle);
		}
		return listCircles_Result;

	}

	private static GetAllCirclesLimit_Result getMyAllCirclesLimit(String src) throws JSONException,
			UnsupportedEncodingException {
		if (src == null) {
			return null;
		}

		GetAllCirclesLimit_Result listCircles_Result = new GetAllCirclesLimit_Result();
		if (!R_CommonUtils.isJsonArray(src)) {
			JSONObject jsonObject = new JSONObject(src);
			if (jsonObject.has("msgCode")) {
				listCircles_Result.statusCode = jsonObject.getString("msgCode");
				listCircles_Result.statusDesc = jsonObject.getString("message");
				return listCircles_Result;
			}
		}

		JSONArray circles = new JSONArray(src);
		listCircles_Result.circles = new ArrayList<Circle>();
		for (int i = 0; i < circles.length(); ++i) {
			Circle circle = new Circle();
			JSONObject jsonObject = circles.getJSONObject(i);

			if (jsonObject.has("cate_id") && !jsonObject.isNull("cate_id")) {
				circle.cate_id = jsonObject.getString("cate_id");
			}

			if (jsonObject.has("cate_name") && !jsonObject.isNull("cate_name")) {
				circle.cate_name = jsonObject.getString("cate_name");
			}

			if (jsonObject.has("circle_limit") && !jsonObject.isNull("circle_limit")) {
				circle.limit = jsonObject.getString("circle_limit");
			}

			listCircles_Result.circles.add(circle);
		}
		return listCircles_Result;

	}

}

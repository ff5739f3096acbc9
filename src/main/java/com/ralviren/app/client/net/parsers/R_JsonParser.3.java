package com.ralviren.app.client.net.parsers;

import android.util.Log;

import com.ralviren.app.client.beans.Banned;
import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.StopAccount;
import com.ralviren.app.client.beans.UserSettings;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.GetBlackList_Result;
import com.ralviren.app.client.net.respons.GetCircleList_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R_JsonParser {

	public static Login_Result checkLogin(String src) throws JSONException, UnsupportedEncodingException {
		Login_Result loginRe = null;

		if (src == null || "".equals(src)) {
			return null;
		}

		JSONObject jo = new JSONObject(src);
		loginRe = new Login_Result();
		loginRe.jsonString = src;
		if (jo.has("msgCode")) {
			loginRe.statusCode = jo.getString("msgCode");
			loginRe.statusDesc = jo.getString("message");
		} else {
			loginRe._id = jo.getString("_id");
			loginRe.uid = jo.getString("uid");

			if (jo.has("nickname") && !jo.isNull("nickname")) {
				loginRe.nickname = jo.getString("nickname");
			}
			if (jo.has("name") && !jo.isNull("name")) {
				loginRe.name = jo.getString("name");
			}
			if (jo.has("username") && !jo.isNull("username")) {
				loginRe.username = jo.getString("username");
			}
			if (jo.has("account_type") && !jo.isNull("account_type")) {
				loginRe.isCoachCertified = (1 == jo.getInt("account_type") ? true : false);
			}
			if (jo.has("user_photo") && !jo.isNull("user_photo")) {
				loginRe.userPhoto = jo.getString("user_photo").replace("\\", "");
			}
			if (jo.has("avatar") && !jo.isNull("avatar")) {
				loginRe.avatar = jo.getString("avatar");
			}

			if (jo.has("sex") && !jo.isNull("sex")) {
				loginRe.sex = jo.getString("sex");
			}
			if (jo.has("job") && !jo.isNull("job")) {
				loginRe.job = jo.getString("job");
			}
			if (jo.has("title") && !jo.isNull("title")) {
				loginRe.userTitle = jo.getString("title");
			}
			if (jo.has("birthyear") && !jo.isNull("birthyear")) {
				loginRe.birthyear = jo.getString("birthyear");
			}
			if (jo.has("birthmonth") && !jo.isNull("birthmonth")) {
				loginRe.birthmonth = jo.getString("birthmonth");
			}
			if (jo.has("birthday") && !jo.isNull("birthday")) {
				loginRe.birthday = jo.getString("birthday");
			}
			if (jo.has("signContent") && !jo.isNull("signContent")) {
				loginRe.signContent = jo.getString("signContent");
			}
			if (jo.has("checkSignContent") && !jo.isNull("checkSignContent")) {
				loginRe.checkSignContent = jo.getString("checkSignContent");
			}
			if (jo.has("marry") && !jo.isNull("marry")) {
				loginRe.marry = jo.getString("marry");
			}
			if (jo.has("qq") && !jo.isNull("qq")) {
				loginRe.qq = jo.getString("qq");
			}
			if (jo.has("money") && !jo.isNull("money")) {
				loginRe.balance = jo.getString("money");
			}
			if (jo.has("credit") && !jo.isNull("credit")) {
				loginRe.credit = jo.getString("credit");
			}
			if (jo.has("bindphone") && !jo.isNull("bindphone")) {
				loginRe.bindphone = jo.getString("bindphone");
			}
			if (jo.has("my_phone") && !jo.isNull("my_phone")) {
				loginRe.my_phone = jo.getString("my_phone");
			}
			if (jo.has("resideprovince") && !jo.isNull("resideprovince")) {
				loginRe.resideprovince = jo.getString("resideprovince");
			}
			if (jo.has("residecity") && !jo.isNull("residecity")) {
				loginRe.residecity = URLDecoder.decode(jo.getString("residecity"),
						"utf-8");
			}
			if (jo.has("regdate") && !jo.isNull("regdate")) {
				loginRe.regdate = jo.getString("regdate");
			}
			if (jo.has("logintime") && !jo.isNull("logintime")) {
				loginRe.logintime = jo.getLong("logintime");
			}
			if (jo.has("cache_time") && !jo.isNull("cache_time")) {
				loginRe.cache_time = jo.getLong("cache_time");
			}
			if (jo.has("expires") && !jo.isNull("expires")) {
				loginRe.expires = jo.getString("expires");
			}
			if (jo.has("authCode") && !jo.isNull("authCode")) {
				loginRe.authCode = jo.getString("authCode");
			}
			if (jo.has("activity_enabled") && !jo.isNull("activity_enabled")) {
				loginRe.activity_enabled = jo.getBoolean("activity_enabled");
			}

		}
		return loginRe;
	}

	private static GetCircleList_Result getCircleList(String src)
			throws JSONException, UnsupportedEncodingException {

		if (src == null) {
			return null;
		}
		GetCircleList_Result getCircleListre = new GetCircleList_Result();

		if (!R_CommonUtils.isEmpty(src)) {
			if (R_CommonUtils.isJsonArray(src)) {
				JSONArray jo = new JSONArray(src);
				getCircleListre.circlesInfo = new ArrayList<Circle>();
				for (int i = 0; i < jo.length(); i++) {
					Circle ci = new Circle();
					JSONObject parentObj = jo.getJSONObject(i);
					if (parentObj.has("circle_id")
							&& !parentObj.isNull("circle_id")) {
						ci.circle_id = parentObj.getString("circle_id");
					}
					if (parentObj.has("circle_name")
							&& !parentObj.isNull("circle_name")) {
						ci.circle_name = parentObj
								.getString("circle_name");

						ci.headerChar = PinYinUtils.getPinYinHeadChar(
								ci.circle_name).substring(0, 1).toUpperCase().toString();
					}

					if (parentObj.has("cate_id")
							&& !parentObj.isNull("cate_id")) {
						ci.cate_id = parentObj.getString("cate_id");
					}
					if (parentObj.has("type") && !parentObj.isNull("type")) {
						ci.type = parentObj.getString("type");
					}
					if (parentObj.has("source_id")
							&& !parentObj.isNull("source_id")) {
						ci.source_id = parentObj.getString("source_id");
					}
					if (parentObj.has("user_num")
							&& !parentObj.isNull("user_num")) {
						ci.user_num = parentObj.getString("user_num");
					}
					if (parentObj.has("note") && !parentObj.isNull("note")) {
						ci.note = parentObj.getString("note");
					}

					if (parentObj.has("auth_enabled")
							&& !parentObj.isNull("auth_enabled")) {
						ci.auth_enabled = parentObj.getString("auth_enabled");
					}

					if (parentObj.has("auth_opened")
							&& !parentObj.isNull("auth_opened")) {
						ci.auth_opened = parentObj.getString("auth_opened");
					}

					getCircleListre.circlesInfo.add(ci);
				}
			} else {

				JSONObject jo = new JSONObject(src);

				if (jo.has("msgCode")) {
					getCircleListre.statusCode = jo.getString("msgCode");
					getCircleListre.statusDesc = jo.getString("message");
				}
			}
		}
		return getCircleListre;
	}

	private static GetBlackList_Result getBlackList(String src)
			throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}

		JSONObject parentObj = new JSONObject(src);

		GetBlackList_Result getBlackListre = new GetBlackList_Result();

		JSONArray blacksArray = parentObj.getJSONArray("list");
		getBlackListre.blacks = new ArrayList<BlackListMember>();
		for (int m = 0; m < blacksArray.length(); m++) {
			BlackListMember blackListPeople = new BlackListMember();
			JSONObject newObj = blacksArray.getJSONObject(m);

			if (newObj.has("uid") && !newObj.isNull("uid")) {
				blackListPeople.uid = newObj.getString("uid");
			}

			if (newObj.has("nickname") && !newObj.isNull("nickname")) {
				blackListPeople.nickname = newObj.getString("nickname");
				blackListPeople.headerChar = PinYinUtils.getPinYinHeadChar(
						blackListPeople.nickname).substring(0, 1).toUpperCase().toString();
			}

			if (newObj.has("avatar_small") &&
					!newObj.isNull("avatar_small"))
			{
				blackListPeople.avater_small = newObj.getString("avatar_small").replace("\\", "");
			}

			if (newObj.has("settings") && !newObj.isNull("settings")) {
				// an array here means no settings object was sent
				if (!R_CommonUtils.isJsonArray(newObj, "settings")) {
					JSONObject userSettingsObject = newObj
							.getJSONObject("settings");
					if (userSettingsObject != null) {
						blackListPeople.settings = new UserSettings();

						if (userSettingsObject.has("setting_join_me")
								&& !userSettingsObject.isNull("setting_join_me")) {
							blackListPeople.settings.setting_join_me = userSettingsObject
									.getString("setting_join_me");
						}
						if (userSettingsObject.has("setting_view_my_share")
								&& !userSettingsObject
										.isNull("setting_view_my_share")) {
							blackListPeople.settings.setting_view_my_share = userSettingsObject
									.getString("setting_view_my_share");
						}
					}
				}
			}
			getBlackListre.blacks.add(blackListPeople);
		}

		getBlackListre.total = parentObj.getString("total");
		return getBlackListre;
	}

	
	private static GetFriendList_Result getFriendSettingsList(String src)
			throws JSONException, UnsupportedEncodingException {
		GetFriendList_Result getFriendListre = null;
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);

		getFriendListre = new GetFriendList_Result();
		if (parentObj.has("msgCode")) {
			getFriendListre.statusCode = parentObj.getString("msgCode");
			getFriendListre.statusDesc = parentObj.getString("message");
		} else {

			JSONArray friendsArray = parentObj.getJSONArray("list");
			getFriendListre.friends = new ArrayList<Friend>();
			for (int n = 0; n < friendsArray.length(); n++) {
				Friend friend = new Friend();
				friend.isQUser = true;
				JSONObject newObj = friendsArray.getJSONObject(n);

				if (newObj.has("id") && !newObj.isNull("id")) {
					friend.id = newObj.getString("id");
				}

				if (newObj.has("uid") && !newObj.isNull("uid")) {
					friend.uid = newObj.getString("uid");
				}
				if (newObj.has("nickname") && !newObj.isNull("nickname")) {
					friend.nickname = newObj.getString("nickname");
					if(!R_CommonUtils.isEmpty(friend.nickname))
					{
						friend.headerChar = PinYinUtils.getPinYinHeadChar(friend.nickname).substring(0, 1).toUpperCase().toString();
					}
				}else{
					friend.nickname = "NoName";
					friend.headerChar = "N";
				}
				if (newObj.has("username") && !newObj.isNull("username")) {
					friend.username = newObj.getString("username");
				}
				if (newObj.has("sex") && !newObj.isNull("sex")) {
					friend.sex = newObj.getString("sex");
				}
				if (newObj.has("avatar_small")) {
					if (newObj.isNull("avatar_small")) {
						friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
								+ friend.uid + "&size=small";
					} else {
						friend.avatar_small = newObj.getString(
								"avatar_small").replace("\\", "");

						if (R_CommonUtils.isEmpty(friend.avatar_small)) {
							friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL
									+ friend.uid + "&size=small";
						}
					}
				}

				if (newObj.has("avatar_middle")) {
					if (newObj.isNull("avatar_middle")) {
						friend.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL
								+ friend.uid + "&size=middle";
					} else {

						friend.avatar_middle = newObj.getString(
								"avatar_middle").replace("\\", "");

						if (R_CommonUtils.isEmpty(friend.avatar_middle)) {
							friend.avatar_middle = UrlPool.GET_FRIEND_PHOTO_URL
									+ friend.uid + "&size=middle";
						}
					}
				}
				
				
				if (newObj.has("avatar_big")) {
					if (newObj.isNull("avatar_big")) {
						friend.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL
								+ friend.uid + "&size=big";
					} else {
						 
						friend.avatar_big = newObj.getString("avatar_big").replace("\\", "");

						if (R_CommonUtils.isEmpty(friend.avatar_big))
						{
							friend.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL
									+ friend.uid + "&size=big";
						}
					}
				}
				
				Log.i("AAA" , "friend.avater_big=" + friend.avatar_big );
				
				
				if (newObj.has("avatar") && !newObj.isNull("avatar")) {
					friend.avatar = newObj.getString("avatar");
				}

				if (newObj.has("bannedMsg") && !newObj.isNull("bannedMsg")) {
					JSONObject bannedObject = newObj
							.getJSONObject("bannedMsg");
					if (bannedObject != null) {
						friend.bannedMsg = new Banned();
						if (bannedObject.has("option")
								&& !bannedObject.isNull("option")) {
							friend.bannedMsg.option = bannedObject
									.getInt("option");
						}
						if (bannedObject.has("bannedtime")
								&& !bannedObject.isNull("bannedtime")) {
							friend.bannedMsg.bannedtime = bannedObject
									.getString("bannedtime");
						}
					}
				}

				if (newObj.has("stopUsermenber")
						&& !newObj.isNull("stopUsermenber")) {
					JSONObject stopAccountObj = newObj
							.getJSONObject("stopUsermenber");
					if (stopAccountObj != null) {
						friend.stopUsermenber = new StopAccount();
						if (stopAccountObj.has("option")
								&& !stopAccountObj.isNull("option")) {
							friend.stopUsermenber.option = stopAccountObj
									.getInt("option");
						}
						if (stopAccountObj.has("stoptime")
								&& !stopAccountObj.isNull("stoptime")) {
							friend.stopUsermenber.stoptime = stopAccountObj
									.getString("stoptime");
						}
					}
				}

				if (newObj.has("settings") && !newObj.isNull("settings")) {
					// an array here means no settings object was sent
					if (!R_CommonUtils.isJsonArray(newObj, "settings")) {
						JSONObject userSettingsObject = newObj
								.getJSONObject("settings");
						if (userSettingsObject != null) {
							friend.settings = new UserSettings();

							if (userSettingsObject.has("setting_join_me")
									&& !userSettingsObject
											.isNull("setting_join_me")) {
								friend.settings.setting_join_me = userSettingsObject
										.getString("setting_join_me");
							}
							if (userSettingsObject
									.has("setting_view_my_share")
									&& !userSettingsObject
											.isNull("setting_view_my_share"))
							{
								friend.settings.setting_view_my_share = userSettingsObject
										.getString("setting_view_my_share");
							}
						}
					}
				}

				if (newObj.has("comid") && !newObj.isNull("comid")) {
					friend.comid = newObj.getString("comid");
				}
				if (newObj.has("commune_name") && !newObj.isNull("commune_name")) {
					friend.commune_name = newObj.getString("commune_name");
				}
				if (newObj.has("birthyear") && !newObj.isNull("birthyear")) {
					friend.birthyear = newObj.getString("birthyear");
				}
				if (newObj.has("birthmonth")
						&& !newObj.isNull("birthmonth")) {
					friend.birthmonth = newObj.getString("birthmonth");
				}
				if (newObj.has("birthday") && !newObj.isNull("birthday")) {
					friend.birthday = newObj.getString("birthday");
				}
				if (newObj.has("signContent")
						&& !newObj.isNull("signContent")) {
					friend.signContent = newObj.getString("signContent");
				}
				if (newObj.has("checkSignContent")
						&& !newObj.isNull("checkSignContent")) {
					friend.checkSignContent = newObj
							.getString("checkSignContent");
				}

				if (newObj.has("marry") && !newObj.isNull("marry")) {
					friend.marry = newObj.getString("marry");
				}

				if (newObj.has("credit") && !newObj.isNull("credit")) {
					friend.credit = newObj.getString("credit");
				}
				if (newObj.has("bindphone")
						&& !newObj.isNull("bindphone")) {
					friend.bindphone = newObj.getString("bindphone");
				}
				if (newObj.has("email") && !newObj.isNull("email")) {
					friend.email = newObj.getString("email");
				}
				if (newObj.has("emailcheck")
						&& !newObj.isNull("emailcheck")) {
					friend.emailcheck = newObj.getString("emailcheck");
				}

				if (newObj.has("games") && !newObj.isNull("games")) {
					JSONArray gameListObj = newObj
							.getJSONArray("games");
					if (gameListObj != null && gameListObj.length() > 0) {
						friend.games = new ArrayList<Game>();
						for (int k = 0; k < gameListObj.length(); k++) {
							Game game = new Game();
							JSONObject gameObj = gameListObj
									.getJSONObject(k);

							if (gameObj.has("game_id")
									&& !gameObj.isNull("game_id")) {
								game.game_id = gameObj
										.getString("game_id");
							}

							if (gameObj.has("game_name")
									&& !gameObj.isNull("game_name")) {
								game.game_name = gameObj
										.getString("game_name");
							}

							friend.games.add(game);
						}
					}
				}

				if (newObj.has("resideprovince")
						&& !newObj.isNull("resideprovince")) {
					friend.resideprovince = newObj.getString("resideprovince");
				}

				if (newObj.has("residecity")
						&& !newObj.isNull("residecity")) {
					friend.residecity = newObj.getString("residecity");
				}

				if (newObj.has("circles") && !newObj.isNull("circles") && R_CommonUtils.isJsonArray(newObj, "circles")) {
					JSONArray circlesObj = newObj.getJSONArray("circles");
					if (circlesObj != null && circlesObj.length() > 0) {
						friend.circles = new ArrayList<Circle>();
						for (int l = 0; l < circlesObj.length(); l++) {
							Circle circle = new Circle();
							JSONObject circleObj = circlesObj
									.getJSONObject(l);

							if (circleObj.has("c_game_id")
									&& !circleObj.isNull("c_game_id")) {
								circle.c_game_id = circleObj
										.getString("c_game_id");
							}

							if (circleObj.has("cate_id")
									&& !circleObj.isNull("cate_id")) {
								circle.cate_id = circleObj
										.getString("cate_id");
							}

							if (circleObj.has("circle_id")
									&& !circleObj.isNull("circle_id")) {
								circle.circle_id = circleObj
										.getString("circle_id");
							}
							if (circleObj.has("circle_name")
									&& !circleObj.isNull("circle_name")) {
								circle.circle_name = circleObj
										.getString("circle_name");
							}

							if (circleObj.has("create_time")
									&& !circleObj.isNull("create_time")) {
								circle.create_time = circleObj
										.getLong("create_time");
							}
							if (circleObj.has("createor_nickname")
									&& !circleObj
											.isNull("createor_nickname")) {
								circle.createor_nickname = circleObj
										.getString("createor_nickname");
							}

							if (circleObj.has("createor_uid")
									&& !circleObj.isNull("createor_uid")) {
								circle.createor_uid = circleObj
										.getString("createor_uid");
							}

							if (circleObj.has("createor_username")
									&& !circleObj
											.isNull("createor_username")) {
								circle.createor_username = circleObj
										.getString("createor_username");
							}
							if (circleObj.has("op_flag")
									&& !circleObj.isNull("op_flag")) {
								circle.op_flag = circleObj
										.getString("op_flag");
							}

							friend.circles.add(circle);
						}
					}
				}

				if (newObj.has("regdate") && !newObj.isNull("regdate")) {
					friend.regdate = newObj.getString("regdate");
				}
				if (newObj.has("logintime")
						&& !newObj.isNull("logintime")) {
					friend.logintime = newObj.getLong("logintime");
				}
				if (newObj.has("cache_time")
						&& !newObj.isNull("cache_time")) {
					friend.cache_time = newObj.getLong("cache_time");
				}
				if (newObj.has("expires") && !newObj.isNull("expires")) {
					friend.expires = newObj.getString("expires");
				}

				if (newObj.has("is_my_friend")
						&& !newObj.isNull("is_my_friend")) {
					friend.is_my_friend = newObj.getBoolean("is_my_friend");
				}
				getFriendListre.friends.add(friend);
			}

			if (parentObj.has("total") && !parentObj.isNull("total")) {
				getFriendListre.total = parentObj.getString("total");
			}
		}

		return getFriendListre;
	}
}

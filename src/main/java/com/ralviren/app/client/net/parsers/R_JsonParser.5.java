package com.ralviren.app.client.net.parsers;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.UserSettings;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.FindCircle_Result;
import com.ralviren.app.client.net.respons.GetCircleCate_Result;
import com.ralviren.app.client.net.respons.GetCircleInfo_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.net.respons.GetThreeCircleList_Result;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Private static helpers that turn raw response strings into circle, circle-user, circle-category,
// circle-search and three-list circle result objects, reading each optional JSON field only when present.
public class R_JsonParser {
	private static GetCircleInfo_Result getCircleInfo(final String src) throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(src);
		GetCircleInfo_Result listCircles_Result = new GetCircleInfo_Result();
		if (jsonObject.has("msgCode")) {// 失败
			listCircles_Result.statusCode = jsonObject.getString("msgCode");
			listCircles_Result.statusDesc = jsonObject.getString("message");
		} else {
			listCircles_Result.circle = new Circle();
			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				listCircles_Result.circle.circle_id = jsonObject.getString("circle_id");
			}
			if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
				listCircles_Result.circle.circle_name = jsonObject.getString("circle_name");
				listCircles_Result.circle.headerChar = PinYinUtils.getPinYinHeadChar(listCircles_Result.circle.circle_name).substring(0, 1).toUpperCase().toString();
			}
			if (jsonObject.has("cate_id") && !jsonObject.isNull("cate_id")) {
				listCircles_Result.circle.cate_id = jsonObject.getString("cate_id");
			}
			if (jsonObject.has("type") && !jsonObject.isNull("type")) {
				listCircles_Result.circle.type = jsonObject.getString("type");
			}
			if (jsonObject.has("source_id") && !jsonObject.isNull("source_id")) {
				listCircles_Result.circle.source_id = jsonObject.getString("source_id");
			}
			if (jsonObject.has("circle_limit") && !jsonObject.isNull("circle_limit")) {
				listCircles_Result.circle.limit = jsonObject.getString("circle_limit");
			}

			if (jsonObject.has("user_num") && !jsonObject.isNull("user_num")) {
				listCircles_Result.circle.user_num = jsonObject.getString("user_num");
			}

			if (jsonObject.has("note") && !jsonObject.isNull("note")) {
				listCircles_Result.circle.note = jsonObject.getString("note");
			}
			if (jsonObject.has("subject") && !jsonObject.isNull("subject")) {
				listCircles_Result.circle.subject = jsonObject.getString("subject");
			}
			if (jsonObject.has("creator_name") && !jsonObject.isNull("creator_name")) {
				listCircles_Result.circle.createor_nickname = jsonObject.getString("creator_name");
			}
			
			if (jsonObject.has("creator_uid") && !jsonObject.isNull("creator_uid")) {
				listCircles_Result.circle.createor_uid= jsonObject.getString("creator_uid");
			}
			
			if (jsonObject.has("auth_enabled") && !jsonObject.isNull("auth_enabled")) {
				listCircles_Result.circle.auth_enabled = jsonObject.getString("auth_enabled");
			}
			if (jsonObject.has("auth_opened") && !jsonObject.isNull("auth_opened")) {
				listCircles_Result.circle.auth_opened = jsonObject.getString("auth_opened");
			}
			
			if(jsonObject.has("cardnum") && !jsonObject.isNull("cardnum")) {
				listCircles_Result.circle.cardnum = jsonObject.getString("cardnum");
			}
			
			if (jsonObject.has("games") && !jsonObject.isNull("games")) {
				JSONArray circlesObj = jsonObject.getJSONArray("games");
				if (circlesObj != null && circlesObj.length() > 0) {
					listCircles_Result.circle.mGames = new ArrayList<Game>();
					for (int l = 0; l < circlesObj.length(); l++) {
						Game game = new Game();
						JSONObject circleObj = circlesObj.getJSONObject(l);
						if (circleObj.has("game_id") && !circleObj.isNull("game_id")) {
							game.game_id=circleObj.getString("game_id");
						}
						if(circleObj.has("game_name") && !circleObj.isNull("game_name")) {
							game.game_name=circleObj.getString("game_name");
						}
						if(circleObj.has("game_logo") && !circleObj.isNull("game_logo")) {
							game.game_logo=circleObj.getString("game_logo");
						}
						if(circleObj.has("logo") && !circleObj.isNull("logo")) {
							game.logo=circleObj.getString("logo").replace("\\", "");
						}
						if(circleObj.has("game_introduce") && !circleObj.isNull("game_introduce")) {
							game.game_introduce=circleObj.getString("game_introduce");
						}
						listCircles_Result.circle.mGames.add(game);
					}
				}
			}
		}
		return listCircles_Result;
	}

	private static GetCircleUsers_Result getCircleUsers(String src) throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetCircleUsers_Result circleUsers_Result = new GetCircleUsers_Result();
		if (parentObj.has("msgCode") && parentObj.has("message")) {// 失败
			circleUsers_Result.statusCode = parentObj.getString("msgCode");
			circleUsers_Result.statusDesc = parentObj.getString("message");
		} else {
			JSONArray lists = parentObj.getJSONArray("list");
			circleUsers_Result.users = new ArrayList<Friend>();
			for (int i = 0; i < lists.length(); i++) {
				Friend user = new Friend();
				JSONObject jsonObject = lists.getJSONObject(i);
				if (jsonObject.has("uid") && !jsonObject.isNull("uid")) {
					user.uid = jsonObject.getString("uid");
				}
				if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
					String utf8 = jsonObject.getString("nickname");
					user.nickname = utf8;
					user.headerChar = PinYinUtils.getPinYinHeadChar(utf8).substring(0, 1).toUpperCase().toString();
					user.headerChar = PinYinUtils.getHasLetterToHeadChar(user.headerChar);
				}
				if (jsonObject.has("sex") && !jsonObject.isNull("sex")) {
					user.sex = jsonObject.getString("sex");
				}
				user.avatar_big = UrlPool.GET_FRIEND_PHOTO_URL + user.uid + "&size=big";
				user.avatar_middle =  UrlPool.GET_FRIEND_PHOTO_URL + user.uid + "&size=middle";
				user.avatar_small =  UrlPool.GET_FRIEND_PHOTO_URL + user.uid + "&size=small";
				user.avatar ="1";

				if (jsonObject.has("signContent") && !jsonObject.isNull("signContent")) {
					user.signContent = jsonObject.getString("signContent");
				}
				if (jsonObject.has("circle_nickname") && !jsonObject.isNull("circle_nickname")) {
					user.circle_nickname = jsonObject.getString("circle_nickname");
				}
				if (jsonObject.has("circle_nickname_enabled") && !jsonObject.isNull("circle_nickname_enabled")) {
					user.circle_nickname_enabled = jsonObject.getInt("circle_nickname_enabled");
				}
				if (jsonObject.has("friend_join_commune") && !jsonObject.isNull("friend_join_commune")) {
					user.friend_join_commune = jsonObject.getBoolean("friend_join_commune");
				}
				
				if(jsonObject.has("settings")&&!jsonObject.isNull("settings")) {
					JSONObject userSettingsObject = jsonObject.getJSONObject("settings");
					if (userSettingsObject != null) {
						user.settings = new UserSettings();
						if(userSettingsObject.has("setting_join_me")&& !userSettingsObject.isNull("setting_join_me")) {
							user.settings.setting_join_me=userSettingsObject.getString("setting_join_me");
						}
						if(userSettingsObject.has("setting_view_my_share")&& !userSettingsObject.isNull("setting_view_my_share")) {
							user.settings.setting_view_my_share=userSettingsObject.getString("setting_view_my_share");
						}
					}
				}
				
				circleUsers_Result.users.add(user);
			}
			if (parentObj.has("total") && !parentObj.isNull("total")) {
				circleUsers_Result.total = parentObj.getString("total");
			}
		}
		return circleUsers_Result;
	}

	private static GetCircleCate_Result getCircleCate(final String src) throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		GetCircleCate_Result listCircles_Result = new GetCircleCate_Result();
		if(!R_CommonUtils.isJsonArray(src)){
			// 失败
			JSONObject jsonObject = new JSONObject(src);
			if(jsonObject.has("msgCode")) {
				listCircles_Result.statusCode = jsonObject.getString("msgCode");
				listCircles_Result.statusDesc = jsonObject.getString("message");
				return listCircles_Result; 
			}
		}
			
		if (!R_CommonUtils.isEmpty(src)) {
			JSONArray circles = new JSONArray(src);
			listCircles_Result.circles = new ArrayList<Circle>();
			for (int i = 0; i < circles.length(); i++) {
				Circle circle = new Circle();
				if (circles.getJSONObject(i).has("cateId") && !circles.getJSONObject(i).isNull("cateId")) {
					circle.cate_id = circles.getJSONObject(i).getString("cateId");
				}
				if (circles.getJSONObject(i).has("cateName") && !circles.getJSONObject(i).isNull("cateName")) {
					circle.circle_name = circles.getJSONObject(i).getString("cateName");
					circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name).substring(0, 1).toUpperCase().toString();
				}
				listCircles_Result.circles.add(circle);
			}
		}
		return listCircles_Result;
	}

	private static FindCircle_Result findCircles(final String src) throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		FindCircle_Result findCircle_Result = new FindCircle_Result();
		JSONObject jsonObject = new JSONObject(src);
		if (jsonObject.has("msgCode")) {// 失败
			findCircle_Result.statusCode = jsonObject.getString("msgCode");
			findCircle_Result.statusDesc = jsonObject.getString("message");
		} else {
			findCircle_Result.total = jsonObject.getInt("total");
			if (jsonObject.has("list")) {
				JSONArray circles = jsonObject.getJSONArray("list");
				findCircle_Result.circles = new ArrayList<Circle>();
				for (int i = 0; i < circles.length(); i++) {
					Circle circle = new Circle();
					if (circles.getJSONObject(i).has("circle_id") && !circles.getJSONObject(i).isNull("circle_id")) {
						circle.circle_id = circles.getJSONObject(i).getString("circle_id");
					}
					if (circles.getJSONObject(i).has("circle_name") && !circles.getJSONObject(i).isNull("circle_name")) {
						circle.circle_name = circles.getJSONObject(i).getString("circle_name");
						circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name).substring(0, 1).toUpperCase().toString();
					}
					if (circles.getJSONObject(i).has("cate_id") && !circles.getJSONObject(i).isNull("cate_id")) {
						circle.cate_id = circles.getJSONObject(i).getString("cate_id");
					}
					if (circles.getJSONObject(i).has("type") && !circles.getJSONObject(i).isNull("type")) {
						circle.type = circles.getJSONObject(i).getString("type");
					}
					if (circles.getJSONObject(i).has("user_num") && !circles.getJSONObject(i).isNull("user_num")) {
						circle.user_num = circles.getJSONObject(i).getString("user_num");
					}
					if (circles.getJSONObject(i).has("circle_limit") && !circles.getJSONObject(i).isNull("circle_limit")) {
						circle.limit = circles.getJSONObject(i).getString("circle_limit");
					}
					if (circles.getJSONObject(i).has("note") && !circles.getJSONObject(i).isNull("note")) {
						circle.note = circles.getJSONObject(i).getString("note");
					}
					if (circles.getJSONObject(i).has("source_id") && !circles.getJSONObject(i).isNull("source_id")) {
						circle.source_id = circles.getJSONObject(i).getString("source_id");
					}
					if (circles.getJSONObject(i).has("creator_uid") && !circles.getJSONObject(i).isNull("creator_uid")) {
						circle.createor_uid = circles.getJSONObject(i).getString("creator_uid");
					}
					
					if (circles.getJSONObject(i).has("auth_enabled") && !circles.getJSONObject(i).isNull("auth_enabled")) {
						circle.auth_enabled = circles.getJSONObject(i).getString("auth_enabled");
					}
					if (circles.getJSONObject(i).has("auth_opened") && !circles.getJSONObject(i).isNull("auth_opened")) {
						circle.auth_opened = circles.getJSONObject(i).getString("auth_opened");
					}
					
					if (circles.getJSONObject(i).has("join_circle") && !circles.getJSONObject(i).isNull("join_circle")) {
						circle.join_circle = circles.getJSONObject(i).getString("join_circle");
					}
					
					if (circles.getJSONObject(i).has("games") && !circles.getJSONObject(i).isNull("games")) {
						JSONArray circlesObj = circles.getJSONObject(i).getJSONArray("games");
						if (circlesObj != null && circlesObj.length() > 0) {
							circle.mGames = new ArrayList<Game>();
							for (int l = 0; l < circlesObj.length(); l++) {
								Game game = new Game();
								JSONObject circleObj = circlesObj.getJSONObject(l);
								if (circleObj.has("game_id") && !circleObj.isNull("game_id")) {
									game.game_id=circleObj.getString("game_id");
								}
								if(circleObj.has("game_name") && !circleObj.isNull("game_name")) {
									game.game_name=circleObj.getString("game_name");
								}
								circle.mGames.add(game);
							}
						}
					}
					findCircle_Result.circles.add(circle);
				}
			}
		}
		return findCircle_Result;
	}

	private static GetThreeCircleList_Result getThreeCircleList(final String src)
	throws JSONException, UnsupportedEncodingException {
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetThreeCircleList_Result listCircles_Result = new GetThreeCircleList_Result();
		JSONArray lists = parentObj.getJSONArray("arrCommuneCircle");
		listCircles_Result.communeCircles = new ArrayList<Circle>();
		for (int i = 0; i < lists.length(); i++) {
			Circle user = new Circle();
			user.cate_id = "1";
			JSONObject jsonObject = lists.getJSONObject(i);

			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				user.circle_id = jsonObject.getString("circle_id");
			}

			if (jsonObject.has("source_id") && !jsonObject.isNull("source_id")) {
				user.source_id = jsonObject.getString("source_id");
			}
			if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
				user.circle_name = jsonObject.getString("circle_name");
				user.headerChar = PinYinUtils.getPinYinHeadChar(user.circle_name).substring(0, 1).toUpperCase().toString();
			}
			if (jsonObject.has("number") && !jsonObject.isNull("number")) {
				user.user_num = jsonObject.getString("number");
			}

			if (jsonObject.has("view_disabled") && !jsonObject.isNull("view_disabled")) {
				user.view_disabled = jsonObject.getString("view_disabled");
				if (user.view_disabled.equals("null")) {
					user.view_disabled = "0";
				}
			} else {
				user.view_disabled = "0";
			}
			listCircles_Result.communeCircles.add(user);
		}

		JSONArray lists1 = parentObj.getJSONArray("arrGameCircles");
		listCircles_Result.GameCircles = new ArrayList<Circle>();
		for (int i = 0; i < lists1.length(); i++) {
			Circle user = new Circle();
			user.cate_id = "2";
			JSONObject jsonObject = lists1.getJSONObject(i);
			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				user.circle_id = jsonObject.getString("circle_id");
			}
			if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
				user.circle_name = jsonObject.getString("circle_name");
				user.headerChar = PinYinUtils.getPinYinHeadChar(user.circle_name).substring(0, 1).toUpperCase().toString();
			}
			if (jsonObject.has("number") && !jsonObject.isNull("number")) {
				user.user_num = jsonObject.getString("number");
			}

			if (jsonObject.has("view_disabled") && !jsonObject.isNull("view_disabled")) {
				user.view_disabled = jsonObject.getString("view_disabled");
				if (user.view_disabled.equals("null")) {
					user.view_disabled = "0";
				}
			} else {
				user.view_disabled = "0";
			}
			listCircles_Result.GameCircles.add(user);
		}

		JSONArray lists2 = parentObj.getJSONArray("arrJoyCircles");
		listCircles_Result.JoyCircles = new ArrayList<Circle>();
		for (int i = 0; i < lists2.length(); i++) {
			Circle user = new Circle();
			user.cate_id = "3";
			JSONObject jsonObject = lists2.getJSONObject(i);

			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				user.circle_id = jsonObject.getString("circle_id");
			}
			if (jsonObject.has("circle_name") && !jsonObject.isNull("circle_name")) {
				user.circle_name = jsonObject.getString("circle_name");
				user.headerChar = PinYinUtils.getPinYinHeadChar(user.circle_name).substring(0, 1).toUpperCase().toString();
			}
			if (jsonObject.has("number") && !jsonObject.isNull("number")) {
				user.user_num = jsonObject.getString("number");
			}

			if (jsonObject.has("view_disabled") && !jsonObject.isNull("view_disabled")) {
				user.view_disabled = jsonObject.getString("view_disabled");
				if (user.view_disabled.equals("null")) {
					user.view_disabled = "0";
				}
			} else {
				user.view_disabled = "0";
			}
			listCircles_Result.JoyCircles.add(user);
		}
		return listCircles_Result;
	}
}

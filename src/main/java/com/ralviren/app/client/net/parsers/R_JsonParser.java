/*
 * Turns the JSON text the server sends back into the app's result and bean objects. parse takes
 * the raw text and a numeric command code, picks one private parser for that code, and returns the
 * built object as a plain Object that the caller must cast to the matching *_Result type. Most
 * parsers follow one shape. A null source returns null. A top-level object holding msgCode is
 * copied into statusCode and statusDesc. Any other body becomes a record or a list, filled field
 * by field, with optional keys guarded by has and isNull. getCommuneInfos and getGames are shared
 * by the login and user-detail parsers. The share-list parser reads static fields of TabShare and
 * writes to the DBManager share cache, so that screen's state has to be set before the matching
 * command is parsed.
 */
package com.ralviren.app.client.net.parsers;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.PubSharePhotoResult;
import com.ralviren.app.client.beans.SpecilCard;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CheckVersion_Result;
import com.ralviren.app.client.net.respons.GetAd_Result;
import com.ralviren.app.client.net.respons.GetCommuneDetails_Result;
import com.ralviren.app.client.net.respons.GetMessageStatus_Result;
import com.ralviren.app.client.net.respons.GetSpecilCardDetails_Result;
import com.ralviren.app.client.net.respons.PubSharePhot_Result;
import com.ralviren.app.client.net.respons.SpecilCardList_Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.UserSettings;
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
import android.util.Log;
import com.ralviren.app.client.beans.Banned;
import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.beans.StopAccount;
import com.ralviren.app.client.net.respons.GetBlackList_Result;
import com.ralviren.app.client.net.respons.GetCircleList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import java.net.URLDecoder;
import com.ralviren.app.client.net.respons.CreateCircle_Result;
import com.ralviren.app.client.net.respons.GetAllCirclesLimit_Result;
import com.ralviren.app.client.net.respons.GetListCircles_Result;
import com.ralviren.app.client.net.respons.GetMyAllCircles_Result;
import com.ralviren.app.client.net.respons.GetPhoneAddressFriendList_Result;
import com.ralviren.app.client.net.respons.FindCircle_Result;
import com.ralviren.app.client.net.respons.GetCircleCate_Result;
import com.ralviren.app.client.net.respons.GetCircleInfo_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.net.respons.GetThreeCircleList_Result;
import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.respons.CreateCommune_Result;
import com.ralviren.app.client.net.respons.GetCheckPendingUserList_Result;
import com.ralviren.app.client.net.respons.GetCommuneMembers_Result;
import com.ralviren.app.client.net.respons.GetFindCommune_Result;
import com.ralviren.app.client.net.respons.GetResponseCommuneList_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.net.respons.WriteShareComment_Result;
import com.ralviren.app.client.ui.activities.TabShare;
import com.ralviren.app.client.net.respons.GetCircleListByUid_Result;
import com.ralviren.app.client.net.respons.GetGameRelatedCircles_Result;
import com.ralviren.app.client.net.respons.GetNewMsgNoticeBlock_Result;
import com.ralviren.app.client.net.respons.GetRecommendInterest_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.beans.CoachCar;
import com.ralviren.app.client.net.respons.AddBlackByNickName_Result;
import com.ralviren.app.client.net.respons.GetCoachList_Result;
import com.ralviren.app.client.net.respons.GetCommentListByShareId_Result;

/**
 * 
 * 此类用于将网络返回的JSON文本解析为APP需要的数据结构。
 * 
 * parse(String src, int whitchCmd)，用于对外解析任务的调度，根据cmd选择对应的解析方法。
 * 
 *note:-------------------------------------------------------------如果您需要新增解析的接口，
 *               请在此处增加一个case条目，只返回代码和信息的接口导向commonResult 方法进行解析，如有必要，请自己写解析器
 *
 * 
 */
public class R_JsonParser {

	/**
	 * 调度网络返回数据，并将Json数据解析成java类结构数据
	 * @param src
	 *            需要解析的json文本
	 * @param whitchCmd
	 *            该json是哪个cmd返回的结果
	 * @return 该无类型的对象需进行类型转换；未知的cmd返回null
	 */
	public static Object parse(String src, int whitchCmd)
			throws JSONException, UnsupportedEncodingException {
		// Each case label is a server command code, and the parser picked for it decides the
		// runtime type of the returned Object. A JSONException or UnsupportedEncodingException
		// thrown by that parser is not caught here. A malformed body for a known code therefore
		// reaches the caller as an exception, while an unknown code quietly gives null.
		Object backValue = null;
		switch (whitchCmd) {
		// Codes 100 and 103 share checkLogin. That is the only parser here that also keeps the raw
		// response text inside its result.
		case 100:
		case 103:// 登录
			backValue = checkLogin(src);
			break;
		case 102:// 游戏或者区服
			backValue = getGameList(src);
			break;
		// Codes 101, 130 and 131 share one list parser, so all three responses must use the same
		// layout: an integer total and a list array of commune objects.
		case 101:// 取得社区列表 -
		case 130:
		case 131:// 附近的公会
			backValue = getComuneList(src);
			break;
		// Every code in this block, down to 706, is an action that only reports an outcome.
		// commonResult reads nothing but msgCode and message, so a new command that returns no
		// payload can be added here. A command that returns data needs its own case and parser.
		case 104:// 修改昵称
		case 123:// 修改性别
		case 129:// 修改是否可以被手机号找到
		case 106:// 修改签名
		case 105:// 修改游戏昵称（签名页面）
		case 108:// 修改QQ
		case 109:// 修改区
		case 110:// 修改服
		case 124:// 修改语音
		case 116:// 为好友设置语音
		case 117:// 为好友设置游戏昵称
		case 118:// 快速购买 - 汇总点单
		case 119:// 确认下单 - 汇总点单
		case 121:// 不显示提醒（好友搜索 - 教练面板）
		case 132:// 设置新的消息通知
		case 133:// 设置隐藏新消息内容
		case 134:// 设置震动
		case 135:// 设置声音
		case 498:// 添加时光
		case 499:// 添加随感
		case 500:// 提交反馈
		case 502:
		case 503:// 忽略时光更新提醒
		case 504:// 删除一条时光
		case 505:
		case 507:// 删除随感
		case 508:// 用户点赞
		case 510:// 删除评论
		case 514: // 设置或取消置顶
		case 517: // 更新圈子资料(其中包括修改圈封面)
		case 518: // 上传圈子图片
		case 520: // 提交邀请
		case 521: // 删除圈子聊天记录
		case 524:
		case 525: // 取消会员的管理员
		case 526: // 设置圈子管理者力介绍
		case 527: // 确认加入圈子（请求）
		case 528: // 设置是否开启附近查看
		case 529: // 添加/取消圈子时光点赞
		case 530: // 提交群聊邀请
		case 531:
		case 537: // 设置特权
		case 538: // 删除特权
		case 548: // 设置管理员特权
		case 556: // 更新公会（与圈子一样 其中包括修改图片接口）
		case 557: // 设置公会管理者力介绍
		case 558: // 解散公会
		case 559: // 设置公会语音
		case 560:// 删除所有语音
		case 563:// 转让会长
		case 564:
		case 565:// 踢出公会成员
		case 566:// 将成员变成公会管理员
		case 568:// 确认加入公会
		case 571:// 取消语音管理员
		case 573:// 删除公会聊天记录
		case 574:// 取消公会管理员
		case 576:// 拒绝申请
		case 577:// 修改发言限制
		case 706:// 新的点赞 - 添加 / 取消
			backValue = commonResult(src);
			break;
		// Code 107 expects both a friends array and a circles array in one object; a body without
		// them throws.
		case 107:// 找到教练面板 - 相关的好友
			backValue = getRecommendCircleAndFriend(src);
			break;
		// Codes 111, 113 and 120 share sendMsgToFriend. On failure it appends an extra character
		// to the status code, so callers of these three codes compare against codes carrying that
		// suffix.
		case 111:// 聊天界面，向好友推荐陪玩大厅
		case 113:// 聊天界面，发送普通语音
		case 120:// 聊天界面，向好友汇总点单
			backValue = sendMsgToFriend(src);
			break;
		case 112:// 添加好友页面 - 创建群聊
			backValue = createGroupChat(src);
			break;
		case 114:// 取得群聊成员列表
			backValue = getGroupMumberList(src);
			break;
		case 115:// 取得我的所有群组
			backValue = getAllGroups(src);
			break;
		case 122: // 取得教练个人资料
			backValue = getCirclePersonalSettings(src);
			break;
		case 125: // 根据游戏获取特权
			backValue = getSpecilCardByGame(src);
			break;
		case 126: // 获取单个特权详情
			backValue = getSpecilCardDetails(src);
			break;
		case 127: // 获取私信和订单信息
			backValue = getMessageStatus(src);
			break;
		case 128: // 获取我的特权列表
			backValue = getCardHistory(src);
			break;
		case 136: // 检查版本
			backValue = checkVersion(src);
			break;
		// Code 506 returns the circles related to a game. The body is either a bare array or an
		// error object.
		case 506:// 取得游戏圈子和用户圈子列表
			backValue = getGameCircles(src);
			break;
		case 509:
			backValue = getCircleList(src);
			break;
		case 515: // 取得黑名单
			backValue = getBlackList(src);
			break;
		case 516: // 获取好友列表 并更新
			backValue = getFriendList(src);
			break;
		case 519: // 从通讯录得到已使用app的通讯录朋友列表
			backValue = getPhoneAddressFriendList(src);
			break;
		case 522: // 取得非app用户的通讯录好友列表
			backValue = getContactFriendsList(src);
			break;
		case 523: // 创建圈子
			backValue = getCreateCircleResult(src);
			break;
		// Code 532 has no error branch. Its response must always contain list and total, or the
		// parse throws.
		case 532: // 取得圈子列表（新接口）
			backValue = getListCircles(src);
			break;
		case 533: // 取得圈子基本信息
			backValue = getCircleInfo(src);
			break;
		case 534: // 取得圈子成员
			backValue = getCircleUsers(src);
			break;
		case 535: // 取得圈子分类
			backValue = getCircleCate(src);
			break;
		case 536: // 发现圈子
			backValue = findCircles(src);
			break;
		case 539: // 取得我的所有圈子和公会
			backValue = getMyAllCircles(src);
			break;
		case 540: // 得到首页圈子列表
			backValue = getThreeCircleList(src);
			break;
		// Codes 541 and 575 share the share-list parser. It reads TabShare's static page and tab
		// fields and writes to the local share cache, so it has side effects beyond building a
		// result.
		case 541: // 得到某个圈子下的时光列表
		case 575:
			backValue = getShareListByUserID(src);
			break;
		case 542: // 取得联系人资料 - 构造朋友设置
		case 543: // 取得联系人圈子 - 构造朋友设置
		case 544: // 取得联系人公会 - 构造朋友设置
		case 545: // 取得用户基本信息 - 构造后台首页
			// Four profile-style codes reuse the full user-record parser. Each response is
			// therefore expected to be an object with a list array of user entries and an optional
			// total.
			backValue = getFriendSettingsList(src);
			break;
		case 546: // 发布圈子时光点评
			backValue = writeShareComment_Result(src);
			break;
		case 547: // 创建公会
			backValue = getCreateCommuneResult(src);
			break;
		case 549: // 获取验证/待审核用户列表
			backValue = getCheckPendingUserList(src);
			break;
		case 550: // 得到公会基本信息
			backValue = getCommuneDetails(src);
			break;
		case 554:// 得到公会列表
			backValue = getResponseCommuneList(src);
			break;
		case 561:// 查找公会
			backValue = findCommunes(src);
			break;
		case 562: // 获取公会成员
			backValue = getCommuneMembers(src);
			break;
		case 567:// 通过id获取用户详细信息
			backValue = getUserDetailsByUid(src);
			break;
		case 569:// 获取推荐圈子
			backValue = getRecommentInterestCircleList(src);
			break;
		case 570:// 获取其好友所加入的圈子
			backValue = getCircleListByUid(src);
			break;
		case 572:// 通过昵称加入黑名单
			backValue = addBlackByNickName(src);
			break;
		case 700:// 取得发布的时光信息
			backValue = sharePhotoResult(src);
			break;
		case 701:// 根据shareid取得时光点评分类列表
			backValue = getCommentListByShareid(src);
			break;
		case 702:// 根据shareid取得时光点评
			// Code 702 fills a single ShareEntity in the result's shareEntitie field. Code 541 and
			// code 575 instead fill the shareEntities list of the same result type.
			backValue = getShareOneByShareID(src);
			break;
		case 703:// 获取新消息提醒时段
			backValue = getNewMsgNoticeBlock(src);
			break;
		case 704:// 获取圈子 溜达 -分页功能
			backValue = getMyAllCirclesLimit(src);
			break;
		case 705:// 公会解散时间
			backValue = getCommuneDissmissTimeResult(src);
			break;
		case 1000:
			// Code 1000 maps each list entry to a CoachCar through its setters instead of
			// assigning fields directly.
			backValue = getNearByCoaches(src);
			break;
		case 1001:	//获取活动广告图
			backValue = GetActivityAd(src);
			break;
		// An unrecognised code leaves backValue null. Callers cannot tell this apart from a null
		// source passed to a known parser.
		default:
			break;
		}
		return backValue;
	}



	
	/**
	 * 标准返回类型，只解析返回代码和信息
	 */
	private static API_Result commonResult(String src)
			throws JSONException, UnsupportedEncodingException {
		// Returns null only for a null source. Otherwise the result is always a fresh API_Result.
		// The status fields are filled only when both msgCode and message are present. A body with
		// just one of them, or an empty object, gives a result whose statusCode and statusDesc
		// stay at their defaults.
		API_Result common_result = null;
		if (src == null) {
			return null;
		}
		// The body must be a JSON object. Array text or plain text makes this constructor throw
		// JSONException rather than return a result.
		JSONObject json = new JSONObject(src);
		common_result = new API_Result();
		if (json.has("msgCode") && json.has("message")) {
			common_result.statusCode = json.getString("msgCode");
			common_result.statusDesc = json.getString("message");
		}
		return common_result;
	}

	/**
	 * 检查更新
	 */
	private static CheckVersion_Result checkVersion(String src)
			throws JSONException, UnsupportedEncodingException {
		// Unlike most parsers in this class, this one has no null guard. versionName and
		// downloadURL are both read with getString, so a response missing either key throws
		// JSONException instead of returning a partly filled result.
		JSONObject json = new JSONObject(src);
		CheckVersion_Result check_result = new CheckVersion_Result();
		check_result.lastestVersion = json.getString("versionName");
		// Removes every backslash still present in the URL text. For example, a value of a\/b
		// becomes a/b before it is stored.
		check_result.downloadURL = json.getString("downloadURL").replace("\\", "");
		return check_result;
	}

	private static PubSharePhot_Result sharePhotoResult(String src)
			throws JSONException, UnsupportedEncodingException {
		// Expects a top-level JSON array, not an object. An error body carrying msgCode makes the
		// JSONArray constructor throw, because no status branch exists here. Each element becomes
		// one PubSharePhotoResult, added in array order. An empty array yields an empty circles
		// list, not null.
		PubSharePhot_Result pub_result = null;
		if (src == null) {
			return pub_result;
		}
		pub_result = new PubSharePhot_Result();
		pub_result.circles = new ArrayList<PubSharePhotoResult>();
		JSONArray jsonArray = new JSONArray(src);
		for (int i = 0; i < jsonArray.length(); i++) {
			PubSharePhotoResult pub_ = new PubSharePhotoResult();
			JSONObject _jsonObject = jsonArray.getJSONObject(i);
			// Only has is checked for share_time and share_id here. A JSON null value is not
			// filtered out the way isNull filters it in most other parsers of this class.
			if (_jsonObject.has("share_time")) {
				pub_.share_time = _jsonObject.getString("share_time");
			}
			if (_jsonObject.has("share_id")) {
				pub_.share_id = _jsonObject.getString("share_id");
			}
			pub_result.circles.add(pub_);
		}

		return pub_result;
	}

	/**
	 * 我的特权，历史记录
	 */
	private static SpecilCardList_Result getCardHistory(String src)
			throws JSONException, UnsupportedEncodingException {
		// A msgCode key alone marks an error. message is then read with getString, so an error
		// body that lacks message throws. On success, list is required and must be an array. Each
		// card copies only the keys that are present and non-null, leaving the others at their
		// defaults.
		SpecilCardList_Result card_list = null;
		if (src == null) {
			return card_list;
		}
		card_list = new SpecilCardList_Result();
		card_list.cards = new ArrayList<SpecilCard>();
		JSONObject json = new JSONObject(src);
		if (json.has("msgCode")) {
			card_list.statusCode = json.getString("msgCode");
			card_list.statusDesc = json.getString("message");
		} else {
			// getJSONArray throws when list is missing or is not an array. A successful response
			// with no cards must therefore still send an empty list.
			JSONArray jsonArray = json.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject _jsonObject = jsonArray.getJSONObject(i);
				SpecilCard card = new SpecilCard();
				if (_jsonObject.has("id") && !_jsonObject.isNull("id")) {
					card.id = _jsonObject.getString("id");
				}
				if (_jsonObject.has("user_id")
						&& !_jsonObject.isNull("user_id")) {
					card.user_id = _jsonObject.getString("user_id");
				}
				if (_jsonObject.has("card_id")
						&& !_jsonObject.isNull("card_id")) {
					card.card_id = _jsonObject.getString("card_id");
				}
				if (_jsonObject.has("card_num_content")
						&& !_jsonObject.isNull("card_num_content")) {
					card.card_num_content = _jsonObject
							.getString("card_num_content");
				}
				if (_jsonObject.has("add_time")
						&& !_jsonObject.isNull("add_time")) {
					card.add_time = _jsonObject.getString("add_time");
				}
				if (_jsonObject.has("card_title")
						&& !_jsonObject.isNull("card_title")) {
					card.card_title = _jsonObject.getString("card_title");
				}
				card_list.cards.add(card);
			}
		}
		return card_list;
	}


	/**
	 * 取得公会的详细信息（包含会长 ，管理员，语音管理员）
	 */
	private static GetCommuneDetails_Result getCommuneDetails(String src)
			throws JSONException, UnsupportedEncodingException {
		// The result and its Commune are created before the error check. Even an error result
		// carries an empty Commune object rather than null, so callers must look at statusCode to
		// tell the two cases apart.
		GetCommuneDetails_Result communeDetails_Result = null;
		if (src == null) {
			return communeDetails_Result;
		}
		communeDetails_Result = new GetCommuneDetails_Result();
		communeDetails_Result.commune = new Commune();
		JSONObject _jsonObject = new JSONObject(src);
		// The error branch needs both msgCode and message. A body with only one of them is parsed
		// as commune data, and that data would then mostly stay empty.
		if (_jsonObject.has("msgCode") && _jsonObject.has("message")) {
			communeDetails_Result.statusCode = _jsonObject.getString("msgCode");
			communeDetails_Result.statusDesc = _jsonObject.getString("message");
		} else {
			if (_jsonObject.has("comid") && !_jsonObject.isNull("comid")) {
				communeDetails_Result.commune.comid = _jsonObject
						.getString("comid");
			}
			if (_jsonObject.has("pic") && !_jsonObject.isNull("pic")) {
				communeDetails_Result.commune.pic = _jsonObject
						.getString("pic").replace("\\", "");
			}
			// Every games entry must supply game_id and game_name, both read with getString. A
			// single incomplete entry aborts the whole parse with JSONException.
			if (_jsonObject.has("games") && !_jsonObject.isNull("games")) {
				communeDetails_Result.commune.gameArr = new ArrayList<Game>();
				JSONArray gameArr = _jsonObject.getJSONArray("games");
				for (int i = 0; i < gameArr.length(); i++) {
					Game _game = new Game();
					_game.game_id = gameArr.getJSONObject(i).getString(
							"game_id");
					_game.game_name = gameArr.getJSONObject(i).getString(
							"game_name");
					communeDetails_Result.commune.gameArr.add(_game);
				}
				// Builds inGame as the game names joined by commas. For games A and B the builder
				// holds "A,B," and the last character is cut off, giving "A,B". The size check
				// matters: with no games the string would be empty, and substring(0, -1) would
				// throw.
				if (communeDetails_Result.commune.gameArr.size() > 0) {
					StringBuilder inGame = new StringBuilder();
					for (int i = 0; i < communeDetails_Result.commune.gameArr
							.size(); i++) {
						inGame.append(communeDetails_Result.commune.gameArr
								.get(i).game_name + ",");
					}
					String ing = inGame.toString();
					ing = ing.substring(0, ing.length() - 1);
					communeDetails_Result.commune.inGame = ing;
				}
			}
			if (_jsonObject.has("name") && !_jsonObject.isNull("name")) {
				communeDetails_Result.commune.commune = _jsonObject
						.getString("name");
			}
			if (_jsonObject.has("announcement")
					&& !_jsonObject.isNull("announcement")) {
				communeDetails_Result.commune.announcement = _jsonObject
						.getString("announcement");
			}
			if (_jsonObject.has("memberNum")
					&& !_jsonObject.isNull("memberNum")) {
				communeDetails_Result.commune.memberNum = _jsonObject
						.getString("memberNum");
			}
			// Only circle_limit is read from the nested circle object, and it is stored on the
			// commune as limit. Any other keys inside circle are ignored.
			if (_jsonObject.has("circle") && !_jsonObject.isNull("circle")) {
				JSONObject circle = _jsonObject.getJSONObject("circle");
				if (circle.has("circle_limit")
						&& !circle.isNull("circle_limit")) {
					communeDetails_Result.commune.limit = circle
							.getString("circle_limit");
				}
			}
			// Each leader must provide uid, nickname, group_id, circle_nickname and an integer
			// circle_nickname_enabled, or the parse throws. All leaders are added to managers,
			// including the chairman, so managers is not limited to ordinary administrators.
			if (_jsonObject.has("leaders") && !_jsonObject.isNull("leaders")) {
				communeDetails_Result.commune.managers = new ArrayList<Friend>();
				JSONArray leaders = _jsonObject.getJSONArray("leaders");
				for (int i = 0; i < leaders.length(); i++) {
					Friend _f = new Friend();
					_f.uid = leaders.getJSONObject(i).getString("uid");
					_f.nickname = leaders.getJSONObject(i)
							.getString("nickname");
					_f.group_id = leaders.getJSONObject(i).getString(
							"group_id");
					_f.circle_nickname = leaders.getJSONObject(i).getString(
							"circle_nickname");
					_f.circle_nickname_enabled = leaders.getJSONObject(i)
							.getInt("circle_nickname_enabled");
					// The avatar URL is built from the uid rather than read from the response. For
					// uid 12 it becomes the photo base URL followed by 12&size=big, with any
					// backslashes removed.
					_f.avatar_big = (UrlPool.GET_FRIEND_PHOTO_URL + _f.uid + "&size=big")
							.replace("\\", "");
					communeDetails_Result.commune.managers.add(_f);
					// group_id 为 "6" 的是会长
					if (_f.group_id.equals("6")) {
						// If several leaders carry group_id 6, each one overwrites the previous
						// values. The last such entry in the array ends up as chairmanUid and
						// chairmanNickname.
						communeDetails_Result.commune.chairmanUid = _f.uid;
						communeDetails_Result.commune.chairmanNickname = _f.nickname;
					}
				}

			}
			// Voice managers need the same keys as leaders. This list is parsed after leaders, so
			// an entry here with group_id 6 replaces any chairman values set from the leaders
			// array.
			if (_jsonObject.has("hasVoiceUids")
					&& !_jsonObject.isNull("hasVoiceUids")) {
				communeDetails_Result.commune.soundmanagers = new ArrayList<Friend>();
				JSONArray hasVoiceUids = _jsonObject
						.getJSONArray("hasVoiceUids");
				for (int i = 0; i < hasVoiceUids.length(); i++) {
					Friend _f = new Friend();
					_f.uid = hasVoiceUids.getJSONObject(i).getString("uid");
					_f.nickname = hasVoiceUids.getJSONObject(i).getString(
							"nickname");
					_f.group_id = hasVoiceUids.getJSONObject(i).getString(
							"group_id");
					_f.circle_nickname = hasVoiceUids.getJSONObject(i)
							.getString("circle_nickname");
					_f.circle_nickname_enabled = hasVoiceUids.getJSONObject(i)
							.getInt("circle_nickname_enabled");
					_f.avatar_big = (UrlPool.GET_FRIEND_PHOTO_URL + _f.uid + "&size=big")
							.replace("\\", "");
					if (_f.group_id.equals("6")) {
						communeDetails_Result.commune.chairmanUid = _f.uid;
						communeDetails_Result.commune.chairmanNickname = _f.nickname;
					}
					communeDetails_Result.commune.soundmanagers.add(_f);
				}

			}
		}
		return communeDetails_Result;
	}

	public static GetMessageStatus_Result getMessageStatus(String src)
			throws JSONException, UnsupportedEncodingException {
		// Public, unlike most parsers here, so it can be called directly as well as through code
		// 127. msgCode and message are checked separately, and the counters are read in the same
		// pass. A single body can therefore fill both the status fields and the data fields.
		GetMessageStatus_Result messageStatus_Result = null;
		if (src == null) {
			return messageStatus_Result;
		}
		messageStatus_Result = new GetMessageStatus_Result();

		JSONObject _jsonObject = new JSONObject(src);

		if (_jsonObject.has("msgCode")) {
			messageStatus_Result.statusCode = _jsonObject.getString("msgCode");
		}
		if (_jsonObject.has("message")) {
			messageStatus_Result.statusDesc = _jsonObject.getString("message");
		}
		if (_jsonObject.has("newOrderCount")
				&& !_jsonObject.isNull("newOrderCount")) {
			// The counters are read with getInt, which accepts JSON numbers and numeric strings
			// such as "3". Text that is not a number throws JSONException and stops the parse.
			messageStatus_Result.newOrderCount = _jsonObject
					.getInt("newOrderCount");
		}
		if (_jsonObject.has("newOrderRing")
				&& !_jsonObject.isNull("newOrderRing")) {
			messageStatus_Result.newOrderRing = _jsonObject
					.getInt("newOrderRing");
		}
		if (_jsonObject.has("orderCount") && !_jsonObject.isNull("orderCount")) {
			messageStatus_Result.orderCount = _jsonObject.getInt("orderCount");
		}
		if (_jsonObject.has("arrangeCount")
				&& !_jsonObject.isNull("arrangeCount")) {
			messageStatus_Result.arrangeCount = _jsonObject
					.getInt("arrangeCount");
		}
		if (_jsonObject.has("messageCount")
				&& !_jsonObject.isNull("messageCount")) {
			messageStatus_Result.messageCount = _jsonObject
					.getInt("messageCount");
		}
		if (_jsonObject.has("messageRing")
				&& !_jsonObject.isNull("messageRing")) {
			messageStatus_Result.messageRing = _jsonObject.getInt("messageRing");
		}
		if (_jsonObject.has("balance") && !_jsonObject.isNull("balance")) {
			// balance is read as a double, so a value such as 12.5 keeps its fraction rather than
			// being truncated like the integer counters.
			messageStatus_Result.balance = _jsonObject.getDouble("balance");
		}
		if (_jsonObject.has("adImg") && !_jsonObject.isNull("adImg")) {
			messageStatus_Result.adImage = _jsonObject.getString("adImg");
		}
		if (_jsonObject.has("adUrl") && !_jsonObject.isNull("adUrl")) {
			messageStatus_Result.adUrl = _jsonObject.getString("adUrl");
		}
		return messageStatus_Result;
	}

	private static GetAd_Result GetActivityAd(String src)
			throws JSONException, UnsupportedEncodingException {
		// Builds an ad result for any object body, including one that carries msgCode. No status
		// fields are set, so an error response comes back as a result in which adImg and adUrl are
		// simply missing.
		GetAd_Result GetAd_Result = null;
		if (src == null) {
			return GetAd_Result;
		}
		JSONObject _obj = new JSONObject(src);
		
		GetAd_Result = new GetAd_Result();
		if (_obj.has("adImg")) {
			GetAd_Result.adImg = _obj.getString("adImg");
		}
		if (_obj.has("adUrl")) {
			GetAd_Result.adUrl = _obj.getString("adUrl");
		}
	
		return GetAd_Result;
	}
	
	private static SpecilCardList_Result getSpecilCardByGame(String src)
			throws JSONException, UnsupportedEncodingException {
		// Cards from delnewCard are added first with isDelCard true, followed by cards from
		// newCard with isDelCard false. Callers can tell the two kinds apart by the flag, and the
		// deleted cards always come first in the list.
		SpecilCardList_Result card_list = null;
		if (src == null) {
			return card_list;
		}

		card_list = new SpecilCardList_Result();
		card_list.cards = new ArrayList<SpecilCard>();
		JSONObject json = new JSONObject(src);
		// The error branch needs both msgCode and message. Otherwise list must be a JSON object,
		// and getJSONObject throws if it is missing or is sent as an array. A list object with
		// neither key gives an empty cards list.
		if (json.has("msgCode") && json.has("message")) {
			card_list.statusCode = json.getString("msgCode");
			card_list.statusDesc = json.getString("message");
		} else {
			if (json.getJSONObject("list").has("delnewCard")) {
				// 有已删除的卡券
				JSONArray jsonArray_del = json.getJSONObject("list")
						.getJSONArray("delnewCard");
				// Deleted cards carry only id, title, game and dateline. Their count and fetch
				// fields stay at their defaults, so screens must not read remaining numbers for
				// entries flagged as deleted.
				for (int i = 0; i < jsonArray_del.length(); i++) {
					SpecilCard card = new SpecilCard();
					JSONObject _jsonObject = jsonArray_del.getJSONObject(i);
					card.isDelCard = true; // 该卡券已删除
					if (_jsonObject.has("id") && !_jsonObject.isNull("id")) {
						card.id = _jsonObject.getString("id");
					}
					if (_jsonObject.has("card_title")
							&& !_jsonObject.isNull("card_title")) {
						card.card_title = _jsonObject.getString("card_title");
					}
					if (_jsonObject.has("game_id")
							&& !_jsonObject.isNull("game_id")) {
						card.game_id = _jsonObject.getString("game_id");
					}
					if (_jsonObject.has("dateline")
							&& !_jsonObject.isNull("dateline")) {
						card.dateline = _jsonObject.getString("dateline");
					}
					card_list.cards.add(card);
				}
			}
			if (json.getJSONObject("list").has("newCard")) {
				JSONArray jsonArray = json.getJSONObject("list").getJSONArray(
						"newCard");
				for (int i = 0; i < jsonArray.length(); i++) {
					SpecilCard card = new SpecilCard();
					JSONObject _jsonObject = jsonArray.getJSONObject(i);
					card.isDelCard = false; // 该卡券未删除
					if (_jsonObject.has("id") && !_jsonObject.isNull("id")) {
						card.id = _jsonObject.getString("id");
					}
					if (_jsonObject.has("card_title")
							&& !_jsonObject.isNull("card_title")) {
						card.card_title = _jsonObject.getString("card_title");
					}
					// The total and remaining counts are kept as strings, exactly as sent. Any
					// arithmetic on them needs an explicit conversion by the caller.
					if (_jsonObject.has("card_total_num")
							&& !_jsonObject.isNull("card_total_num")) {
						card.card_total_num = _jsonObject
								.getString("card_total_num");
					}
					if (_jsonObject.has("card_remain_num")
							&& !_jsonObject.isNull("card_remain_num")) {
						card.card_remain_num = _jsonObject
								.getString("card_remain_num");
					}
					if (_jsonObject.has("game_id")
							&& !_jsonObject.isNull("game_id")) {
						card.game_id = _jsonObject.getString("game_id");
					}
					if (_jsonObject.has("dateline")
							&& !_jsonObject.isNull("dateline")) {
						card.dateline = _jsonObject.getString("dateline");
					}
					// got_it and the two fetch flags are read with getBoolean. It accepts true,
					// false and their string forms, but throws on numeric values such as 1.
					if (_jsonObject.has("got_it")
							&& !_jsonObject.isNull("got_it")) {
						card.got_it = _jsonObject.getBoolean("got_it");
					}
					if (_jsonObject.has("got_it")
							&& !_jsonObject.isNull("got_it")) {
						card.got_it = _jsonObject.getBoolean("got_it");
					}
					if (_jsonObject.has("single_fetch_flag") && !_jsonObject.isNull("single_fetch_flag")) {
						card.single_fetch_flag = _jsonObject.getBoolean("single_fetch_flag");
					}
					if (_jsonObject.has("all_fetch_flag") && !_jsonObject.isNull("all_fetch_flag")) {
						card.all_fetch_flag = _jsonObject.getBoolean("all_fetch_flag");
					}
					card_list.cards.add(card);
				}
			}
		}
		return card_list;
	}

	private static GetSpecilCardDetails_Result getSpecilCardDetails(String src)
			throws JSONException, UnsupportedEncodingException {
		// Parses one flat card object. If msgCode is present, message is read with getString and
		// must exist as well. Otherwise every field is optional and is copied only when present
		// and non-null.
		GetSpecilCardDetails_Result card_details = null;
		if (src == null) {
			return card_details;
		}
		card_details = new GetSpecilCardDetails_Result();
		JSONObject json = new JSONObject(src);
		if (json.has("msgCode")) {
			card_details.statusCode = json.getString("msgCode");
			card_details.statusDesc = json.getString("message");
		} else {
			if (json.has("id") && !json.isNull("id")) {
				card_details.id = json.getString("id");
			}
			if (json.has("card_title") && !json.isNull("card_title")) {
				card_details.card_title = json.getString("card_title");
			}
			if (json.has("card_introduce") && !json.isNull("card_introduce")) {
				card_details.card_introduce = json.getString("card_introduce");
			}
			if (json.has("card_total_num") && !json.isNull("card_total_num")) {
				card_details.card_total_num = json.getString("card_total_num");
			}
			if (json.has("card_remain_num") && !json.isNull("card_remain_num")) {
				card_details.card_remain_num = json
						.getString("card_remain_num");
			}
			if (json.has("game_id") && !json.isNull("game_id")) {
				card_details.game_id = json.getString("game_id");
			}
			if (json.has("card_logo") && !json.isNull("card_logo")) {
				card_details.card_logo = json.getString("card_logo");
			}
			if (json.has("dateline") && !json.isNull("dateline")) {
				card_details.dateline = json.getString("dateline");
			}
			if (json.has("game_name") && !json.isNull("game_name")) {
				card_details.game_name = json.getString("game_name");
			}
			if (json.has("mycardnums") && !json.isNull("mycardnums")) {
				card_details.mycardnums = json.getString("mycardnums");
			}
			
			if (json.has("single_fetch_flag") && !json.isNull("single_fetch_flag")) {
				card_details.single_fetch_flag = json.getBoolean("single_fetch_flag");
			}
			if (json.has("all_fetch_flag") && !json.isNull("all_fetch_flag")) {
				card_details.all_fetch_flag = json.getBoolean("all_fetch_flag");
			}
		}
		return card_details;
	}

	private static GetAllGroupOfMe_Result getAllGroups(String src)
			throws JSONException, UnsupportedEncodingException {

		// The body is either a bare array of groups or an error object. An object without msgCode
		// returns an empty groups list and no status, which looks the same to callers as a user
		// who has no groups.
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
					// headerChar is the first character of the pinyin head string, uppercased. If
					// that string is empty, substring(0, 1) throws, so a name that yields no head
					// characters aborts the whole list.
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

		// Fields are copied only when present. The view and nickname flags are the exceptions:
		// they fall back to "0", so callers can compare them as strings without a null check.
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
				// A missing or null view_disabled is stored as "0" rather than left unset.
				// circle_nickname_enabled below gets the same default.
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

		// A msgCode key alone selects the error branch. Otherwise the upper-case CountDown key is
		// stored in the lower-case countDown field, next to del_time and circle_id, all kept as
		// strings.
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

		// On success both total and list are required. total is read with getString, so a numeric
		// total is kept in its text form, for example 25 becomes "25".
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
					// The header letter is worked out in two steps. First the uppercased first
					// character of the nickname's pinyin head string is taken, then it is passed
					// through getHasLetterToHeadChar, the same second step used for friend and
					// commune names elsewhere in this class.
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

				// All three avatar sizes share the single avatar_small URL after its backslashes
				// are removed. If that value is null or empty, the uid-based big-size URL is used
				// for all three. If the key is missing altogether, no avatar field is set.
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

		// A msgCode key selects the error branch. Otherwise group_id is required and read with
		// getString, so a success body without it throws.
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

		// On success both _id and _t are required. On failure the status code is msgCode with "1"
		// appended, so a msgCode of 200 is stored as "2001".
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

		// The body is either a bare array of contacts or an error object. Only the array branch
		// creates the friends list, so an error result leaves friends null rather than empty.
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

				// username, uid, nickname, my_phone and is_my_friend are all required and read
				// with get methods. A contact missing any of them makes the whole list fail with
				// JSONException.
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
					// When settings is present as an object, both setting_join_me and
					// setting_view_my_share are read with getString. Missing either one throws,
					// unlike the guarded settings reads in other parsers.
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
				// Same suffix rule as sendMsgToFriend: the stored status code is msgCode with "1"
				// appended.
				list_result.statusCode = jsonObject.getString("msgCode") + "1";
				list_result.statusDesc = jsonObject.getString("message");
			}
		}
		return list_result;
	}

	private static GetRecommendCircleAndFriend_Result getRecommendCircleAndFriend(
			String src) throws JSONException, UnsupportedEncodingException {

		// There is no msgCode branch. Both the friends and circles arrays are required, because
		// getJSONArray throws when a key is missing. An error body from the server therefore
		// surfaces as JSONException instead of a status.
		if (src == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject(src);
		GetRecommendCircleAndFriend_Result caf_result = new GetRecommendCircleAndFriend_Result();
		JSONArray friendListJsonobj = jsonObject.getJSONArray("friends");
		JSONArray circleListJsonobj = jsonObject.getJSONArray("circles");
		caf_result.friends = new ArrayList<Friend>();
		caf_result.circles = new ArrayList<Circle>();

		// The length check only skips an empty array. The friends list was already created above,
		// so it stays empty rather than null.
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
				// The three sized avatar URLs are built from the uid and differ only in the size
				// parameter. The avatar value from the response is kept separately in avatar and
				// is not used to choose a URL.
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
		// Each circle needs circle_id, circle_name, cate_id and auth_enabled, all read with
		// getString. This loop has no empty-array guard because the loop bound already handles
		// zero entries.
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

		// A null source returns null. An empty string returns a result whose gameList stays null.
		// Otherwise the body must be a top-level array, and every game needs game_id and
		// game_name.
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
				// The header letter comes from the first character of the game name's pinyin head
				// string. An empty head string makes substring throw and aborts the list.
				game.headerChar = PinYinUtils.getPinYinHeadChar(game.game_name)
						.substring(0, 1).toUpperCase().toString();
				gameList.gameList.add(game);
			}
		}

		return gameList;
	}

	private static GetComnueList_Result getComuneList(String src)
			throws JSONException, UnsupportedEncodingException {

		// A msgCode key selects the error branch. Otherwise total is read with getInt, so it must
		// be numeric or a numeric string, and list must be an array of commune objects.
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

				// These optional fields are guarded only by has. A key sent with a JSON null value
				// is still read, unlike in the guarded parsers elsewhere in this class.
				if (comunes.getJSONObject(i).has("comid")) {
					commune.comid = comunes.getJSONObject(i).getString("comid");
				}

				if (comunes.getJSONObject(i).has("pic")) {
					commune.pic = comunes.getJSONObject(i).getString("pic")
							.replace("\\", "");
				}

				if (comunes.getJSONObject(i).has("name")) {
					commune.commune = comunes.getJSONObject(i).getString("name");

					// The header letter is the uppercased first character of the pinyin head
					// string, then passed through getHasLetterToHeadChar.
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

				// gameArr is always set, possibly to an empty list, so callers can iterate over it
				// without a null check. It is filled only when games holds an array.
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

				// Every entry starts with isapplyed false. The response is never read for it, so
				// any applied state has to be set by the caller afterwards.
				commune.isapplyed = false;

				comnueList.communeinfos.add(commune);
			}
		}

		return comnueList;
	}


	public static Login_Result checkLogin(String src) throws JSONException, UnsupportedEncodingException {
		// An empty string is rejected along with null, whereas most parsers here check only for
		// null. On both branches the raw text is kept in jsonString, so callers can store or
		// re-parse the original response.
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
			// A successful login must carry _id and uid, read with getString. All the profile
			// fields after them are optional.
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
				// An account_type of 1 sets isCoachCertified to true, and any other integer sets
				// it to false. If the key is missing, the field keeps its default.
				loginRe.isCoachCertified = (1 == jo.getInt("account_type") ? true : false);
			}
			if (jo.has("user_photo") && !jo.isNull("user_photo")) {
				// Backslashes are removed from the photo URL, but not from avatar on the next
				// lines, which is stored exactly as sent.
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
				// residecity is URL-decoded as UTF-8, so "a%20b" becomes "a b". This call is why
				// the method declares UnsupportedEncodingException. A broken percent sequence
				// makes URLDecoder throw IllegalArgumentException, which the declared exceptions
				// do not cover.
				loginRe.residecity = URLDecoder.decode(jo.getString("residecity"),
						"utf-8");
			}
			if (jo.has("regdate") && !jo.isNull("regdate")) {
				loginRe.regdate = jo.getString("regdate");
			}
			if (jo.has("logintime") && !jo.isNull("logintime")) {
				// logintime and cache_time are read as longs, unlike the other profile values,
				// which are kept as strings.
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
			// 好友验证方式、分享可见范围（设置页读取）
			JSONObject settingsObj = jo.optJSONObject("settings");
			// optJSONObject returns null when settings is missing or is not an object, for example
			// an array, and settings is then left unset. optString gives an empty string for a
			// missing inner key instead of throwing.
			if (settingsObj != null) {
				loginRe.settings = new UserSettings();
				loginRe.settings.setting_join_me = settingsObj.optString("setting_join_me");
				loginRe.settings.setting_view_my_share = settingsObj.optString("setting_view_my_share");
			}
			// The helper returns null when the user has no communes. In that case the result's
			// communeinfos keeps its default instead of being set to null.
			ArrayList<Commune> communeinfos = getCommuneInfos(jo);
			if (communeinfos != null) {
				loginRe.communeinfos = communeinfos;
			}
			// games is assigned directly and becomes null when the response has no games or an
			// empty games array.
			loginRe.games = getGames(jo);
			// 用户加入的圈子（公会圈、学科圈、兴趣圈）
			if (jo.has("circles") && !jo.isNull("circles")) {
				// Each circle needs circle_id, circle_name and cate_id. The creator fields use
				// optString and default to empty strings. Circles are appended to the list already
				// held in loginRe.circles, and this method does not create that list.
				JSONArray circlesObj = jo.getJSONArray("circles");
				for (int i = 0; i < circlesObj.length(); i++) {
					JSONObject circleObj = circlesObj.getJSONObject(i);
					Circle circle = new Circle();
					circle.circle_id = circleObj.getString("circle_id");
					circle.circle_name = circleObj.getString("circle_name");
					circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name).substring(0, 1).toUpperCase();
					circle.cate_id = circleObj.getString("cate_id");
					circle.c_game_id = circleObj.optString("c_game_id");
					circle.createor_uid = circleObj.optString("createor_uid");
					circle.createor_nickname = circleObj.optString("createor_nickname");
					loginRe.circles.add(circle);
				}
			}

		}
		return loginRe;
	}

	private static GetCircleList_Result getCircleList(String src)
			throws JSONException, UnsupportedEncodingException {

		// A null source returns null. An empty string returns a result with neither a list nor a
		// status. A bare array gives circlesInfo, and an object is checked only for an error code.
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

				// An object body without msgCode fills neither circlesInfo nor the status fields.
				// The caller gets back an empty result.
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
		// There is no error branch. The body must contain list and total, and total is read only
		// after every member has been parsed, so a missing total throws after all that work. Each
		// member copies only the keys that are present and non-null.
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
				// The header letter is the uppercased first character of the nickname's pinyin
				// head string. It is set only when a nickname exists.
				blackListPeople.headerChar = PinYinUtils.getPinYinHeadChar(
						blackListPeople.nickname).substring(0, 1).toUpperCase().toString();
			}

			if (newObj.has("avatar_small") &&
					!newObj.isNull("avatar_small"))
			{
				// The value is stored in the avater_small field under that spelling, with
				// backslashes removed. No fallback URL is built when it is missing.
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
		// A msgCode key selects the error branch. Otherwise list is required and total is
		// optional. Every entry is marked isQUser, and each field is copied only when present,
		// with a uid-based avatar fallback for each size.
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
					// An empty nickname leaves headerChar unset. A missing or null nickname
					// becomes "NoName" with header "N". Those are two different outcomes for
					// callers that group users by header.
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
				// Each avatar size falls back on its own to a uid-built URL of the same size when
				// the value is null or empty. For uid 7 with a null avatar_middle, the field
				// becomes the photo base URL followed by 7&size=middle. A key that is missing
				// leaves that size unset.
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

				// If bannedMsg is present, it must be an object. getJSONObject throws for any
				// other type. option is read as an integer, and bannedtime is kept as text.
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

				// stopUsermenber follows the same rules as bannedMsg: it must be an object, option
				// is an integer and stoptime is text.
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

				// If games is present, it must be an array, because getJSONArray throws otherwise.
				// An empty array leaves friend.games unset instead of setting it to an empty list.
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

				// circles is parsed only when it is an array. A non-array value is skipped quietly
				// here, whereas the games key above throws in the same situation.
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
								// create_time is read as a long. A circle's creation time
								// therefore has to be numeric, while most other circle fields are
								// kept as strings.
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

			// total is optional here. It is stored as a string when present, and otherwise keeps
			// its default.
			if (parentObj.has("total") && !parentObj.isNull("total")) {
				getFriendListre.total = parentObj.getString("total");
			}
		}

		return getFriendListre;
	}

	private static GetFriendList_Result getFriendList(String src) throws JSONException,
			UnsupportedEncodingException {
		// A msgCode key selects the error branch. On success list is required. Each entry is
		// marked both isQUser and is_my_friend before any key is read, so these two flags never
		// depend on the response.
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
					// The header letter is the uppercased first pinyin head character, mapped
					// through getHasLetterToHeadChar. An empty head string makes substring throw.
					friend.headerChar = PinYinUtils.getPinYinHeadChar(friend.nickname).substring(0, 1).toUpperCase()
							.toString();
					friend.headerChar = PinYinUtils.getHasLetterToHeadChar(friend.headerChar);
				} else {
					friend.nickname = "NoName";
					friend.headerChar = "N";
				}

				// uid "3" and uid "4" are flagged with is_pubaccount 1 and header "0", replacing
				// the letter taken from the nickname. Every other entry gets is_pubaccount 0 and
				// has getHasLetterToHeadChar applied a second time to its already mapped header.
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

				// Each size falls back on its own to a uid-built URL when the value is null or
				// empty. A missing key leaves that size unset.
				if (jsonObject.has("avatar_small")) {
					if (!jsonObject.isNull("avatar_small")) {
						friend.avatar_small = jsonObject.getString("avatar_small").replace("\\", "");
						if (R_CommonUtils.isEmpty(friend.avatar_small)) {
							friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=small";
						}
					} else {
						friend.avatar_small = UrlPool.GET_FRIEND_PHOTO_URL + friend.uid + "&size=small";
					}
					// avatar is set to "1" whenever any avatar_* key is present, which overwrites
					// the avatar value read just above. Moving the avatar read below these blocks
					// would change what callers see.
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
					// An empty games array leaves friend.games null. A non-empty array gives one
					// Game per entry, each holding only the ids and names that are present.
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

				// circles is read here with getJSONArray and has no isJsonArray guard. A non-array
				// value therefore throws, unlike in getFriendSettingsList, which skips it.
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
					// friend_join_commune is read with getBoolean, so it must be a boolean or its
					// string form.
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
		// A null source returns null. An empty string returns a result with friends left null.
		// Otherwise the body must be a top-level array, and an error object makes the JSONArray
		// constructor throw.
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
		// A msgCode key selects the error branch. Otherwise only circle_id is read, and a success
		// body without it simply leaves circle_id unset.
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
		// There is no error branch. list and total are both required, so an error body from the
		// server throws JSONException. The total is read after all circles have been parsed.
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
				// The response key creator_uid is stored in the createor_uid field. Some other
				// parsers read a createor_uid key instead, so the key name depends on the
				// endpoint.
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
		// An object body carrying msgCode returns the status straight away. Any other non-array
		// text falls through to the JSONArray constructor and throws, so an object without an
		// error code cannot come back as an empty list.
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
				// The header letter is worked out in the same two steps as for friend names: the
				// uppercased first pinyin head character, then getHasLetterToHeadChar.
				circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name).substring(0, 1).toUpperCase()
						.toString();
				circle.headerChar = PinYinUtils.getHasLetterToHeadChar(circle.headerChar);
			}

			if (jsonObject.has("number") && !jsonObject.isNull("number")) {
				// The member count comes from the number key, not user_num, and is stored in
				// user_num.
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
		// This has the same shape as getMyAllCircles. The array entries here are categories,
		// though, and each carries only cate_id, cate_name and circle_limit, stored as Circle
		// objects.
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

	private static GetCircleInfo_Result getCircleInfo(final String src) throws JSONException, UnsupportedEncodingException {
		// A msgCode key selects the error branch, and on that branch circle stays unset. Otherwise
		// a Circle is always created, and each field is copied only when present and non-null.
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
				// An empty pinyin head string for the circle name makes substring throw and aborts
				// the parse.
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
				// creator_name is stored in createor_nickname and creator_uid in createor_uid, so
				// the field names differ from the response keys.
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
			
			// mGames is created only for a non-empty games array. Each game's logo has its
			// backslashes removed, while game_logo is stored exactly as sent.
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
		// The error branch needs both msgCode and message. Otherwise list is required and total is
		// optional.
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
					// The header letter is the uppercased first pinyin head character mapped
					// through getHasLetterToHeadChar. It is set only when a nickname is present.
					String utf8 = jsonObject.getString("nickname");
					user.nickname = utf8;
					user.headerChar = PinYinUtils.getPinYinHeadChar(utf8).substring(0, 1).toUpperCase().toString();
					user.headerChar = PinYinUtils.getHasLetterToHeadChar(user.headerChar);
				}
				if (jsonObject.has("sex") && !jsonObject.isNull("sex")) {
					user.sex = jsonObject.getString("sex");
				}
				// All three avatar URLs are built from the uid, whatever the response says, and
				// avatar is set to "1". If uid was missing, string concatenation puts the text
				// null into each URL.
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
				
				// If settings is present, it must be an object. There is no isJsonArray check
				// here, so an array value makes getJSONObject throw, whereas other user parsers
				// skip it.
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
		// An object body with msgCode returns the status. An empty string leaves circles null. Any
		// other body must be an array of categories keyed cateId and cateName, not the snake_case
		// keys used elsewhere.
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
					// The category name is stored in circle_name, so category lists reuse Circle
					// objects and the same header-letter grouping as circle lists.
					circle.circle_name = circles.getJSONObject(i).getString("cateName");
					circle.headerChar = PinYinUtils.getPinYinHeadChar(circle.circle_name).substring(0, 1).toUpperCase().toString();
				}
				listCircles_Result.circles.add(circle);
			}
		}
		return listCircles_Result;
	}

	private static FindCircle_Result findCircles(final String src) throws JSONException, UnsupportedEncodingException {
		// A msgCode key selects the error branch. Otherwise total is required and read as an
		// integer, while list is optional, so a result with a total but a null circles list is
		// possible.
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
					// circle_limit is stored in limit. join_circle further down is kept as a
					// string and not as a boolean.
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
					
					// mGames is created only for a non-empty games array. Each game keeps only the
					// id and name that are present.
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
		// The body must be an object holding three arrays, arrCommuneCircle, arrGameCircles and
		// arrJoyCircles. A missing one throws. There is no msgCode branch, so an error body also
		// throws.
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetThreeCircleList_Result listCircles_Result = new GetThreeCircleList_Result();
		JSONArray lists = parentObj.getJSONArray("arrCommuneCircle");
		listCircles_Result.communeCircles = new ArrayList<Circle>();
		for (int i = 0; i < lists.length(); i++) {
			Circle user = new Circle();
			// Circles from arrCommuneCircle are tagged cate_id "1", game circles "2" and joy
			// circles "3". These tags come from the array a circle arrived in, not from the
			// response.
			user.cate_id = "1";
			JSONObject jsonObject = lists.getJSONObject(i);

			if (jsonObject.has("circle_id") && !jsonObject.isNull("circle_id")) {
				user.circle_id = jsonObject.getString("circle_id");
			}

			// source_id is read only for commune circles. Game and joy circles never set it.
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

			// view_disabled falls back to "0" when it is missing, null or the literal text "null".
			// Callers therefore always get a non-null string.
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
		// A msgCode key selects the error branch. Otherwise list is required and total is
		// optional. Caching depends on the static fields TabShare.saveTablePage and
		// TabShare.selectedCircle, which must hold the state of the request whose response is
		// being parsed.
		if (src == null) {
			return null;
		}
		JSONObject parentObj = new JSONObject(src);
		GetShareListByUserId_Result listCircles_Result = new GetShareListByUserId_Result();
		if (parentObj.has("msgCode")) {
			// An error response also deletes the cached shares for the currently selected circle
			// tab. A failed load therefore clears that tab's stored list.
			DBManager.getInstance().deleteShareByShareType(
					TabShare.selectedCircle);
			listCircles_Result.statusCode = parentObj.getString("msgCode");
			listCircles_Result.statusDesc = parentObj.getString("message");
		} else {
			JSONArray lists = parentObj.getJSONArray("list");
			// Only the first page, where saveTablePage is 1, is cached. The whole raw text is
			// saved under "0" to "3" to match selectedCircle, and any other selectedCircle value
			// caches nothing. The save happens before the entries are parsed, so a later parse
			// error still leaves the text stored.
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
				// liked is read with getBoolean and like_total with getInt, so both must be typed
				// values or their string forms.
				if (jsonObject.has("liked") && !jsonObject.isNull("liked"))
					circle.liked = jsonObject.getBoolean("liked");
				if (jsonObject.has("like_total")
						&& !jsonObject.isNull("like_total"))
					circle.like_total = jsonObject.getInt("like_total");
				// Each like becomes a Comment that uses only likeuid and likenickname. An empty
				// like_users array leaves like_users null.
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
				// circle_ids is copied into a String array of exactly the array's length. An empty
				// array leaves the field null instead of giving an empty array.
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
				// share_time is read as a long, so the time must be numeric.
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
				// Within each comment, uid goes to comment.uid, user_nickname to from_user and
				// to_user_nickname to to_user. The single-share parser maps uid to from_uid
				// instead.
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

				// avatar is itself JSON text and is parsed a second time here. A value that is not
				// a JSON object throws. Each size falls back on its own to a uid-built URL, and
				// unlike the friend parsers, backslashes are not removed from these values.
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
			// total is optional and stored as a string. The cached copy saved above still holds
			// the full original response.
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
		// A msgCode key selects the error branch. Otherwise comment_id is kept as text and
		// comment_time as a long, each only if present.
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
		// The logic is inverted compared with most parsers: the body is treated as an error only
		// when both msgCode and message are present. Otherwise the new commune's id key is stored
		// in comid, if present and non-null.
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
		// A msgCode key selects the error branch. A body without list gives an empty friends list
		// and leaves total unset. When list exists, total is required and read with getInt after
		// the entries have been parsed.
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
						// A missing or null nickname becomes "NoName" with header "N", so unnamed
						// applicants still sort under a letter.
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
						// dateline is read as a long and reason as text. avatar_small has its
						// backslashes removed but gets no fallback URL.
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
		// A msgCode key selects the error branch. On success list and total are both required.
		// modid is stored in chairmanUid and nickname in chairmanNickname.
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
					// The header letter is the uppercased first character of the commune name's
					// pinyin head string, without the getHasLetterToHeadChar step used in
					// getComuneList.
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
		// A msgCode key selects the error branch. On success list and total are required.
		// primarygame is stored in inGame, title in group_id and level as an integer.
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
					// The picture URL has its backslashes removed before it is stored, the same as
					// the pic handling in getComuneList and getCommuneDetails.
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
		// A msgCode key selects the error branch. On success total is read with getInt before the
		// loop, so a missing or non-numeric total throws before any member is parsed.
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
					// The header letter is set only for a non-empty nickname, which avoids
					// substring on an empty pinyin head string. The first character is uppercased,
					// then mapped through getHasLetterToHeadChar.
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
				// All three avatar URLs are built from the uid with the matching size parameter.
				// Any avatar data in the response is ignored.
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


    private static GetUserinfoByUid_Result getUserDetailsByUid(String src) throws JSONException,
            UnsupportedEncodingException {
        // A null source returns null. The result's Friend is created before the error check, so an
        // error result still carries a Friend with default fields.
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
                // A missing or null nickname becomes "NoName" with header "N". Otherwise the
                // header is the uppercased first pinyin head character of the nickname.
                getUserinfoByUid_Result.mFriend.nickname = "NoName";
                getUserinfoByUid_Result.mFriend.headerChar = "N";
            }
            if (jsonObject.has("username") && !jsonObject.isNull("username")) {
                getUserinfoByUid_Result.mFriend.username = jsonObject.getString("username");
            }
            // Each avatar size falls back on its own to a uid-built URL of the same size when the
            // value is null or empty after backslashes are removed. A missing key leaves that size
            // unset.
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
            // Uses the helper shared with login. communeinfos becomes null, not an empty list,
            // when the user belongs to no commune.
            getUserinfoByUid_Result.mFriend.communeinfos = getCommuneInfos(jsonObject);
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
            // games is null when the response has no games array or an empty one, as in
            // checkLogin.
            getUserinfoByUid_Result.mFriend.games = getGames(jsonObject);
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
                // An array-valued settings is skipped. An object must contain both setting_join_me
                // and setting_view_my_share, because they are read with getString and a missing
                // key throws.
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
                        // game_logo is copied into both cover_small and cover_large, so these
                        // circles show the same image at both sizes.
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

    /** 用户所在的公会，没有时为null（登录 100/103 与用户详情 567 共用） */
    private static ArrayList<Commune> getCommuneInfos(JSONObject jsonObject) throws JSONException {
        // optJSONArray returns null when communeinfos is missing or is not an array. Together with
        // the length check, this makes the method return null for no communes rather than an empty
        // list, and callers must check for null. Every element must be an object, or getJSONObject
        // throws.
        JSONArray commnueListObj = jsonObject.optJSONArray("communeinfos");
        if (null == commnueListObj || commnueListObj.length() == 0) {
            return null;
        }
        ArrayList<Commune> communeinfos = new ArrayList<Commune>();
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
            communeinfos.add(commune);
        }
        return communeinfos;
    }

    /** 用户玩的游戏，没有时为null（登录 100/103 与用户详情 567 共用） */
    private static ArrayList<Game> getGames(JSONObject jsonObject) throws JSONException {
        // Same contract as getCommuneInfos: null when games is missing, not an array or empty.
        // Otherwise there is one Game per element, holding only the ids and names that are
        // present.
        JSONArray gameListObj = jsonObject.optJSONArray("games");
        if (null == gameListObj || gameListObj.length() == 0) {
            return null;
        }
        ArrayList<Game> games = new ArrayList<Game>();
        for (int k = 0; k < gameListObj.length(); k++) {
            Game game = new Game();
            JSONObject gameObj = gameListObj.getJSONObject(k);
            if (gameObj.has("game_id") && !gameObj.isNull("game_id")) {
                game.game_id = gameObj.getString("game_id");
            }
            if (gameObj.has("game_name") && !gameObj.isNull("game_name")) {
                game.game_name = gameObj.getString("game_name");
            }
            games.add(game);
        }
        return games;
    }

    private static GetGameRelatedCircles_Result getGameCircles(String src) throws JSONException,
            UnsupportedEncodingException {
        // An object body with msgCode returns the status. The isEmpty check leaves gameCircleList
        // null for empty text. Any other non-array body makes the JSONArray constructor throw.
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
                    // game_logo is copied into both cover fields by a chained assignment, as in
                    // the user-detail parser.
                    circle.cover_large = circle.cover_small = circles.getJSONObject(i).getString("game_logo");
                }
                listCircles_Result.gameCircleList.add(circle);

            }
        }
        return listCircles_Result;
    }

    private static GetRecommendInterest_Result getRecommentInterestCircleList(String src)
            throws JSONException, UnsupportedEncodingException {
        // A null source returns null and an empty string gives an empty result. An array body
        // fills circles, and an object body is checked only for an error code.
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
                        // joy_game is stored in source_id, so for recommended circles source_id
                        // holds that value rather than a source_id key from the response.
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
                            // mGames is created only for a non-empty games array, and each game
                            // keeps only the id and name that are present.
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
        // A msgCode key selects the error branch. On success list is required and total is
        // optional. This endpoint sends the creator under the key createor_uid, unlike the
        // creator_uid key read by the other circle parsers.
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
        // A msgCode key selects the error branch. Otherwise the CIRCLE value is kept as text in
        // circles and not parsed further, so its structure is up to the caller.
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


	private static AddBlackByNickName_Result addBlackByNickName(String src) throws UnsupportedEncodingException, JSONException{
		// A null source gives null. The error branch needs both msgCode and message. Otherwise
		// userinfo must be an object, since getJSONObject throws if it is missing, and only its
		// uid is copied.
		AddBlackByNickName_Result result;
		if (src == null) {
			result = null;
		}else{
			result = new AddBlackByNickName_Result();
			result.userInfo = new Friend();
			JSONObject parentObj = new JSONObject(src);
			if (parentObj.has("msgCode")&&parentObj.has("message")) {
				result.statusCode = parentObj.getString("msgCode");
				result.statusDesc = parentObj.getString("message");
			}else{
				JSONObject userinfo = parentObj.getJSONObject("userinfo");
				if (userinfo.has("uid")&&!userinfo.isNull("uid")) {
					result.userInfo.uid = userinfo.getString("uid");
				}
			}
		}
		return result;
	}
	
	private static GetCommentListByShareId_Result getCommentListByShareid(String src) throws UnsupportedEncodingException, JSONException{
		// A msgCode key selects the error branch. On success list is required and total is
		// optional. from_avatar is stored in the from_avater field, and comment_time is read as a
		// long.
		GetCommentListByShareId_Result result;
		if (src == null) {
			result = null;
		}else{
			JSONObject parentObj = new JSONObject(src);
			result = new GetCommentListByShareId_Result();
			if (parentObj.has("msgCode")) {
				result.statusCode = parentObj.getString("msgCode");
				result.statusDesc = parentObj.getString("message");
			}else{
				JSONArray commentArr = parentObj.getJSONArray("list");
				result.comments = new ArrayList<Comment>();
				for (int i = 0; i < commentArr.length(); i++) {
					Comment comment = new Comment();
					JSONObject commentObject = commentArr.getJSONObject(i);
					if (commentObject.has("comment_id")&&!commentObject.isNull("comment_id")) {
						comment.comment_id = commentObject.getString("comment_id");
					}
					if (commentObject.has("content")&&!commentObject.isNull("content")) {
						comment.content = commentObject.getString("content");
					}
					if (commentObject.has("share_id")&&!commentObject.isNull("share_id")) {
						comment.share_id = commentObject.getString("share_id");
					}
					if (commentObject.has("from_uid")&&!commentObject.isNull("from_uid")) {
						comment.from_uid = commentObject.getString("from_uid");
					}
					if (commentObject.has("from_user")&&!commentObject.isNull("from_user")) {
						comment.from_user = commentObject.getString("from_user");
					}
					if (commentObject.has("to_uid")&&!commentObject.isNull("to_uid")) {
						comment.to_uid = commentObject.getString("to_uid");
					}
					if (commentObject.has("to_user")&&!commentObject.isNull("to_user")) {
						comment.to_user = commentObject.getString("to_user");
					}
					if (commentObject.has("comment_time")&&!commentObject.isNull("comment_time")) {
						comment.comment_time = commentObject.getLong("comment_time");
					}
					if (commentObject.has("from_avatar")&&!commentObject.isNull("from_avatar")) {
						comment.from_avater = commentObject.getString("from_avatar");
					}
					if (commentObject.has("reply_id")&&!commentObject.isNull("reply_id")) {
						comment.reply_id = commentObject.getString("reply_id");
					}
					result.comments.add(comment);
				}
				
				//分享评论总数
				if (parentObj.has("total")&&!parentObj.isNull("total")) {
					result.total = parentObj.getString("total");
				}
			}
		}
		
		return result;
	}
	
	
	private static GetShareListByUserId_Result getShareOneByShareID(String src) throws JSONException, UnsupportedEncodingException{
		// The body must be a top-level array, and there is no msgCode branch, so an error object
		// makes the constructor throw. One ShareEntity is filled from the array's elements and
		// stored in shareEntitie. With several elements, later values overwrite earlier ones.
		GetShareListByUserId_Result result;
		if (src == null) {
			result = null;
		}else{
			JSONArray jsonArray=new JSONArray(src);
			result = new GetShareListByUserId_Result();
			ShareEntity entity;
			entity=new ShareEntity();
			//设置分享 id
			for(int i=0;i<jsonArray.length();i++){
				
				if (jsonArray.getJSONObject(i).has("share_id")&& !jsonArray.getJSONObject(i).isNull("share_id")) {
					entity.share_id = jsonArray.getJSONObject(i).getString("share_id");
				}

				//设置用户id
				if (jsonArray.getJSONObject(i).has("uid")&& !jsonArray.getJSONObject(i).isNull("uid")) {
					entity.uid = jsonArray.getJSONObject(i).getString("uid");
				}

				//设置用户昵称
				if (jsonArray.getJSONObject(i).has("nickname")&& !jsonArray.getJSONObject(i).isNull("nickname")) {
					entity.nickname = jsonArray.getJSONObject(i).getString("nickname");
				}

				//设置用户头像
				if (jsonArray.getJSONObject(i).has("avatar")&& !jsonArray.getJSONObject(i).isNull("avatar")) {
					entity.avatar = jsonArray.getJSONObject(i).getString("avatar");
				}

				//设置分享内容
				if (jsonArray.getJSONObject(i).has("content")&& !jsonArray.getJSONObject(i).isNull("content")) {
					entity.content = jsonArray.getJSONObject(i).getString("content");
				}

				//设置是否赞过
				if (jsonArray.getJSONObject(i).has("liked")&& !jsonArray.getJSONObject(i).isNull("liked")) {
					entity.liked = jsonArray.getJSONObject(i).getBoolean("liked");
				}

				//设置评论总数
				if (jsonArray.getJSONObject(i).has("comment_total")&& !jsonArray.getJSONObject(i).isNull("comment_total")) {
					entity.comment_total = jsonArray.getJSONObject(i).getString("comment_total");
				}

				//设置赞过的人
				if (jsonArray.getJSONObject(i).has("like_users")&& !jsonArray.getJSONObject(i).isNull("like_users")) {
					// like_users is created only for a non-empty array. Each like becomes a
					// Comment holding likeuid and likenickname, as in the share-list parser.
					JSONArray listLikeObj = jsonArray.getJSONObject(i).getJSONArray("like_users");
					if (listLikeObj!=null && listLikeObj.length()>0) {
						entity.like_users = new ArrayList<Comment>();

						for (int j = 0; j < listLikeObj.length(); j++) {
							Comment entityComment = new Comment();


							JSONObject gameObj=listLikeObj.getJSONObject(j);


							//设置点赞人的ID
							if (gameObj.has("uid")&& !gameObj.isNull("uid")) {
								entityComment.likeuid = gameObj.getString("uid");
							}


							//设置点赞人的昵称
							if (gameObj.has("nickname")&& !gameObj.isNull("nickname")) {
								entityComment.likenickname = gameObj.getString("nickname");
							}

							entity.like_users.add(entityComment);
						}
					}
				}

				if (jsonArray.getJSONObject(i).has("comments")&& !jsonArray.getJSONObject(i).isNull("comments")) {
					JSONArray listObj = jsonArray.getJSONObject(i).getJSONArray("comments");
					if (listObj!=null && listObj.length()>0) {
						entity.comments = new ArrayList<Comment>();

						for (int j = 0; j < listObj.length(); j++) {
							Comment entityComment = new Comment();


							JSONObject gameObj=listObj.getJSONObject(j);

							//设置评论的comment_id
							if (gameObj.has("comment_id")&& !gameObj.isNull("comment_id")) {
								entityComment.comment_id = gameObj.getString("comment_id");
							}

							//设置评论的content
							if (gameObj.has("content")&& !gameObj.isNull("content")) {
								entityComment.content = gameObj.getString("content");
							}

							//设置评论的uid
							if (gameObj.has("uid")&& !gameObj.isNull("uid")) {
								// Here the comment's uid is stored in from_uid, whereas
								// getShareListByUserID stores the same key in uid. Screens that
								// read comments from both commands must allow for the difference.
								entityComment.from_uid = gameObj.getString("uid");
							}


							//设置to_user_nickname
							if (gameObj.has("to_user_nickname")&& !gameObj.isNull("to_user_nickname")) {
								entityComment.to_user = gameObj.getString("to_user_nickname");
							}

							//设置评论的to_uid
							if (gameObj.has("to_uid")&& !gameObj.isNull("to_uid")) {
								entityComment.to_uid = gameObj.getString("to_uid");
							}

							//设置评论的share_id
							if (gameObj.has("share_id")&& !gameObj.isNull("share_id")) {
								entityComment.share_id = gameObj.getString("share_id");
							}

							//设置评论的reply_id
							if (gameObj.has("reply_id")&& !gameObj.isNull("reply_id")) {
								entityComment.reply_id = gameObj.getString("reply_id");
							}

							//设置评论的user_nickname
							if (gameObj.has("user_nickname")&& !gameObj.isNull("user_nickname")) {
								entityComment.from_user = gameObj.getString("user_nickname");
							}


							entity.comments.add(entityComment);
						}
					}
				}



				//设置平台返回的对象
				result.shareEntitie=entity;

			}

		}
		return result;
	}
	
	
	private static GetCoachList_Result getNearByCoaches(String src) throws UnsupportedEncodingException, JSONException{
		// A null source gives null. A msgCode key selects the error branch. On success list is
		// required and total is optional. Numeric fields use getInt or getDouble, which accept
		// numeric strings but throw on any other text.
		GetCoachList_Result result;
		if (src == null) {
			result = null;
		}else{
			JSONObject parentObj = new JSONObject(src);
			result = new GetCoachList_Result();
			if (parentObj.has("msgCode")) {
				result.statusCode = parentObj.getString("msgCode");
				result.statusDesc = parentObj.getString("message");
			}else{
				JSONArray coachArr = parentObj.getJSONArray("list");
				result.coachCarArrayList = new ArrayList<CoachCar>();
				for (int i = 0; i < coachArr.length(); i++) {
					CoachCar coachCar = new CoachCar();
					JSONObject coachObject = coachArr.getJSONObject(i);
					if (coachObject.has("id")&&!coachObject.isNull("id")) {
						coachCar.setId(coachObject.getInt("id"));
					}
					if (coachObject.has("user_id")&&!coachObject.isNull("user_id")) {
						coachCar.setUser_id(coachObject.getInt("user_id"));
					}
					if (coachObject.has("avg_score")&&!coachObject.isNull("avg_score")) {
						// avg_score, price, latitude and longitude are read as doubles, so
						// fractional values such as 4.5 are kept.
						coachCar.setScore(coachObject.getDouble("avg_score"));
					}
					if (coachObject.has("comment_count")&&!coachObject.isNull("comment_count")) {
						coachCar.setTotalComments(coachObject.getInt("comment_count"));
					}
					if (coachObject.has("price")&&!coachObject.isNull("price")) {
						coachCar.setPrice(coachObject.getDouble("price"));
					}
					if (coachObject.has("user_photo")&&!coachObject.isNull("user_photo")) {
						coachCar.setUser_photo(coachObject.getString("user_photo"));
					}
					if (coachObject.has("nickname")&&!coachObject.isNull("nickname")) {
						// nickname goes to setUserNickName and name to setRealName. car_status and
						// car_id further down go to setStatus and setCarId.
						coachCar.setUserNickName(coachObject.getString("nickname"));
					}
					if (coachObject.has("sex")&&!coachObject.isNull("sex")) {
						coachCar.setSex(coachObject.getInt("sex"));
					}
					if (coachObject.has("brand_id")&&!coachObject.isNull("brand_id")) {
						coachCar.setBrand_id(coachObject.getInt("brand_id"));
					}
					if (coachObject.has("brand_name")&&!coachObject.isNull("brand_name")) {
						coachCar.setBrandName(coachObject.getString("brand_name"));
					}
					if (coachObject.has("name")&&!coachObject.isNull("name")) {
						coachCar.setRealName(coachObject.getString("name"));
					}
					if (coachObject.has("model_number")&&!coachObject.isNull("model_number")) {
						coachCar.setModel_number(coachObject.getString("model_number"));
					}
					if (coachObject.has("emission")&&!coachObject.isNull("emission")) {
						coachCar.setEmission(coachObject.getString("emission"));
					}
					if (coachObject.has("gears")&&!coachObject.isNull("gears")) {
						coachCar.setGears(coachObject.getInt("gears"));
					}
					if (coachObject.has("license_number")&&!coachObject.isNull("license_number")) {
						coachCar.setLicense_number(coachObject.getString("license_number"));
					}
					if (coachObject.has("car_number")&&!coachObject.isNull("car_number")) {
						coachCar.setCar_number(coachObject.getString("car_number"));
					}
					if (coachObject.has("province")&&!coachObject.isNull("province")) {
						coachCar.setProvince(coachObject.getString("province"));
					}
					if (coachObject.has("city")&&!coachObject.isNull("city")) {
						coachCar.setCity(coachObject.getString("city"));
					}
					if (coachObject.has("district")&&!coachObject.isNull("district")) {
						coachCar.setDistrict(coachObject.getString("district"));
					}
					if (coachObject.has("address")&&!coachObject.isNull("address")) {
						coachCar.setAddress(coachObject.getString("address"));
					}
					if (coachObject.has("description")&&!coachObject.isNull("description")) {
						coachCar.setDescription(coachObject.getString("description"));
					}
					if (coachObject.has("latitude")&&!coachObject.isNull("latitude")) {
						coachCar.setLatitude(coachObject.getDouble("latitude"));
					}
					if (coachObject.has("longitude")&&!coachObject.isNull("longitude")) {
						coachCar.setLongitude(coachObject.getDouble("longitude"));
					}
					if (coachObject.has("car_status")&&!coachObject.isNull("car_status")) {
						coachCar.setStatus(coachObject.getInt("car_status"));
					}
					if (coachObject.has("car_id")&&!coachObject.isNull("car_id")) {
						coachCar.setCarId(coachObject.getInt("car_id"));
					}
					result.coachCarArrayList.add(coachCar);
				}
				
				//教练总数
				if (parentObj.has("total")&&!parentObj.isNull("total")) {
					// total is kept as a string when present and otherwise left at its default.
					result.total = parentObj.getString("total");
				}
			}
		}
		
		return result;
	}
}

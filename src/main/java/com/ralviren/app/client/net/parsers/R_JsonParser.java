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
		Object backValue = null;
		switch (whitchCmd) {
		case 100:
		case 103:// 登录
			backValue = checkLogin(src);
			break;
		case 102:// 游戏或者区服
			backValue = getGameList(src);
			break;
		case 101:// 取得社区列表 -
		case 130:
		case 131:// 附近的公会
			backValue = getComuneList(src);
			break;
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
		case 107:// 找到教练面板 - 相关的好友
			backValue = getRecommendCircleAndFriend(src);
			break;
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
		case 541: // 得到某个圈子下的时光列表
		case 575:
			backValue = getShareListByUserID(src);
			break;
		case 542: // 取得联系人资料 - 构造朋友设置
		case 543: // 取得联系人圈子 - 构造朋友设置
		case 544: // 取得联系人公会 - 构造朋友设置
		case 545: // 取得用户基本信息 - 构造后台首页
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
			backValue = getNearByCoaches(src);
			break;
		case 1001:	//获取活动广告图
			backValue = GetActivityAd(src);
			break;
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
		API_Result common_result = null;
		if (src == null) {
			return null;
		}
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
		JSONObject json = new JSONObject(src);
		CheckVersion_Result check_result = new CheckVersion_Result();
		check_result.lastestVersion = json.getString("versionName");
		check_result.downloadURL = json.getString("downloadURL").replace("\\", "");
		return check_result;
	}

	private static PubSharePhot_Result sharePhotoResult(String src)
			throws JSONException, UnsupportedEncodingException {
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
		GetCommuneDetails_Result communeDetails_Result = null;
		if (src == null) {
			return communeDetails_Result;
		}
		communeDetails_Result = new GetCommuneDetails_Result();
		communeDetails_Result.commune = new Commune();
		JSONObject _jsonObject = new JSONObject(src);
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
			if (_jsonObject.has("circle") && !_jsonObject.isNull("circle")) {
				JSONObject circle = _jsonObject.getJSONObject("circle");
				if (circle.has("circle_limit")
						&& !circle.isNull("circle_limit")) {
					communeDetails_Result.commune.limit = circle
							.getString("circle_limit");
				}
			}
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
					_f.avatar_big = (UrlPool.GET_FRIEND_PHOTO_URL + _f.uid + "&size=big")
							.replace("\\", "");
					communeDetails_Result.commune.managers.add(_f);
					// group_id 为 "6" 的是会长
					if (_f.group_id.equals("6")) {
						communeDetails_Result.commune.chairmanUid = _f.uid;
						communeDetails_Result.commune.chairmanNickname = _f.nickname;
					}
				}

			}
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
		SpecilCardList_Result card_list = null;
		if (src == null) {
			return card_list;
		}

		card_list = new SpecilCardList_Result();
		card_list.cards = new ArrayList<SpecilCard>();
		JSONObject json = new JSONObject(src);
		if (json.has("msgCode") && json.has("message")) {
			card_list.statusCode = json.getString("msgCode");
			card_list.statusDesc = json.getString("message");
		} else {
			if (json.getJSONObject("list").has("delnewCard")) {
				// 有已删除的卡券
				JSONArray jsonArray_del = json.getJSONObject("list")
						.getJSONArray("delnewCard");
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
}

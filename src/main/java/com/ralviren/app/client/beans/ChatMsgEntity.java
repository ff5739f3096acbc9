/*
 * Represents one chat message or system notice as a bag of public fields that are filled from the
 * server payload or from database rows. It defines integer codes for chat kind, outgoing message
 * kind and upload progress. The string setters turn "1" flags from storage into booleans.
 * setUploadState and the three-argument setHasProcessed write through to DBManager, while the
 * others change only memory. The explain methods hand the raw _m payload to ChatMsgHelper, which
 * fills in the derived fields. The explain methods log parse failures and then discard them.
 */
package com.ralviren.app.client.beans;

import android.util.Log;

import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.utils.ChatMsgHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 数据库的相关表结构请参考 Constants.java 文件
 */
public class ChatMsgEntity implements Serializable{
	
	/**
	 * chat 类型
	 */
	public static final int SINGLE_CHAT = 1;//单人聊天
	public static final int GROUP_CHAT = 2;//组人聊天
	public static final int CIRCLE_CHAT = 3;//支持圈
	
	/**
	 * 发消息的类型
	 */
	public static final int MSG_SEND_TEXT = 1;
	/**
	 * These codes are independent of the upload-state codes below, even though the values 3 to 6
	 * appear in both sets. A value has meaning only for the field it is stored in.
	 */
	public static final int MSG_SEND_PIC = 2;
	public static final int MSG_SEND_AUDIO = 3;
	public static final int MSG_SEND_VIDEO = 4;
	public static final int MSG_SEND_PIC_TEXT = 5;
	public static final int MSG_SEND_SHARE = 6;
	public static final int MSG_SEND_MULTY_PART = 7;
	
	//上传状态
	public static final int UNUPLOAD = 3;//未上传
	/**
	 * uploadStatus starts at UNUPLOAD. setUploadState is the only method here that changes it
	 * while also saving the new value.
	 */
	public static final int UPLOADING = 4;//正在上传 与文字上传
	public static final int FINISH_UPLOAD = 5;//上传完毕 
	public static final int FAIL_UPLOAD = 6;//上传失败
	
	/**
	 * 在数据库中聊天记录所属的表名
	 */
	public String belongAccount = "";
	
	/**
	 * 是否为来自社区的消息
	 */
	public boolean isComMsg = true;
	
	/**
	 * 聊天内容
	 */
	public String _m = "";
	
	/**
	 * 用户上传的sid
	 */
	public String sid = "";
	
	public int _tp = -1;
	
	/**
	 * 消息的发送者
	 */
	public String uid = "";
	
	/**
	 * 消息的接受者
	 */
	public String to_uid = "";
	
	/**
	 * 聊天消息发送者的昵称
	 */
	public String nickname = "";
	
	/**
	 * 该条聊天记录在数据库的唯一id
	 */
	public String _id = "";
	
	/**
	 * 该条聊天记录的发送时间
	 */
	public long _t = -1;
	
	/**
	 * 消息类型 1为文字 2为图片 3为语音 4为视频
	 */
	public int msgType = -1;
	
	/**
	 * 文件的路径
	 */
	public String path = "";
	
	/**
	 * 语音长度
	 */
	public String voiceLen = "";
	
	/**
	 * 消息是否被读取了
	 */
	public boolean isReaded = false;
	
	//---------------------------------------------------
	
	/**
	 * 消息内容
	 */
	public String content = "";
	
	/**
	 * 头像
	 */
	public String header = "";
	
	//---------------------------------------------------
	
	/**
	 * 图片上传状态 
	 */
	public int uploadStatus = UNUPLOAD;
	
	
	/**
	 * 群ID---------------------
	 */
	public String groupID = "";
	
	/**
	 * 群名字---------------------
	 */
	public String groupName = "";
	
	/**
	 *圈子ID---------------------
	 */
	public String circleID = "";
	
	/**
	 * 圈子名字---------------------
	 */
	public String circleName = "";
	
	/**
	 * 消息为被踢提示时，被踢的用户的id---------------------
	 */
	public String del_uid = "";
	
//-------------------------------------------------------------------------
	/**
	 *消息为游戏动态用的时间 
	 */
	public String news_time = "";
	/**
	 * 消息为游戏动态用的id
	 */
	public String news_id = "";
	/**
	 * 消息为游戏动态用的图片
	 */
	public String news_topicImageUrl = "";
	/**
	 * 消息为游戏动态用的话题title
	 */
	public String news_topicTitle = "";
	/**
	 * 消息为游戏动态用的话题内容
	 */
	public String news_topicDec= "";
	
	/**
	 * 消息为游戏动态用的其他新闻
	 */
	public ArrayList<GameNewsEntity> news_newsList = null;
	
//------------------------------------------------------------------------------------------	
	/**
	 * 发出请求用户id  为被请求方与服务端通信使用
	 */
	public String from_uid = "";
	/**
	 * 类型（更换手机）---------------------
	 * if (lazy == "sendInvite") {该条消息为邀请} else if(lazy.equals("tip")){该条消息为提示} else {该条消息为邀请返回结果}
	 */
	public String lazy = "";
	/**
	 * 邀请他人加入群聊的用户的姓名
	 */
	public String from_nickname = "";
	
	/**
	 * 邀请他人加入群聊的用户的头像
	 */
	public String from_avatar = "";
	/**
	 * 邀请他人加入群聊时发送请求的云信息
	 */
	public String from_content = "";
	
	
	/**
	 * 游戏推荐 之 活动 类型 1为 集合 2为比赛 3为约战
	 */
	public String recommend_type = "";
	
	/**
	 * 游戏推荐 之 活动 类型的汉字表述 ，根据recommend_type判断，由本地改成。。之所以如此，留个接口，以防以后会变
	 */
	public String recommend_type_name = "";
	
	/**
	 * 游戏推荐 之 活动 集合时间
	 */
	public String recommend_time = "";
	
	/**
	 * 游戏推荐 活动名称
	 */
	public String recommend_obj_name = "";
	
	/**
	 * 游戏推荐 之 活动 人员
	 */
	public String recommend_obj_mumbers = "";
	
	/**
	 * 游戏推荐 之 活动 活动规则/内容
	 */
	public String recommend_rules = "";
	
	/**
	 * 媒体id
	 */
	public String recommend_obj_header = "";
	
	/**
	 * 用户性别
	 */
	public String recommend_user_sex = "";
	
	/**
	 * 游戏推荐-活动自定义文字(不做显示，留着外露接口就是了，默认空)
	 */
	public String recommend_content = "";
	
	/**
	 * 游戏推荐-用户id（跳转）
	 */
	public String recommend_uid = "";
	
	/**
	 * 游戏推荐-圈子id（跳转）
	 */
	public String recommend_cid = "";
	
	/**
	 * 如果删除社区则返回该社区的ID
	 */
	public String comid = "";
	
	/**
	 * 如果删除社区则返回该社区的名字
	 */
	public String comname = "";
	
	/**
	 * 云信息
	 */
	public String msg = "";
	
	/**
	 * 管理员离开自建群时发送信息给群成员
	 */
	public String from_title = "";
	
	/**
	 * //自建群id，comid社区id//----------------------
	 */
	public String group_id = "";
	
	/**
	 * //cate_id  // cht:群 usr:人  ,CommuneCirl:社区，支持圈:cirl 例子：cht_25,usr_49, CommuneCirl_129, cirl_0-----------------
	 */
	public String cate_id = "";
	
	//分享给好友时
	public TargetShare targetShare = null;
	
	/**
	 * 若类型为新的评论则新建该对象
	 */
	public NewComment newComment = null;
	
	/**
	 * 是否被播放过，只针对与语音
	 */
	public boolean isPlayed = false;
	
	/**
	 * 是否做保存（现在只做相册使用）
	 */
	public boolean NEED_SAVE = true;
	
	/**
	 * 是否显示在消息页面中
	 */
	public boolean NEED_SHOW = true;
	
	/**
	 * 父群组id
	 */
	public String chatItemID = "";
	
	/**
	 * 父群组名称
	 */
	public String chatItemName = "";
	
	/**
	 * 已处理
	 */
	private boolean HAS_PROCESSED = false;
	
	/**
	 * 按钮上的文字，一是接受，同意，加入，通过等，已被拒绝，已取消等
	 */
	public String BTN_TEXT = "";
	
	/**
	 * 临时的，用于更新本地数据时记录状态的动态变量
	 */
	public String tempStr = "";
	
	/**
	 * 是否需要推送
	 */
	public boolean NEED_NOTICE = true;
	
	/**
	 * 设置before_msg和after_msg之外另一个消息种类的标识
	 */
	public int CHAT_TYPE = -1;
	
	/**
	 * HAS_PROCESSED and BTN_TEXT always change in memory. The database is updated only when
	 * update_d is true. A null isPro throws when it is unboxed.
	 */
	public void setHasProcessed(Boolean isPro, boolean update_d, String btn_text) {
		HAS_PROCESSED = isPro;
		BTN_TEXT = btn_text;
		
		if(update_d){
			DBManager.getInstance().updataProceesedStatus(_id, update_d, btn_text);
		}
	}
	
	public boolean getHasProcessed() {
		return HAS_PROCESSED; 
	}
	
	/**
	 * 已处理
	 */
	public void setHasProcessed(String isPro) {
		// Only the exact string "1" sets the flag; anything else clears it. A null argument throws
		// NullPointerException because equals is called on it. setIsComming, setReaded and
		// setIsPlayed follow the same rule.
		if(isPro.equals("1")){
			HAS_PROCESSED = true;
		}else{
			HAS_PROCESSED = false;
		}
	}
	
	public void setIsComming(String isComming){
		if(isComming.equals("1")){
			isComMsg = true;
		}else{
			isComMsg = false;
		}
	}
	
	/**
	 * 描述：设置上传状况
	 */
	public void setUploadState(int upState) {
		// The database is written before the field changes. The status is stored as text, for
		// example FINISH_UPLOAD becomes "5". If the write throws, uploadStatus keeps its old
		// value.
		if(dbManager == null) {
			dbManager = DBManager.getInstance();
		}
		dbManager.setChatUploadStatus(_id, upState+"");
		
		uploadStatus = upState;
	}
	
	/**
	 * Only setUploadState uses this cached field. setHasProcessed calls DBManager.getInstance()
	 * directly instead.
	 */
	private DBManager dbManager;
	
	public ChatMsgEntity(){
		
	}
	
	public void setReaded(String isReaded){
		if(isReaded.equals("1")){
			this.isReaded = true;
		}else{
			this.isReaded = false;
		}
	}
	
	public void setIsPlayed(String isPlayed){
		if(isPlayed.equals("1")){
			this.isPlayed = true;
		}else{
			this.isPlayed = false;
		}
	}
	
	
	
	/**
	 * 解析 _m，其中包含content,voicelen
	 */
	public void explainMSG(){
		// ChatMsgHelper.explain_m reads _m and fills this object. A JSONException is logged and
		// swallowed, so the caller gets no signal that parsing failed.
		try {
			Log.i("AAA", "explain _m");
			ChatMsgHelper.explain_m(this);
		} catch (JSONException e) {
			Log.i("AAA", "explain _m  JSONException");
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析 _m，其中包含content,voicelen(
	 */
	public void explainMSGFromDB(){
		// Uses ChatMsgHelper.explain_m_not_update for messages loaded from the database and
		// handles JSONException in the same way as explainMSG.
		try {
			Log.i("AAA", "explain_m_not_update");
			ChatMsgHelper.explain_m_not_update(this);
		} catch (JSONException e) {
			Log.i("AAA", "explain_m_not_update  JSONException");
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		// The pairs are joined without separators, for example "_t = 5_id = 9". uid is printed
		// twice.
		return "...................\n" + "_t = " + _t + "_id = " + _id + "_tp = " + _tp + "uid = " + uid + "lazy = " + lazy
				+ "from_uid = " + from_uid + "uid = " + uid + "sid = " + sid + "nickname = " + nickname;
	}
}

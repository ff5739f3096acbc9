/*
 * Builds and interprets the JSON bodies of push messages. create_m assembles an outgoing chat body
 * by string concatenation, and numberOrString decides whether chat_time and from_uid are written
 * bare or quoted. explain_m and explain_m_not_update both pass a ChatMsgEntity to explain, which
 * switches on the entity's _tp and parses _m. It then fills the entity's fields and clears
 * NEED_SAVE, NEED_SHOW and NEED_NOTICE for silent types. Only with update true does explain touch
 * shared state: chat-item rows in DBManager, the push subscription, and the login state cleared by
 * logout.
 */
package com.ralviren.app.client.utils;

import android.content.Intent;
import android.util.Log;

import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.GameNewsEntity;
import com.ralviren.app.client.beans.NewComment;
import com.ralviren.app.client.beans.TargetShare;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.activities.Login;
import com.ralviren.app.client.ui.activities.ZDMBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static and works on the entity passed in plus the static UserCache and the
 * DBManager singleton, so no state is kept between calls.
 */
public class ChatMsgHelper {
	/**
	 * 创建（即时通信消息体）
	 * @return JSON格式的消息体
	 */
	public static String create_m(
			String _id, 
			String msg_type,
			String chat_time,
			String content,
			String from_uid,
			String to_uid,
			String from_nickname,
			String from_avatar){
		
		// Fields are written in a fixed order with JSONObject.quote as the only escaping. A null
		// argument to a quoted field becomes the four-letter text null inside quotes (via
		// String.valueOf), while chat_time and from_uid go through numberOrString and become a
		// bare JSON null. Example: create_m("a1", "1", "1700000000", "hi", "42", "7", "Tom",
		// "p.png") yields
		// {"_id":"a1","msg_type":"1","chat_time":1700000000,"content":"hi","from_uid":42,"to_uid":"7","from_nickname":"Tom","from_avatar":"p.png"}.
		// msg_type stays a quoted string, which explain still reads with getInt because org.json
		// converts numeric strings.
		String string = "{\"_id\":"
			+ JSONObject.quote(String.valueOf(_id))
			+ ","
								
			+ "\"msg_type\":"
							+ JSONObject.quote(String.valueOf(msg_type))
							+ ","
							
			+ "\"chat_time\":"
							+ numberOrString(chat_time)
							+ ","
							
			+ "\"content\":"
							+ JSONObject.quote(String.valueOf(content))
							+ ","
			
			+ "\"from_uid\":"
			          + numberOrString(from_uid)
			          + ","
			
			+ "\"to_uid\":"
							+ JSONObject.quote(String.valueOf(to_uid))
							+ ","
							
			+ "\"from_nickname\":"
							+ JSONObject.quote(String.valueOf(from_nickname))
							+ ","
							
			+ "\"from_avatar\":"
							+ JSONObject.quote(String.valueOf(from_avatar))
			
			+ "}";
		return string;
	}
	
	/**
	 * Returns the value as a bare JSON number when the tokener reads it as a number, otherwise as
	 * a quoted string. "1700000000" gives 1700000000 and "abc" gives "abc" with quotes. A null
	 * input gives the literal null, not a quoted string.
	 */
	private static String numberOrString(String value) {
		if (value == null) {
			return "null";
		}
		try {
			Object parsed = new JSONTokener(value).nextValue();
			if (parsed instanceof Number) {
				return JSONObject.numberToString((Number) parsed);
			}
		} catch (JSONException e) {
		}
		// Reached both for non-numeric tokens and when nextValue throws, so input the tokener
		// rejects is still written out, quoted, instead of failing the whole body.
		return JSONObject.quote(value);
	}
	
	/**
	 * IM消息体解释
	 * @param entity 收到的消息
	 * @return 解释后的消息
	 * @throws JSONException 
	 */
	public static ChatMsgEntity explain_m(ChatMsgEntity entity) throws JSONException{
		// Live path: besides filling fields, parsing creates or replaces chat items, may
		// resubscribe push, and for type 4096 may log the user out.
		return explain(entity, true);
	}
	
	/**
	 * IM消息体解释（从数据库读出的消息：不再改动聊天item、不重新订阅PUSH）
	 * @param entity 数据库中的消息
	 * @throws JSONException 
	 */
	public static void explain_m_not_update(ChatMsgEntity entity) throws JSONException{
		// Stored path: fields are filled exactly as in explain_m, but every DBManager,
		// PushService, logout and broadcast call is skipped, so re-reading history has no side
		// effects. The entity is changed in place.
		explain(entity, false);
	}
	
	/**
	 * @param update 是否同时更新聊天item / PUSH订阅 / 登录状态
	 */
	private static ChatMsgEntity explain(ChatMsgEntity entity, boolean update) throws JSONException{

		// Preview text for the news chat item; only type 5 assigns it.
		String t = "";
        // Any getString, getInt or getJSONObject on a missing key throws JSONException out of this
        // method. That leaves the fields already set on the entity and skips the addChatItem call
        // of that case. Types not listed fall to default and return the entity unchanged.
        switch(entity._tp){	
			case 2://聊天消息
				{
					// msg_type, from_nickname and from_avatar are required keys for every chat
					// body.
					JSONObject chatObject = new JSONObject(entity._m);
					
					//消息类型(1:纯文字，2:图文，3:语音)
					entity.msgType = chatObject.getInt("msg_type");
					Log.i("AAA", "entity.msgType = "+entity.msgType);
					
					entity.from_nickname = chatObject.getString("from_nickname");
					
					// Any backslash left in the avatar string is removed; the other avatar reads
					// below do the same.
					entity.header = chatObject.getString("from_avatar").replace("\\", "");					
					
					//语音
					if (entity.msgType == 3) {
						// tempStr is the chat item preview: a placeholder for voice and image, the
						// text itself for type 1. Any other msg_type leaves content and tempStr as
						// they were.
						entity.content = chatObject.getString("content");
						entity.tempStr = "[语音]";
						Log.i("AAA", "entity.content = "+entity.content);
					}
					
					//图片
					if (entity.msgType == 2) {
						entity.content = chatObject.getString("content");
						entity.tempStr = "[图片]";
						Log.i("AAA", "entity.content = "+entity.content);
					}
					
					//文字
					if (entity.msgType == 1) {
						entity.content = chatObject.getString("content");
						entity.tempStr = chatObject.getString("content");
						Log.i("AAA", "entity.content = "+entity.content);
					}
					
					//消息去向：个人
					if(chatObject.has("to_uid")){
						
						// The to_uid, group_id and cate_id blocks are checked independently and in
						// this order, so a body carrying more than one key runs each block. The
						// last one wins for CHAT_TYPE, to_uid and chatItemID, and with update each
						// block writes its own chat item.
						entity.CHAT_TYPE = ChatMsgEntity.SINGLE_CHAT;
						
						entity.to_uid = chatObject.getString("to_uid");
						
						entity.chatItemName = entity.from_nickname;
						// A single chat is keyed by the sender, e.g. uid 42 gives chat item usr42,
						// so all messages from one user share an item.
						entity.chatItemID = "usr"+entity.uid;	
						
						Log.i("AAA", "entity.to_uid  = "+entity.to_uid);
						//建立/替换聊天item
						if (update) DBManager.getInstance().addChatItem(entity.chatItemID, entity.uid, entity.nickname, entity._t+"", entity.tempStr, entity.header,UserCache.getUid(),"");
					}
					
					//消息去向：群组
					if(chatObject.has("group_id")){
						
						entity.CHAT_TYPE = ChatMsgEntity.GROUP_CHAT;
						
						// For groups, to_uid is set to the group id, and from_group_name is
						// required here, unlike in the circle block.
						entity.groupID = chatObject.getString("group_id");
						entity.to_uid = chatObject.getString("group_id");
						entity.chatItemName = chatObject.getString("from_group_name");
						// Group and circle chats are keyed by the entity's existing sid, not by
						// group_id.
						entity.chatItemID = entity.sid;	
						
						Log.i("CCC", "entity.groupID = "+entity.groupID);
						//建立/替换聊天item
						if (update) DBManager.getInstance().addChatItem(entity.chatItemID, entity.to_uid, "", entity._t+"", entity.tempStr, "",UserCache.getUid(),"");
					}
					
					//消息去向：圈子
					if(chatObject.has("cate_id")){
						
						entity.CHAT_TYPE = ChatMsgEntity.CIRCLE_CHAT;
						
						// Circle messages need cate_id and key_id. key_id serves as both circleID
						// and to_uid, and cate_id is passed as the last addChatItem argument,
						// which every other write leaves empty.
						entity.cate_id = chatObject.getString("cate_id");
						Log.i("AAA", "entity.cate_id = "+entity.cate_id);
						entity.circleID = chatObject.getString("key_id");
						entity.to_uid = chatObject.getString("key_id");
						
						// Without from_group_name, chatItemName keeps whatever value it already
						// had.
						if(chatObject.has("from_group_name")){
							entity.chatItemName = chatObject.getString("from_group_name");
						}
						
						entity.chatItemID = entity.sid;	
						
						//建立/替换聊天item
						if (update) DBManager.getInstance().addChatItem(entity.chatItemID, entity.to_uid, "", entity._t+"", entity.tempStr, "",UserCache.getUid(),entity.cate_id);
					}
					

					
					Log.i("AAA", "entity.header = "+entity.header);
					
					break;
				}
			case 17:
				{	
					Friend f = new Friend();
					f.uid = entity.uid;
					f.nickname = entity.nickname;					
					// Type 17 is neither saved nor notified, but NEED_SHOW keeps its value.
					entity.NEED_SAVE = false;
					entity.NEED_NOTICE = false;
					break;
				}
			case 16:
				{				
					// Types 16, 18 to 22, 34, 35, 37, 38, 51 to 54, 58, 59, 266 and 548 only clear
					// all three flags and read nothing from _m.
					entity.NEED_SAVE = false;
					entity.NEED_SHOW = false;
					entity.NEED_NOTICE = false;
					break;
				}
			case 1://系统消息

				// System messages carry plain text in _m, not JSON, so it is copied straight into
				// content. Every system-style notice writes to the one SYSTEM_MSG item, which is
				// created or replaced on each write.
				entity.content = entity._m;
				entity.chatItemID = "SYSTEM_MSG";
				entity.chatItemName = "系统消息";
				
				//建立/替换聊天item
				if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "系统消息",  entity._t+"", entity.content, "",UserCache.getUid(), "");
				
				break;
			case 6://公会通知
				{
					JSONObject communeNoticeObj = new JSONObject(entity._m);
					// A body without msg_type is made silent: all three flags are cleared and no
					// fields are read.
					if(communeNoticeObj.has("msg_type")){
						
						entity.msgType = communeNoticeObj.getInt("msg_type");
						entity.content = communeNoticeObj.getString("content");
						entity.from_uid = communeNoticeObj.getString("from_uid");
						entity.from_nickname = communeNoticeObj.getString("from_nickname");
						entity.chatItemID = "COMMUE_NOTICI";
						entity.chatItemName = "公会通知";
						if(communeNoticeObj.has("group_id")){
							entity.group_id = communeNoticeObj.getString("group_id");
						}
						
						// group_id is compared as text: "6" and "5" map to the two titles and
						// anything else to an empty title. When the body has no group_id, the
						// value already on the entity is compared.
						if(entity.group_id.equals("6")){
							entity.from_title = "会长";
						}else if(entity.group_id.equals("5")){
							entity.from_title = "副会长";
						}else{
							entity.from_title = "";
						}
						
						// comid, comm_name and from_avatar are required. The chat item preview is
						// the text for msg_type 1 and an image placeholder for any other type.
						entity.comid = communeNoticeObj.getString("comid");
						entity.comname = communeNoticeObj.getString("comm_name");
						entity.from_avatar = communeNoticeObj.getString("from_avatar").replace("\\", "");
						//建立/替换聊天item
						if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "公会通知", entity._t+"", entity.msgType == 1 ? entity.content : "[图片]", "",UserCache.getUid(),"");
					}else{
						entity.NEED_NOTICE 	= false;
						entity.NEED_SAVE	= false;						
						entity.NEED_SHOW 	= false;
					}
					
					break;	
				}					
			case 18:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				
				break;
			case 19:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				
				break;
			case 20:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				
				break;
			case 21:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				
				break;
			case 22:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				
				break;
			case 52:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				break;
			case 51:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				break;
			case 37:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				break;
			case 38:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				break;
			case 34:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				break;	
			case 35:
				entity.NEED_SAVE	= false;
				entity.NEED_SHOW 	= false;
				entity.NEED_NOTICE 	= false;
				break;
			case 3://邀请/申请消息
				{
					JSONObject fInvateObject = new JSONObject(entity._m);
					entity.from_uid = fInvateObject.getString("from_uid");
					entity.from_nickname = fInvateObject.getString("from_nickname");
					// from_content is optional and may be JSON null. The isNull check keeps the
					// text null from being stored, leaving the earlier value instead.
					if(fInvateObject.has("from_content") && !fInvateObject.isNull("from_content")){
						entity.from_content = fInvateObject.getString("from_content");
					}
					entity.from_avatar = fInvateObject.getString("from_avatar");
					entity.content = fInvateObject.getString("content");
					entity.msg = fInvateObject.getString("content");

					// Types 3, 4, 7, 39 and 40 all write to the one INVATE_MSG item, each putting
					// its own message text in as the preview.
					entity.chatItemID = "INVATE_MSG";
					entity.chatItemName = "邀请/申请消息";
					//建立/替换聊天item
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "","邀请/申请消息",  entity._t+"", entity.content, "",UserCache.getUid(),"");
					break;
				}	
			case 4://公会邀请/申请消息
				{
					JSONObject joinConnune = new JSONObject(entity._m);
					// Type 4 reads comname, while type 6 reads comm_name for the same entity
					// field.
					entity.comid = joinConnune.getString("comid");
					entity.comname = joinConnune.getString("comname");
					entity.from_uid = joinConnune.getString("from_uid");
					entity.to_uid = joinConnune.getString("to_uid");
					entity.from_avatar = joinConnune.getString("from_avatar");
					// Type 4 uses msg rather than content as the preview text.
					entity.msg = joinConnune.getString("msg");

					entity.chatItemID = "INVATE_MSG";
					entity.chatItemName = "邀请/申请消息";
					//建立/替换聊天item
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "","邀请/申请消息",  entity._t+"", entity.msg, "",UserCache.getUid(),"");
					break;
				}
			case 5://学科新闻
				{	
					JSONObject newsObject = new JSONObject(entity._m);
					
					// News id and time come from the body's _id and chat_time, the same keys
					// create_m writes.
					entity.news_id = newsObject.getString("_id");
					
					entity.news_time = newsObject.getString("chat_time");
					
					entity.msgType = newsObject.getInt("msg_type");
					
					entity.news_newsList = new ArrayList<GameNewsEntity>();
					
					//建立/替换聊天item
					entity.chatItemID = "GAME_NEWS";
					entity.chatItemName = "学科新闻";
					
					// Each array element must carry all eight news keys, or the whole message
					// fails with JSONException and no chat item is written.
					JSONArray newsArray = newsObject.getJSONArray("content");
					for (int i = 0; i < newsArray.length(); i++) {
						GameNewsEntity newsEntity = new GameNewsEntity();
						newsEntity._id = newsArray.getJSONObject(i).getString("_id");
						newsEntity._abstract = newsArray.getJSONObject(i).getString( "_abstract");
						newsEntity._comment_enabled = newsArray.getJSONObject(i).getBoolean("_comment_enabled");
						newsEntity._content = newsArray.getJSONObject(i).getString("_content");
						newsEntity._link = newsArray.getJSONObject(i).getString("_link");
						newsEntity._pic = newsArray.getJSONObject(i).getString("_pic");
						newsEntity._time = newsArray.getJSONObject(i).getString("_time");
						newsEntity._title = newsArray.getJSONObject(i).getString("_title");
						entity.news_newsList.add(newsEntity);
					}
					
					t  = "";
					// The preview is the first item's title; with an empty array it stays empty.
					if(entity.news_newsList!= null && entity.news_newsList.size()>0){
						t = entity.news_newsList.get( 0)._title;
					}
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "学科新闻", entity._t+"", t, "",UserCache.getUid(),"");
					
					break;
				}
			case 7://公会邀请/申请消息
			{
				// Unlike type 4, type 7 also reads from_nickname and sets all three flags true
				// before parsing, so they remain true even if a key is then missing.
				entity.chatItemID = "INVATE_MSG";
				entity.chatItemName = "邀请/申请消息";
				//是否需要保存数据
				entity.NEED_SAVE = true;
				entity.NEED_SHOW = true;
				entity.NEED_NOTICE = true;
				
				JSONObject joinCommune = new JSONObject(entity._m);
				entity.comid = joinCommune.getString("comid");
				entity.comname = joinCommune.getString("comname");
				entity.from_uid = joinCommune.getString("from_uid");
				entity.to_uid = joinCommune.getString("to_uid");
				entity.from_avatar = joinCommune.getString("from_avatar");
				entity.from_nickname = joinCommune.getString("from_nickname");
				entity.msg = joinCommune.getString("msg");

				entity.chatItemID = "INVATE_MSG";
				entity.chatItemName = "邀请/申请消息";
				//建立/替换聊天item
				if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "","邀请/申请消息",  entity._t+"", entity.msg, "",UserCache.getUid(),"");
				break;
			}				
			case 257://每日精华
				{
					JSONObject exellentObj = new JSONObject(entity._m);
					// Both share and user objects are required. likes is set to the string true
					// rather than read from the body, and this type writes no chat item and leaves
					// the flags untouched.
					JSONObject shareObj = exellentObj.getJSONObject("share");
					
					JSONObject fromObj = exellentObj.getJSONObject("user");
					
					entity.targetShare = new TargetShare();
					entity.targetShare.from_uid = fromObj.getString("uid");
					entity.targetShare.from_nickName = fromObj.getString("nickname");
					
					entity.targetShare.share_id = shareObj.getString("share_id");
					entity.targetShare.uid = shareObj.getString("uid");
					entity.targetShare.content = shareObj.getString("content");
					entity.targetShare.share_time = shareObj.getString("share_time");
					entity.targetShare.circle_id = shareObj.getString("circle_id");
					entity.targetShare.pictures = shareObj.getString("pictures");
					entity.targetShare.likes = "true";
					entity.targetShare.comment_num = shareObj.getString("comment_num");
					
					break;  
				}
			case 33: //圈子被踢出
			{
				JSONObject removeFromCircleObject = new JSONObject(entity._m);
				// Only a removal of the current user is shown. When del_uid differs from
				// UserCache's uid, all three flags are cleared; when del_uid is absent, nothing is
				// set at all.
				if(removeFromCircleObject.has("del_uid")){
					entity.del_uid = removeFromCircleObject.getString("del_uid");
					
					if(UserCache.getUid().equals(entity.del_uid)){
						entity.content = removeFromCircleObject.getString("msg");
						// Without circle_id, content is kept but there is no resubscription and no
						// chat item.
						if(removeFromCircleObject.has("circle_id")){
							
							entity.circleID = removeFromCircleObject.getString("circle_id");
							//重新订阅PUSH
							if (update) PushService.actionResub(UPL_Application.context);
							
							entity.chatItemID = "SYSTEM_MSG";
			                entity.chatItemName = "系统消息";
							//建立/替换聊天item
							if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "系统消息",  entity._t+"", entity.content, "",UserCache.getUid(),"");
						}							
					}else{
						
						entity.NEED_SAVE = false;
						entity.NEED_SHOW = false;
						entity.NEED_NOTICE = false;
					}
				}
				
				break;
			}
			case 36:
				{
					JSONObject jsCircleObject = new JSONObject(entity._m);
					
					// msg is required even when circle_id is absent; in that case only content is
					// set.
					entity.content = jsCircleObject.getString("msg");

					if(jsCircleObject.has("circle_id")){
						
						entity.circleID = jsCircleObject.getString("circle_id");
						//重新订阅PUSH
						if (update) PushService.actionResub(UPL_Application.context);
						
						entity.chatItemID = "SYSTEM_MSG";
		                entity.chatItemName = "系统消息";
						//建立/替换聊天item
						if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "系统消息",  entity._t+"", entity.content, "",UserCache.getUid(),"");
					}
					
					break;
				} 
			case 39://邀请加入圈子
				{
					JSONObject invateJoinCircle = new JSONObject(entity._m);
					
					// The invitation text goes into both from_content and msg, and from_content
					// becomes the preview. circle_id, nickname and user_avatar are required.
					entity.from_content = invateJoinCircle.getString("msg");
					entity.msg = invateJoinCircle.getString("msg");
					entity.circleID = invateJoinCircle.getString("circle_id");
					entity.from_nickname = invateJoinCircle.getString("nickname");
					
					entity.from_avatar = invateJoinCircle.getString("user_avatar").replace("\\", "");

					entity.chatItemID = "INVATE_MSG";
					entity.chatItemName = "邀请/申请消息";
					//建立/替换聊天item
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "","邀请/申请消息",  entity._t+"", entity.from_content, "",UserCache.getUid(),"");
					break;
				}
			case 40:
				{
					JSONObject invateJoinCircle2 = new JSONObject(entity._m);
					
					// Type 40 overwrites the entity's own uid and nickname with the body's values.
					// With update it resubscribes push unconditionally after writing the item.
					entity.uid = invateJoinCircle2.getString("uid");
					entity.circleID = invateJoinCircle2.getString("circle_id");
					entity.nickname = invateJoinCircle2.getString("nickname");
					entity.msg = invateJoinCircle2.getString("msg");
					entity.content = invateJoinCircle2.getString("content");

					entity.chatItemID = "INVATE_MSG";
					entity.chatItemName = "邀请/申请消息";
					//建立/替换聊天item
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "","邀请/申请消息",  entity._t+"", entity.msg, "",UserCache.getUid(),"");
					//重新订阅PUSH
					if (update) PushService.actionResub(UPL_Application.context);
					break;
				}
			case 144://Pub Account Msg
				{
					JSONObject pubObject = new JSONObject(entity._m);
					
					entity._id = pubObject.getString("_id");
					
					entity.msgType = pubObject.getInt("msg_type");		
					
					// The list starts empty for every official message, so text, image and voice
					// messages carry an empty list rather than null.
					entity.news_newsList = new ArrayList<GameNewsEntity>();
					
					//建立/替换聊天item
					entity.chatItemID = "PUB_ACCOUNT";
					entity.chatItemName = "Ai learning官方";
					
					String string  = "";
					
					// The nested switch picks the preview: the text for 1, placeholder words for 2
					// and 3, the first news title for 5 and 7. Any other msg_type leaves content
					// untouched and the preview empty.
					switch (entity.msgType) {
						case 1:
							entity.content = pubObject.getString("content");	
							entity.to_uid = pubObject.getString("to_uid");	
							entity.header = pubObject.getString("from_avatar").replace("\\", "");	
							string = entity.content;
							break;
						case 2:
							entity.content = pubObject.getString("content");
							entity.to_uid = pubObject.getString("to_uid");	
							entity.header = pubObject.getString("from_avatar").replace("\\", "");
							string = "图片";
							break;
						case 3:
							entity.content = pubObject.getString("content");
							entity.to_uid = pubObject.getString("to_uid");	
							entity.header = pubObject.getString("from_avatar").replace("\\", "");
							string = "语音";
							break;
						case 5:
						case 7:
							// Types 5 and 7 parse the same news array layout as _tp 5, and only
							// index 0 supplies the preview.
							JSONArray newsArray = pubObject.getJSONArray("content");
							for (int i = 0; i < newsArray.length(); i++) {
								GameNewsEntity newsEntity = new GameNewsEntity();
								newsEntity._id = newsArray.getJSONObject(i).getString("_id");
								newsEntity._abstract = newsArray.getJSONObject(i).getString( "_abstract");
								newsEntity._comment_enabled = newsArray.getJSONObject(i).getBoolean("_comment_enabled");
								newsEntity._content = newsArray.getJSONObject(i).getString("_content");
								newsEntity._link = newsArray.getJSONObject(i).getString("_link");
								newsEntity._pic = newsArray.getJSONObject(i).getString("_pic");
								newsEntity._time = newsArray.getJSONObject(i).getString("_time");
								newsEntity._title = newsArray.getJSONObject(i).getString("_title");
								if(i==0){
									string = newsEntity._title;
								}
								entity.news_newsList.add(newsEntity);
							}
							break;
						default:
							break;
					}
					
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "4", "Ai learning官方", entity._t+"", string, "",UserCache.getUid(),"");
					
						
					break;
				}
			case 145://Online Customer MSG
				{
					JSONObject olObject = new JSONObject(entity._m);
					
					//消息类型(1:纯文字，2:图文，3:语音)
					entity.msgType = olObject.getInt("msg_type");
					Log.i("AAA", "entity.msgType = "+entity.msgType);
					
					entity.content = olObject.getString("content");
					// Customer-service messages always use the one OL_SERVICE item. to_uid and
					// group_id are optional and are only stored on the entity.
					entity.chatItemID = "OL_SERVICE";
					entity.chatItemName = "Ai learning客服";
					
					Log.i("AAA", "entity.content = "+entity.content);
					
					if(olObject.has("to_uid")){
						entity.to_uid = olObject.getString("to_uid");
						Log.i("AAA", "entity.to_uid  = "+entity.to_uid);
					}
					
					if(olObject.has("group_id")){
						entity.groupID = olObject.getString("group_id");
						Log.i("AAA", "entity.groupID = "+entity.groupID);
					}
					
					entity.header = olObject.getString("from_avatar").replace("\\", "");
					Log.i("AAA", "entity.header = "+entity.header);
					//建立/替换聊天item
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "3", "Ai learning客服", entity._t+"", entity.content, "",UserCache.getUid(),"");
					break;
				}
			case 262://加入圈子通知
				{
					// The test uses the entity's own uid, not a key of _m. When it equals the
					// logged-in uid, all three flags are cleared and the body is never parsed.
					if(entity.uid.equals(UserCache.getUid())){
						
						entity.NEED_SAVE = false;
						entity.NEED_SHOW = false;
						entity.NEED_NOTICE = false;
						
					}else{
						
						JSONObject addInterstCircleOKObject = new JSONObject(entity._m);
						entity.content = addInterstCircleOKObject.getString("msg");
						
						if(addInterstCircleOKObject.has("circle_id")){
							
							entity.circleID = addInterstCircleOKObject.getString("circle_id");
							//重新订阅PUSH
							if (update) PushService.actionResub(UPL_Application.context);
						}
						
						if(addInterstCircleOKObject.has("circle_name")){
							
							entity.circleName = addInterstCircleOKObject.getString("circle_name");
						}
						
						// The body's uid is stored as from_uid, separate from the entity uid
						// tested above.
						if(addInterstCircleOKObject.has("uid")){
							
							entity.from_uid = addInterstCircleOKObject.getString("uid");
							Log.i("DDD", "entity.from_uid=" + entity.from_uid);
						}
						
						entity.chatItemID = "SYSTEM_MSG";
		                entity.chatItemName = "系统消息";
						//建立/替换聊天item
		                if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "系统消息",  entity._t+"", entity.content, "" ,UserCache.getUid(),"");
					}
					
					break;
				}
			case 263://添加为好友通知
				{
					JSONObject addFriendOKObject = new JSONObject(entity._m);
					entity.content = addFriendOKObject.getString("msg");
					entity.from_nickname = addFriendOKObject.getString("nickname");
					
					entity.chatItemID = "SYSTEM_MSG";
	                entity.chatItemName = "系统消息";
					//建立/替换聊天item
	                if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "系统消息",  entity._t+"", entity.content, "",UserCache.getUid(),"");
					
					break;
				}
			case 264:
				{
					JSONObject joinCircleObject = new JSONObject(entity._m);
					
					entity.content = joinCircleObject.getString("msg");
					
					// As with type 36, a body without circle_id sets only content, with no
					// resubscription and no chat item.
					if(joinCircleObject.has("circle_id")){
						
						entity.circleID = joinCircleObject.getString("circle_id");
						//重新订阅PUSH
						if (update) PushService.actionResub(UPL_Application.context);
						
						entity.chatItemID = "SYSTEM_MSG";
		                entity.chatItemName = "系统消息";
						//建立/替换聊天item
		                if (update) DBManager.getInstance().addChatItem(entity.chatItemID, "", "系统消息",  entity._t+"", entity.content, "",UserCache.getUid(),"");
					}
					
					
					break;
				}
			case 548:
				{
					entity.NEED_SAVE	= false;
					entity.NEED_SHOW 	= false;
					entity.NEED_NOTICE 	= false;
					break;
				}
			case 53:
				{
					entity.NEED_SAVE	= false;
					entity.NEED_SHOW 	= false;
					entity.NEED_NOTICE 	= false;
					break;
				}
			case 54:
				{
					entity.NEED_SAVE	= false;
					entity.NEED_SHOW 	= false;
					entity.NEED_NOTICE 	= false;
					
					break;
				}
			case 266:
				{
					entity.NEED_SAVE = false;
					entity.NEED_SHOW = false;
					entity.NEED_NOTICE = false;
					break;
				}
			case 59:
				{
					entity.NEED_SAVE	= false;
					entity.NEED_SHOW 	= false;
					entity.NEED_NOTICE 	= false;
					
					break;
				}
			case 58:
				{
					entity.NEED_SAVE	= false;
					entity.NEED_SHOW 	= false;
					entity.NEED_NOTICE 	= false;
					
					break;
				}
			case 49://新分享信息推送
				{
					JSONObject newShare = new JSONObject(entity._m);
					entity.targetShare = new TargetShare();
					entity.targetShare.share_id = newShare.getString("share_id");
					entity.targetShare.circle_ids = newShare.getString("circle_ids");// TabShare: 有新分享的圈子
					// The new-share and new-comment pushes clear only NEED_NOTICE and keep
					// NEED_SAVE and NEED_SHOW. Neither writes a chat item.
					entity.NEED_NOTICE 	= false;
					break;
				}
			case 50://新评论信息推送
				{
					Log.i("AAA", "entity._m="+entity._m);
					JSONObject shares = new JSONObject(entity._m);
					// Both a share object and a comment object are required, each with every key
					// read below.
					JSONObject tgShare = shares.getJSONObject("share");
					entity.targetShare = new TargetShare();
					entity.targetShare.share_id = tgShare.getString("share_id");
					entity.targetShare.uid = tgShare.getString("uid");
					entity.targetShare.content = tgShare.getString("content");
					entity.targetShare.share_time = tgShare.getString("share_time");
					entity.targetShare.circle_id = tgShare.getString("circle_id");
					entity.targetShare.pictures = tgShare.getString("pictures");
					entity.targetShare.likes = tgShare.getString("likes");
					entity.targetShare.comment_num = tgShare.getString("comment_num");
					
					JSONObject commentObj = shares.getJSONObject("comment");
					
					entity.newComment = new NewComment();
					entity.newComment.comment_id = commentObj.getString("comment_id");
					entity.newComment.uid = commentObj.getString("uid");
					entity.newComment.share_id = commentObj.getString("share_id");
					entity.newComment.reply_id = commentObj.getString("reply_id");
					entity.newComment.content = commentObj.getString("content");
					entity.newComment.to_uid = commentObj.getString("to_uid");
					entity.newComment.comment_time = commentObj.getString("comment_time");
					
					entity.NEED_NOTICE 	= false;
					break;
				}
				
			case 4096://踢下线
				{
					
                    
                    // With lazy equal to "1", this type changes nothing. Otherwise the three flags
                    // are cleared. On the live path push is stopped first, then logout clears the
                    // user caches, then the BE_OFF_LINE broadcast is sent.
                    if(!entity.lazy.equals("1")){

                                entity.NEED_SAVE = false;
                                entity.NEED_SHOW = false;
                                entity.NEED_NOTICE = false;
                                
                                if (update) PushService.actionStop(UPL_Application.context);
                                
                                if (update) logout();
                                // 通知各页面关闭、回到登录页（同 PushService 的 1389）
                                if (update) UPL_Application.context.sendBroadcast(new Intent(ZDMBaseActivity.BE_OFF_LINE));
                                
                    }
					
					break;
				}	

			case 24:
				{
					JSONObject removeUserFromGroup = new JSONObject(entity._m);
					// Types 24 and 25 remove the item "cht"+group_id, the same id type 23 creates;
					// e.g. group_id 9 removes cht9.
					entity.groupID  = removeUserFromGroup.getString("group_id");
					entity.chatItemID = "INVATE_MSG";
					entity.chatItemName = "系统消息";
									
					// Type 24 leaves NEED_SHOW as it was, while type 25 sets it true explicitly.
					entity.NEED_SAVE	= false;
					entity.NEED_NOTICE 	= false;
					
					//删除该聊天item
					if (update) DBManager.getInstance().removeChatItem("cht"+entity.groupID, UserCache.getUid());
					
					break;
				}
			case 25:
				{
					JSONObject delGroup = new JSONObject(entity._m);
					entity.groupID  = delGroup.getString("group_id");
					entity.chatItemID = "SYSTEM_MSG";
					entity.chatItemName = "系统消息";
					
					//是否需要保存数据
					entity.NEED_SAVE 	= false;
					entity.NEED_NOTICE 	= false;
					entity.NEED_SHOW	= true;
					
					//删除该聊天item
					if (update) DBManager.getInstance().removeChatItem("cht"+entity.groupID, UserCache.getUid());
					
					break;
				}	
			
			case 23:
				{
					JSONObject invateGroup = new JSONObject(entity._m);
					entity.groupID 	= invateGroup.getString("group_id");
					entity.groupName= invateGroup.getString("group_name");
					
					//重新订阅PUSH
					if (update) PushService.actionResub(UPL_Application.context);
					
					// Group items created here use "cht"+group_id, with the group name as title
					// and an empty preview. Only NEED_NOTICE is cleared.
					entity.chatItemID = "cht" + entity.groupID;
					
					//建立/替换聊天item
					if (update) DBManager.getInstance().addChatItem(entity.chatItemID, entity.groupID, entity.groupName,  entity._t+"", "", "",UserCache.getUid(),"");	
					
					entity.NEED_NOTICE 	= false;		
					break;
				}

			default: 	
				break;
		}
		
		
		
		// The same instance passed in is returned, already mutated.
		return entity;
	}
	
	/**
	 * Runs the same logout steps as type 4096 for callers outside this class, without stopping
	 * push or sending the broadcast.
	 */
	public static void offLineLogout() {
		logout();
	}
	
	/**
	 * 登出
	 */ 
	private static void logout(){
		//退出状态修改
		Login.OFF_LINE = true;
		//账号在其他设备登录：登录界面提示
		ZDMBaseActivity.OFF_LINE_FROM_UID = true;
    	//下线状态下删除用户缓存
		 UserCache.removeUserAccountCache();
		//清除用户数据缓存
		UserCache.clearCache(UPL_Application.context);
	}
	
	
}

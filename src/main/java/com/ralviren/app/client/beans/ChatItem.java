/*
 * Holds one conversation row (a friend, group or community chat) together with its loaded messages
 * in chatList, and keeps that list and the local database in step. Any method that writes to the
 * database gets the DBManager singleton on first use. The mutators read from or write to chatList
 * without a null check, so chatList must be assigned before setALLMsgHasReaded, addChat,
 * addChatCommuntNotic or removeChat is called. The two string setters turn server flags into
 * booleans, and an empty value counts as on.
 */
package com.ralviren.app.client.beans;

import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群聊，单聊的聊天list显示 对象
 */
public class ChatItem implements Serializable{
	
	public static final String CHAT_TYPE_FLAG_PEOPLE = "usr";//好友
	public static final String CHAT_TYPE_FLAG_GROUP = "cht";//自建群
	public static final String CHAT_TYPE_FLAG_CIRL = "cirl";//支持圈
	public static final String CHAT_TYPE_FLAG_COMMUNE = "CommuneCirl";//社区
	public static final String CHAT_TYPE_FLAG_COMMUNE_NOTICE = "comm";//社区群聊
	
	/**
	 * 在数据库中聊天记录所属的表名
	 */
	public String belongAccount = "";
	
	/**
	 * 头像
	 */
	public String header = "";
	
	/**
	 * 记录的内容
	 */
	public String msg = "";
	
	/**
	 * 对方的帐号名称
	 */
	public String userName = "";
	
	/**
	 * 上次聊天的时间
	 */
	public String time = "";
	
	/**
	 * 该聊天记录在数据库中的主键id
	 */
	public String itemID = "";
	
	/**
	 * 目标ID
	 */
	public String toID = "";
	
	/**
	 * 未读消息数
	 */
	public int unReadMsgCount = 0;
	
	/**
	 * 群类型标物 cht:群 usr:人  ,CommuneCirl:社区，支持圈:cirl 例子：cht_25,usr_49,CommuneCirl_129,cirl_0 
	 */
	public String cate_id = "";
	
	/**
	 * 社区id
	 */
	public String comid = "";
	
	public String groupid = "";
	
	/**
	 * 该社区的聊天是否聚焦  true:为聚焦状态
	 */
	public boolean comSoundJurisdiction = false;
	
	/**
	 * true社区聊天时表示，该用户为社区管理员或者社长,社区群的情况下
	 */
	public boolean isManager = false;
	
	//----------------------------------------------
	
	public ArrayList<ChatMsgEntity> chatList = null;
	
	/**
	 * Starts null and is set from DBManager.getInstance() by the first method that needs database
	 * access.
	 */
	private DBManager dbManager;
	
	/**
	 * 是否接受信息 true: 接收    false :不接受     默认是接受
	 */
	//----------------------------------------------
	public boolean MSG_NOTICE = true;
	
	/**
	 * 是否置顶
	 */
	public boolean SET_TOP = false;
	
	@Override
	public String toString() {
		return "---------------------\n"
				+ "belongAccount = " + belongAccount + "\n"
				+ "header = " + header + "\n"
				+ "msg = " + msg + "\n"
				+ "userName = " + userName + "\n"
				+ "time = " + time + "\n"
				+ "itemID = " + itemID + "\n"
				+ "toID = " + toID + "\n"
				+ "cate_id = " + cate_id + "\n";
	}
	
	
	/**
	 * 把该聊天记录对应的所有未查看的都置为已经查看的
	 */
	public void setALLMsgHasReaded(){
		if(dbManager == null) {
			dbManager = DBManager.getInstance();
		}
		
		// Only unread entries cause a database write, so entries that are already read cost
		// nothing. The loop throws if chatList is still null.
		for(int i = 0 ; i < chatList.size() ; i ++){
			if(!chatList.get(i).isReaded){
				chatList.get(i).isReaded = true;
				dbManager.setReadedStatus(chatList.get(i)._id, true);
			}
		}
	}
	
	/**
	 * 为对象增加一个新聊天记录(数据库同步操作)
	 * @param obj
	 */
	public void addChat(ChatMsgEntity obj){
		
		// Each new message is tagged with this row's itemID and the current user id before
		// anything is saved, so the stored record points back to this conversation.
		obj.chatItemID = itemID;
		
		obj.belongAccount = UserCache.getUid();
		
		// The preview text and time are refreshed for every message, including ones that are not
		// persisted. The time is _t written as a decimal string, for example 1500 becomes "1500".
		msg = obj.content;
		time = "" + obj._t;
		
		//更新到数据库
		if(!obj.isComMsg && obj.NEED_SAVE) {
			//如果不是服务端过来的消息
			if(dbManager == null) {
				dbManager = DBManager.getInstance();
			}
			// Only the message body is skipped for community chats, meaning any non-empty comid.
			// updateChatItemContent below still runs, so the row's preview is persisted either
			// way.
			if(R_CommonUtils.isEmpty(comid)){
				//社区群聊消息不入库
				dbManager.saveChat(obj);
			}
			
			dbManager.updateChatItemContent(itemID, obj.content, "" + obj._t, obj.belongAccount);
			
		}
		
		//更新本地缓存
		chatList.add(obj);
	}
	
	/**
	 * Works like addChat, but it leaves the msg preview unchanged and never calls saveChat. Only
	 * the row content is written, and only under the same isComMsg and NEED_SAVE condition.
	 */
	public void addChatCommuntNotic(ChatMsgEntity obj){
		
		obj.chatItemID = itemID;
		
		obj.belongAccount = UserCache.getUid();
		
		time = "" + obj._t;
		
		//更新到数据库
		if(!obj.isComMsg && obj.NEED_SAVE) {
			//如果不是服务端过来的消息
			if(dbManager == null) {
				dbManager = DBManager.getInstance();
			}
			
			dbManager.updateChatItemContent(itemID, obj.content, "" + obj._t, obj.belongAccount);
			
		}
		
		//更新本地缓存
		chatList.add(obj);
	}
	
	/**
	 * 移除一条聊天记录
	 * @param index
	 */
	public void removeChat(int index){
		
		if(dbManager == null) {
			dbManager = DBManager.getInstance();
		}
		// The database row is deleted before the list entry is removed. An index out of range
		// throws from get before any deletion takes place.
		dbManager.deleteAChat(chatList.get(index)._id);
		
		chatList.remove(index);
	}
	
	/**
	 * 根据从服务端获取的参数,setSetNotice
	 * @param getNotice
	 */
	public void setMsgNotice(String getNotice) {
		// An empty value and "1" both mean receive notices. Any other value, for example "0",
		// turns them off.
		if(R_CommonUtils.isEmpty(getNotice)) {
			MSG_NOTICE = true; 
		}else{
			if(getNotice.equals("1")) {
				MSG_NOTICE = true; 
			}else{
				MSG_NOTICE = false;
			}
		}
	}
	
	/**
	 * 根据从服务端获取的参数,set  SET_TOP
	 * @param getTop
	 */
	public void setSetTop(String getTop) {
		// Follows the same rule as setMsgNotice: an empty value or "1" pins the row to the top,
		// and anything else unpins it.
		if(R_CommonUtils.isEmpty(getTop)) {
			SET_TOP = true;
		}else{
			if(getTop.equals("1")) {
				SET_TOP = true; 
			}else{
				SET_TOP = false;
			}
		}
	}
}

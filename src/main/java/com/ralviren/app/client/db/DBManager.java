/*
 * Stores the chat client's local data in one SQLite database: messages in _CHAT, conversation list
 * entries in _CHAT_ITEMS, per-conversation settings, unread counts, cached friends, games, shares
 * and message-notice blocks. A single lazily created instance opens the database once through
 * SQLHelper, and every method works on that one handle. Most rows are scoped by an account column
 * (belongAccount or _belongID), so callers pass the current account with each item or message ID.
 * Reads map cursor columns onto ChatMsgEntity, ChatItem, Friend or Game beans, flags are kept as
 * the text "1" or "0", and several writes delete a matching row before inserting or replacing so
 * that one row per key remains.
 */
package com.ralviren.app.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * SQLite数据库管理类
 */
public class DBManager {
	/**
	 * The open database handle used by every method; it is set in init and not reassigned anywhere
	 * else in this class.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept alongside db; within this class only init uses it.
	 */
	private SQLHelper helper;
	
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static DBManager manager;
	
	/**
	 * Private, so getInstance is the only way to obtain an instance; building one opens the
	 * database right away.
	 */
	private DBManager(){
		init();
	}
	
	/**
	 * The first call builds the instance and opens the database; every later call returns that
	 * same object, so all callers share one handle.
	 */
	public static DBManager getInstance(){
		if (manager==null) {
			manager = new DBManager();
		}
		return manager;
	}
	
	/**
	 * Opens the database only while db is still null, so a repeated call keeps the existing
	 * handle.
	 */
	private void init(){
		if (db==null) {
			helper = new SQLHelper();
			db = helper.open();
		}
	}
		
	/**
	 * Removes every stored message of every account, not just the current one.
	 */
	public void clearData(){
		String sql = "DELETE FROM _CHAT;"; 
		db.execSQL(sql);//删除所有数据 
		
		// SQLite records the AUTOINCREMENT counter of _CHAT in sqlite_sequence; setting seq back
		// to 0 makes ids that SQLite generates for the emptied table start again from 1.
		String r_sql = "update sqlite_sequence set seq=0 where name='_CHAT'";//删除自动增长字段操作
		db.execSQL(r_sql);
	}
	
	/**
	 * Empties the conversation list of all accounts; unlike clearData it leaves any
	 * sqlite_sequence counter alone.
	 */
	public void clearDataChatItem(){
		String sql = "DELETE FROM _CHAT_ITEMS;"; 
		db.execSQL(sql);//删除所有数据 
	}
	
	/**
	 * Deletes every message of one conversation for one account; the conversation's entry in
	 * _CHAT_ITEMS stays.
	 */
	public void delChatListByItemID(String itemID,String account){
		db.delete("_CHAT", "_itemID=? and belongAccount=?", new String[]{itemID,account});
	}
	
	/**
	 * Narrows the delete to one message by its _id, still requiring that it belongs to the given
	 * conversation and account.
	 */
	public void delChatListByItemIDAndMsg(String itemID,String account,String msgID){
		db.delete("_CHAT", "_itemID=? and belongAccount=? and _id=?", new String[]{itemID,account,msgID});
	}
	
	/**
	 * get All msg chats in DB by item id
	 * @param itemID
	 * @return  all messages belong one item in one user account
	 */
	public ArrayList<ChatMsgEntity> getChatListByItemID(String itemID,String account){
		// Returns an empty list when nothing matches. The query has no ORDER BY, so rows arrive in
		// whatever order SQLite returns them.
		ArrayList<ChatMsgEntity> chatCache = new ArrayList<ChatMsgEntity>();
		String sql = "select * from _CHAT where _itemID=? and belongAccount=?;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(itemID),String.valueOf(account)});
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					ChatMsgEntity chat = new ChatMsgEntity();
					chat.chatItemID = cur.getString(cur.getColumnIndex("_itemID"));
					chat.sid = cur.getString(cur.getColumnIndex("_sid"));
					chat._id = cur.getString(cur.getColumnIndex("_id"));
					chat._t = cur.getLong(cur.getColumnIndex("_t"));
					chat.setIsComming(cur.getString(cur.getColumnIndex("_isComeMsg")));
					chat._tp = cur.getInt(cur.getColumnIndex("_tp"));
					chat._m = cur.getString(cur.getColumnIndex("_m"));
					// Taken from the argument rather than the row; the WHERE clause guarantees the
					// two are equal.
					chat.belongAccount = account;
					chat.uid = cur.getString(cur.getColumnIndex("uid"));
					chat.BTN_TEXT = cur.getString(cur.getColumnIndex("_processedResult"));
					chat.nickname = cur.getString(cur.getColumnIndex("nickname"));
					chat.msgType = cur.getInt(cur.getColumnIndex("_msgtype"));
					chat.setReaded(cur.getString(cur.getColumnIndex("_isreaded")));
					chat.setIsPlayed(cur.getString(cur.getColumnIndex("_isplayed")));
					chat.path = cur.getString(cur.getColumnIndex("_path"));
					chat.content = cur.getString(cur.getColumnIndex("_msg_text_content"));
					chat.voiceLen = cur.getString(cur.getColumnIndex("_playlen"));
					chat.setHasProcessed(cur.getString(cur.getColumnIndex("_isprocessed")));
					chat.uploadStatus = cur.getInt(cur.getColumnIndex("_uploadStatus"));
					
					//收到的消息从JSON字符串解析内容
					if (chat.isComMsg) {	
						chat.explainMSGFromDB();
					}
					// Type-1 messages with empty text are left out. Inside a do-while, continue
					// jumps to the moveToNext() condition, so the loop still moves on to the next
					// row.
					if (chat.msgType==1 && R_CommonUtils.isEmpty(chat.content))
						continue;
					
					chatCache.add(chat);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return chatCache;
	}
	
	/**
	 * 取历史数据:分页调用
	 * @param itemID
	 * @param account
	 * @param page
	 * @return
	 */
	public ArrayList<ChatMsgEntity> getChatHistoryListByItemID(String itemID,String account,int page){
		// Pages hold ten messages each, counted back from the newest; the list is empty when the
		// page lies past the last message.
		ArrayList<ChatMsgEntity> chatCache = new ArrayList<ChatMsgEntity>();
		String sql ;
		// itemID is dereferenced here, so it must not be null. The system, invitation and commune
		// notice conversations are read whole and oldest first instead of one page at a time.
		if (itemID.equals("SYSTEM_MSG")
	     	||itemID.equals("INVATE_MSG")
	     	||itemID.equals("COMMUE_NOTICI")) {	//系统消息、邀请消息全部显示
			sql = "select * from _CHAT where _itemID=? and belongAccount=? order by _t ;";
		}else {
			// The offset is page times 10: page 0 gives "limit 0,10", the ten newest messages, and
			// page 2 gives "limit 20,10", the 21st to 30th newest.
			sql = "select * from _CHAT where _itemID=? and belongAccount=? order by _t desc limit "+page*10+",10;";
		}
		
		Log.i("GGG", "--------------------------");
		Log.i("GGG", "sql="+sql);
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(itemID),String.valueOf(account)});
		if (cur!=null) {
			Log.i("GGG", "cursor.size = "+cur.getCount());
			if (cur.moveToNext()) {
				do {
					ChatMsgEntity chat = new ChatMsgEntity();
					Log.i("GGG", "----vvvvvvvvvvvvvv---------");
					chat.chatItemID = cur.getString(cur.getColumnIndex("_itemID"));
					Log.i("GGG", "chat.chatItemID = "+chat.chatItemID);
					chat.sid = cur.getString(cur.getColumnIndex("_sid"));
					chat._id = cur.getString(cur.getColumnIndex("_id"));
					chat._t = cur.getLong(cur.getColumnIndex("_t"));
					chat.setIsComming(cur.getString(cur.getColumnIndex("_isComeMsg")));
					chat._tp = cur.getInt(cur.getColumnIndex("_tp"));
					Log.i("GGG", "chat._tp = "+chat._tp);
					chat._m = cur.getString(cur.getColumnIndex("_m"));
					chat.belongAccount = account;
					chat.uid = cur.getString(cur.getColumnIndex("uid"));
					chat.BTN_TEXT = cur.getString(cur.getColumnIndex("_processedResult"));
					chat.nickname = cur.getString(cur.getColumnIndex("nickname"));
					Log.i("GGG", "chat.nickname = "+chat.nickname);
					chat.msgType = cur.getInt(cur.getColumnIndex("_msgtype"));
					Log.i("GGG", "chat.msgType = "+chat.msgType);
					chat.setReaded(cur.getString(cur.getColumnIndex("_isreaded")));
					chat.setIsPlayed(cur.getString(cur.getColumnIndex("_isplayed")));
					chat.path = cur.getString(cur.getColumnIndex("_path"));
					chat.content = cur.getString(cur.getColumnIndex("_msg_text_content"));
					Log.i("GGG", "chat.content = "+chat.content);
					chat.voiceLen = cur.getString(cur.getColumnIndex("_playlen"));
					chat.setHasProcessed(cur.getString(cur.getColumnIndex("_isprocessed")));
					chat.uploadStatus = cur.getInt(cur.getColumnIndex("_uploadStatus"));
					
					//收到的消息从JSON字符串解析内容
					if (chat.isComMsg) {	
						chat.explainMSGFromDB();;
					}
					
					// Same rule as getChatListByItemID: type-1 messages with empty content are
					// skipped and the loop still advances.
					if (chat.msgType==1 && R_CommonUtils.isEmpty(chat.content))
						continue;
					
					// Inserting at index 0 reverses the query order, so a normal page read newest
					// first comes out oldest first, while the three whole-history conversations,
					// read oldest first, come out newest first.
					chatCache.add(0,chat);
				} while (cur.moveToNext());
			}
			cur.close();
		}else {
			Log.i("GGG", "cursor == null");
		}
		return chatCache;
	}
	
	/**
	 * currentTotalSize is the offset and the row count is built from both arguments; SQLite reads
	 * "limit a,b" as skip a rows and return at most b. With 0 and 10 the clause becomes "limit
	 * 0,11"; with 20 and 10 it becomes "limit 20,30".
	 */
	public ArrayList<ChatMsgEntity> getNewsHistoryListByItemID(String itemID,String account,int currentTotalSize,int needSize){
		ArrayList<ChatMsgEntity> chatCache = new ArrayList<ChatMsgEntity>();
		String sql ;
		// Only the first load, at offset 0, asks for one row more than currentTotalSize plus
		// needSize.
		if (currentTotalSize == 0) {
			sql = "select * from _CHAT where _itemID=? and belongAccount=? order by _t desc limit "+currentTotalSize+","+(currentTotalSize+needSize+1)+";";
		}else {
			sql = "select * from _CHAT where _itemID=? and belongAccount=? order by _t desc limit "+currentTotalSize+","+(currentTotalSize+needSize)+";";
		}
		
		Log.i("GGG", "--------------------------");
		Log.i("GGG", "sql="+sql);
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(itemID),String.valueOf(account)});
		if (cur!=null) {
			Log.i("GGG", "cursor.size = "+cur.getCount());
			if (cur.moveToNext()) {
				do {
					ChatMsgEntity chat = new ChatMsgEntity();
					Log.i("GGG", "----vvvvvvvvvvvvvv---------");
					chat.chatItemID = cur.getString(cur.getColumnIndex("_itemID"));
					Log.i("GGG", "chat.chatItemID = "+chat.chatItemID);
					chat.sid = cur.getString(cur.getColumnIndex("_sid"));
					chat._id = cur.getString(cur.getColumnIndex("_id"));
					chat._t = cur.getLong(cur.getColumnIndex("_t"));
					chat.setIsComming(cur.getString(cur.getColumnIndex("_isComeMsg")));
					chat._tp = cur.getInt(cur.getColumnIndex("_tp"));
					Log.i("GGG", "chat._tp = "+chat._tp);
					chat._m = cur.getString(cur.getColumnIndex("_m"));
					chat.belongAccount = account;
					chat.uid = cur.getString(cur.getColumnIndex("uid"));
					chat.BTN_TEXT = cur.getString(cur.getColumnIndex("_processedResult"));
					chat.nickname = cur.getString(cur.getColumnIndex("nickname"));
					Log.i("GGG", "chat.nickname = "+chat.nickname);
					chat.msgType = cur.getInt(cur.getColumnIndex("_msgtype"));
					Log.i("GGG", "chat.msgType = "+chat.msgType);
					chat.setReaded(cur.getString(cur.getColumnIndex("_isreaded")));
					chat.setIsPlayed(cur.getString(cur.getColumnIndex("_isplayed")));
					chat.path = cur.getString(cur.getColumnIndex("_path"));
					chat.content = cur.getString(cur.getColumnIndex("_msg_text_content"));
					Log.i("GGG", "chat.content = "+chat.content);
					chat.voiceLen = cur.getString(cur.getColumnIndex("_playlen"));
					chat.setHasProcessed(cur.getString(cur.getColumnIndex("_isprocessed")));
					chat.uploadStatus = cur.getInt(cur.getColumnIndex("_uploadStatus"));
					
					//收到的消息从JSON字符串解析内容
					if (chat.isComMsg) {	
						chat.explainMSGFromDB();;
					}
					
					// Unlike the two readers above, no message is skipped here for empty content;
					// prepending turns the newest-first query into an oldest-first list.
					chatCache.add(0,chat);
				} while (cur.moveToNext());
			}
			cur.close();
		}else {
			Log.i("GGG", "cursor == null");
		}
		return chatCache;
	}
	
	/**
	 * The SQL selects this account's type-4 messages that are still unprocessed, across all
	 * conversations; narrowing to commID happens in Java, row by row.
	 */
	public ArrayList<ChatMsgEntity> getUnprocessedCommuneInvateMsg(String commID,String account){
		ArrayList<ChatMsgEntity> msgList = new ArrayList<ChatMsgEntity>();
		String sql = "select * from _CHAT where _tp='4' and belongAccount=? and _isprocessed=0;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(account)});
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					ChatMsgEntity chat = new ChatMsgEntity();
					chat.chatItemID = cur.getString(cur.getColumnIndex("_itemID"));
					chat.sid = cur.getString(cur.getColumnIndex("_sid"));
					chat._id = cur.getString(cur.getColumnIndex("_id"));
					chat._t = cur.getLong(cur.getColumnIndex("_t"));
					chat.setIsComming(cur.getString(cur.getColumnIndex("_isComeMsg")));
					chat._tp = cur.getInt(cur.getColumnIndex("_tp"));
					chat._m = cur.getString(cur.getColumnIndex("_m"));
					chat.belongAccount = account;
					chat.uid = cur.getString(cur.getColumnIndex("uid"));
					chat.nickname = cur.getString(cur.getColumnIndex("nickname"));
					chat.msgType = cur.getInt(cur.getColumnIndex("_msgtype"));
					chat.setReaded(cur.getString(cur.getColumnIndex("_isreaded")));
					chat.setIsPlayed(cur.getString(cur.getColumnIndex("_isplayed")));
					chat.path = cur.getString(cur.getColumnIndex("_path"));
					chat.content = cur.getString(cur.getColumnIndex("_msg_text_content"));
					chat.voiceLen = cur.getString(cur.getColumnIndex("_playlen"));
					chat.setHasProcessed(cur.getString(cur.getColumnIndex("_isprocessed")));
					chat.uploadStatus = cur.getInt(cur.getColumnIndex("_uploadStatus"));
					
					//收到的消息从JSON字符串解析内容
					if (chat.isComMsg) {	
						chat.explainMSGFromDB();;
					}
					// Rows whose comid is null or empty are dropped; comid is not read from any
					// column here, so it holds whatever the entity has after construction and
					// explainMSGFromDB.
					if (!R_CommonUtils.isEmpty(chat.comid)) {
						if (chat.comid.equals(commID)) {
							msgList.add(chat);
						}
					}
					
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return msgList;
	}
	
	/**
	 * 删除分享通知
	 * @param currentID
	 */
	public void deleteShareNotice(String currentID){
		// Deletes share notices of types 50 and 257 for one account, read or unread; currentID is
		// matched against belongAccount.
		db.delete("_CHAT", "(_tp=? or _tp=?) and belongAccount=?", new String[]{"50","257",String.valueOf(currentID)});
	}
	
	/**
	 * get unread share notices of one user account
	 * @param account
	 * @return  share notices, newest first
	 */
	public ArrayList<ChatMsgEntity> getShareNotice(String account){
		// Only unread share notices are returned, newest first. Unlike the other message readers,
		// explainMSGFromDB runs for every row whatever its direction, and _itemID and the
		// text-content column are not copied onto the entity.
		ArrayList<ChatMsgEntity> chatCache = new ArrayList<ChatMsgEntity>();
		String sql = "select * from _CHAT where (_tp='50' or _tp='257') and belongAccount=? and _isreaded='0'order by _t DESC;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(account)});
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					ChatMsgEntity chat = new ChatMsgEntity();
					chat.sid = cur.getString(cur.getColumnIndex("_sid"));
					chat._id = cur.getString(cur.getColumnIndex("_id"));
					chat._t = cur.getLong(cur.getColumnIndex("_t"));
					chat.setIsComming(cur.getString(cur.getColumnIndex("_isComeMsg")));
					chat._tp = cur.getInt(cur.getColumnIndex("_tp"));
					chat._m = cur.getString(cur.getColumnIndex("_m"));
					chat.belongAccount = account;
					chat.uid = cur.getString(cur.getColumnIndex("uid"));
					chat.nickname = cur.getString(cur.getColumnIndex("nickname"));
					chat.msgType = cur.getInt(cur.getColumnIndex("_msgtype"));
					chat.setReaded(cur.getString(cur.getColumnIndex("_isreaded")));
					chat.path = cur.getString(cur.getColumnIndex("_path"));
					chat.uploadStatus = cur.getInt(cur.getColumnIndex("_uploadStatus"));
					chat.explainMSGFromDB();;
					chatCache.add(chat);
					
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return chatCache;
	}
	
	/**
	 * save All Friends cache
	 */
	public void saveFriends(ArrayList<Friend> friends,String currentID){
		// For each friend an existing row for (uid, currentID) is deleted and written again,
		// otherwise a new row is inserted, so afterwards each listed friend has one row for this
		// account. Cached friends absent from the list are left untouched.
		for (int i = 0; i < friends.size(); i++) {
			// uid must not be null, since equals is called on it.
			if (friends.get(i).uid.equals("2") || friends.get(i).uid.equals("1")) {	//系统账号不显示与修改
				continue ;
			}
			String sql = "select * from _F_CACHE where _uid=? and _belongID=?;";
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(friends.get(i).uid),String.valueOf(currentID)});
			if (cur!=null && cur.getCount()!=0) {
				deleteFriend(friends.get(i).uid,currentID);
				ContentValues contentValues = new ContentValues();
				// This value is overwritten two puts later by currentID, so the row stored in this
				// branch is owned by currentID.
				contentValues.put("_belongID", UserCache.getUid());
				contentValues.put("_uid", friends.get(i).uid);
				contentValues.put("_nickname", friends.get(i).nickname);
				contentValues.put("_header", friends.get(i).avatar_big);
				contentValues.put("_belongID", currentID);
				contentValues.put("_signContent", friends.get(i).signContent);
				// The flag is stored inverted: true is written as "0" and false as "1";
				// getCacheFriends reads "0" back as true.
				if (friends.get(i).friend_join_commune) {
					contentValues.put("_friend_join_commune", "0");
				}else {
					contentValues.put("_friend_join_commune", "1");
				}
				db.replace("_F_CACHE", null, contentValues);
			}else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("_uid", friends.get(i).uid);
				contentValues.put("_nickname", friends.get(i).nickname);
				contentValues.put("_header", friends.get(i).avatar_big);
				contentValues.put("_belongID", currentID);
				contentValues.put("_signContent", friends.get(i).signContent);
				if (friends.get(i).friend_join_commune) {
					contentValues.put("_friend_join_commune", "0");
				}else {
					contentValues.put("_friend_join_commune", "1");
				}
				db.insert("_F_CACHE", null, contentValues);
			}
			cur.close();
		}
	}
	
	/**
	 * Deleting first keeps a single row per (uid, currentID) whatever unique constraints _F_CACHE
	 * declares; replace then writes the new values.
	 */
	public void addFriend(Friend friend,String currentID){
		
		deleteFriend(friend.uid,currentID);
		ContentValues contentValues = new ContentValues();
		contentValues.put("_uid", friend.uid);
		contentValues.put("_nickname", friend.nickname);
		contentValues.put("_header", friend.avatar_big);
		contentValues.put("_belongID", currentID);
		contentValues.put("_signContent", friend.signContent);
		if (friend.friend_join_commune) {
			contentValues.put("_friend_join_commune", "0");
		}else {
			contentValues.put("_friend_join_commune", "1");
		}
		db.replace("_F_CACHE", null, contentValues);
	}
	
	/**
	 * 删除好友
	 * @param fid
	 */
	public void deleteFriend(String fid,String currentID) {
		// currentID is matched against _belongID, so only this account's copy of the friend is
		// removed.
		db.delete("_F_CACHE", "_uid=? and _belongID=?", new String[]{fid,String.valueOf(currentID)});
	}
	
	
	/**
	 * Replaces the cached row of newFriend for this account with its current values.
	 */
	public void updataFriend(Friend newFriend,String currentID) {
		deleteFriend(newFriend.uid,currentID);
		addFriend(newFriend,currentID);
	}
	
	/**
	 * get cache Friends
	 * @param currentID
	 * @return  all friends
	 */
	public ArrayList<Friend> getCacheFriends(String currentID){
		
		// Rebuilds Friend beans from one account's cache; every returned friend is flagged isQUser
		// and is_my_friend. Returns an empty list when nothing is cached.
		ArrayList<Friend> friends = new ArrayList<Friend>();
		String sql = "select * from _F_CACHE where _belongID=?;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(currentID)});
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					Friend friend = new Friend();
					
					friend.uid = cur.getString(cur.getColumnIndex("_uid"));
					friend.nickname = cur.getString(cur.getColumnIndex("_nickname"));
					friend.avatar_big = cur.getString(cur.getColumnIndex("_header"));
					friend.signContent = cur.getString(cur.getColumnIndex("_signContent"));
					String frJC = cur.getString(cur.getColumnIndex("_friend_join_commune"));
					// Inverse of the saveFriends and addFriend encoding: "0" means true, anything
					// else false. A null column value would throw here.
					if (frJC.equals("0")) {
						friend.friend_join_commune = true;
					}else {
						friend.friend_join_commune = false;
					}
					// uid "3" and "4" get the fixed sort letter "0" and is_pubaccount 1 instead of
					// a letter taken from the nickname.
					if (friend.uid.equals("3")) {
						friend.is_pubaccount = 1;	//公众号 0:服务号 1:公众号
						friend.headerChar = "0";
					}else if (friend.uid.equals("4")) {
						friend.is_pubaccount = 1;	//公众号 0:服务号 1:公众号
						friend.headerChar = "0";
					}else {
						// Takes the first character of the pinyin head-char string of the nickname
						// and upper-cases it; substring(0, 1) throws if that string is empty. The
						// letter then passes through getHasLetterToHeadChar.
						friend.headerChar = PinYinUtils.getPinYinHeadChar(friend.nickname).substring(0, 1).toUpperCase().toString();
						friend.headerChar = PinYinUtils.getHasLetterToHeadChar(friend.headerChar);
					}
					friend.isQUser = true;
					friend.is_my_friend = true;
					
					if (friend.uid!=null ) {
						friends.add(friend);
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}
		
		return friends;
	}
	
	/**
	 * Keeps one row per share type: when any row with this _share_type exists, all of them are
	 * deleted and the new source is written with the current time. The lookup does not filter on
	 * _belongID, and the stored owner comes from UserCache.getUid().
	 */
	public void saveShare(String src,String type){
		String sql = "select * from _SHARE_FRIEND where _share_type=?;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(type)});
		if (cur.getCount()==0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("_belongID", UserCache.getUid());
			contentValues.put("_share_type", type);
			contentValues.put("_share_src", src);
			contentValues.put("_share_time", System.currentTimeMillis());
			db.insert("_SHARE_FRIEND", null, contentValues);
		}else {
			sql = "delete from _SHARE_FRIEND where _share_type=?";
			db.execSQL(sql, new Object[]{String.valueOf(type)});
			ContentValues contentValues = new ContentValues();
			contentValues.put("_belongID", UserCache.getUid());
			contentValues.put("_share_type", type);
			contentValues.put("_share_src", src);
			contentValues.put("_share_time", System.currentTimeMillis());
			db.replace("_SHARE_FRIEND", null, contentValues);
		}
		if (cur!=null) {
			cur.close();
		}
		
	}
	/**
	 * 通过share_type删除
	 * @param type
	 */
	public void deleteShareByShareType(int type){
		// The int is written into the statement as a quoted text literal, so type 3 yields
		// _share_type='3'. The select only decides whether the delete runs at all.
		Cursor cur = db.rawQuery("select * from _SHARE_FRIEND where _share_type='"+type+"';", null);
		if (cur!=null && cur.getCount()>0) {
			String sql = "delete from _SHARE_FRIEND where _share_type='"+type+"';";
			db.execSQL(sql);
		}
		if (cur!=null) {
			cur.close();
		}
	}
	
	/**
	 * empty the shares
	 */
	public void delShareData(){
		// Deletes every share row of every account.
		String sql = "delete from _SHARE_FRIEND"; 
		db.execSQL(sql);
	}

	/**
	 * Writes one message as a new _CHAT row; booleans become the text "1" or "0", matching what
	 * the readers' setters receive.
	 */
	public void saveChat(ChatMsgEntity chat){
		ContentValues contentValues = new ContentValues();
		contentValues.put("belongAccount", chat.belongAccount);
		contentValues.put("_id", chat._id);
		contentValues.put("_t", chat._t);
		contentValues.put("_tp", chat._tp);
		contentValues.put("_itemID", chat.chatItemID);
		contentValues.put("_sid", chat.sid);
		contentValues.put("uid", chat.uid);
		contentValues.put("nickname", chat.nickname);
		contentValues.put("_path", chat.path);
		contentValues.put("_processedResult", chat.BTN_TEXT);
		contentValues.put("_playlen", chat.voiceLen);
		contentValues.put("_msgtype", chat.msgType);
		contentValues.put("_uploadStatus", chat.uploadStatus);
		
		// Incoming messages keep their raw payload in _m and outgoing ones their text in
		// _msg_text_content; only one of the two columns is written, and the readers call
		// explainMSGFromDB on incoming rows to recover the content.
		if (chat.isComMsg) {
			contentValues.put("_isComeMsg", "1");
			contentValues.put("_m", chat._m);
		}else {
			contentValues.put("_isComeMsg", "0");
			contentValues.put("_msg_text_content", chat.content);
		}
		
		if (chat.isReaded) {
			contentValues.put("_isreaded", "1");
		}else {
			contentValues.put("_isreaded", "0");
		}
		
		if (chat.isPlayed) {
			contentValues.put("_isplayed", "1");
		}else {
			contentValues.put("_isplayed", "0");
		}
		
		if (chat.getHasProcessed()) {
			contentValues.put("_isprocessed", "1");
		}else {
			contentValues.put("_isprocessed", "0");
		}
		
		// SQLiteDatabase.insert reports a failed insert, for example a clash with a unique
		// constraint, by returning -1 rather than throwing.
		db.insert("_CHAT", null, contentValues);
	}
	
	/**
	 * Deletes by message _id alone, across all accounts and conversations.
	 */
	public void deleteAChat(String chatID){
		String sql = "delete from _CHAT where _id=?";
		db.execSQL(sql, new Object[]{String.valueOf(chatID)});
	}
	
	/**
	 * Updates every _CHAT row with this _id, whatever account or conversation it belongs to.
	 */
	public void setChatUploadStatus(String chatID,String status){
		String sql = "update _CHAT set _uploadStatus=? where _id=?";
		db.execSQL(sql, new Object[]{String.valueOf(status),String.valueOf(chatID)});
	}
		
	public void setChatIsPlayed(String chatID, String status) {
		String sql = "update _CHAT set _isplayed=? where _id=?";
		db.execSQL(sql, new Object[]{String.valueOf(status),String.valueOf(chatID)});
	}
	
	/**
	 * Written as the literal '1' or '0', the same encoding saveChat uses and getShareNotice
	 * filters on.
	 */
	public void setReadedStatus(String chatID, boolean status) {
		String read ;
		if (status) {
			read = "1";
		}else {
			read = "0";
		}
		String sql = "update _CHAT set _isreaded='"+read+"' where _id=?";
		db.execSQL(sql, new Object[]{String.valueOf(chatID)});
	}
	
	/**
	 * Upserts the per-conversation receive flag. When no settings row exists one is created with
	 * _setTop "1", so isSetTop then reports true for that conversation; otherwise only _receiveMsg
	 * changes.
	 */
	public void setChatItemNoticeStatus(String itemID,boolean status,String belongAccount){
		String sta ;
		if (status) {
			sta = "1";
		}else {
			sta = "0";
		}
		String settingsSql = "select * from _CHAT_ITEM_SETTINGS where _belongID=? and _itemID=?;";
		Cursor cur = db.rawQuery(settingsSql, new String[]{String.valueOf(belongAccount),String.valueOf(itemID)});
		if (cur.getCount()==0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("_receiveMsg", sta);
			contentValues.put("_setTop", "1");
			contentValues.put("_itemID", itemID);
			contentValues.put("_belongID", belongAccount);
			db.insert("_CHAT_ITEM_SETTINGS", null, contentValues);
		}else {
			String sql = "update _CHAT_ITEM_SETTINGS set _receiveMsg='"+sta+"' where _itemID=? and _belongID=?;";
			db.execSQL(sql, new Object[]{String.valueOf(itemID),String.valueOf(belongAccount)});
		}
	}
	
	/**
	 * Upserts the pinned flag and stamps _time with the current time in both branches; a newly
	 * created row starts with _receiveMsg "1".
	 */
	public void setSetTopStatus(String itemID,boolean status,String belongAccount){
		String sta ;
		if (status) {
			sta = "1";
		}else {
			sta = "0";
		}
		String settingsSql = "select * from _CHAT_ITEM_SETTINGS where _belongID=? and _itemID=?;";
		Cursor cur = db.rawQuery(settingsSql, new String[]{String.valueOf(belongAccount),String.valueOf(itemID)});
		if (cur.getCount()==0) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("_receiveMsg", "1");
			contentValues.put("_setTop", sta);
			contentValues.put("_itemID", itemID);
			contentValues.put("_time", System.currentTimeMillis());
			contentValues.put("_belongID", belongAccount);
			db.insert("_CHAT_ITEM_SETTINGS", null, contentValues);
		}else {
			String sql = "update _CHAT_ITEM_SETTINGS set _setTop='"+sta+"',_time='"+System.currentTimeMillis()+"'  where _itemID=? and _belongID=?;";
			db.execSQL(sql, new Object[]{String.valueOf(itemID),String.valueOf(belongAccount)});
		}
	}
	
	/**
	 * No settings row means false; only the exact text "1" in _setTop means true, and a null value
	 * would throw on equals. The finally block closes the cursor on every return path.
	 */
	public boolean isSetTop(String itemID,String belongAccount){
		String settingsSql = "select * from _CHAT_ITEM_SETTINGS where _belongID=? and _itemID=?;";
		Cursor cur = db.rawQuery(settingsSql, new String[]{String.valueOf(belongAccount),String.valueOf(itemID)});
		try {
		if (cur.getCount()==0) {
			return false;
		}else{
			if (cur.moveToNext()) {
				String setTop = cur.getString(cur.getColumnIndex("_setTop"));
				if (setTop.equals("1")) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Defaults the opposite way from isSetTop: with no settings row, or no row to move to,
	 * messages count as received; only a stored value other than "1" turns receiving off.
	 */
	public boolean isSetMsgReceive(String itemID,String belongAccount){
		String settingsSql = "select * from _CHAT_ITEM_SETTINGS where _belongID=? and _itemID=?;";
		Cursor cur = db.rawQuery(settingsSql, new String[]{String.valueOf(belongAccount),String.valueOf(itemID)});
		try {
		if (cur.getCount()==0) {
			return true;
		}else{
			if (cur.moveToNext()) {
				String msgNotice = cur.getString(cur.getColumnIndex("_receiveMsg"));
				if (msgNotice.equals("1")) {
					return true;
				}else {
					return false;
				}
			}else {
				return true;
			}
		}
		} finally {
			cur.close();
		}
	}
	
	/**
	 * Inserts only when this account has no entry for the item yet; an existing entry keeps its
	 * message, time and flags. MSG_NOTICE and SET_TOP are stored as "1" or "0" in _neednote and
	 * _needsettop.
	 */
	public void addChatItem(ChatItem item){
		String sql = "select * from _CHAT_ITEMS where _itemId=? and belongAccount=?;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(item.itemID),String.valueOf(item.belongAccount)});
		if (cur==null || cur.getCount()==0) {
			
			ContentValues contentValues = new ContentValues();
			contentValues.put("_itemId", item.itemID);
			contentValues.put("_header", item.header);
			if (item.MSG_NOTICE) {
				contentValues.put("_neednote", "1");
			}else {
				contentValues.put("_neednote", "0");
			}
			if (item.SET_TOP) {
				contentValues.put("_needsettop", "1");
			}else {
				contentValues.put("_needsettop", "0");
			}
			contentValues.put("_msg", item.msg);
			contentValues.put("belongAccount", item.belongAccount);
			contentValues.put("_lastTime", item.time);
			contentValues.put("_cate_id", item.cate_id);
			contentValues.put("_toID", item.toID);
			contentValues.put("_itemName", item.userName);
			db.insert("_CHAT_ITEMS", null, contentValues);
		}
		if (cur!=null) {
			cur.close();
		}
	}
	
	/**
	 * The block table is created on first use, here or in getNoticeBlockByItemID, so either may
	 * run first. Each (itemId, account) pair is recorded once and _sid stays empty. Any exception
	 * during the lookup or insert is logged under "DDD" and not rethrown, so callers get no
	 * failure signal.
	 */
	public void addNewMsgNoticeBlock(String itemId,String belongAccount){
		
		if (!SQLHelper.isTableExist(db, "_NEW_MSG_NOTICE_BLOCK")) {
			db.execSQL("CREATE TABLE _NEW_MSG_NOTICE_BLOCK (id INTEGER PRIMARY KEY AUTOINCREMENT,belongAccount varchar,_itemID varchar,_sid varchar);");
		}
		
		try {
			String sql = "select * from _NEW_MSG_NOTICE_BLOCK where _itemID=? and belongAccount=?;";
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(itemId),String.valueOf(belongAccount)});
			if (cur==null || cur.getCount()==0) {
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("_itemID", itemId);
				contentValues.put("belongAccount", belongAccount);
				db.insert("_NEW_MSG_NOTICE_BLOCK", null, contentValues);
			}
			if (cur!=null) {
				cur.close();
			}
		} catch (Exception e) {
			Log.i("DDD", "addNewMsgNoticeBlock DB Error."+e.getMessage());
		}
		
	}

	/**
	 *   消息不屏蔽，从表中将它移除
	 */

	public void cancelAMsgNoticeBlock(String chatID,String blongId){
		
		// chatID is matched against _itemID, so this lifts the block for the whole conversation of
		// that account.
		db.delete("_NEW_MSG_NOTICE_BLOCK", "_itemID=? and belongAccount=?", new String[]{String.valueOf(chatID),String.valueOf(blongId)});
	}
	/**
	 * empty the block newmsg shares
	 */
	public void delMsgNoticeBlock(){
		// Removes block rows of every account.
		String sql = "delete from _NEW_MSG_NOTICE_BLOCK"; 
		db.execSQL(sql);
	}
	
	/**
	 * Renames the entry; when no entry matches, nothing changes.
	 */
	public void updateChatItemName(String itemID,String newName,String belongAccount){
		ContentValues contentValues = new ContentValues();
		contentValues.put("_itemName", newName);
		db.update("_CHAT_ITEMS", contentValues, "_itemId=? and belongAccount=?", new String[]{itemID,belongAccount});
	}
	
	/**
	 * Replaces the summary text and last time; getAllChatItems sorts by _lastTime, so a new time
	 * moves the entry in that list.
	 */
	public void updateChatItemContent(String itemID,String conetnt,String time,String belongAccount){
		ContentValues contentValues = new ContentValues();
		contentValues.put("_msg", conetnt);
		contentValues.put("_lastTime", time);
		db.update("_CHAT_ITEMS", contentValues, "_itemId=? and belongAccount=?", new String[]{itemID,belongAccount});
	}
	
	/**
	 * Acts only on the invitation conversation; any other itemID does nothing. Candidates come
	 * from getChatListByItemID, so type-1 messages with empty content are never considered, and
	 * content must not be null since equals is called on it.
	 */
	public void deleteChatItemContent(String itemID,String belongAccount,String content){
		if (itemID.equals("INVATE_MSG")) {
			ArrayList<ChatMsgEntity> arrayList = DBManager.getInstance().getChatListByItemID(itemID, belongAccount);
			for (int i = 0; i < arrayList.size(); i++) {
				// A message matches when either its content or its msg field equals the given
				// text; each match is deleted by _id and the entry's summary and time are set to
				// empty strings.
				if (content.equals(arrayList.get(i).content) || content.equals(arrayList.get(i).msg)) {
					DBManager.getInstance().delChatListByItemIDAndMsg(itemID, belongAccount, arrayList.get(i)._id);
					updateChatItemContent(itemID, "", "", belongAccount);
				}
			}
		}
	}
	
	/**
	 * Writes the entry with replace, so whether an older row for the same item is overwritten
	 * depends on the unique constraints of _CHAT_ITEMS. Notices default to on and pinning to off.
	 */
	public void addChatItem(String itemID,String toID,String itemName,String time,String content,String header,String belongAccount,String cateID) {
		// Blocks the calling thread for one millisecond before the write.
		SystemClock.sleep(1);
		// A null or empty summary becomes ""; text longer than 15 characters is cut to its first
		// 15 plus "...", so a 20-character message is stored as 18 characters.
		if (R_CommonUtils.isEmpty(content)) {
			content = "";
		}else {
			if (content.length()>15) {
				content = content.substring(0, 15)+"...";
			}
		}
		ContentValues uCv = new ContentValues();
		uCv.put("_itemId", itemID);
		uCv.put("_msg", content);
		uCv.put("_lastTime", time);
		uCv.put("_neednote", "1");
		uCv.put("_needsettop", "0");
		uCv.put("_toID", toID);
		uCv.put("_itemName", itemName);
		uCv.put("_cate_id", cateID);
		uCv.put("belongAccount", belongAccount);
		uCv.put("_header", header);
		db.replace("_CHAT_ITEMS", null, uCv);
		
	}
	
	/**
	 * Sets one message, by _id, to processed or not and stores the button text shown for the
	 * result.
	 */
	public void updataProceesedStatus(String chatID,boolean status,String btnText) {
		String sta ;
		if (status) {
			sta = "1";
		}else {
			sta = "0";
		}
		ContentValues uCv = new ContentValues();

		uCv.put("_isprocessed", sta);
		uCv.put("_processedResult", btnText);
		db.update("_CHAT", uCv, "_id=?", new String[]{chatID});
	}
	
	/**
	 * Applies to every type-4 message from this uid in every account, since there is no
	 * belongAccount condition.
	 */
	public void updataProceesedStatusCommune(String _uid,boolean status,String btnText) {
		String sta ;
		if (status) {
			sta = "1";
		}else {
			sta = "0";
		}
		String msgType = "4";
		ContentValues uCv = new ContentValues();
		
		uCv.put("_isprocessed", sta);
		uCv.put("_processedResult", btnText);
		db.update("_CHAT", uCv, "uid=? and _tp=?", new String[]{_uid,msgType});
	}
	
	public void removeChatItem(String itemID,String belongAccount){
		// Removes only the list entry; its messages in _CHAT stay.
		db.delete("_CHAT_ITEMS", "_itemId=? and belongAccount=?", new String[]{itemID,belongAccount});
	}
	
	/**
	 * Lists the account's entries with the newest _lastTime first, then loads each entry's first
	 * history page, so one call runs one extra query per entry. _lastTime holds whatever strings
	 * callers stored, and the order follows SQLite's comparison of those values.
	 */
	public ArrayList<ChatItem> getAllChatItems(String belongID){
		ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
		String sql = "select * from _CHAT_ITEMS where belongAccount=? order by _lastTime desc;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(belongID)});
		Log.i("AAA", "chatItem size = "+cur.getCount());
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					ChatItem chatItem = new ChatItem();
					chatItem.header = cur.getString(cur.getColumnIndex("_header"));
					chatItem.itemID = cur.getString(cur.getColumnIndex("_itemId"));
					chatItem.msg = cur.getString(cur.getColumnIndex("_msg"));
					chatItem.belongAccount = belongID;
					chatItem.time = cur.getString(cur.getColumnIndex("_lastTime"));
					chatItem.toID = cur.getString(cur.getColumnIndex("_toID"));
					chatItem.cate_id = cur.getString(cur.getColumnIndex("_cate_id"));
					chatItem.userName = cur.getString(cur.getColumnIndex("_itemName"));
					chatItem.setMsgNotice(cur.getString(cur.getColumnIndex("_neednote")));
					chatItem.setSetTop(cur.getString(cur.getColumnIndex("_needsettop")));
					chatItems.add(chatItem);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		
		for (int i = 0; i < chatItems.size(); i++) {
			// With page 0 a normal conversation gets its ten newest messages and the three system
			// conversations their whole history.
			chatItems.get(i).chatList = this.getChatHistoryListByItemID(chatItems.get(i).itemID, belongID,0);
		}
		
		return chatItems;
	}
	
	/**
	 * Same entry list as getAllChatItems but without loading messages, so each chatList keeps
	 * whatever value a new ChatItem has.
	 */
	public ArrayList<ChatItem> getRecentChatItems(String belongID){
		ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
		String sql = "select * from _CHAT_ITEMS where belongAccount=? order by _lastTime desc;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(belongID)});
		Log.i("AAA", "chatItem size = "+cur.getCount());
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					ChatItem chatItem = new ChatItem();
					chatItem.header = cur.getString(cur.getColumnIndex("_header"));
					chatItem.itemID = cur.getString(cur.getColumnIndex("_itemId"));
					chatItem.msg = cur.getString(cur.getColumnIndex("_msg"));
					chatItem.belongAccount = belongID;
					chatItem.time = cur.getString(cur.getColumnIndex("_lastTime"));
					chatItem.toID = cur.getString(cur.getColumnIndex("_toID"));
					chatItem.cate_id = cur.getString(cur.getColumnIndex("_cate_id"));
					chatItem.userName = cur.getString(cur.getColumnIndex("_itemName"));
					chatItem.setMsgNotice(cur.getString(cur.getColumnIndex("_neednote")));
					chatItem.setSetTop(cur.getString(cur.getColumnIndex("_needsettop")));
					chatItems.add(chatItem);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return chatItems;
	}
	
	/**
	 * Returns null for a null or empty argument or when no entry matches, otherwise the first
	 * matching row. Unlike the list readers, cate_id is not copied.
	 */
	public ChatItem getAItem(String itemID,String belongID){
		ChatItem chatItem = null;
		
		if (R_CommonUtils.isEmpty(itemID) || R_CommonUtils.isEmpty(belongID)) {
			return null;
		}
		
		String sql = "select * from _CHAT_ITEMS where belongAccount=? and _itemId=?;";
		Cursor cur = db.rawQuery(sql, new String[]{belongID,itemID});
		Log.i("AAA", "chatItem size = "+cur.getCount());
		if (cur!=null && cur.getCount()>0) {
			if (cur.moveToNext()) {
				chatItem = new ChatItem();
				chatItem.header = cur.getString(cur.getColumnIndex("_header"));
				chatItem.itemID = cur.getString(cur.getColumnIndex("_itemId"));
				chatItem.msg = cur.getString(cur.getColumnIndex("_msg"));
				chatItem.belongAccount = belongID;
				chatItem.time = cur.getString(cur.getColumnIndex("_lastTime"));
				chatItem.toID = cur.getString(cur.getColumnIndex("_toID"));
				chatItem.userName = cur.getString(cur.getColumnIndex("_itemName"));
				chatItem.setMsgNotice(cur.getString(cur.getColumnIndex("_neednote")));
				chatItem.setSetTop(cur.getString(cur.getColumnIndex("_needsettop")));
			}
			cur.close();
		}
		return chatItem;
	}
	
	/**
	 * Games come back sorted by _gameID, each with the upper-cased first character of its name's
	 * pinyin head-char string; substring(0, 1) throws if that string is empty.
	 */
	public ArrayList<Game> getAllGames(){
		ArrayList<Game> games = new ArrayList<Game>();
		String sql = "select * from _GAMES order by _gameID asc;";
		Cursor cur = db.rawQuery(sql, null);
		Log.i("AAA", "chatItem size = "+cur.getCount());
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					Game game = new Game();
					game.game_id = cur.getString(cur.getColumnIndex("_gameID"));
					game.game_name = cur.getString(cur.getColumnIndex("_gameName"));
					game.headerChar = PinYinUtils.getPinYinHeadChar(game.game_name).substring(0, 1).toUpperCase().toString();
					games.add(game);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return games;
	}
	
	/**
	 * Same delete-then-replace or insert pattern as saveFriends, keyed by _gameID alone with no
	 * account column; games missing from the list stay cached.
	 */
	public void saveGames(ArrayList<Game> games){
		for (int i = 0; i < games.size(); i++) {
			String sql = "select * from _GAMES where _gameID=?;";
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(games.get(i).game_id)});
			if (cur!=null && cur.getCount()!=0) {
				sql = "delete from _GAMES where _gameID=?";
				db.execSQL(sql, new Object[]{String.valueOf(games.get(i).game_id)});
				ContentValues contentValues = new ContentValues();
				contentValues.put("_gameID", games.get(i).game_id);
				contentValues.put("_gameName", games.get(i).game_name);
				db.replace("_GAMES", null, contentValues);
			}else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("_gameID", games.get(i).game_id);
				contentValues.put("_gameName", games.get(i).game_name);
				db.insert("_GAMES", null, contentValues);
			}
			cur.close();
		}
	}
	
	public void findLastDialog(ChatMsgEntity chat){
		db.execSQL("select * from abc where true limit 0,2");
		db.execSQL("replace abc set abc=sss,sege=sss where true limit 0,2");
	}
	
	/**
	 * Returns _share_src of the last matching row, or an empty string when none exists; saveShare
	 * leaves one row per type.
	 */
	public String getShareListByItemID(String type){
		String shareStr= new String();

		String sql = "select * from _SHARE_FRIEND where _share_type=?;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(type)});
		if (cur!=null) {
			if (cur.moveToNext()) {
				do {
					shareStr = cur.getString(cur.getColumnIndex("_share_src"));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return shareStr;
	}
	/**
	 * Returns the stored _itemID when this conversation is blocked for the account, and the
	 * literal "ding" when it is not or when the query fails, since errors are only logged.
	 */
	public String getNoticeBlockByItemID(String itemId,String belongId){
		
		if (!SQLHelper.isTableExist(db, "_NEW_MSG_NOTICE_BLOCK")) {
			db.execSQL("CREATE TABLE _NEW_MSG_NOTICE_BLOCK (id INTEGER PRIMARY KEY AUTOINCREMENT,belongAccount varchar,_itemID varchar,_sid varchar);");
		}
		
		String itemIdStr = "ding";
		try {
			String sql = "select * from _NEW_MSG_NOTICE_BLOCK where belongAccount=? and _itemID=?;";
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(belongId),String.valueOf(itemId)});
			if (cur!=null) {
				if (cur.moveToNext()) {
					do {
						itemIdStr = cur.getString(cur.getColumnIndex("_itemID"));
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception e) {
			Log.i("DDD", "getNoticeBlockByItemID DB Error."+e.getMessage());
		}
		return itemIdStr;
	}
	
	/**
	 *	更新未读消息
	 **/
	public void updateChatMsgCount(ChatItem item){
		// Writes the unread count with replace; whether this overwrites an earlier row for the
		// same item and account depends on the table's unique constraints. SQLite treats column
		// names case-insensitively, so _itemId here and _itemID in getChatItemMsgCount name the
		// same column.
		ContentValues contentValues = new ContentValues();
		contentValues.put("_itemId", item.itemID);
		contentValues.put("belongAccount", item.belongAccount);
		contentValues.put("_unreadcount", item.unReadMsgCount);
		
		Log.i("DDD","_itemId="+item.itemID);
		Log.i("DDD","_unreadcount="+item.unReadMsgCount);
		
		db.replace("_CHAT_MSG_COUNT", null, contentValues);
		
	}
	/**
	 * Returns the _unreadcount of the last matching row, or 0 when there is none.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the column is missing instead of
	 * returning -1.
	 */
	public int getChatItemMsgCount(String itemID,String belongID){
		int unReadMsgCount = 0;
		
		String sql = "select * from _CHAT_MSG_COUNT where belongAccount=? and _itemID=?;";
		Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(belongID),String.valueOf(itemID)});
		if (cur!=null) {

			if (cur.moveToNext()) {
				do {
					unReadMsgCount = cur.getInt(cur.getColumnIndexOrThrow("_unreadcount"));
					Log.i("DDD","select _unreadcount="+unReadMsgCount);
				}while (cur.moveToNext());
			}
			cur.close();
		}
		return unReadMsgCount;
	}
}

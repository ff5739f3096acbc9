/*
 * Defines the SQLite schema for the app's local store as SQL strings and creates or rebuilds it
 * through SQLiteOpenHelper. The first time the database is opened with open(), the framework calls
 * onCreate, which creates ten tables. When DATABASE_VERSION is raised, onUpgrade drops all of them
 * and creates them again, so stored chats, contacts and settings are lost on any version bump.
 * Public table-name constants let other classes build queries, and isTableExist looks a name up in
 * sqlite_master.
 */
package com.ralviren.app.client.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralviren.app.client.UPL_Application;

public class SQLHelper extends SQLiteOpenHelper
{
	
	
	
	/**
	 * File name of the database, created in the app's private database directory.
	 */
	private static final String DATABASE_NAME = "zdmdb";  

	/**
	 * Raising this number triggers onUpgrade, which deletes all stored data.
	 */
	private static final int DATABASE_VERSION = 1;
	
	//导入分享好友列表
	private static final String SHARE_FRIEND_TABLE = "CREATE TABLE _SHARE_FRIEND (_id INTEGER PRIMARY KEY AUTOINCREMENT,_belongID varchar,_share_src varchar,_share_type varchar,_share_time varchar);";  
	private static final String DROP_SHARE_FRIEND = "DROP TABLE IF EXISTS _SHARE_FRIEND;";
	public static final String SHARE_FRIEND = "_SHARE_FRIEND";
	
	public static final String SHARE_COMMUNE = "_SHARE_COMMUNE";
	public static final String SHARE_GAME = "_SHARE_GAME ";
	public static final String SHARE_FAV = "_SHARE_FAV";
	
	
	//param1 test table
	public static final String USER_TABLE_NAME = "_USER";
	private static final String CREATE_USER_TABLE = "CREATE TABLE _USER (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"_userId varchar," +
			"_userName varchar" +
			");";
	private static final String DROP_USER_TABLE = "DROP TABLE IF EXISTS _USER;";
	
	//param2 chat table
	public static final String USER_CHAT_TABLE_NAME = "_CHAT";
	/**
	 * The row key is the autoincrement id column; _id here is an ordinary text column, so it is
	 * not unique.
	 */
	private static final String CREATE_CHAT_TABLE = "CREATE TABLE _CHAT (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"belongAccount varchar," +		
			"_id varchar," +
			"_t varchar," +
			"_tp varchar," +
			"_m varchar," +
			"_isComeMsg varchar," +
			"_itemID varchar," +
			"_sid varchar," +
			"uid varchar," +
			"nickname varchar," +
			"_isreaded varchar," +
			"_path varchar," +
			"_msgtype varchar,"+ //msg type : 2:text 3:img 4:fav 5:link 6:voice
			"_isplayed varchar," +
			"_playlen varchar," +
			"_isprocessed varchar," +//错误消息，客户端显示专用字段 
			"_processedResult varchar," +//错误消息关联localImageSavePath
			"_msg_text_content," +//纯文本内容
			"_uploadStatus varchar" +//根据对话框需要加入上传状态
			");";
	
	private static final String DROP_CHAT_TABLE = "DROP TABLE IF EXISTS _CHAT;";
	
	//param3 chat items table
	public static final String CHAT_ITEM_TABLE_NAME = "_CHAT_ITEMS";
	/**
	 * _itemId alone is the primary key, so only one row can exist per item id regardless of
	 * belongAccount, and inserting an existing item id fails unless a conflict strategy replaces
	 * it.
	 */
	private static final String CHAT_ITEM_TABLE = "CREATE TABLE _CHAT_ITEMS (" +
			"belongAccount varchar," +
			"_itemId varchar PRIMARY KEY," +
			"_itemName varchar," +
			"_lastTime varchar," +
			"_neednote varchar," +
			"_needsettop varchar," +
			"_chatType varchar," +
			"_msg varchar," +
			"_header varchar," +//头像地址
			"_cate_id varchar," +
			"_toID varchar" +
			");";

	private static final String DROP_CHAT_ITEM_TABLE = "DROP TABLE IF EXISTS _CHAT_ITEMS;";
	
	//param4 friend cache table
	public static final String F_CACHE = "_F_CACHE";
	private static final String F_CACHE_TABLE = "CREATE TABLE _F_CACHE (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"_uid varchar," +
			"_nickname varchar," +
			"_avatar varchar," +
			"_header varchar," +//头像sdcard地址
			"_belongID varchar," +
			"_f_type varchar," +
			"_friend_join_commune varchar," +//friend_join_commune
			"_signContent varchar" +
			");";
	private static final String DROP_F_CACHE = "DROP TABLE IF EXISTS _F_CACHE;";
	
	//param5 games table
	public static final String GAMES = "_GAMES";
	private static final String GAMES_TABLE = "CREATE TABLE _GAMES (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"_gameID varchar," +
			"_gameName varchar," +
			"_icon varchar" +
			");";
	private static final String DROP_GAMES = "DROP TABLE IF EXISTS _GAMES;";
	
	
	public static final String CHAT_ITEM_SETTING = "_CHAT_ITEM_SETTINGS";
	private static final String CHAT_ITEM_SETTINGS = "CREATE TABLE _CHAT_ITEM_SETTINGS (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"_receiveMsg varchar," +
			"_setTop varchar," +
			"_itemID varchar," +
			"_time varchar," +
			"_belongID varchar" +
			");";
	private static final String DROP_CHAT_ITEM_SETTINGS = "DROP TABLE IF EXISTS _CHAT_ITEM_SETTINGS;";
	
	//新消息提醒黑名单
	public static final String NEW_MSG_NOTICE_BLOCK = "_NEW_MSG_NOTICE_BLOCK";
	public static final String NEW_MSG_NOTICE_BLOCK_TABLE = "CREATE TABLE _NEW_MSG_NOTICE_BLOCK (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"belongAccount varchar," +
			"_itemID varchar," +
			"_sid varchar" +
				");";
	
	//对话框未读消息数量
	public static final String CHAT_MSG_COUNT = "_CHAT_MSG_COUNT";
	/**
	 * The unread count is declared integer, unlike the varchar data columns of the other tables.
	 */
	private static final String CHAT_MSG_COUNT_TABLE = "CREATE TABLE _CHAT_MSG_COUNT (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"belongAccount varchar," +
			"_itemID varchar," +
			"_unreadcount integer" +
				");";
	
	private static final String DROP_CHAT_MSG_COUNT = "DROP TABLE IF EXISTS _CHAT_MSG_COUNT;";
	private static final String DROP_NEW_MSG_NOTICE_BLOCK = "DROP TABLE IF EXISTS _NEW_MSG_NOTICE_BLOCK;";
	
	
	
	/**
	 * Needs UPL_Application.context to be set before construction; the database file is not opened
	 * until open() or another database getter is called.
	 */
	public SQLHelper() {  	
		super(UPL_Application.context, DATABASE_NAME, null, DATABASE_VERSION);  
	}
	@Override  
	public void onCreate(SQLiteDatabase db) {
		// The BBBBB table has the same columns as _USER; onUpgrade drops it along with the others.
		db.execSQL("CREATE TABLE BBBBB (_id INTEGER PRIMARY KEY AUTOINCREMENT,_userId varchar,_userName varchar);");
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_CHAT_TABLE);
		db.execSQL(CHAT_ITEM_TABLE);
		db.execSQL(F_CACHE_TABLE);
		db.execSQL(GAMES_TABLE);
		db.execSQL(CHAT_ITEM_SETTINGS);
		db.execSQL(SHARE_FRIEND_TABLE);
		db.execSQL(CHAT_MSG_COUNT_TABLE);
		db.execSQL(NEW_MSG_NOTICE_BLOCK_TABLE);
		
		
		Log.i("VVV","DB---->onCreate()");
	}
	
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  
	{  
		Log.i("VVV","DB---->onUpgrade()");
		// Every drop uses IF EXISTS, so the sequence does not fail when a table was never created.
		db.execSQL(DROP_USER_TABLE);
		db.execSQL(DROP_CHAT_TABLE);
		db.execSQL(DROP_CHAT_ITEM_TABLE);
		db.execSQL(DROP_F_CACHE);
		db.execSQL(DROP_GAMES);
		db.execSQL(DROP_CHAT_ITEM_SETTINGS);
		db.execSQL(DROP_SHARE_FRIEND);
		db.execSQL(DROP_CHAT_MSG_COUNT);
		db.execSQL(DROP_NEW_MSG_NOTICE_BLOCK);
		db.execSQL("DROP TABLE IF EXISTS BBBBB;");
		
		// Recreating right away leaves the schema at the new version with every table empty.
		onCreate(db);
	}
	
	public SQLiteDatabase open() throws SQLException {
		Log.i("VVV","DB---->open()");
		// Returns a writable handle and, on the first call, runs onCreate or onUpgrade as the
		// stored version requires.
		return getWritableDatabase();
	}
	    
	public static boolean isTableExist(SQLiteDatabase db, String tablename) {
		// A null or empty name returns false without querying.
		if (tablename == null || tablename.isEmpty()) {
			return false;
		}
		String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
		// The name is bound as a parameter, so it is matched literally against sqlite_master.
		Cursor cur = db.rawQuery(sql, new String[] { tablename });
		// count(*) always yields one row; the table exists when the count is positive
		boolean exists = cur.moveToFirst() && cur.getInt(0) > 0;
		// The cursor is closed before returning so it is not left open.
		cur.close();
		return exists;
	}  
	
}

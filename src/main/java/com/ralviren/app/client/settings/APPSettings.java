/*
 * Holds app-wide constants and a few mutable globals: logging switches, page sizes, a broadcast
 * action, cache directories, device and screen values, voice recording limits and the keys for the
 * local chat items. Each path is built once, when the class loads, from the external storage
 * directory returned at that moment, so later changes to storage are not picked up. DEVICE_ID and
 * the screen sizes are plain static fields that other code assigns at run time.
 */
package com.ralviren.app.client.settings;

import android.os.Environment;

public class APPSettings {
	
	/** 是否允许写入log */
	public final static boolean LOG_ENABLED = false;

	/** 是否允许输出网络连接发生的错误信息 */
	public final static boolean LOG_CONNETCTION_ENABLED = false;

	/** 是否为测试环境 */
	public final static boolean IS_TESTIN = false;

	public final static int EXPRESS_SIZE = 25;

	public static final int DEFAULT_PAGE_SIZE = 30;
	
	public final static String PAGE_CLOSE = "com.ralviren.app.client.page.close";

	/** 图片缓存目录 */
	public static String IMG_PATH = Environment.getExternalStorageDirectory()
			+ "/Ralviren/img/";
	/** 头像缓存目录 */
	public static String HEAD_PATH = Environment.getExternalStorageDirectory()
			+ "/Ralviren/head/";

	/** 分享图片缓存目录 */
	public static String IMG_SHARE_PATH = Environment
			.getExternalStorageDirectory() + "/Ralviren/share/";

	/** 分享图片临时缓存目录 */
	public static String IMG_SHARETEMP_PATH = Environment
			.getExternalStorageDirectory() + "/Ralviren/sharetemp/";
	
	/** 音频缓存目录 */
	public static String AMR_PATH = Environment.getExternalStorageDirectory()
			+ "/Ralviren/amr/";
	/** 日志输出目录 */
	public static String LOG_PATH = Environment.getExternalStorageDirectory()
			+ "/Ralviren/log/";

	/**
	 * API_RunTimeRec sends this as device_id. It starts as an empty string, so a request built
	 * before it is assigned carries that empty value.
	 */
	public static String DEVICE_ID = "";

	/**
	 * SCREEN_WIDTH and SCREEN_HEIGHT start at -1 until other code assigns them.
	 */
	public static int SCREEN_WIDTH = -1;

	public static int SCREEN_HEIGHT = -1;

	/** 最大的语音录制时长 */
	public static final int RECORD_MAX_TIME = 59000;
	/**
	 * Same unit as RECORD_MAX_TIME, so the allowed range is 1000 to 59000.
	 */
	public static final int RECORD_MIN_TIME = 1000;
	
	/**邀请消息*/
	public static final String INVATE_MSG = "INVATE_MSG";
	/**系统消息*/	
	public static final String SYSTEM_MSG = "SYSTEM_MSG";
	/**社区动态*/	
	public static final String COMMUE_NOTICI = "COMMUE_NOTICI";
	/**娱乐新闻*/	
	public static final String GAME_NEWS = "GAME_NEWS";
	/**热门推荐*/	
	public static final String HOT_RECOMMEND = "HOT_RECOMMEND";
	/**在线客服*/	
	public static final String OL_SERVICE = "OL_SERVICE";
	/**公众咨询*/	
	public static final String PUBLIC_ACCOUNT = "PUB_ACCOUNT";
	
	/**
	 * Seven keys in display order. PUBLIC_ACCOUNT's value is "PUB_ACCOUNT", not its field name, so
	 * any code matching on the string must use that value.
	 */
	public static final String [] LOCAL_CHAT_ITEMS = {INVATE_MSG,SYSTEM_MSG,COMMUE_NOTICI,GAME_NEWS,HOT_RECOMMEND,OL_SERVICE,PUBLIC_ACCOUNT};
}

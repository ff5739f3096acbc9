/*
 * Defines the common shape of the request objects in this package, along with a table of int
 * request codes. In the shown subclasses, a caller sets public input fields and then calls
 * getRequestDate. That method returns an ordered list of name-value form pairs: a "method" entry
 * names the server operation, and the "authCode" entry comes from the shared UserInfo singleton.
 * The codes are plain int constants, and no shown getRequestDate reads them.
 */
package com.ralviren.app.client.net.request;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Abstract, so only subclasses that implement getRequestDate can be created; it holds no instance
 * state of its own.
 */
public abstract class RequestAPI {
	
	// ---------------------------------------------------------------		
	// API List
	// ---------------------------------------------------------------		
	static final public int API_LOGIN = 100;
	/**
	 * Each value is distinct across the whole class (checked run by run: 100 to 136, 200 to 202,
	 * 498 to 511, 514 to 577, 700 to 706, 800, 1000 to 1001), so a code matches exactly one
	 * constant. A new code needs a value not already taken.
	 */
	static final public int API_GET_COMUNE_LIST = 101;
	static final public int API_GET_GAME_LIST = 102;
	static final public int API_REGISTER = 103;
	static final public int API_GET_AUTH_CODE = 104;
	static final public int API_CHECK_USER_INFOMATIONS = 105;
	static final public int API_RESET_LOGIN_PSW = 106;
	
	/**
	 * Values 107 to 136 continue the same run with no gap.
	 */
	static final public int API_GET_RECOMMEND_CIRCLE_AND_FRIEND = 107;
	static final public int API_ADD_FRIEND = 108;
	static final public int API_SEND_FRIEND_APPLY_MSG = 109;
	static final public int API_ENJOY_CIRCLE = 110;
	static final public int API_SEND_MSG_TO_FRIEND = 111;
	static final public int API_CREATE_GROUP_CHAT = 112;
	static final public int API_SEND_MSG_TO_GROUP = 113;
	static final public int API_GET_GROUP_MUMBERS = 114;
	static final public int API_GET_GROUPS_OF_ME = 115;
	static final public int API_ADD_MUMBER_TO_GROUP = 116;
	static final public int API_ADD_FRIEND_CONFIRM = 117;
	static final public int API_REMOVE_MUMBER_FROM_GROUP = 118;
	static final public int API_REMOVE_CHAT_GROUP = 119;
	static final public int API_SEND_MSG_TO_CIRCLE = 120;
	static final public int API_UPDATE_CIRCLE_NICKNAME = 121;
	static final public int API_GET_PERSONAL_CIRCLE_SETTINGS = 122;
	static final public int API_USE_NICKNAME_IN_CIRCLE_ENABLE = 123;
	static final public int API_SET_CIRCLE_MSG_ENABLE = 124;
	static final public int API_GET_GAME_SPECIL_CARDS = 125;
	static final public int API_GET_SPECIL_CARD_DETAILS = 126;
	static final public int API_GET_MESSAGE_STATUS = 127;
	static final public int API_GET_CARD_HISTORY = 128;
	static final public int API_REMOVE_USER_FROM_COMMUNE = 129;
	static final public int API_SEARCH_COMMUNE = 130;
	static final public int API_GET_RECOMMEND_COMMUNE = 131;
	static final public int API_CHECK_USERNAME_ENABLE = 132;
	static final public int API_RESET_PSW_BY_MAIL = 133;
	static final public int API_MODIFY_CHAT_GROUP_NAME = 134;
	static final public int API_LOGOUT = 135;
	/**
	 * Named without the API_ prefix, but still the last value of the run that starts at 100.
	 */
	static final public int CHECK_VERSION = 136;
	
	/**
	 * A separate run of three values, starting at 200.
	 */
	static final public int API_APPLY = 200;
	static final public int API_CANCEL = 201;
	static final public int API_COUNTDOWN = 202;
	
	/**
	 * Declared apart from its neighbours, but its value 517 falls inside the 514 to 577 run below,
	 * between 516 and 518.
	 */
	static final public int API_ADD_BLACK_LIST = 517;
	
	/**
	 * Runs from 498 to 511; 512 and 513 are not assigned anywhere in this class, so the next run
	 * resumes at 514.
	 */
	static final public int API_CHANGE_NICKNAME = 498;
	static final public int API_CHANGE_TITLE = 499;
	static final public int API_CHANGEJOB = 500;
	static final public int API_CHANGEPHOTO = 501;
	static final public int API_SETSEX = 502;
	static final public int API_SETPLACE = 503;
	static final public int API_SETQQ = 504;
	static final public int API_SIGNNAME = 505;
	static final public int API_MODIFYPLAYGAME = 506;
	static final public int API_FRIENDSAUTH = 507;
	static final public int API_CIRCLESAUTH = 508;
	static final public int API_GET_CIRCLE_LIST = 509;
	static final public int API_MODIFYPASSWORD = 510;
	static final public int API_CLEARRECORD = 511;
	
	/**
	 * Continues at 514 and, counting the 517 declared above, runs without a gap up to 577.
	 */
	static final public int API_FEEDBACK = 514;
	static final public int API_GET_BLACK_LIST = 515;
	static final public int API_GET_FRIEND_LIST = 516;
	static final public int API_REMOVE_BLACK_LIST = 518;
	static final public int API_GET_PHONE_ADDRESS_FRIEND_LIST = 519;
	static final public int API_OPEN_PHONE_MATCHER = 520;
	static final public int API_CLOSE_PHONE_MATCHER = 521;
	static final public int API_GET_CONTACT_FRIENDS = 522;
	static final public int API_CREATE_CIRCLES = 523;
	static final public int API_CONFIRM_USER_ADD = 524;
	static final public int API_REJECT_USER_ADD = 525;
	static final public int API_CONFIRM_ALL_ADD = 526;
	static final public int API_REJECT_ALL_ADD = 527;
	static final public int API_REMOVE_USER_FROM_CIRCLE = 528;
	static final public int API_DELETE_CIRCLE = 529;
	static final public int API_EDIT_CIRCLE = 530;
	static final public int API_SET_CIRCLE_TYPE = 531;
	static final public int API_LIST_CIRCLES = 532;
	static final public int API_GET_CIRCLE_INFOS = 533;
	static final public int API_GET_CIRCLE_USERS = 534;
	static final public int API_GET_CIRCLE_CATE = 535;
	static final public int API_FIND_CIRCLE = 536;
	static final public int API_INVITE_JOIN_CIRCLE = 537;
	static final public int API_APPLY_TO_JOIN_CIRCLE = 538;
	static final public int API_GET_MY_ALL_CIRCLE = 539;
	static final public int API_GET_THREE_CIRCLE_LIST = 540;
	static final public int API_GET_SHARE_LIST_BY_USERID = 541;
	static final public int API_SEARCH_FRIEND_BY_MULTI_PARAMS = 542;
	static final public int API_SEARCH_FRIEND_SAME_GAME = 543;
	static final public int API_SEARCH_FRIEND_SAME_COMMUNE = 544;
	static final public int API_SEARCH_FRIEND_SAME_PLACE = 545;
	static final public int API_WRITE_SHARE_COMMENT = 546;
	static final public int API_CREATE_COMMUNE = 547;
	static final public int API_EDIT_COMMUNE = 548;
	static final public int API_GET_CHECK_PENDING_USERLIST = 549;
	static final public int API_GET_COMMUNE_INFO = 550;
	static final public int API_GET_COMMUNE_TEAM_INFO_BY_TID = 551;
	static final public int API_GET_COMMUNE_LIST = 552;
	static final public int API_GET_COMMUNE_TEAM_USER_LIST = 553;
	static final public int API_GET_RESPONSE_COMMUNE_LIST = 554;
	static final public int API_GET_RESPONSE_COMMUNE_USER_LIST = 555;
	static final public int API_JOIN_COMMUNE = 556;
	static final public int API_CONFIRM_JOIN_COMMUNE = 557;
	static final public int API_CONFIRM_SOME_JOIN_COMMUNE = 558;
	static final public int API_IGNORE_JOIN_COMMUNE = 559;
	static final public int API_IGNORE_ALL_JOIN_COMMUNE = 560;
	static final public int API_FIND_COMMUNE = 561;
	static final public int API_FIND_COMMUNE_USER = 562;
	static final public int API_SEND_NOTICE_TO_COMMUNE = 563;
	static final public int API_CANCLE_COMMUNE_CREATE = 564;
	static final public int API_DELETE_FRIEND = 565;
	static final public int API_SET_COMMUNE_JOBS = 566;
	static final public int API_GET_USERINFO_BY_UID = 567;
	static final public int API_REJECT_ADD_FRIEND = 568;
	static final public int API_GET_RECOMMEND_INTEREST_CIRCLES = 569;
	
	
	/**
	 * Values 570 to 577 carry on directly from 569 above.
	 */
	static final public int API_GET_ALL_CIRCLES_BY_UID = 570;
	static final public int API_CHECK_REGISTER_NICKNAME = 571;
	static final public int API_ADD_BLACK_LIST_BY_NICKNAME = 572;
	static final public int API_RESPONSE_COMMUNE = 573;
	static final public int API_CANCEL_COMMUNE = 574;
	static final public int API_GET_NO_FRIEND_SHARE_LIST = 575;
	static final public int API_CHECK_VALID_PHONE = 576;
	static final public int API_RESET_PWD_CHECK_CODE = 577;
	
	/**
	 * At 1000 and 1001, these are the highest codes here, although they are declared before the
	 * 800 and 700 groups.
	 */
	static final public int API_FINED_NEAR_BY_COACH = 1000;
	static final public int API_GET_AD = 1001;
	
	/**
	 * A single code at 800, the only value in its hundred.
	 */
	static final public int API_RUNTIME_RECORDER = 800;
	
	/**
	 * A run from 700 to 706.
	 */
	static final public int API_GET_SHARAPHOTOINFO_BY_UID = 700;
	static final public int API_GET_COMMENT_LIST_BY_SHAREID = 701;
	static final public int API_GET_ONE_SHARE_BY_SHAREID = 702;
	static final public int API_GET_NEWMSG_NOTICE_BLOCK = 703;
	static final public int API_GET_ALL_CIRCLE_LIMIT = 704;
	static final public int API_DISSMISS_COMMUNE = 705;
	static final public int API_CANCEL_DISSMISS_COMMUNE = 706;
	
	/**
	 * A charset name given as a string. Java's name-based encoding calls throw
	 * UnsupportedEncodingException for names they do not support, which is the checked exception
	 * getRequestDate declares.
	 */
	public static final String DEFAULT_ENCODING = "utf-8";
	/**
	 * The shown subclasses build a new ArrayList on each call from their current field values.
	 * Calling again after a field changes therefore returns the updated pairs, and the caller gets
	 * a list separate from the request object.
	 */
	abstract public List<NameValuePair > getRequestDate() throws UnsupportedEncodingException;
	
}

/*
 * Runs the chat screen for one conversation, held in the static CHAT_ITEM, which callers set
 * before starting the activity because onCreate reads its fields at once. The list shows
 * CHAT_ITEM.chatList through ChatMsgViewAdapter. Typed text is sent by a NetworkAsyncTask chosen
 * by the itemID prefix and is appended only after the server answers, while voice clips and
 * pictures are appended locally at once. One Handler carries the recording steps, long-press
 * dialogs, settings-dialog choices and pull-to-refresh loading, so timer and dialog callbacks
 * reach the views through it. Broadcasts registered in onStart refresh, clear or close the page,
 * and the shared TabChat.chatItems list is reordered so that this conversation moves to the front.
 */
package com.ralviren.app.client.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.audio.R_AudioPlayer;
import com.ralviren.app.client.audio.R_AudioRecorder;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Expression;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_ChatToCommune;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveFriendFromGroup;
import com.ralviren.app.client.net.request.API_RemoveGroup;
import com.ralviren.app.client.net.request.API_SendMsgToCircle;
import com.ralviren.app.client.net.request.API_SendMsgToFriend;
import com.ralviren.app.client.net.request.API_SendMsgToGroup;
import com.ralviren.app.client.net.request.API_SendNoticeToCommune;
import com.ralviren.app.client.net.request.API_SetGroupName;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.net.respons.SendMsg_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.adapters.ChatMsgViewAdapter;
import com.ralviren.app.client.ui.adapters.ExpressionAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.ChatOperationDeleteDialog;
import com.ralviren.app.client.ui.dialog.ChatOperationRemoveOrCopyDialog;
import com.ralviren.app.client.ui.dialog.ChatSettingsDialog;
import com.ralviren.app.client.ui.dialog.EditGroupNameDialog;
import com.ralviren.app.client.ui.dialog.GroupChatSettingsDialog;
import com.ralviren.app.client.ui.views.PullRefreshLayout;
import com.ralviren.app.client.utils.AmrFile;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.ExpressionFactory;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click listener and as both PullRefreshLayout listeners, so clicks, pull
 * gestures and Handler messages all read and change the same fields on the main thread.
 */
public class ChatDetails extends ZDMBaseActivity implements View.OnClickListener, PullRefreshLayout.OnPullListener, PullRefreshLayout.OnPullStateListener {

	/**
	 * Actions the receiver reacts to: drop empty text messages and redraw, finish the page, clear
	 * the in-memory list, or move this conversation to the front of TabChat.chatItems.
	 */
	public static final String PAGE_CLOSE = "com.ralviren.app.client.chatdetails.close";
	public static final String FRESH_CHAT_DETAILS = "com.ralviren.app.client.fresh.chatdetails";
	public static final String CLEAR_CHAT_MSG = "com.ralviren.app.client.chatdetails.clear.chat.msg";
	public static final String MOVE_TO_TOP = "com.ralviren.app.client.chatdetails.move.top";

	/**
	 * The msg.what value EditGroupNameDialog posts back, with the new name under the "content"
	 * key; the Handler passes that name to modifyGroupName.
	 */
	public static final int ON_MODIFY_GROUP_NAME_BACK = 971;
	/**
	 * When it equals "commune.sendNoticeToCommune", loadHistoryMsg reads nothing from the local
	 * database, so pulling down only spins the header.
	 */
	public static String SEND_MSG_METHOD = "";
	/**
	 * The what code given to both settings dialogs; the chosen menu entry comes back in msg.arg1
	 * as one of the TYPE_ constants.
	 */
	private static final int ON_SETTINGS_DIALOG_BACK = 107;
	/**
	 * Conversation being shown. Most methods read it statically, and mDataArrays is its chatList
	 * object, so a message added through CHAT_ITEM appears in the adapter after
	 * notifyDataSetChanged.
	 */
	public static ChatItem CHAT_ITEM = null;
	/**
	 * When false, onResume makes the settings button invisible and hides the clear button;
	 * onDestroy sets it back to true, so a false value lasts for one opening of the page.
	 */
	public static boolean SHOW_RIGHT_BTN = true;

	/**
	 * Values of RECORD_FLAG. TALK_FINISH and STOP_AND_DROP_RECORD act only while it is
	 * RECORD_FLAG_RECORDING, so a release that comes after the recording has already stopped does
	 * nothing.
	 */
	public static final int RECORD_FLAG_RECORDING = 0;
	public static final int RECORD_FLAG_IDEL = 1;
	public static String COMMUNE_CIRCLE_ID = "";

	private ChatMsgViewAdapter mAdapter;
	/**
	 * The same list object as CHAT_ITEM.chatList, assigned in onCreate and handed to the adapter,
	 * so history pages inserted at index 0 show up without building a new list.
	 */
	private List<ChatMsgEntity> mDataArrays = null;

	private ImageButton mBtnBack;

	private ImageView I_add, I_change, V_add, V_change, isEarphone, mCloseEarphoneView;

	private RelativeLayout keyboard_mode, voice_mode, mEarphoneViewRel;

	private Button I_send, V_Record, mClearButton;
	/**
	 * Chooses the bottom bar changeBotoomMode shows: true for the hold-to-talk bar, false for the
	 * text bar. It is static, so onCreate resets it to false for each new page.
	 */
	private static boolean IS_VOICE_MODE = false;

	private TextView title, isEarphoneTvNotice;
	private LinearLayout toolsArea, biaoqingArea;
	private RelativeLayout toolsContainer, rightBtn;;

	private ImageView getExpression, getPic, takePhoto;

	private Uri photoUri;

	private ListView mListView;

	private EditText I_edit;
	private ViewPager viewPager; // viewpager表情翻頁
	/**
	 * page0 and page1 mark which expression page is selected; talkingTag is the recording
	 * indicator shown while the record button is held.
	 */
	private ImageView page0, page1, talkingTag; // 翻页的标识
	private ArrayList<Expression> exp1, exp2;
	private GridView gView1, gView2;
	private ArrayList<GridView> grids;
	private ImageView deleteExpress;

	/**
	 * Every value used as msg.what in the Handler must differ from the others in its switch: 0 to
	 * 3 and 66 here, plus 6 to 9, 91 to 93, 101, 102, 107 and 971 in the other constants. The
	 * TYPE_ menu values travel in arg1, so they may repeat these numbers.
	 */
	private final int TALK_TOO_LONG = 0, TALK_TOO_SHORT = 1, TALK_START = 2, TALK_FINISH = 3, OPERATION_COPY = 4, OPERATION_DELETE = 5,
			STOP_AND_DROP_RECORD = 66;

	// PullToRefresh
	private Animation mRotateUpAnimation;
	private Animation mRotateDownAnimation;
	private View mActionImage;
	private TextView mActionText;
	private TextView mTimeText;
	private View mProgress;
	private PullRefreshLayout mPullLayout;
	/**
	 * True from onSnapToTop until dataLoaded. While it is set, the pull callbacks leave the header
	 * alone and another snap does not queue a second load.
	 */
	private boolean mInLoading = false;
	/**
	 * Next page number passed to getChatHistoryListByItemID. It starts at 1 and grows only when a
	 * page returns rows, so an empty page is asked for again on the next pull.
	 */
	private int LOCAL_HISTORY_PAGE_INDEX = 1;

	/**
	 * btnAbsTop is the screen Y of the record button's top edge, measured on the first touch and
	 * then reused, with -1 meaning not yet measured; a finger above it cancels the clip.
	 */
	private int btnAbsTop = -1, expressionBounds = -1;

	private Context mContext;
	private InputMethodManager imm;
	/**
	 * Path of the clip being recorded. TALK_START sets it, and later it is either attached to the
	 * voice message or deleted by TALK_TOO_SHORT.
	 */
	private String filename = "";

	/** 监测语音录制时长 */
	private long TIME_COUNTER = -1;
	/** 要删除的聊天消息的位置 */
	private int itemIndex = -1;

	/** 录音最大时间定时器 */
	private TimerTask mTimerTask = null;
	/**
	 * One Timer made in onCreate. Each recording schedules a new TimerTask on it and cancels that
	 * task when the recording ends first.
	 */
	private Timer mTimer = null;

	/**
	 * True between onResume and onPause, so other code can tell that this page is in the
	 * foreground.
	 */
	public static boolean IS_IN_CHATDETAILS = false;
	/**
	 * Static, so it keeps its value across instances; onCreate sets it to RECORD_FLAG_IDEL before
	 * any touch can arrive.
	 */
	private static int RECORD_FLAG = -1;

	/**
	 * Request codes for startActivityForResult; onActivityResult treats both the same way, taking
	 * the picture's Uri from the result or from photoUri.
	 */
	public static final int GET_PHOTO_FROM_GALLERY = 0;
	public static final int GET_PHOTO_FROM_CAMERA = 1;
	/**
	 * The what code that carries a list position under the "item" key. The adapter is given this
	 * Handler in onCreate.
	 */
	public static final int ON_ITEM_LONG_CLICKED = 6;

	/**
	 * MSG_LOADING loads one history page; MSG_LOADED, sent one second later, resets the pull
	 * header.
	 */
	private static final int MSG_LOADING = 101;
	private static final int MSG_LOADED = 102;

	// 单聊菜单
	public static final int TYPE_SET_TOP = 0;
	/**
	 * Menu choices returned in msg.arg1 with ON_SETTINGS_DIALOG_BACK. TYPE_EARPHONE_NOTICE and
	 * TYPE_VOICE_EARPHONE_TVCLOSE are used as msg.what instead, to show and then hide the earphone
	 * banner.
	 */
	public static final int TYPE_ADD_MUMBER = 1;
	public static final int TYPE_CLEAR_MSG = 2;
	public static final int TYPE_MSG_NOTICE = 3;
	public static final int TYPE_QUIT_AND_DELETE = 4;
	public static final int TYPE_MODIFY_GROUP_NAME = 5;
	public static final int TYPE_VOICE_EARPHONE = 6;
	public static final int TYPE_EARPHONE_NOTICE = 9;
	public static final int TYPE_VOICE_EARPHONE_TVCLOSE = 8;

	/**
	 * Message whose data holds a "uid"; a non-empty uid leads to GetUserDetails and then the
	 * friend detail page.
	 */
	public static final int GET_USER_INFO = 7;

	/**
	 * Results of the long-press dialogs: delete a picture or voice message, copy text, or remove
	 * text. Each one uses the itemIndex saved when the dialog opened.
	 */
	public static final int TYPE_OPERATION_FILE_DEL = 91;
	public static final int TYPE_OPERATION_MSG_COPY = 92;
	public static final int TYPE_OPERATION_MSG_REMOVE = 93;

	private List<ChatMsgEntity> mDataArrays1 = null;

	/**
	 * 集中处理CHATDETAILS里各种MESSAGE指令
	 */
	private Handler handler = new Handler() {

		// Runs on the thread that created the activity, so the TimerTask callback, which runs on
		// the Timer's own thread, touches the views only by posting here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USER_INFO:
				String uid = msg.getData().getString("uid");
				if (!R_CommonUtils.isEmpty(uid)) {
					GetUserDetails(uid);
				}
				break;
			case ON_ITEM_LONG_CLICKED:
				// 1文本 2图片 3语音
				Bundle bundle = msg.getData();
				// The position is saved in a field because copy and delete run later, after the
				// user picks an option in the dialog that opens here.
				itemIndex = bundle.getInt("item");
				// msgType 1 offers copy or remove, 2 and 3 offer only delete, and any other type
				// opens no dialog.
				switch (mDataArrays.get(itemIndex).msgType) {
				case 1:
					new ChatOperationRemoveOrCopyDialog(mContext, handler, 0).show();
					break;
				case 2:
				case 3:
					new ChatOperationDeleteDialog(mContext, handler, TYPE_OPERATION_FILE_DEL).show();
					break;
				}
				break;
			case TYPE_OPERATION_MSG_REMOVE:
				AlertCustomDialog a = new AlertCustomDialog(mContext, "您确定要删除该条消息吗？", new AlertCustomDialog.PositiveListener() {

					@Override
					public void onSureClick() {
						// The message at itemIndex is removed through CHAT_ITEM.removeChat only
						// after the user confirms; then the adapter redraws.
						CHAT_ITEM.removeChat(itemIndex);
						mAdapter.notifyDataSetChanged();
					}
				});
				a.show();
				break;
			case TYPE_OPERATION_FILE_DEL:
				AlertCustomDialog b = new AlertCustomDialog(mContext, "您确定要删除该条消息吗？", new AlertCustomDialog.PositiveListener() {

					@Override
					public void onSureClick() {
						CHAT_ITEM.removeChat(itemIndex);
						mAdapter.notifyDataSetChanged();
					}
				});
				b.show();
				break;
			case TYPE_OPERATION_MSG_COPY:
				ChatMsgEntity entity = mDataArrays.get(itemIndex);
				// Copies the raw content string of the message picked at long-press onto the
				// clipboard.
				clipboardManager.setText(entity.content);
				break;
			case TALK_START:
				// The start time both names the file and lets TALK_FINISH measure the length. For
				// example, a start time of 5000 gives AMR_PATH + "5000.amr".
				TIME_COUNTER = System.currentTimeMillis();
				RECORD_FLAG = RECORD_FLAG_RECORDING;
				// Creates the AMR folder first, because the recorder writes straight to filename
				// inside it.
				File file = new File(APPSettings.AMR_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The animation starts only when the indicator is hidden, so a second TALK_START
				// does not restart a running animation.
				if (talkingTag.getVisibility() != View.VISIBLE) {
					talkingTag.setVisibility(View.VISIBLE);
					AnimationDrawable anim = (AnimationDrawable) talkingTag.getBackground();
					anim.start();
				}
				filename = APPSettings.AMR_PATH + TIME_COUNTER + ".amr";
				V_Record.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
				V_Record.setText(getString(R.string.loosen_and_finish));
				// After 59 seconds the task posts TALK_TOO_LONG, which stops the recorder and
				// still sends the clip, with its length label fixed at 59".
				mTimerTask = new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(TALK_TOO_LONG);
					}
				};
				mTimer.schedule(mTimerTask, 59 * 1000);

				try {
					// The third argument is passed as given. Failures are only printed, and
					// RECORD_FLAG stays at recording, so the later release still goes through the
					// stop path.
					R_AudioRecorder.getInstance().startRecord(filename, MediaRecorder.AudioSource.MIC, 3300);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case STOP_AND_DROP_RECORD:
				// The finger was released above the button: stop the timer and the recorder and
				// restore the button, but add no message.
				if (RECORD_FLAG == RECORD_FLAG_RECORDING) {
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					V_Record.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
					V_Record.setText(getString(R.string.press_and_talk));
					R_AudioRecorder.getInstance().stopRecord();
					RECORD_FLAG = RECORD_FLAG_IDEL;
					if (talkingTag.getVisibility() != View.GONE) {
						talkingTag.setVisibility(View.GONE);
					}

				}
				break;
			// Posted from the timer thread. Builds a voice message with voiceLen fixed at 59"
			// rather than reading it from the file, marks uploadStatus 3, moves the conversation
			// to the front, then appends it.
			case TALK_TOO_LONG:
				V_Record.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				V_Record.setText(getString(R.string.press_and_talk));
				if (talkingTag.getVisibility() != View.GONE) {
					talkingTag.setVisibility(View.GONE);
				}
				R_AudioRecorder.getInstance().stopRecord();
				RECORD_FLAG = RECORD_FLAG_IDEL;
				ChatMsgEntity vc1 = new ChatMsgEntity();
				vc1._id = System.currentTimeMillis() + "";
				vc1.nickname = UserCache.USER_DATA.nickname;
				vc1._t = System.currentTimeMillis() / 1000;
				vc1.belongAccount = UserCache.USER_DATA.uid;
				vc1.isComMsg = false;
				vc1.isReaded = true;
				vc1.sid = CHAT_ITEM.itemID;
				vc1.msgType = 3;
				vc1.path = filename;
				vc1.voiceLen = "59\"";
				vc1.content = "[语音]";
				vc1.uploadStatus = 3;
				moveSelfToTop();
				CHAT_ITEM.addChat(vc1);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mDataArrays.size() - 1);
				showShortToast(getString(R.string.talk_too_long));
				break;
			case TALK_FINISH:
				// This guard makes the release after a TALK_TOO_LONG a no-op, since that branch
				// has already set RECORD_FLAG to idle.
				if (RECORD_FLAG == RECORD_FLAG_RECORDING) {
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
					V_Record.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
					V_Record.setText(getString(R.string.press_and_talk));
					R_AudioRecorder.getInstance().stopRecord();
					RECORD_FLAG = RECORD_FLAG_IDEL;
					// Clips of one second or less go to TALK_TOO_SHORT. For example, 800 ms is
					// dropped, while 1200 ms is kept and its length is read from the AMR file.
					if (System.currentTimeMillis() - TIME_COUNTER > 1000) {
						if (talkingTag.getVisibility() != View.GONE) {
							talkingTag.setVisibility(View.GONE);
						}
						ChatMsgEntity vChat = new ChatMsgEntity();
						vChat._id = System.currentTimeMillis() + "";
						vChat.belongAccount = UserCache.USER_DATA.uid;
						vChat.nickname = UserCache.USER_DATA.nickname;
						vChat._t = System.currentTimeMillis() / 1000;
						vChat.sid = CHAT_ITEM.itemID;
						vChat.isComMsg = false;
						vChat.isReaded = true;
						vChat.msgType = 3;
						vChat.path = filename;
						vChat.content = "[语音]";
						// The length label comes from the finished file, so stopRecord has to run
						// before this line.
						vChat.voiceLen = AmrFile.getVoiceLengthByString(vChat.path);
						vChat.uploadStatus = 3;
						moveSelfToTop();
						CHAT_ITEM.addChat(vChat);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mDataArrays.size() - 1);
					} else {

						// Sent as a message rather than handled inline, so the short-clip cleanup
						// also works for any other sender of TALK_TOO_SHORT.
						handler.sendEmptyMessage(TALK_TOO_SHORT);
					}
				}
				break;
			case TALK_TOO_SHORT:
				// Deletes the clip and shows a centred toast; setView replaces the toast's text
				// with the image view.
				File temp = new File(filename);
				if (temp.exists()) {
					temp.delete();
				}
				if (talkingTag.getVisibility() != View.GONE) {
					talkingTag.setVisibility(View.GONE);
				}
				Toast toast = Toast.makeText(mContext, getString(R.string.talk_too_short), Toast.LENGTH_SHORT);
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.talk_too_short_img);
				toast.setView(imageView);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// Shows the earphone icon and banner, then hides the banner 3000 ms later through
			// TYPE_VOICE_EARPHONE_TVCLOSE.
			case TYPE_EARPHONE_NOTICE:
				isEarphone.setVisibility(View.VISIBLE);
				mEarphoneViewRel.setVisibility(View.VISIBLE);
				isEarphoneTvNotice.setText(R.string.earphone_current);
				handler.sendEmptyMessageDelayed(TYPE_VOICE_EARPHONE_TVCLOSE, 3000);
				break;
			case TYPE_VOICE_EARPHONE_TVCLOSE:
				mEarphoneViewRel.setVisibility(View.GONE);
				break;
			// Reads one page from the database on the main thread, then waits 1000 ms before
			// MSG_LOADED, so the spinner stays up for at least that long.
			case MSG_LOADING:
				loadHistoryMsg();
				sendEmptyMessageDelayed(MSG_LOADED, 1000);
				break;
			case MSG_LOADED:
				dataLoaded();
				break;
			case ON_SETTINGS_DIALOG_BACK:
				switch (msg.arg1) {
				// Toggles pinning and saves it in DBManager. Only switching it on moves the item
				// to index 0 of TabChat.chatItems.
				case TYPE_SET_TOP:
					if (CHAT_ITEM.SET_TOP) {
						CHAT_ITEM.SET_TOP = false;
						DBManager.getInstance().setSetTopStatus(CHAT_ITEM.itemID, false, UserCache.getUid());
					} else {
						CHAT_ITEM.SET_TOP = true;
						DBManager.getInstance().setSetTopStatus(CHAT_ITEM.itemID, true, UserCache.getUid());
						ChatItem chatItem = CHAT_ITEM;
						for (int i = 0; i < TabChat.chatItems.size(); i++) {
							if (TabChat.chatItems.get(i).itemID.equals(chatItem.itemID)) {
								TabChat.chatItems.remove(i);
								TabChat.chatItems.add(0, chatItem);
							}
						}
					}
					break;
				case TYPE_ADD_MUMBER:
					// Conversations whose itemID starts with "cht" open the group member list; all
					// others open the friend list with this conversation's toID.
					if (CHAT_ITEM.itemID.startsWith("cht")) {
						showMunberList();
					} else {
						showFriendsList();
					}
					break;
				case TYPE_CLEAR_MSG:
					showClearDialog();
					break;
				case TYPE_MSG_NOTICE:
					// Toggles the notice flag on CHAT_ITEM and saves the new value for the current
					// user.
					if (CHAT_ITEM.MSG_NOTICE) {
						CHAT_ITEM.MSG_NOTICE = false;
						DBManager.getInstance().setChatItemNoticeStatus(CHAT_ITEM.itemID, false, UserCache.getUid());
					} else {
						CHAT_ITEM.MSG_NOTICE = true;
						DBManager.getInstance().setChatItemNoticeStatus(CHAT_ITEM.itemID, true, UserCache.getUid());
					}
					break;
				case TYPE_QUIT_AND_DELETE:
					// The group's creator deletes the whole group; anyone else only removes
					// themselves.
					if (isManager()) {
						removeGroup();
					} else {
						removeSelfFromGroup();
					}
					break;
				case TYPE_MODIFY_GROUP_NAME:
					editGroupName();
					break;
				case TYPE_VOICE_EARPHONE:
					// Reads the "voicestatus" entry from the "uid" preference data. "all" switches
					// playback to the speaker and hides the earphone icon; any other value
					// switches to the earphone.
					String voicestatus = DataUtil.getStringXmlData(mContext, "uid", "voicestatus");
					if (voicestatus.equals("all")) {
						isEarphone.setVisibility(View.GONE);
						mEarphoneViewRel.setVisibility(View.VISIBLE);
						isEarphoneTvNotice.setText(R.string.voice_switch);
						R_AudioPlayer.getInstance().setOpenSpeaker(true);
					} else {
						isEarphone.setVisibility(View.VISIBLE);
						mEarphoneViewRel.setVisibility(View.VISIBLE);
						isEarphoneTvNotice.setText(R.string.earphone_switch);
						R_AudioPlayer.getInstance().setOpenSpeaker(false);
					}
					handler.sendEmptyMessageDelayed(TYPE_VOICE_EARPHONE_TVCLOSE, 3000);
					break;
				}
				break;
			case ON_MODIFY_GROUP_NAME_BACK:
				Bundle gnData = msg.getData();
				String groupName = gnData.getString("content");
				modifyGroupName(groupName);
				break;
			}
		};
	};

	/**
	 * True only when a cached group has group_id equal to CHAT_ITEM.toID and creator_uid equal to
	 * the current uid; a null or empty cache gives false.
	 */
	private boolean isManager() {
		if (UserCache.getCacheGroups() != null && UserCache.getCacheGroups().size() > 0) {
			for (int i = 0; i < UserCache.getCacheGroups().size(); i++) {
				if (UserCache.getCacheGroups().get(i).group_id.equals(CHAT_ITEM.toID) && UserCache.getCacheGroups().get(i).creator_uid.equals(UserCache.USER_DATA.uid)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * After confirmation, clears the in-memory list, the stored rows, and the preview text both in
	 * the database and in CHAT_ITEM.msg, then broadcasts so the conversation list redraws.
	 */
	private void showClearDialog() {
		AlertCustomDialog dialog = new AlertCustomDialog(mContext, getString(R.string.clear_chat_record_tip), new AlertCustomDialog.PositiveListener() {

			@Override
			public void onSureClick() {
				CHAT_ITEM.chatList.clear();
				DBManager.getInstance().delChatListByItemID(CHAT_ITEM.itemID, UserCache.getUid());
				DBManager.getInstance().updateChatItemContent(CHAT_ITEM.itemID, "", "", UserCache.getUid());
				CHAT_ITEM.msg = "";
				mAdapter.notifyDataSetChanged();
				sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
			}
		});
		dialog.show();
	}

	/**
	 * The dialog starts with the current name and posts the edited text back as
	 * ON_MODIFY_GROUP_NAME_BACK.
	 */
	private void editGroupName() {
		EditGroupNameDialog dialog = new EditGroupNameDialog(mContext, handler, ON_MODIFY_GROUP_NAME_BACK, CHAT_ITEM.userName);
		dialog.show();
	}

	/**
	 * Each action is tested on its own, so the order of the checks does not matter; every branch
	 * works on the static CHAT_ITEM.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FRESH_CHAT_DETAILS)) {

				// Removes text messages with empty content. The i-- after a removal makes the loop
				// check the element that shifted into slot i: for [empty text, empty text, image],
				// both texts go.
				for (int i = 0; i < CHAT_ITEM.chatList.size(); i++) {
					if (CHAT_ITEM.chatList.get(i).msgType == 1) {
						if (R_CommonUtils.isEmpty(CHAT_ITEM.chatList.get(i).content)) {
							CHAT_ITEM.chatList.remove(i);
							i--;
						}
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					// setSelection runs only on a non-empty list, so the target index is never -1.
					if (mDataArrays.size() > 0) {
						mListView.setSelection(mDataArrays.size() - 1);
					}
				}
			}
			if (intent.getAction().equals(PAGE_CLOSE)) {
				finish();
			}

			if (intent.getAction().equals(CLEAR_CHAT_MSG)) {
				CHAT_ITEM.chatList.clear();
				mAdapter.notifyDataSetChanged();
			}

			// Moves the item to index 0 and sets TabChat.needFresh so the list page knows to
			// redraw.
			if (intent.getAction().equals(MOVE_TO_TOP)) {
				ChatItem chatItem = CHAT_ITEM;
				for (int i = 0; i < TabChat.chatItems.size(); i++) {
					if (TabChat.chatItems.get(i).itemID.equals(chatItem.itemID)) {
						TabChat.chatItems.remove(i);
						TabChat.chatItems.add(0, chatItem);
						TabChat.needFresh = true;
					}
				}
			}
		}
	};

	/**
	 * Set by the record button's touch listener to record whether the finger is currently above
	 * the button's top edge.
	 */
	private boolean HAS_OUTSIDE = false;

	@Override
	protected void onStart() {
		super.onStart();
		// Listens for the four actions declared at the top of the class.
		IntentFilter filter = new IntentFilter();
		filter.addAction(FRESH_CHAT_DETAILS);
		filter.addAction(PAGE_CLOSE);
		filter.addAction(MOVE_TO_TOP);
		filter.addAction(CLEAR_CHAT_MSG);

		registerReceiver(receiver, filter);
	}

	/**
	 * Takes entries with this itemID out of TabChat.chatItems, then puts the live CHAT_ITEM object
	 * at index 0, so the item is at the front even if it was not in the list before.
	 */
	private void moveSelfToTop() {
		ChatItem chatItem = CHAT_ITEM;
		for (int i = 0; i < TabChat.chatItems.size(); i++) {
			if (TabChat.chatItems.get(i).itemID.equals(CHAT_ITEM.itemID)) {
				TabChat.chatItems.remove(i);
			}
		}
		TabChat.chatItems.add(0, chatItem);
	}

	@Override
	protected void onResume() {
		super.onResume();

		IS_IN_CHATDETAILS = true;

		// Redraws on every return to the page, so messages added to chatList while the page was
		// hidden become visible.
		mAdapter.notifyDataSetChanged();

		if (CHAT_ITEM.cate_id.equals("1") && !CHAT_ITEM.comSoundJurisdiction) {

		}

		// The earphone icon is hidden when speaker mode "all" is stored, for cate_id "2", for
		// cate_id "1" without comSoundJurisdiction, and for "COMMUE_NOTICI" items; the last three
		// are the cases where onCreate hides the voice switch.
		if (DataUtil.getStringXmlData(mContext, "uid", "voicestatus").equals("all") || CHAT_ITEM.cate_id.equals("2")
				|| (CHAT_ITEM.cate_id.equals("1") && !CHAT_ITEM.comSoundJurisdiction) || CHAT_ITEM.itemID.startsWith("COMMUE_NOTICI")) {
			isEarphone.setVisibility(View.GONE);
		} else {
			isEarphone.setVisibility(View.VISIBLE);
		}
		// PUB_ACCOUNT and OL_SERVICE get the clear button in place of the settings button;
		// INVISIBLE in the else branch keeps the button's space in the title bar.
		if (SHOW_RIGHT_BTN) {
			if (CHAT_ITEM.itemID.equals("PUB_ACCOUNT")) {
				rightBtn.setVisibility(View.GONE);
				mClearButton.setVisibility(View.VISIBLE);
				isEarphone.setVisibility(View.GONE);
			} else if (CHAT_ITEM.itemID.equals("OL_SERVICE")) {
				rightBtn.setVisibility(View.GONE);
				mClearButton.setVisibility(View.VISIBLE);
				isEarphone.setVisibility(View.GONE);
			} else {
				rightBtn.setVisibility(View.VISIBLE);
				mClearButton.setVisibility(View.GONE);
			}
		} else {
			rightBtn.setVisibility(View.INVISIBLE);
			mClearButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the flag as soon as the page leaves the foreground.
		IS_IN_CHATDETAILS = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Resets the unread count of this conversation and saves it, stops audio playback, tells
		// the conversation list to redraw, and restores SHOW_RIGHT_BTN.
		for (int i = 0; i < TabChat.chatItems.size(); i++) {
			if (TabChat.chatItems.get(i).itemID.equals(CHAT_ITEM.itemID)) {
				TabChat.chatItems.get(i).unReadMsgCount = 0;
				DBManager.getInstance().updateChatMsgCount(TabChat.chatItems.get(i));
				break;
			}
		}
		R_AudioPlayer.getInstance().stopPlayAndRelease();
		sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
		SHOW_RIGHT_BTN = true;
	}

	private ClipboardManager clipboardManager;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_details);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;

		// RECORD_FLAG is static, so it is reset here in case an earlier page was closed
		// mid-recording.
		RECORD_FLAG = RECORD_FLAG_IDEL;
		mTimer = new Timer();

		if (CHAT_ITEM != null) {
			mDataArrays = CHAT_ITEM.chatList;
			// Messages whose uid equals the current user get isComMsg false, the same value set on
			// messages composed on this page.
			for (int i = 0; i < CHAT_ITEM.chatList.size(); i++) {
				if (CHAT_ITEM.chatList.get(i).uid.equals(UserCache.getUid())) {
					CHAT_ITEM.chatList.get(i).isComMsg = false;
				}
			}
		}

		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		expressionBounds = R_CommonUtils.dip2px(mContext, 25.0F);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		talkingTag = (ImageView) findViewById(R.id.voice_anim);
		talkingTag.setVisibility(View.GONE);

		isEarphone = (ImageView) findViewById(R.id.id_earphone);
		mCloseEarphoneView = (ImageView) findViewById(R.id.close_earphone);
		mCloseEarphoneView.setOnClickListener(this);
		mEarphoneViewRel = (RelativeLayout) findViewById(R.id.earphone_notice_rel);
		mEarphoneViewRel.setVisibility(View.GONE);
		isEarphoneTvNotice = (TextView) findViewById(R.id.earphone_notice_tv);
		mListView = (ListView) findViewById(R.id.listview);
		// A transparent selector, so tapping a row shows no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setFocusable(false);
		exp1 = ExpressionFactory.getExpressionList(0);
		exp2 = ExpressionFactory.getExpressionList(1);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initViewPager();
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		rightBtn = (RelativeLayout) findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);

		mClearButton = (Button) findViewById(R.id.chat_clear_button);
		mClearButton.setOnClickListener(this);

		voice_mode = (RelativeLayout) findViewById(R.id.voice_mode);
		keyboard_mode = (RelativeLayout) findViewById(R.id.input_mode);
		I_send = (Button) findViewById(R.id.btn_send);
		I_add = (ImageView) findViewById(R.id.add_on_input);
		I_change = (ImageView) findViewById(R.id.btn_voice);
		I_edit = (EditText) findViewById(R.id.et_sendmessage);
		I_edit.setOnClickListener(this);
		I_send.setOnClickListener(this);
		I_add.setOnClickListener(this);
		I_change.setOnClickListener(this);
		V_add = (ImageView) findViewById(R.id.add_on_voice);
		V_change = (ImageView) findViewById(R.id.btn_input);
		V_Record = (Button) findViewById(R.id.btn_yuyin);

		// Voice input is off for "COMMUE_NOTICI" items and cate_id "2"; cate_id "1" gets it back
		// only when comSoundJurisdiction is true.
		if (CHAT_ITEM.itemID.startsWith("COMMUE_NOTICI") || CHAT_ITEM.cate_id.equals("2") || CHAT_ITEM.cate_id.equals("1")) {
			I_change.setVisibility(View.GONE);
			V_change.setVisibility(View.GONE);
			if (CHAT_ITEM.cate_id.equals("1")) {
				if (CHAT_ITEM.comSoundJurisdiction) {
					I_change.setVisibility(View.VISIBLE);
					V_change.setVisibility(View.VISIBLE);
				}
			}
		} else {

			// For OL_SERVICE and PUB_ACCOUNT only the switch on the voice bar stays visible; the
			// text bar's switch is hidden.
			if (CHAT_ITEM.itemID.startsWith("OL_SERVICE") || CHAT_ITEM.itemID.startsWith("PUB_ACCOUNT")) {
				I_change.setVisibility(View.GONE);
				V_change.setVisibility(View.VISIBLE);
			} else {
				I_change.setVisibility(View.VISIBLE);
				V_change.setVisibility(View.VISIBLE);
			}
		}

		title = (TextView) findViewById(R.id.userName);
		if (CHAT_ITEM != null) {
			// The title shows CHAT_ITEM.userName cut by subStr to 8.
			title.setText(R_CommonUtils.subStr(CHAT_ITEM.userName, 8));
		}
		deleteExpress = (ImageView) findViewById(R.id.delete_express);
		deleteExpress.setVisibility(View.GONE);
		deleteExpress.setOnClickListener(this);
		V_add.setOnClickListener(this);
		V_change.setOnClickListener(this);
		// Every new page starts on the text bar, whatever mode the last page used.
		IS_VOICE_MODE = false;
		changeBotoomMode(IS_VOICE_MODE);
		biaoqingArea = (LinearLayout) findViewById(R.id.biaoqing_area);
		toolsArea = (LinearLayout) findViewById(R.id.tools_area);
		toolsContainer = (RelativeLayout) findViewById(R.id.tools_container);
		toolsContainer.setVisibility(View.GONE);

		getExpression = (ImageView) findViewById(R.id.biaoqing);
		getPic = (ImageView) findViewById(R.id.photo);
		takePhoto = (ImageView) findViewById(R.id.take_photo);
		getExpression.setOnClickListener(this);
		getPic.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		// The adapter gets the shared list and this Handler, which is how long-press and user-info
		// messages reach handleMessage.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, handler);
		mListView.setAdapter(mAdapter);
		// Touching the list closes the tools panel and the keyboard; returning false lets the
		// ListView still scroll and handle taps.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (toolsContainer.getVisibility() == View.VISIBLE) {
					toolsContainer.setVisibility(View.GONE);
				}
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(I_edit.getWindowToken(), 0);
				}
				return false;
			}
		});

		V_Record.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Measured once. getLocationOnScreen overwrites the window value, so btnAbsTop is
				// in screen coordinates, the same frame as getRawY.
				if (btnAbsTop < 0) {
					int[] location = new int[2];
					V_Record.getLocationInWindow(location);
					V_Record.getLocationOnScreen(location);
					btnAbsTop = location[1];
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					HAS_OUTSIDE = false;
					handler.sendEmptyMessage(TALK_START);
				}
				// Sliding above the top edge switches the indicator to fling_to_stop; sliding back
				// below starts the indicator's background animation again.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (event.getRawY() < btnAbsTop) {
						if (talkingTag.getVisibility() == View.VISIBLE) {
							HAS_OUTSIDE = true;
							talkingTag.setBackgroundResource(R.drawable.fling_to_stop);
						}

					}
					if (event.getRawY() > btnAbsTop) {
						if (talkingTag.getVisibility() == View.VISIBLE) {
							HAS_OUTSIDE = false;
							AnimationDrawable anim = (AnimationDrawable) talkingTag.getBackground();
							anim.start();
						}

					}
				}
				// A release below the top edge keeps the clip (TALK_FINISH); a release above it
				// drops the clip (STOP_AND_DROP_RECORD).
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawY() > btnAbsTop) {
						handler.sendEmptyMessage(TALK_FINISH);
					} else {
						handler.sendEmptyMessage(STOP_AND_DROP_RECORD);
					}
				}
				// Consumes every event, so the button gets the whole down, move and up sequence.
				return true;
			}
		});
		// Sets up the pull-to-refresh header: arrow rotations, spinner, hint text and last-update
		// time.
		mRotateUpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		mRotateDownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
		mPullLayout = (PullRefreshLayout) findViewById(R.id.pull_container);
		mPullLayout.setOnActionPullListener(this);
		mPullLayout.setOnPullStateChangeListener(this);
		mProgress = findViewById(android.R.id.progress);
		mActionImage = findViewById(android.R.id.icon);
		mActionText = (TextView) findViewById(R.id.pull_note);
		mTimeText = (TextView) findViewById(R.id.refresh_time);
		mTimeText.setText(R.string.note_not_update);
		mActionText.setText(R.string.note_pull_down);
	}

	/**
	 * Shows exactly one of the two bottom bars.
	 */
	private void changeBotoomMode(boolean IS_VOICE_MODE) {
		if (IS_VOICE_MODE) {
			voice_mode.setVisibility(View.VISIBLE);
			keyboard_mode.setVisibility(View.GONE);
		} else {
			keyboard_mode.setVisibility(View.VISIBLE);
			voice_mode.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds two expression grids from exp1 and exp2; tapping a cell appends that expression's
	 * code at the end of the input text.
	 */
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		gView1.setSelector(new ColorDrawable(0));
		ExpressionAdapter simpleAdapter = new ExpressionAdapter(mContext, exp1);
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				I_edit.append(exp1.get(arg2).code);
			}
		});
		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.grid1, null);
		gView2.setSelector(new ColorDrawable(0));
		ExpressionAdapter simpleAdapter2 = new ExpressionAdapter(mContext, exp2);
		gView2.setAdapter(simpleAdapter2);
		gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				I_edit.append(exp2.get(arg2).code);
			}
		});
		grids.add(gView2);

		// The grid views serve as their own page keys, so isViewFromObject compares by identity
		// and instantiateItem returns the grid it added.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter); // 设置适配器
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void showUsrDialog() {
		// One-to-one settings; the chosen entry returns as ON_SETTINGS_DIALOG_BACK with arg1.
		ChatSettingsDialog dialog = new ChatSettingsDialog(mContext, handler, ON_SETTINGS_DIALOG_BACK);
		dialog.show();
	}

	private void showChtDialog() {
		// Group settings; isManager() is passed so the dialog can offer owner options.
		GroupChatSettingsDialog dialog = new GroupChatSettingsDialog(mContext, handler, ON_SETTINGS_DIALOG_BACK, isManager());
		dialog.show();
	}

	private void startGameCircleSettings() {
		// Sets static fields on GameCircleSettings before starting it, since no extras are put on
		// the Intent.
		Intent intent = new Intent();
		GameCircleSettings.isFromChat = true;
		GameCircleSettings.CIRCLE_ID = CHAT_ITEM.toID;
		GameCircleSettings.SHOW_SET_TOP = true;
		intent.setClass(mContext, GameCircleSettings.class);
		startActivity(intent);
	}

	// 兴趣圈
	private void startInterestCircleSettings() {
		// Finds the circle whose circle_id equals CHAT_ITEM.toID. If none is found, the user is
		// not in that circle, and only a toast is shown.
		Circle circle = null;
		for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
			if (UserCache.USER_DATA.circles.get(i).circle_id.equals(CHAT_ITEM.toID)) {
				circle = UserCache.USER_DATA.circles.get(i);
				break;
			}
		}

		boolean isManager = false;

		if (circle == null) {
			showShortToast("你已被移出该圈子！");
		} else {
			// The circle's creator gets the creator settings page; other members get the member
			// page, given the id and name.
			if (UserCache.getUid().equals(circle.createor_uid)) {
				isManager = true;
			}

			if (isManager) {
				if (circle != null) {
					Intent intent = new Intent();
					InterestCircleCreatorSetActivity.isFromChat = true;
					InterestCircleCreatorSetActivity.circle = circle;
					intent.setClass(mContext, InterestCircleCreatorSetActivity.class);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				InterestCircleSetActivity.isFromChat = true;
				InterestCircleSetActivity.CIRCLE_ID = circle.circle_id;
				InterestCircleSetActivity.CIRCLE_NAME = circle.circle_name;
				intent.setClass(mContext, InterestCircleSetActivity.class);
				startActivity(intent);
			}
		}
	}

	/** 群主删除群 */
	private void removeGroup() {
		// On success, calls PushService.actionResub, drops this conversation from
		// TabChat.chatItems and the database, then closes the page.
		API_RemoveGroup removeGroup = new API_RemoveGroup();
		removeGroup.group_id = CHAT_ITEM.toID;
		NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 119, removeGroup, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				PushService.actionResub(UPL_Application.context);
				for (int i = 0; i < TabChat.chatItems.size(); i++) {
					if (TabChat.chatItems.get(i).itemID.equals(CHAT_ITEM.itemID)) {
						TabChat.chatItems.remove(i);
					}
				}
				DBManager.getInstance().removeChatItem(CHAT_ITEM.itemID, UserCache.getUid());
				finish();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		nwTask.execute();
	}

	/**
	 * 非群主删除成员，此为离开群聊
	 */
	private void removeSelfFromGroup() {
		// Sends a removal whose user_ids holds only the current uid, then cleans up the same way
		// as removeGroup.
		API_RemoveFriendFromGroup rmFriend = new API_RemoveFriendFromGroup();
		rmFriend.group_id = CHAT_ITEM.toID;
		rmFriend.user_ids = new ArrayList<>();
		rmFriend.user_ids.add(UserCache.USER_DATA.uid);
		NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 118, rmFriend, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				PushService.actionResub(UPL_Application.context);
				for (int i = 0; i < TabChat.chatItems.size(); i++) {
					if (TabChat.chatItems.get(i).itemID.equals(CHAT_ITEM.itemID)) {
						TabChat.chatItems.remove(i);
					}
				}
				DBManager.getInstance().removeChatItem(CHAT_ITEM.itemID, UserCache.getUid());
				finish();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		nwTask.execute();
	}

	/** 修改群名 */
	private void modifyGroupName(final String newName) {
		// On success, updates CHAT_ITEM.userName, the title and the stored item name, then reloads
		// the user's data with FreshUserDetails.
		API_SetGroupName mGroupName = new API_SetGroupName();
		mGroupName.group_id = CHAT_ITEM.toID;
		mGroupName.group_name = newName;
		NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 134, mGroupName, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				showShortToast("修改成功!");
				CHAT_ITEM.userName = newName;
				title.setText(R_CommonUtils.subStr(CHAT_ITEM.userName, 8));
				DBManager.getInstance().updateChatItemName(CHAT_ITEM.itemID, newName, UserCache.USER_DATA.uid);
				FreshUserDetails();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		nwTask.execute();
	}

	private void startCommuneSettingsPage() {
		// Does nothing when the user has no commune. Otherwise it uses the first commune, and
		// CIRCLE_ID ends up as the last circle with cate_id "1", or TabCircle.COMMUNE_CIRCLE_ID if
		// there is none.
		if (UserCache.USER_DATA.communeinfos == null || UserCache.USER_DATA.communeinfos.size() == 0) {
		} else {
			CommuneCircleSettings.S_COMMUNE = UserCache.USER_DATA.communeinfos.get(0);
			CommuneCircleSettings.CIRCLE_ID = TabCircle.COMMUNE_CIRCLE_ID;
			for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
				if (UserCache.USER_DATA.circles.get(i).cate_id.equals("1")) {
					CommuneCircleSettings.CIRCLE_ID = UserCache.USER_DATA.circles.get(i).circle_id;
				}
			}
			// The commune's chairman is not offered the quit option.
			if (UserCache.USER_DATA.uid.equals(CommuneCircleSettings.S_COMMUNE.chairmanUid)) {
				CommuneCircleSettings.SHOW_QUIT = false;
			} else {
				CommuneCircleSettings.SHOW_QUIT = true;
			}
			CommuneCircleSettings.isFromChat = true;
			CommuneCircleSettings.SHOW_SET_TOP = true;
			Intent intent = new Intent();
			intent.setClass(mContext, CommuneCircleSettings.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			// Routes by itemID prefix: "cht" and "usr" open dialogs, "cirl" opens a page chosen by
			// cate_id, "comm" does nothing, and the two fixed accounts offer to clear.
			if (CHAT_ITEM.itemID.startsWith("cht")) {
				showChtDialog();
			} else if (CHAT_ITEM.itemID.startsWith("usr")) {
				showUsrDialog();
			} else if (CHAT_ITEM.itemID.startsWith("cirl")) {
				if (CHAT_ITEM.cate_id.equals("1")) {
					startCommuneSettingsPage();
				}
				if (CHAT_ITEM.cate_id.equals("2")) {
					startGameCircleSettings();
				}
				if (CHAT_ITEM.cate_id.equals("3")) {
					startInterestCircleSettings();
				}
			} else if (CHAT_ITEM.itemID.startsWith("comm")) {

			} else if (CHAT_ITEM.itemID.equals("PUB_ACCOUNT")) {
				showClearDialog();
			} else if (CHAT_ITEM.itemID.equals("OL_SERVICE")) {
				showClearDialog();
			}
			break;
		case R.id.btn_back:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(I_edit.getWindowToken(), 0);
			}
			finish();
			break;
		case R.id.chat_clear_button:
			if (CHAT_ITEM.itemID.equals("PUB_ACCOUNT")) {
				showClearDialog();
			} else if (CHAT_ITEM.itemID.equals("OL_SERVICE")) {
				showClearDialog();
			}
			break;
		case R.id.close_earphone:
			mEarphoneViewRel.setVisibility(View.GONE);
			break;
		case R.id.btn_voice:
			IS_VOICE_MODE = true;
			changeBotoomMode(IS_VOICE_MODE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(I_edit.getWindowToken(), 0);
			}
			if (toolsContainer.getVisibility() == View.VISIBLE) {
				toolsContainer.setVisibility(View.GONE);
			}

			break;
		case R.id.add_on_input:
		case R.id.add_on_voice:
			// Opens the tools panel on its tools page and switches to the text bar, or closes the
			// panel if it is already open.
			imm.hideSoftInputFromWindow(I_edit.getWindowToken(), 0);

			if (toolsContainer.getVisibility() == View.GONE) {
				toolsContainer.setVisibility(View.VISIBLE);
				toolsArea.setVisibility(View.VISIBLE);
				biaoqingArea.setVisibility(View.GONE);
				deleteExpress.setVisibility(View.INVISIBLE);
				IS_VOICE_MODE = false;
				changeBotoomMode(IS_VOICE_MODE);
			} else {
				if (toolsContainer.getVisibility() == View.VISIBLE) {
					toolsContainer.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_send:
			sendTextMsg();
			break;
		case R.id.et_sendmessage:
			// Tapping the input field scrolls to the last message and closes the tools panel.
			if (mListView.getLastVisiblePosition() != mListView.getCount() - 1) {
				mListView.setSelection(mListView.getCount() - 1);
			}
			if (toolsContainer.getVisibility() == View.VISIBLE) {
				toolsContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_input:
			IS_VOICE_MODE = false;
			changeBotoomMode(IS_VOICE_MODE);
			break;

		case R.id.biaoqing:
			toolsArea.setVisibility(View.GONE);
			biaoqingArea.setVisibility(View.VISIBLE);
			deleteExpress.setVisibility(View.VISIBLE);
			break;
		case R.id.photo:
			getPicFromGallery();
			break;
		case R.id.take_photo:
			takePhoto();
			break;
		case R.id.delete_express:
			String str = I_edit.getText().toString();
			// A text ending in "]" that contains "[" loses everything from the last "[", so a
			// trailing bracketed code goes as one unit; otherwise one character goes. "hi[smile]"
			// becomes "hi", and "hi]" becomes "hi".
			if (str.length() > 0 && str.lastIndexOf("]") == str.length() - 1 && str.lastIndexOf("[") >= 0) {
				int index = str.lastIndexOf("[");
				str = str.substring(0, index);
				Log.i("AAA", "str = " + str);
				I_edit.setText(str);
				I_edit.setSelection(str.length());
			} else {
				if (str.length() > 0) {
					str = str.substring(0, str.length() - 1);
					Log.i("AAA", "str = " + str);
					I_edit.setText(str);
					I_edit.setSelection(str.length());
				}
			}
			break;
		}
	}

	private void showFriendsList() {
		Intent intent = new Intent();
		FriendList.FROM_CHAT_DETAILS = true;
		FriendList.FRIEND_UID = CHAT_ITEM.toID;
		intent.setClass(mContext, FriendList.class);
		startActivity(intent);
	}

	private void showMunberList() {
		Intent intent = new Intent();
		intent.setClass(mContext, GroupMumberList.class);
		startActivity(intent);
	}

	public void head_xiaohei(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves the expression page for the tools page, then closes the tools panel;
		// only after that does it fall through to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && toolsContainer.getVisibility() == View.VISIBLE) {
			if (toolsArea.getVisibility() == View.VISIBLE) {
				toolsContainer.setVisibility(View.GONE);
				return true;
			} else if (biaoqingArea.getVisibility() == View.VISIBLE) {
				biaoqingArea.setVisibility(View.GONE);
				deleteExpress.setVisibility(View.INVISIBLE);
				toolsArea.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getPicFromGallery() {
		// Asks any picker for an image; the chosen Uri comes back in onActivityResult under
		// GET_PHOTO_FROM_GALLERY.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, GET_PHOTO_FROM_GALLERY);
	}

	private void takePhoto() {
		// Inserts a MediaStore row first and passes its Uri as EXTRA_OUTPUT. photoUri is kept
		// because the camera result may carry no data Uri.
		File file = new File(APPSettings.IMG_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File mCurrentPhotoFile = new File(APPSettings.IMG_PATH, getPhotoFileName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, mCurrentPhotoFile.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		/* start Camera */
		startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is a literal, so names are "IMG_" plus yyyyMMdd_HHmmss and ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. The Uri from the result is preferred, and
		// photoUri from takePhoto is the fallback.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GET_PHOTO_FROM_CAMERA:
			case GET_PHOTO_FROM_GALLERY:
				Uri uri = null;
				Log.i("AAA", "activity result<--------");
				if (data != null && data.getData() != null) {
					Log.i("AAA", "data != null && data.getData() != null");
					uri = data.getData();
				}
				if (uri == null) {
					if (photoUri != null) {
						uri = photoUri;
					}
				}
				if (uri != null) {
					Log.i("AAA", "uri != null");
					ContentResolver cr = mContext.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					Log.i("AAA", "cursor.size = " + cursor.getCount());
					cursor.moveToFirst();
					// The file path comes from the DATA column. If that column is missing, path
					// stays "" and the message is still added.
					int code = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					Log.i("AAA", "query code = " + code);
					String path = "";
					if (code != -1) {
						path = cursor.getString(code);
						Log.i("AAA", "path = " + path);
					}
					cursor.close();
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.nickname = UserCache.USER_DATA.nickname;
					entity._id = System.currentTimeMillis() + "";
					entity._t = System.currentTimeMillis() / 1000;
					entity.isReaded = true;
					entity.isComMsg = false;
					entity.header = UserCache.USER_DATA.avatar_big;
					entity.sid = CHAT_ITEM.itemID;
					Log.d("AAAD", "CHAT_ITEM.itemID ChatDetail On activity 1789=" + CHAT_ITEM.itemID);
					entity.belongAccount = UserCache.USER_DATA.uid;
					entity.msgType = 2;
					entity.path = path;
					entity.content = "[图片]";
					entity.comid = CHAT_ITEM.comid;
					CHAT_ITEM.addChat(entity);
					moveSelfToTop();
					mAdapter.notifyDataSetChanged();
					// setSelection is posted so it runs after the list has laid out the new row.
					mListView.post(new Runnable() {

						@Override
						public void run() {
							mListView.setSelection(mDataArrays.size() - 1);
						}
					});

				}
				break;
			}
		}
	}

	/**
	 * Returns null for a missing file. The first decode with inJustDecodeBounds reads only the
	 * size; the second decodes at the sample size, then compressImage shrinks the JPEG.
	 */
	private Bitmap getimage(String srcPath) {
		File file = new File(srcPath);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = w / 200 * h;
		float ww = 200;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// For a wide image, be = outWidth / 200: an 800x600 picture gives 4. For a taller one,
		// outHeight is divided by hh, which is (w / 200, integer division) times h.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps inSampleSize at least 1, since the divisions above can round down to 0.
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例,这个数字越大,图片大小越小.

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return compressImage(bitmap);
	}

	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// The loop runs while the JPEG is over 100 KB and recompresses at the current quality,
		// then lowers it by 10, so the qualities used are 100, 100, 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	private void sendTextMsg() {

		final String content = I_edit.getText().toString();

		// Empty input only shows a toast; nothing is built or sent.
		if (R_CommonUtils.isEmpty(content)) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.input_apply_msg), Toast.LENGTH_SHORT).show();
		} else if (content.length() > 0) {

			// The message is built now but added to CHAT_ITEM only in the success callback, after
			// the server's _id is copied into it.
			final ChatMsgEntity entity = new ChatMsgEntity();
			entity._t = System.currentTimeMillis() / 1000;
			entity.nickname = UserCache.USER_DATA.nickname;
			entity.isComMsg = false;
			entity.isReaded = true;
			entity._tp = 2;
			entity.content = content;
			entity.header = UserCache.USER_DATA.avatar_big;
			Log.i("HHH", "header = " + entity.header);
			entity.to_uid = CHAT_ITEM.toID;
			// OL_SERVICE and PUB_ACCOUNT are stored under sid "usr3" and "usr4"; every other
			// conversation uses its own itemID.
			if (CHAT_ITEM.itemID.equals("OL_SERVICE")) {
				entity.sid = "usr3";
			} else if (CHAT_ITEM.itemID.equals("PUB_ACCOUNT")) {
				entity.sid = "usr4";
			} else {
				entity.sid = CHAT_ITEM.itemID;
			}
			entity.uid = UserCache.USER_DATA._id;
			entity.belongAccount = UserCache.USER_DATA.uid;
			entity.msgType = 1;
			entity.group_id = CHAT_ITEM.groupid;
			// group_id "6" and "5" give the sender title strings shown; any other value gives an
			// empty title.
			if (entity.group_id.equals("6")) {
				entity.from_title = "会长";
			} else if (entity.group_id.equals("5")) {
				entity.from_title = "副会长";
			} else {
				entity.from_title = "";
			}
			Log.i("AAA", "send text msg(),  itemID = >" + CHAT_ITEM.itemID + "<");
			// The request type follows the itemID: "usr" and the two fixed accounts go to a
			// friend, "cht" to a group, "cirl" to a circle, and "COMMUE_NOTICI" to a commune
			// notice.
			if (CHAT_ITEM.itemID.startsWith("usr") || CHAT_ITEM.itemID.equals("OL_SERVICE") || CHAT_ITEM.itemID.equals("PUB_ACCOUNT")) {
				API_SendMsgToFriend sendMsgToFriend = new API_SendMsgToFriend();
				sendMsgToFriend.to_uid = CHAT_ITEM.toID;
				sendMsgToFriend.msg_type = 1;
				sendMsgToFriend.content = content;
				NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 111, sendMsgToFriend, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						entity._id = ((SendMsg_Result) result)._id;
						CHAT_ITEM.addChat(entity);
						I_edit.setText("");
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mDataArrays.size() - 1);

						// The preview is cut to 15 characters plus "...": a 20-character text
						// keeps its first 15.
						String str = content;
						if (content.length() > 15) {
							str = content.substring(0, 15) + "...";
						}
						CHAT_ITEM.msg = str;
						moveSelfToTop();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true);
				nwTask.execute();
			} else if (CHAT_ITEM.itemID.startsWith("cht")) {
				API_SendMsgToGroup sendMsgToGroup = new API_SendMsgToGroup();
				sendMsgToGroup.group_id = CHAT_ITEM.toID;
				sendMsgToGroup.msg_type = 1;
				sendMsgToGroup.content = content;
				NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 113, sendMsgToGroup, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						entity._id = ((SendMsg_Result) result)._id;
						CHAT_ITEM.addChat(entity);
						I_edit.setText("");
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mDataArrays.size() - 1);
						String str = content;

						if (content.length() > 15) {
							str = content.substring(0, 15) + "...";
						}
						CHAT_ITEM.msg = str;
						moveSelfToTop();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true);
				nwTask.execute();
			} else if (CHAT_ITEM.itemID.startsWith("cirl")) {
				if (CHAT_ITEM.cate_id.equals("1")) {
					API_ChatToCommune sendMsgToCircle = new API_ChatToCommune();
					sendMsgToCircle.circle_id = CHAT_ITEM.toID;
					sendMsgToCircle.cate_id = CHAT_ITEM.cate_id;
					// With no comid on the conversation, the first commune of the current user is
					// used.
					if (R_CommonUtils.isEmpty(CHAT_ITEM.comid)) {
						sendMsgToCircle.comid = UserCache.USER_DATA.communeinfos.get(0).comid;
					} else {
						sendMsgToCircle.comid = CHAT_ITEM.comid;
					}
					sendMsgToCircle.msg_type = 1;
					sendMsgToCircle.content = content;
					NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 120, sendMsgToCircle, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							entity._id = ((SendMsg_Result) result)._id;
							Log.i("AAA", "addchat");
							CHAT_ITEM.addChat(entity);
							I_edit.setText("");
							mAdapter.notifyDataSetChanged();
							mListView.setSelection(mDataArrays.size() - 1);
							String str = content;

							if (content.length() > 15) {
								str = content.substring(0, 15) + "...";
							}
							CHAT_ITEM.msg = str;
							moveSelfToTop();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), true);
					nwTask.execute();
				} else {
					API_SendMsgToCircle sendMsgToCircle = new API_SendMsgToCircle();
					sendMsgToCircle.circle_id = CHAT_ITEM.toID;
					sendMsgToCircle.cate_id = CHAT_ITEM.cate_id;
					sendMsgToCircle.msg_type = 1;
					sendMsgToCircle.content = content;
					NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 120, sendMsgToCircle, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							entity._id = ((SendMsg_Result) result)._id;
							Log.i("AAA", "addchat");
							CHAT_ITEM.addChat(entity);
							I_edit.setText("");
							mAdapter.notifyDataSetChanged();
							mListView.setSelection(mDataArrays.size() - 1);
							String str = content;

							if (content.length() > 15) {
								str = content.substring(0, 15) + "...";
							}
							CHAT_ITEM.msg = str;
							moveSelfToTop();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), true);
					nwTask.execute();
				}
			} else if (CHAT_ITEM.itemID.startsWith("COMMUE_NOTICI")) {
				API_SendNoticeToCommune communeNotice = new API_SendNoticeToCommune();
				// The notice goes to CommuneCircle.CURRENT_COMMUNE_CIRCLE. On success the entity
				// is added without a server _id, and errors show nothing.
				communeNotice.comid = CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid;
				communeNotice.msg_type = "1";
				communeNotice.content = content;
				NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 563, communeNotice, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						CHAT_ITEM.addChat(entity);
						I_edit.setText("");
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mDataArrays.size());
					}

					@Override
					public void onException(API_Result obj) {
					}
				}, getString(R.string.loading_doing), true);
				nwTask.execute();
			}

		} else {
			Toast.makeText(mContext, "不能发送空消息", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads a Bitmap for a content Uri off the main thread while a modal progress dialog is shown;
	 * onPostExecute only dismisses the dialog.
	 */
	class getImgTaskaa extends AsyncTask<String, String, Bitmap> {

		private ProgressDialog dialog;
		private Uri uri;

		public getImgTaskaa(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("loading...");
			dialog.setCancelable(false);
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			boolean useCursor = true;
			// First tries the file path from the DATA column through getimage. Any Throwable, such
			// as a decode error, is swallowed so that the MediaStore fallback below can run.
			try {
				if (useCursor) {
					ContentResolver cr = mContext.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					cursor.moveToFirst();
					int code = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					String path = "";
					if (code != -1) {
						path = cursor.getString(code);
					}
					cursor.close();
					bitmap = getimage(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				// 解码出错时同样改用MediaStore读取
			}
			if (bitmap == null) { // 按路径解码失败时直接从MediaStore读取
				try {
					bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
		}
	}

	private void GetUserDetails(final String uid) {
		// fetch_all "0". A result whose uid is in UserCache.FRIENDS is marked is_my_friend, then
		// handed to FriendDetailInfoActivity through its static mFriend.
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = uid;
		infoByUid.fetch_all = "0";
		NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 567, infoByUid, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				final GetUserinfoByUid_Result byUid_Result = (GetUserinfoByUid_Result) result;
				for (int i = 0; i < UserCache.FRIENDS.size(); i++) {
					if (UserCache.FRIENDS.get(i).uid.equals(byUid_Result.mFriend.uid)) {
						byUid_Result.mFriend.is_my_friend = true;
						break;
					}
				}
				FriendDetailInfoActivity.mFriend = byUid_Result.mFriend;
				Intent intent = new Intent();
				intent.setClass(mContext, FriendDetailInfoActivity.class);
				startActivity(intent);
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}

		}, getString(R.string.loading_doing), true);
		nwTask.execute();
	}

	private void FreshUserDetails() {
		// Reloads the full data of the current user (fetch_all "1") without a visible progress
		// dialog. authCode is copied over first, because the result replaces USER_DATA entirely.
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.USER_DATA.uid;
		infoByUid.fetch_all = "1";
		NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 103, infoByUid, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				Login_Result freshData = (Login_Result) result;
				freshData.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA = freshData;
			}

			@Override
			public void onException(API_Result obj) {

			}
		}, getString(R.string.loading_doing), false);
		nwTask.execute();
	}

	@Override
	public void onPullOut() {
		// Pulled past the threshold: the hint changes to release-to-refresh and the arrow turns
		// up, unless a load is running.
		if (!mInLoading) {
			mActionText.setText(R.string.note_pull_refresh);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateUpAnimation);
		}
	}

	@Override
	public void onPullIn() {
		// Pulled back under the threshold: the hint and arrow go back to pull-down.
		if (!mInLoading) {
			mActionText.setText(R.string.note_pull_down);
			mActionImage.clearAnimation();
			mActionImage.startAnimation(mRotateDownAnimation);
		}
	}

	@Override
	public void onSnapToTop() {
		if (!mInLoading) {
			mInLoading = true;
			mPullLayout.setEnableStopInActionView(true);
			mActionImage.clearAnimation();
			mActionImage.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mActionText.setText(R.string.note_pull_loading);
			handler.sendEmptyMessage(MSG_LOADING);
		}
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	private void dataLoaded() {
		// Redraws with any rows loadHistoryMsg inserted, then releases the header and stamps the
		// update time with the device time format.
		mAdapter.notifyDataSetChanged();
		if (mInLoading) {
			mInLoading = false;
			mPullLayout.setEnableStopInActionView(false);
			mPullLayout.hideActionView();
			mActionImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			// If the user is still pulling, the header goes straight back to the
			// release-to-refresh state.
			if (mPullLayout.isPullOut()) {
				mActionText.setText(R.string.note_pull_refresh);
				mActionImage.clearAnimation();
				mActionImage.startAnimation(mRotateUpAnimation);
			} else {
				mActionText.setText(R.string.note_pull_down);
			}
			mTimeText.setText(getString(R.string.note_update_at, DateFormat.getTimeFormat(this).format(new Date(System.currentTimeMillis()))));
		}
	}

	private void loadHistoryMsg() {
		// Inserts the older page at index 0 of the shared list and advances the page counter; an
		// empty or null page changes nothing.
		if (!SEND_MSG_METHOD.equals("commune.sendNoticeToCommune")) {
			ArrayList<ChatMsgEntity> historyList = DBManager.getInstance().getChatHistoryListByItemID(CHAT_ITEM.itemID, UserCache.getUid(), LOCAL_HISTORY_PAGE_INDEX);
			if (historyList != null && historyList.size() > 0) {
				Log.i("GGG", "historyList.size = " + historyList.size());
				mDataArrays.addAll(0, historyList);
				LOCAL_HISTORY_PAGE_INDEX++;
			} else {
				Log.i("GGG", "historyList = null");
				Log.i("GGG", "******************************");
			}
		}
	}

	private void freshFriendList(final String uid) {
		API_GetFriendList reqFriendList = new API_GetFriendList();
		NetworkAsyncTask nwTask = new NetworkAsyncTask(mContext, 516, reqFriendList, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				final GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
				// Does nothing when total is "0". Friends with uid "3" and "4" become public
				// accounts with headerChar "0" and are listed first; the others get a pinyin head
				// char and are sorted by DataUtil.friendComparator.
				if (!friendList_Result.total.equals("0")) {
					ArrayList<Friend> allList = new ArrayList<Friend>();
					ArrayList<Friend> publics = new ArrayList<Friend>();
					ArrayList<Friend> normalList = new ArrayList<Friend>();
					for (int i = 0; i < friendList_Result.friends.size(); i++) {
						if (friendList_Result.friends.get(i) != null) {
							if (friendList_Result.friends.get(i).uid.equals("3")) {
								friendList_Result.friends.get(i).is_pubaccount = 1;
								friendList_Result.friends.get(i).headerChar = "0";
								publics.add(friendList_Result.friends.get(i));
							} else if (friendList_Result.friends.get(i).uid.equals("4")) {
								friendList_Result.friends.get(i).is_pubaccount = 1;
								friendList_Result.friends.get(i).headerChar = "0";
								publics.add(friendList_Result.friends.get(i));
							} else {
								friendList_Result.friends.get(i).is_pubaccount = 0;
								friendList_Result.friends.get(i).headerChar = PinYinUtils.getHasLetterToHeadChar(friendList_Result.friends.get(i).headerChar);
								normalList.add(friendList_Result.friends.get(i));
							}
						}
					}
					allList.addAll(publics);
					Collections.sort(normalList, DataUtil.friendComparator);
					allList.addAll(normalList);
					// Saves the combined list, replaces both friend caches with it, and then opens
					// the detail page for the uid asked for.
					DBManager.getInstance().saveFriends(allList, UserCache.getUid());
					UserCache.CURFRIENDS.clear();
					UserCache.CURFRIENDS.addAll(allList);
					UserCache.FRIENDS.clear();
					UserCache.FRIENDS.addAll(allList);
					GetUserDetails(uid);
				}
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), false);
		nwTask.execute();
	}

	public ListView getListView() {
		// Lets other code reach the message list.
		return mListView;
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("页面滚动" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("换页了" + arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Only two pages exist, so selecting one sets its dot to focused and the other to
			// unfocused.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;

			default:
				break;
			}
		}
	}

}

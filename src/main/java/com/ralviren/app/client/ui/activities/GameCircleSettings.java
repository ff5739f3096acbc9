/*
 * Shows and edits the current user's personal settings for one circle, whose id callers place in
 * the static CIRCLE_ID before opening the screen. init binds the views, then getCircleSettings
 * sets the new-message-notice switch from the local database and the nickname, nickname-display
 * and posting switches from the server. Each switch keeps its state only in its label text
 * (settings_yes or settings_no) and background, so click handlers read the label to pick a request
 * and success callbacks flip it. Confirmation dialogs report back through the shared handler by
 * message code, and the circle's chat entry is keyed everywhere as "cirl" + CIRCLE_ID. Quitting
 * removes that entry locally, refreshes the cached user data and then finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.redis.MessageBackClass;
import com.ralviren.app.client.net.request.API_CancelNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_GetCircleSettings;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveUserFromCircle;
import com.ralviren.app.client.net.request.API_SetCircleMsgAccessable;
import com.ralviren.app.client.net.request.API_SetCircleNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_SetNicknameForCircleEnable;
import com.ralviren.app.client.net.request.API_UpdateCircleNickname;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCirclePersonalSettings_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.CommonTwoBtnDialog;
import com.ralviren.app.client.ui.dialog.EditNickNameDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * Serves as both the click listener for every bound view and a checked-change listener that routes
 * by view id.
 */
public class GameCircleSettings extends ZDMBaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private Context context;

	private ImageButton imageButton; // 返回按钮

	private Button showInMyInformation; // 昵称在个人信息上显示

	private Button accessMsg; // 写动态

	private Button accessNewMsgNote;
	private Button close;

	private Button quit; // 退出圈子

	private TextView setNickName; // 圈子昵称设置

	private RelativeLayout clearMsg; // 清空聊天记录
	
	/**
	 * Shared static circle id read by every request and local lookup here; it starts empty, so it
	 * must be set before this activity is created.
	 */
	public static String CIRCLE_ID = "";

	/**
	 * Reset to false in onDestroy.
	 */
	public static boolean SHOW_SET_TOP = false;
	/**
	 * Controls whether the close button is visible in init; onDestroy resets it, so each caller
	 * has to set it again before launching.
	 */
	public static boolean isFromChat = false;
	/**
	 * Dialogs send these codes back as msg.what, so the three values must stay distinct for the
	 * handler switch to route them.
	 */
	private final int ON_CLEAR_MSG = 11;
	private final int ON_NICKNAME_BACK = 0;
	private final int ON_QUIT_DIALOG_BACK = 1;

	@Override
	protected void onDestroy() {
		// 强制退据圈子设置的时候把值设为初始
		super.onDestroy();
		// quitCircle sets this to the circle's chat key before its request; it is put back to "-2"
		// when the screen is destroyed.
		MessageBackClass.queitCircle_id = "-2";
		isFromChat = false;
		SHOW_SET_TOP = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_circle_settings);
		// Kept for the dialogs, string lookups and network tasks created later.
		context = this;
		init();
	}

	private void init() {
		showInMyInformation = (Button) findViewById(R.id.show_in_person_infomation);
		accessMsg = (Button) findViewById(R.id.access_msg);
		accessNewMsgNote = (Button) findViewById(R.id.access_new_msg_note);
		setNickName = (TextView) findViewById(R.id.set_nickname);
		imageButton = (ImageButton) findViewById(R.id.back);
		quit = (Button) findViewById(R.id.quit_circle);
		close = (Button)findViewById(R.id.close_button);
		clearMsg = (RelativeLayout) findViewById(R.id.clear_msg);

		setNickName.setOnClickListener(this);
		clearMsg.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		accessNewMsgNote.setOnClickListener(this);
		showInMyInformation.setOnClickListener(this);
		accessMsg.setOnClickListener(this);
		quit.setOnClickListener(this);
		close.setOnClickListener(this);
		
		// The close button appears only when the screen was opened from chat; otherwise GONE
		// removes it from the layout.
		if(isFromChat) {
			close.setVisibility(View.VISIBLE);
		}else {
			close.setVisibility(View.GONE);
		}
		

		// Must run after the views are bound, because it writes both the local notice state and
		// the server results into them.
		getCircleSettings();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Passes the new checked state straight to the same request methods that onClick uses;
		// goto_top only broadcasts a move-to-top intent.
		switch (buttonView.getId()) {
		// 消息置顶
		case R.id.goto_top:
			sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.move.top"));
			break;
		// 个人资料板块显示昵称
		case R.id.show_in_person_infomation:
			setNicknameEnable(isChecked);
			break;
		// 发送动态
		case R.id.access_msg:
			setMsgEnable(isChecked);
			break;
		default:
			break;
		}

	}

	private void showClearMsgDialog() {
		CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, handler,
				ON_CLEAR_MSG, "您确定要清空聊天记录吗？");
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.close_button:
			// Two broadcasts ask the game circle screen and the chat details screen to close
			// before this one finishes.
			sendBroadcast(new Intent("game.circle.finish"));
			sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
			finish();
			break;
			
		// 修改昵称
		case R.id.set_nickname:
			editNickName();
			break;
		// 设置是否在个人信息显示昵称
		case R.id.show_in_person_infomation:
			// A "yes" label means the nickname is shown now, so the click asks to hide it; a label
			// matching neither string, as before settings load, sends nothing.
			if (showInMyInformation
					.getText()
					.toString()
					.equals(R_CommonUtils.getString(context,
							R.string.settings_yes))) {
				setNicknameEnable(false);
			} else if (showInMyInformation
					.getText()
					.toString()
					.equals(R_CommonUtils.getString(context,
							R.string.settings_no))) {
				setNicknameEnable(true);
			}
			break;
		// 设置是否有发动态权限
		case R.id.access_msg:
			// Same label test as above: "yes" means posting is allowed, so the click requests it
			// be disabled.
			if (accessMsg
					.getText()
					.toString()
					.equals(R_CommonUtils.getString(context,
							R.string.settings_yes))) {
				setMsgEnable(false);
			} else if (accessMsg
					.getText()
					.toString()
					.equals(R_CommonUtils.getString(context,
							R.string.settings_no))) {
				setMsgEnable(true);
			}
			break;

		case R.id.access_new_msg_note:
			// "yes" means notices are on, so the click blocks them; "no" means they are blocked,
			// so the click lifts the block.
			if (accessNewMsgNote
					.getText()
					.toString()
					.equals(R_CommonUtils.getString(context,
							R.string.settings_yes))) {
				setNewMsgNoticeBlock();
			} else if (accessNewMsgNote
					.getText()
					.toString()
					.equals(R_CommonUtils.getString(context,
							R.string.settings_no))) {
				setCancelNewMsgNoticeBlock();
			}
			break;

		// 推出该圈子
		case R.id.quit_circle:
			showQuitDialog();
			break;

		// 清空消息记录
		case R.id.clear_msg:
			showClearMsgDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the results of the nickname and confirmation dialogs, which are given this handler
	 * and one of the message codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_NICKNAME_BACK:
				// The dialog returns the text under "content"; names shorter than 10 characters,
				// empty included, are sent, while a 10-character name shows the rules toast.
				String content = msg.getData().getString("content");
				if (content.length() >= 0 && content.length() < 10) {
					updateNickname(content);
				} else {
					showShortToast(R.string.circle_nickname_rules);
				}
				break;
			case ON_QUIT_DIALOG_BACK:
				quitCircle();
				break;

			case ON_CLEAR_MSG:
				// With an empty id nothing is cleared; otherwise the stored messages for this
				// circle and user are deleted first, then the in-memory list.
				if (!R_CommonUtils.isEmpty(CIRCLE_ID)) {
					Log.i("AAA", "itemID = " + "cirl" + CIRCLE_ID);
					DBManager.getInstance().delChatListByItemID(
							"cirl" + CIRCLE_ID, UserCache.getUid());
					// Clears only the first in-memory item with the matching key, emptying its
					// message list and preview text, then stops.
					for (int i = 0; i < TabChat.chatItems.size(); i++) {
						if (TabChat.chatItems.get(i).itemID
								.equals("cirl" + CIRCLE_ID)) {
							TabChat.chatItems.get(i).chatList.clear();
							TabChat.chatItems.get(i).msg = "";
							break;
						}
					}
					// Lets an open chat details screen clear the messages it is showing.
					sendBroadcast(new Intent(
							"com.ralviren.app.client.chatdetails.clear.chat.msg"));
				}
				break;
			}
		};
	};

	/**
	 * 退出圈子
	 * 
	 */
	private void showQuitDialog() {
		final CommonTwoBtnDialog twoBtnDialog = new CommonTwoBtnDialog(context,
				handler, ON_QUIT_DIALOG_BACK, "您确定要退出该圈子吗?");
		twoBtnDialog.show();
	}

	/**
	 * On success the block is also recorded in the local database under the key getCircleSettings
	 * reads, and the switch shows "no"; a null result or an error puts back the "yes" look.
	 */
	private void setNewMsgNoticeBlock() {
		API_SetCircleNewMsgNoticeBlock accessable = new API_SetCircleNewMsgNoticeBlock();
		accessable.key_id = CIRCLE_ID;
		accessable.type = "CIRCLE";
		new NetworkAsyncTask(context, 124,
				accessable, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
						accessNewMsgNote.setText(R.string.settings_yes);
						accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
						showShortToast(R.string.set_fail);
					}

					@Override
					public void onResult(Object result) {
						DBManager.getInstance().addNewMsgNoticeBlock(
								"cirl" + CIRCLE_ID, UserCache.getUid());
						
						showShortToast(R.string.set_success);
						accessNewMsgNote.setText(R.string.settings_no);
						accessNewMsgNote
								.setBackgroundResource(R.drawable.switch_off);
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
						accessNewMsgNote.setText(R.string.settings_yes);
						accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * Mirrors setNewMsgNoticeBlock: success removes the local block record and shows "yes", while
	 * a null result or an error restores the "no" look.
	 */
	private void setCancelNewMsgNoticeBlock() {
		API_CancelNewMsgNoticeBlock accessable = new API_CancelNewMsgNoticeBlock();
		accessable.key_id = CIRCLE_ID;
		accessable.type = "CIRCLE";
		new NetworkAsyncTask(context,
				124, accessable,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
						accessNewMsgNote.setText(R.string.settings_no);
						accessNewMsgNote
								.setBackgroundResource(R.drawable.switch_off);
						showShortToast(R.string.set_fail);
					}

					@Override
					public void onResult(Object result) {
						DBManager.getInstance().cancelAMsgNoticeBlock(
								"cirl" + CIRCLE_ID, UserCache.getUid());
						showShortToast(R.string.set_success);
						accessNewMsgNote.setText(R.string.settings_yes);
						accessNewMsgNote
								.setBackgroundResource(R.drawable.switch_on);
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
						accessNewMsgNote.setText(R.string.settings_no);
						accessNewMsgNote
								.setBackgroundResource(R.drawable.switch_off);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * 修改昵称
	 */

	private void editNickName() {
		EditNickNameDialog dialog = new EditNickNameDialog(context, handler,
				ON_NICKNAME_BACK, setNickName.getText().toString());
		dialog.show();
	}

	private void quitCircle() {
		API_RemoveUserFromCircle quitCircleObj = new API_RemoveUserFromCircle();

		quitCircleObj.circle_id = CIRCLE_ID;
		quitCircleObj.uid = UserCache.getUid();
		// Set before the request starts, so it already holds this circle's chat key while the
		// request runs; a null result leaves the screen open with nothing changed.
		MessageBackClass.queitCircle_id = "cirl" + CIRCLE_ID;
		new NetworkAsyncTask(
				context,
				528,
				quitCircleObj,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						showShortToast(R.string.quit_circle_success);

						Intent intent = new Intent();
						intent.setAction("com.hyhd.circle.quit");

						sendBroadcast(intent);
						sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));

						// 退出圈子时，重置已保存的所选圈子
						String historyGameCircleId = DataUtil
								.getStringXmlData(context, "selectcircle",
										"gamecircleid");

						// When the saved circle selection is the one being left, both its id and
						// name fall back to "all".
						if (historyGameCircleId.equals(CIRCLE_ID)) {
							DataUtil.saveStringToXml(context, "selectcircle",
									"gamecircleid", "all");
							DataUtil.saveStringToXml(context, "selectcircle",
									"gamecircleName", "all");
						}

						// Removes every matching chat item; i-- makes the loop recheck the index
						// the next element shifted into, e.g. matches at 2 and 3 remove index 2
						// twice. The database deletions repeat for each match.
						for (int i = 0; i < TabChat.chatItems.size(); i++) {
							if (TabChat.chatItems.get(i).itemID.equals("cirl"
									+ CIRCLE_ID)) {
								TabChat.chatItems.remove(i);
								DBManager.getInstance().removeChatItem(
										"cirl" + CIRCLE_ID,
										UserCache.getUid());
								DBManager.getInstance().delChatListByItemID(
										"cirl" + CIRCLE_ID,
										UserCache.getUid());
								i--;
							}
						}
						// The screen finishes only when this refresh succeeds; if it fails, an
						// error toast is shown and the screen stays open.
						FreshUserDetails();
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void updateNickname(final String name) {
		API_UpdateCircleNickname modifyNickname = new API_UpdateCircleNickname();
		modifyNickname.circle_id = CIRCLE_ID;

		// An empty name is sent as "no"; on success the label shows the name as typed, which stays
		// empty in that case.
		if (R_CommonUtils.isEmpty(name))
			modifyNickname.circle_nickname = "no";
		else
			modifyNickname.circle_nickname = name;

		new NetworkAsyncTask(context,
				121, modifyNickname,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						showShortToast(R.string.set_success);
						setNickName.setText(name);
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * 设置发言许可
	 * 
	 * @param enable
	 */
	private void setMsgEnable(boolean enable) {
		final API_SetCircleMsgAccessable accessable = new API_SetCircleMsgAccessable();
		accessable.circle_id = CIRCLE_ID;
		// The flag is inverted: enable sends "0" and disable sends "1", the same values
		// getCircleSettings reads back for the posting switch.
		if (enable)
			accessable.view_disabled = "0"; // 可以发动态
		else
			accessable.view_disabled = "1"; // 不可以发动态
		new NetworkAsyncTask(context,
				124, accessable,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
						showShortToast(R.string.set_fail);
					}

					@Override
					public void onResult(Object result) {
						showShortToast(R.string.set_success);
						// Flips whatever label is showing when the reply arrives rather than
						// applying the requested value, so the label must not change while the
						// request is in flight.
						if (accessMsg
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_yes))) {
							accessMsg.setText(R.string.settings_no);
							accessMsg.setBackgroundResource(R.drawable.switch_off);
						} else if (accessMsg
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_no))) {
							accessMsg.setText(R.string.settings_yes);
							accessMsg.setBackgroundResource(R.drawable.switch_on);
						}
						// Push resubscription runs after every successful posting change.
						PushService.actionResub(context);
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * 设置是否在个人信息中板块显示昵称
	 */
	private void setNicknameEnable(boolean enable) {
		final API_SetNicknameForCircleEnable nicknameForCircleEnable = new API_SetNicknameForCircleEnable();
		nicknameForCircleEnable.circle_id = CIRCLE_ID;
		// Also inverted: "0" means the nickname is shown, matching getCircleSettings, where "0"
		// selects the "yes" label.
		if (enable)
			nicknameForCircleEnable.circle_nickname_enabled = "0";
		else
			nicknameForCircleEnable.circle_nickname_enabled = "1";
		new NetworkAsyncTask(context,
				123,
				nicknameForCircleEnable, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
						showShortToast(R.string.set_fail);
					}

					@Override
					public void onResult(Object result) {
						// Flips the current label, as in setMsgEnable, instead of using the enable
						// argument.
						if (showInMyInformation
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_yes))) {
							showInMyInformation
									.setText(R.string.settings_no);
							showInMyInformation
									.setBackgroundResource(R.drawable.switch_off);
						} else if (showInMyInformation
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_no))) {
							showInMyInformation
									.setText(R.string.settings_yes);
							showInMyInformation
									.setBackgroundResource(R.drawable.switch_on);
						}
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void getCircleSettings() {
		API_GetCircleSettings getSettings = new API_GetCircleSettings();
		getSettings.circle_id = CIRCLE_ID;
		
		// The lookup returns the circle's key when a local block row exists; the switch is set
		// from it before the network request, so it shows at once.
		String itemId = DBManager.getInstance()
				.getNoticeBlockByItemID(
						"cirl" + CIRCLE_ID,
						UserCache.getUid());
		
		if (itemId.equals("cirl" + CIRCLE_ID)) {
			accessNewMsgNote.setText(R.string.settings_no);
			accessNewMsgNote
					.setBackgroundResource(R.drawable.switch_off);
		} else {
			accessNewMsgNote
					.setText(R.string.settings_yes);
			accessNewMsgNote
					.setBackgroundResource(R.drawable.switch_on);
		}
		// Server values fill the other switches; any value other than "0" or "1" leaves that label
		// at its layout default.
		new NetworkAsyncTask(context,
				122, getSettings,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						GetCirclePersonalSettings_Result settings_Result = (GetCirclePersonalSettings_Result) result;
						// The nickname label shown here is also the starting text passed to the
						// edit dialog.
						setNickName.setText(settings_Result.circle_nickname);
						if (settings_Result.circle_nickname_enabled
								.equals("0")) {
							showInMyInformation
									.setText(R.string.settings_yes);;
							showInMyInformation
									.setBackgroundResource(R.drawable.switch_on);
						} else if (settings_Result.circle_nickname_enabled
								.equals("1")) {
							showInMyInformation
									.setText(R.string.settings_no);;
							showInMyInformation
									.setBackgroundResource(R.drawable.switch_off);
						}

						if (settings_Result.view_disabled.equals("0")) {
							accessMsg.setText(R.string.settings_yes);
							accessMsg
									.setBackgroundResource(R.drawable.switch_on);
						} else if (settings_Result.view_disabled.equals("1")) {
							accessMsg.setText(R.string.settings_no);
							accessMsg
									.setBackgroundResource(R.drawable.switch_off);
						}
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * Fetches the full profile (fetch_all "1") to replace the cached user data once a circle has
	 * been left.
	 */
	private void FreshUserDetails() {
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.getUid();
		infoByUid.fetch_all = "1"; // 拉取详细信息
		new NetworkAsyncTask(context, 103, infoByUid,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result) result;
						// Carries the cached authCode onto the new object before it replaces
						// USER_DATA, so the stored code survives the swap.
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;

						// Resubscribes push with the application context, since this activity
						// finishes right after.
						PushService.actionResub(UPL_Application.context);
						finish();
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
					}

				}, getString(R.string.loading_doing), true).execute();
	}
}

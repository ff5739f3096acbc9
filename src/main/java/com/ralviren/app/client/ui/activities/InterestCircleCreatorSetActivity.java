/*
 * Shows and edits one interest circle's settings for its creator. Each switch is a Button, and the
 * text it shows also serves as its on/off state. The caller hands the circle over in the static
 * circle field; init copies it into CIRCLE_ID, CIRCLE_NAME and CIRCLE_TYPE, paints the switches,
 * and then getCircleSettings repaints them from the server. Each click reads a button's text to
 * pick the request to send, and the NetworkAsyncTask callback repaints the switch, saves local
 * state through DBManager or DataUtil, or rolls back. A Handler carries the nickname dialog's
 * reply and chains the allow-add update after a type change.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CancelNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_DeleteACircle;
import com.ralviren.app.client.net.request.API_EditACircle;
import com.ralviren.app.client.net.request.API_GetCircleSettings;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_SetCircleMsgAccessable;
import com.ralviren.app.client.net.request.API_SetCircleNewMsgNoticeBlock;
import com.ralviren.app.client.net.request.API_SetCirclesType;
import com.ralviren.app.client.net.request.API_SetNicknameForCircleEnable;
import com.ralviren.app.client.net.request.API_UpdateCircleNickname;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCirclePersonalSettings_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.EditNickNameDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * Activity for a circle's creator. Every switch shows settings_yes/switch_on or
 * settings_no/switch_off, and the privacy switch shows public_tip or private_tip instead. onClick
 * decides which request to send by comparing a button's current text with those strings, so that
 * text must stay in step with the state the server holds.
 */
public class InterestCircleCreatorSetActivity extends ZDMBaseActivity implements View.OnClickListener {

	/** 从聊天窗口打开时为 true，显示关闭按钮 */
	public static boolean isFromChat = false;
	/**
	 * Static, so InterestRemoveMemberListActivity and the deleteCircle loop can read it without a
	 * reference to this instance; init overwrites it from circle on every creation.
	 */
	public static String CIRCLE_ID = "";
	/**
	 * onResume writes it into the nickname field whenever it is non-empty.
	 */
	public static String CIRCLE_NAME = "";
	/**
	 * Precondition: callers must assign this before starting the activity, because init
	 * dereferences it right away to fill the three fields above.
	 */
	public static Circle circle = null;
	/** 通知块的按钮 */
	private Button accessNewMsgNote;

	private Context context;
	private Button mNeedAuthButton;
	private Button mAllowAddUserButton;
	private RelativeLayout mAllowAddLayout;
	private View allowAddLine;
	private Button mPrivateSetButton;
	private RelativeLayout mRemoveMember;
	/** 语音播放切换 */
	private Button voiceSwitch;
	private Button mAcceptMsgButton;
	private Button mShowInfoButton;
	private Button quit;
	private Button close;
	private ImageButton imageButton;
	private TextView setNickName;
	private RelativeLayout mClearRecord;
	private Intent intent = null;
	/**
	 * Holds "1" (public) or "2" (private), matching the type values the server returns. It is sent
	 * with every API_EditACircle and API_SetCirclesType request, and a click on the privacy switch
	 * changes it before the request is sent.
	 */
	private String CIRCLE_TYPE = "";
	
	/**
	 * Message codes for handler. EditNickNameDialog is given ON_NICKNAME_BACK and posts its result
	 * with that code.
	 */
	private final int ON_NICKNAME_BACK = 0;
	/**
	 * Posted after a successful switch to private. It ends in setAuthOpen("1"), which paints the
	 * allow-add switch as settings_no.
	 */
	private final int AUTH_OPENED_CLOSE = 1;
	/**
	 * Posted after a successful switch to public. It ends in setAuthOpen("0"), which paints the
	 * allow-add switch as settings_yes.
	 */
	private final int AUTH_OPENED_OPEN = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_NICKNAME_BACK:
				// The dialog passes the edited text in the message Bundle under "content".
				String content = msg.getData().getString("content");
				// The nickname is sent only when the trimmed new text differs from the trimmed
				// text on screen, so confirming an unchanged name makes no network call.
				if (!content.trim().equals(setNickName.getText().toString()
						.trim())) {
					updateNickname(content);
				}
				break;
			case AUTH_OPENED_CLOSE:
				setAuthOpen("1");
				break;
			case AUTH_OPENED_OPEN:
				setAuthOpen("0");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interest_circle_set_layout);
		context = this;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after init on creation and again on every return to the screen. If the
		// getCircleSettings response lands later, it replaces this text with the server's
		// circle_nickname.
		if (!R_CommonUtils.isEmpty(InterestCircleCreatorSetActivity.CIRCLE_NAME)) {
			setNickName.setText(InterestCircleCreatorSetActivity.CIRCLE_NAME);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset here so that the next launch hides the close button unless the caller sets the
		// flag to true again.
		InterestCircleCreatorSetActivity.isFromChat = false;
	}
	
	private void init() {
		mNeedAuthButton = (Button) findViewById(R.id.need_to_auth);
		mAllowAddUserButton = (Button) findViewById(R.id.permit_add_user);
		mAcceptMsgButton = (Button) findViewById(R.id.accept_msg);
		accessNewMsgNote = (Button) findViewById(R.id.access_new_msg_note);
		voiceSwitch = (Button) findViewById(R.id.switch_voice_btn);
		// The voice mode is kept in DataUtil storage under "voicestatus". The value "all" paints
		// the switch off; any other stored value paints it on. The click handler writes only "all"
		// or "earphone".
		if (DataUtil.getStringXmlData(context, "uid", "voicestatus")
				.equals("all")) {
			voiceSwitch.setText(R.string.settings_no);
			voiceSwitch.setBackgroundResource(R.drawable.switch_off);
		} else {
			voiceSwitch.setText(R.string.settings_yes);
			voiceSwitch.setBackgroundResource(R.drawable.switch_on);
		}

		mShowInfoButton = (Button) findViewById(R.id.show_in_person_infomation);
		mPrivateSetButton = (Button) findViewById(R.id.private_set);
		setNickName = (TextView) findViewById(R.id.set_nickname);
		imageButton = (ImageButton) findViewById(R.id.back);
		quit = (Button) findViewById(R.id.quit_circle);
		close = (Button) findViewById(R.id.close_button);
		mClearRecord = (RelativeLayout) findViewById(R.id.clear_record);
		mRemoveMember = (RelativeLayout) findViewById(R.id.remove_member_layout);
		mAllowAddLayout = (RelativeLayout) findViewById(R.id.allow_add_member_layout);
		allowAddLine = (View) findViewById(R.id.allow_add_member_below_line);
		setNickName.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		quit.setOnClickListener(this);
		close.setOnClickListener(this);
		mClearRecord.setOnClickListener(this);
		mRemoveMember.setOnClickListener(this);
		mNeedAuthButton.setOnClickListener(this);
		mAllowAddUserButton.setOnClickListener(this);
		mAcceptMsgButton.setOnClickListener(this);
		mShowInfoButton.setOnClickListener(this);
		mPrivateSetButton.setOnClickListener(this);
		accessNewMsgNote.setOnClickListener(this);
		voiceSwitch.setOnClickListener(this);
		
		// The close button is shown only when the activity was opened from a chat window, because
		// it also closes that chat's detail screen.
		if (isFromChat) {
			close.setVisibility(View.VISIBLE);
		} else {
			close.setVisibility(View.GONE);
		}

		CIRCLE_ID = circle.circle_id;
		CIRCLE_NAME = circle.circle_name;
		CIRCLE_TYPE = circle.type;

		// auth_enabled "1" paints the switch off and "0" paints it on. An empty value falls back
		// to on, and any other non-empty value leaves the layout's default appearance in place.
		if (!R_CommonUtils.isEmpty(circle.auth_enabled)) {
			if (circle.auth_enabled.equals("1")) {
				mNeedAuthButton.setText(R.string.settings_no);
				mNeedAuthButton.setBackgroundResource(R.drawable.switch_off);
			} else if (circle.auth_enabled.equals("0")) {
				mNeedAuthButton.setText(R.string.settings_yes);
				mNeedAuthButton.setBackgroundResource(R.drawable.switch_on);
			}
		} else {
			mNeedAuthButton.setText(R.string.settings_yes);
			mNeedAuthButton.setBackgroundResource(R.drawable.switch_on);
		}

		// Same mapping for auth_opened: "1" is off, "0" or empty is on.
		if (!R_CommonUtils.isEmpty(circle.auth_opened)) {
			if (circle.auth_opened.equals("1")) {
				mAllowAddUserButton.setText(R.string.settings_no);
				mAllowAddUserButton.setBackgroundResource(R.drawable.switch_off);
			} else if (circle.auth_opened.equals("0")) {
				mAllowAddUserButton.setText(R.string.settings_yes);
				mAllowAddUserButton.setBackgroundResource(R.drawable.switch_on);
			}
		} else {
			mAllowAddUserButton.setText(R.string.settings_yes);
			mAllowAddUserButton.setBackgroundResource(R.drawable.switch_on);
		}

		// Type "1" (public) shows the allow-add row and its divider, and type "2" (private) hides
		// them. Any other value, or an empty one, leaves their layout visibility unchanged.
		if (!R_CommonUtils.isEmpty(circle.type)) {
			if (circle.type.equals("1")) {
				mPrivateSetButton.setText(R.string.public_tip);
				mPrivateSetButton.setBackgroundResource(R.drawable.switch_off);
				allowAddLine.setVisibility(View.VISIBLE);
				mAllowAddLayout.setVisibility(View.VISIBLE);
			} else if (circle.type.equals("2")) {
				mPrivateSetButton.setText(R.string.private_tip);
				mPrivateSetButton.setBackgroundResource(R.drawable.switch_on);
				allowAddLine.setVisibility(View.GONE);
				mAllowAddLayout.setVisibility(View.GONE);
			}

		}
		// Starts the server fetch. Its result repaints the switches set above and also fills the
		// nickname and the two per-user switches that init does not paint.
		getCircleSettings();
		
		// Notice blocks are stored locally under the key "cirl" plus the circle id. If the lookup
		// returns that same key, notifications are blocked and the switch shows settings_no. For
		// example, circle 42 has a block when the lookup returns "cirl42".
		String itemId = DBManager.getInstance().getNoticeBlockByItemID(
				"cirl" + CIRCLE_ID, UserCache.getUid());
		if (itemId.equals("cirl" + CIRCLE_ID)) {
			accessNewMsgNote.setText(R.string.settings_no);
			accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
		} else {
			accessNewMsgNote.setText(R.string.settings_yes);
			accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
		}
	}

	/**
	 * Toggle cases read the button's current text to work out the opposite value to request. The
	 * switch itself is repainted only in the request callbacks, not here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.close_button:
			// Two broadcasts go out here: "interest.circle.finish" and an action that closes the
			// chat detail screen. After that the activity finishes itself.
			sendBroadcast(new Intent("interest.circle.finish"));
			// 加这一个就是关闭聊天的详细窗口
			sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
			finish();
			break;
		case R.id.set_nickname:
			editNickName();
			break;
		case R.id.show_in_person_infomation:
			if (mShowInfoButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
				setNicknameEnable(false);
			} else if (mShowInfoButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_no))) {
				setNicknameEnable(true);
			}
			break;
		case R.id.access_new_msg_note:
			if (accessNewMsgNote.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
				setNewMsgNoticeBlock();
			} else if (accessNewMsgNote.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_no))) {
				setCancelNewMsgNoticeBlock();
			}
			break;
		case R.id.switch_voice_btn:
			if (voiceSwitch.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
				// The voice switch is purely local. The mode is written at once and the button
				// repainted, with no network request: on→off saves "all", off→on saves "earphone".
				DataUtil.saveStringToXml(context, "uid", "voicestatus", "all");
				voiceSwitch.setText(R.string.settings_no);
				voiceSwitch.setBackgroundResource(R.drawable.switch_off);
			} else if (voiceSwitch.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_no))) {
				DataUtil.saveStringToXml(context, "uid", "voicestatus",
						"earphone");
				voiceSwitch.setText(R.string.settings_yes);
				voiceSwitch.setBackgroundResource(R.drawable.switch_on);
			}
			break;

		case R.id.quit_circle:
			deleteCircleDialog();
			break;

		case R.id.remove_member_layout:
			// The circle is passed through the target activity's static field, not through Intent
			// extras.
			InterestRemoveMemberListActivity.circle = circle;
			intent = new Intent();
			intent.setClass(context,
					InterestRemoveMemberListActivity.class);
			context.startActivity(intent);
			break;
		case R.id.need_to_auth:
			if (mNeedAuthButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
				// A click on the showing-yes switch sends auth_enabled "1", which is the value
				// init paints as off.
				setAuthEnable("1");
			} else if (mNeedAuthButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_no))) {
				setAuthEnable("0");
			}
			break;

		case R.id.permit_add_user:

			if (mAllowAddUserButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
				// A click on the showing-yes switch sends auth_opened "1", which is the value
				// painted as off.
				setAuthOpen("1");
			} else if (mAllowAddUserButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_no))) {
				setAuthOpen("0");
			}
			break;

		case R.id.accept_msg:
			if (mAcceptMsgButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_yes))) {
				setMsgEnable(false);
			} else if (mAcceptMsgButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.settings_no))) {
				setMsgEnable(true);
			}
			break;

		case R.id.private_set:
			// CIRCLE_TYPE is flipped before the request goes out so that setCircleTypeRequest
			// sends the new type. If the request fails, onException restores it from the button
			// text. Example: the button shows public_tip, so the type becomes "2" and private is
			// requested.
			if (mPrivateSetButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.public_tip))) {
				CIRCLE_TYPE = "2";
			} else if (mPrivateSetButton.getText().toString()
					.equals(R_CommonUtils.getString(context, R.string.private_tip))) {
				CIRCLE_TYPE = "1";
			}
			setCircleTypeRequest();
			break;

		case R.id.clear_record:
			clearRecord();
			break;

		default:
			break;
		}
	}

	/**
	 * 确认删除圈子的对话框
	 */
	private void deleteCircleDialog() {
		new AlertCustomDialog(context, getString(R.string.sure_delete_circle_tip),
				new AlertCustomDialog.PositiveListener() {
					public void onSureClick() {
						deleteCircle();
					}
				}).show();
	}

	/**
	 * Sends an API_EditACircle that carries the current name, type and id together with the new
	 * auth_opened value. cate_id is always "3" here. On success the allow-add switch is painted
	 * from open itself ("1" off, "0" on), so this method also works when the handler calls it
	 * after a type change. A null result or an error leaves the switch unchanged.
	 */
	private void setAuthOpen(final String open) {
		API_EditACircle editMyCirclesType = new API_EditACircle();
		editMyCirclesType.cate_id = "3";
		editMyCirclesType.circle_name = CIRCLE_NAME;
		editMyCirclesType.type = CIRCLE_TYPE;
		editMyCirclesType.circle_id = CIRCLE_ID;
		editMyCirclesType.auth_opened = open;
		new NetworkAsyncTask(context, 530, editMyCirclesType,
				new NetworkAsyncTask.OnNetworkResult() {
					public void onResultNull() {
					}

					public void onResult(Object arg0) {
						if (open.equals("1")) {
							mAllowAddUserButton
									.setText(R.string.settings_no);
							mAllowAddUserButton
									.setBackgroundResource(R.drawable.switch_off);
						} else if (open.equals("0")) {
							mAllowAddUserButton
									.setText(R.string.settings_yes);
							mAllowAddUserButton
									.setBackgroundResource(R.drawable.switch_on);
						}
					}

					public void onException(API_Result obj) {
					}
				}, getString(R.string.loading_doing), true).execute();
	}
	
	/**
	 * Sends the same edit request, this time with auth_enabled. Unlike setAuthOpen, success flips
	 * the switch based on its current text and not on the enable argument. Failure leaves the
	 * switch unchanged.
	 */
	private void setAuthEnable(final String enable) {
		API_EditACircle editMyCirclesType = new API_EditACircle();
		editMyCirclesType.cate_id = "3";
		editMyCirclesType.circle_name = CIRCLE_NAME;
		editMyCirclesType.type = CIRCLE_TYPE;
		editMyCirclesType.circle_id = CIRCLE_ID;
		editMyCirclesType.auth_enabled = enable;
		new NetworkAsyncTask(context, 530, editMyCirclesType,
				new NetworkAsyncTask.OnNetworkResult() {
					public void onResultNull() {
					}

					public void onResult(Object arg0) {
						if (mNeedAuthButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_yes))) {
							mNeedAuthButton
									.setText(R.string.settings_no);
							mNeedAuthButton
									.setBackgroundResource(R.drawable.switch_off);
						} else if (mNeedAuthButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_no))) {
							mNeedAuthButton
									.setText(R.string.settings_yes);
							mNeedAuthButton
									.setBackgroundResource(R.drawable.switch_on);
						}
					}

					public void onException(API_Result obj) {
					}
				}, getString(R.string.loading_doing), true).execute();
	}
	
	/**
	 * Sends the single circle id and its new CIRCLE_TYPE as one-element arrays, because the
	 * request takes parallel lists of ids and types.
	 */
	private void setCircleTypeRequest() {
		API_SetCirclesType setCircleType = new API_SetCirclesType();
		setCircleType.circle_ids = new String[1];
		setCircleType.circle_ids[0] = CIRCLE_ID;
		setCircleType.type = new String[1];
		setCircleType.type[0] = CIRCLE_TYPE;
		new NetworkAsyncTask(context, 531, setCircleType,
				new NetworkAsyncTask.OnNetworkResult() {
					public void onResultNull() {
					}

					public void onResult(Object arg0) {
						// On success the privacy switch is flipped according to its current text,
						// which still shows the old type at this point.
						if (mPrivateSetButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.public_tip))) {
							mPrivateSetButton
									.setText(R.string.private_tip);
							mPrivateSetButton
									.setBackgroundResource(R.drawable.switch_on);
						} else if (mPrivateSetButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.private_tip))) {
							mPrivateSetButton
									.setText(R.string.public_tip);
							mPrivateSetButton
									.setBackgroundResource(R.drawable.switch_off);
						}
						// A new public type ("1") shows the allow-add row and queues
						// AUTH_OPENED_OPEN, which makes the handler send auth_opened "0". A new
						// private type ("2") hides the row and queues AUTH_OPENED_CLOSE, which
						// sends "1". Posting to the handler lets this callback return before the
						// follow-up request starts.
						if (CIRCLE_TYPE.equals("1")) {
							allowAddLine.setVisibility(View.VISIBLE);
							mAllowAddLayout.setVisibility(View.VISIBLE);
							Message message = new Message();
							message.what = AUTH_OPENED_OPEN;
							handler.sendMessage(message);
						} else if (CIRCLE_TYPE.equals("2")) {
							allowAddLine.setVisibility(View.GONE);
							mAllowAddLayout.setVisibility(View.GONE);
							Message message = new Message();
							message.what = AUTH_OPENED_CLOSE;
							handler.sendMessage(message);
						}
					}

					public void onException(API_Result obj) {
						// Failure undoes the optimistic change made in onClick: the type is
						// restored to match the text the button still shows, with public_tip
						// giving "1" and private_tip giving "2".
						if (mPrivateSetButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.public_tip))) {
							CIRCLE_TYPE = "1";
						} else if (mPrivateSetButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.private_tip))) {
							CIRCLE_TYPE = "2";
						}
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void editNickName() {
		// The dialog starts with the current nickname and reports back through handler with
		// ON_NICKNAME_BACK. The result is handled in handleMessage.
		EditNickNameDialog mEditNickNameDialog = new EditNickNameDialog(
				context, handler, ON_NICKNAME_BACK, setNickName.getText()
						.toString());
		mEditNickNameDialog.show();
	}

	/** 删除圈子 */
	private void deleteCircle() {
		// The circle is deleted only after the user confirms in deleteCircleDialog. The local
		// cleanup below runs only when the server call succeeds.
		API_DeleteACircle api_CancelCircleJoin = new API_DeleteACircle();
		api_CancelCircleJoin.circle_id = CIRCLE_ID;
		new NetworkAsyncTask(context, 529, api_CancelCircleJoin,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object arg0) {
						// Each chat item whose itemID is "cirl" plus the circle id is removed, and
						// i-- makes the loop check the element that moved into the freed index.
						// For every match, the chat item and its chat list are also deleted from
						// the database for the current user.
						for (int i = 0; i < TabChat.chatItems.size(); i++) {
							if (TabChat.chatItems.get(i).itemID.equals("cirl"
									+ InterestCircleCreatorSetActivity.CIRCLE_ID)) {
								TabChat.chatItems.remove(i);
								i--;
								// 删除聊天项
								DBManager.getInstance().removeChatItem(
										"cirl" + CIRCLE_ID,
										UserCache.getUid());
								// 删除一个聊天列表
								DBManager.getInstance().delChatListByItemID(
										"cirl" + CIRCLE_ID,
										UserCache.getUid());
							}
						}
						// First the chat detail screen is closed. FreshUserDetails then reloads
						// the user and finishes this activity once that reload succeeds.
						sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
						FreshUserDetails();
					}

					@Override
					public void onException(API_Result obj) {
					}

				}, getString(R.string.loading_doing), true).execute();
	}

	/** 清除聊天记录 */
	private void clearRecord() {
		// After the user confirms, this empties the in-memory chat list and clears the last
		// message text of the matching chat item, and of ChatDetails.CHAT_ITEM when it is the same
		// circle. It then broadcasts an action so the chat detail screen redraws.
		new AlertCustomDialog(context, getString(R.string.clear_chat_record_tip),
				new AlertCustomDialog.PositiveListener() {
					public void onSureClick() {

						for (int i = 0; i < TabChat.chatItems.size(); i++) {

							if (TabChat.chatItems.get(i).itemID.equals("cirl"
									+ CIRCLE_ID)) {
								TabChat.chatItems.get(i).chatList.clear();
								TabChat.chatItems.get(i).msg = "";
							}

						}
						if (ChatDetails.CHAT_ITEM != null) {
							if (ChatDetails.CHAT_ITEM.itemID.equals("cirl"
									+ CIRCLE_ID)) {
								ChatDetails.CHAT_ITEM.chatList.clear();
								ChatDetails.CHAT_ITEM.msg = "";
							}
						}
						sendBroadcast(new Intent(
								"com.ralviren.app.client.fresh.chatdetails"));
					}
				}).show();
	}

	/**
	 * An empty or null name is sent as the literal "no". On success the field shows the name, or
	 * turns blank when the name is exactly "no". On error the server's statusDesc is shown as a
	 * toast.
	 */
	private void updateNickname(final String name) {
		API_UpdateCircleNickname modifyNickname = new API_UpdateCircleNickname();
		modifyNickname.circle_id = CIRCLE_ID;
		if (R_CommonUtils.isEmpty(name)) {
			modifyNickname.circle_nickname = "no";
		} else {
			modifyNickname.circle_nickname = name;
		}

		NetworkAsyncTask updateNickNameTask = new NetworkAsyncTask(context, 121,
				modifyNickname, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						showShortToast(R.string.set_success);
						if (!name.equals("no")) {
							setNickName.setText(name);
						} else {
							setNickName.setText("");
						}
					}

					@Override
					public void onException(API_Result errMsg_Result) {
						showShortToast(errMsg_Result.statusDesc);
					}

				}, getString(R.string.loading_doing), true);
		updateNickNameTask.execute();
	}

	/**
	 * 设置新消息通知块
	 */
	private void setNewMsgNoticeBlock() {
		// Blocks new-message notices for this circle on the server, sending the circle id as
		// key_id and "CIRCLE" as type.
		API_SetCircleNewMsgNoticeBlock accessable = new API_SetCircleNewMsgNoticeBlock();
		accessable.key_id = CIRCLE_ID;
		accessable.type = "CIRCLE";
		new NetworkAsyncTask(context, 124, accessable, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {
				// A null result counts as a failure: the switch is put back to showing yes (not
				// blocked) and a failure toast is shown.
				accessNewMsgNote.setText(R.string.settings_yes);
				accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
				showShortToast(R.string.set_fail);
			}

			@Override
			public void onResult(Object arg0) {
				// 如果通知块成功了，那么就添加进数据库
				DBManager.getInstance().addNewMsgNoticeBlock(
						"cirl" + CIRCLE_ID, UserCache.getUid());
				showShortToast(R.string.set_success);
				accessNewMsgNote.setText(R.string.settings_no);
				accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
				accessNewMsgNote.setText(R.string.settings_yes);
				accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
			}

		}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * 解除消息通知块
	 */
	private void setCancelNewMsgNoticeBlock() {
		// The reverse of setNewMsgNoticeBlock. It uses the same request code and callback pattern,
		// but removes the local row on success and restores the blocked look on a null result or
		// an error.
		API_CancelNewMsgNoticeBlock accessable = new API_CancelNewMsgNoticeBlock();
		accessable.key_id = CIRCLE_ID;
		accessable.type = "CIRCLE";
		new NetworkAsyncTask(context, 124, accessable, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {
				accessNewMsgNote.setText(R.string.settings_no);
				accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
				showShortToast(R.string.set_fail);
			}

			@Override
			public void onResult(Object arg0) {
				// 如果通知块成功了，那么从数据库中删除
				DBManager.getInstance().cancelAMsgNoticeBlock(
						"cirl" + CIRCLE_ID, UserCache.getUid());
				showShortToast(R.string.set_success);
				accessNewMsgNote.setText(R.string.settings_yes);
				accessNewMsgNote.setBackgroundResource(R.drawable.switch_on);
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
				accessNewMsgNote.setText(R.string.settings_no);
				accessNewMsgNote.setBackgroundResource(R.drawable.switch_off);
			}

		}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * b true means receiving circle messages and sends view_disabled "0"; b false sends "1". On
	 * success the switch is flipped from its current text and PushService.actionResub is called
	 * with this context. On error the switch is painted in the state that matches the request not
	 * taking effect.
	 */
	private void setMsgEnable(final boolean b) {
		API_SetCircleMsgAccessable accessable = new API_SetCircleMsgAccessable();
		accessable.circle_id = CIRCLE_ID;
		if (b) {
			accessable.view_disabled = "0";
		} else {
			accessable.view_disabled = "1";
		}
		new NetworkAsyncTask(context, 124, accessable, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {
				showShortToast(R.string.set_fail);
			}

			@Override
			public void onResult(Object arg0) {
				if (mAcceptMsgButton
						.getText()
						.toString()
						.equals(R_CommonUtils.getString(context,
								R.string.settings_yes))) {
					mAcceptMsgButton.setText(R.string.settings_no);
					mAcceptMsgButton
							.setBackgroundResource(R.drawable.switch_off);
				} else if (mAcceptMsgButton
						.getText()
						.toString()
						.equals(R_CommonUtils.getString(context,
								R.string.settings_no))) {
					mAcceptMsgButton.setText(R.string.settings_yes);
					mAcceptMsgButton.setBackgroundResource(R.drawable.switch_on);
				}
				PushService.actionResub(context);
			}

			@Override
			public void onException(API_Result obj) {
				// Example: a click on a switch showing no calls this with b true. If the request
				// fails, the switch is painted back to no.
				if (b) {
					mAcceptMsgButton.setText(R.string.settings_no);
					mAcceptMsgButton
							.setBackgroundResource(R.drawable.switch_off);
				} else {
					mAcceptMsgButton.setText(R.string.settings_yes);
					mAcceptMsgButton.setBackgroundResource(R.drawable.switch_on);
				}
			}

		}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * 设置显示昵称
	 * 
	 * @param b
	 *            是否显示
	 */
	private void setNicknameEnable(final boolean b) {
		// b true sends circle_nickname_enabled "0", the value getCircleSettings paints as on; b
		// false sends "1". Success flips the switch from its text, and an error paints the
		// pre-click state again. A null result only shows a toast.
		API_SetNicknameForCircleEnable nicknameForCircleEnable = new API_SetNicknameForCircleEnable();
		nicknameForCircleEnable.circle_id = CIRCLE_ID;
		if (b) {
			nicknameForCircleEnable.circle_nickname_enabled = "0";
		} else {
			nicknameForCircleEnable.circle_nickname_enabled = "1";
		}
		new NetworkAsyncTask(context, 123, nicknameForCircleEnable,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
						showShortToast(R.string.set_fail);
					}

					@Override
					public void onResult(Object arg0) {
						if (mShowInfoButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_yes))) {
							mShowInfoButton.setText(R.string.settings_no);
							mShowInfoButton
									.setBackgroundResource(R.drawable.switch_off);
						} else if (mShowInfoButton
								.getText()
								.toString()
								.equals(R_CommonUtils.getString(context,
										R.string.settings_no))) {
							mShowInfoButton.setText(R.string.settings_yes);
							mShowInfoButton
									.setBackgroundResource(R.drawable.switch_on);
						}
					}

					@Override
					public void onException(API_Result obj) {

						if (b) {
							mShowInfoButton.setText(R.string.settings_no);
							mShowInfoButton
									.setBackgroundResource(R.drawable.switch_off);
						} else {
							mShowInfoButton.setText(R.string.settings_yes);
							mShowInfoButton
									.setBackgroundResource(R.drawable.switch_on);
						}
					}

				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * Loads this user's settings for the circle and repaints every switch except the voice switch
	 * and the notice switch. The server values override what init painted from circle. For each
	 * field, "0"/"1" or "1"/"2" choose the look, and any other value leaves that switch as it was.
	 */
	private void getCircleSettings() {
		API_GetCircleSettings getSettings = new API_GetCircleSettings();
		getSettings.circle_id = CIRCLE_ID;
		new NetworkAsyncTask(context, 122, getSettings, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object arg0) {
				// The callback casts the result to GetCirclePersonalSettings_Result, so this
				// request must return that type.
				GetCirclePersonalSettings_Result settings_Result = (GetCirclePersonalSettings_Result) arg0;
				Log.i("AAA", "circle_nickname = "
						+ settings_Result.circle_nickname);
				Log.i("AAA", "circle_nickname_enabled = "
						+ settings_Result.circle_nickname_enabled);
				Log.i("AAA", "view_disabled = "
						+ settings_Result.view_disabled);
				// The server nickname replaces the field text, including any CIRCLE_NAME that
				// onResume put there.
				setNickName.setText(settings_Result.circle_nickname);
				if (settings_Result.circle_nickname_enabled.equals("0")) {
					mShowInfoButton.setText(R.string.settings_yes);
					mShowInfoButton.setBackgroundResource(R.drawable.switch_on);
				} else if (settings_Result.circle_nickname_enabled.equals("1")) {
					mShowInfoButton.setText(R.string.settings_no);
					mShowInfoButton
							.setBackgroundResource(R.drawable.switch_off);
				}

				if (settings_Result.view_disabled.equals("0")) {
					mAcceptMsgButton.setText(R.string.settings_yes);
					mAcceptMsgButton.setBackgroundResource(R.drawable.switch_on);
				} else if (settings_Result.view_disabled.equals("1")) {
					mAcceptMsgButton.setText(R.string.settings_no);
					mAcceptMsgButton
							.setBackgroundResource(R.drawable.switch_off);
				}

				if (settings_Result.auth_enabled.equals("1")) {
					mNeedAuthButton.setText(R.string.settings_no);
					mNeedAuthButton.setBackgroundResource(R.drawable.switch_off);
				} else if (settings_Result.auth_enabled.equals("0")) {
					mNeedAuthButton.setText(R.string.settings_yes);
					mNeedAuthButton.setBackgroundResource(R.drawable.switch_on);
				}

				if (settings_Result.auth_opened.equals("1")) {
					mAllowAddUserButton.setText(R.string.settings_no);
					mAllowAddUserButton
							.setBackgroundResource(R.drawable.switch_off);
				} else if (settings_Result.auth_opened.equals("0")) {
					mAllowAddUserButton.setText(R.string.settings_yes);
					mAllowAddUserButton
							.setBackgroundResource(R.drawable.switch_on);
				}
				// The type mapping matches init: "1" paints public_tip and shows the allow-add
				// row, and "2" paints private_tip and hides it.
				if (settings_Result.type.equals("1")) {
					mPrivateSetButton.setText(R.string.public_tip);
					mPrivateSetButton
							.setBackgroundResource(R.drawable.switch_off);
					allowAddLine.setVisibility(View.VISIBLE);
					mAllowAddLayout.setVisibility(View.VISIBLE);
				} else if (settings_Result.type.equals("2")) {
					mPrivateSetButton.setText(R.string.private_tip);
					mPrivateSetButton
							.setBackgroundResource(R.drawable.switch_on);
					allowAddLine.setVisibility(View.GONE);
					mAllowAddLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}

		}, getString(R.string.loading_doing), true).execute();

	}

	/** 获取成功再执行这个 */
	private void FreshUserDetails() {
		// Runs after a circle is deleted. It reloads the full profile of the logged-in user, with
		// fetch_all "1", so the cached data no longer lists the deleted circle.
		API_GetUserInfoByUid getMyInfo = new API_GetUserInfoByUid();
		getMyInfo.uid = UserCache.getUid();
		getMyInfo.fetch_all = "1";
		NetworkAsyncTask taskGetMyInfo = new NetworkAsyncTask(context, 103,
				getMyInfo, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object obj) {
						Login_Result freshData = (Login_Result) obj;
						// The fresh Login_Result replaces UserCache.USER_DATA, but first it takes
						// over authCode from the old cached data, so the session's authCode
						// carries over to the refreshed profile.
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;
						// 启动服务重连，注册topic
						PushService.actionResub(UPL_Application.context);

						Intent intent = new Intent();
						// The "interest.circle.quit" broadcast lets listeners react to the circle
						// being gone. The activity finishes only on success; on error it shows the
						// server message and stays open.
						intent.setAction("interest.circle.quit");
						sendBroadcast(intent);
						finish();

					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loading_doing), true);
		taskGetMyInfo.execute();
	}
}

/*
 * Shows the pending friend, commune and circle requests held in the static INVATE_CHAT_ITEM and
 * lets the user accept or ignore each one. InvateMsgAdapter binds each entry of
 * INVATE_CHAT_ITEM.chatList to a row. The agree button calls leftButtonClick directly. The reject
 * button first opens a confirm dialog, whose message reaches the handler, which then calls
 * rightButtonClick for OPERATE_POSITION. Both methods route by _tp to a network request; on
 * success the entry is marked processed and the list redraws. A refresh broadcast and leaving via
 * back both zero the unread count and save it to the database.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CancleCommune;
import com.ralviren.app.client.net.request.API_ConfirmAddCircle;
import com.ralviren.app.client.net.request.API_ConfirmFriends;
import com.ralviren.app.client.net.request.API_ConfirmOneJoinCommune;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RejectAddCircle;
import com.ralviren.app.client.net.request.API_RejectAddFriend;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.CommonTwoBtnDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 好友、公会与圈子申请消息列表
 */
public class InvateMsg extends ZDMBaseActivity implements View.OnClickListener {
	/**
	 * Shared request list that every method here reads. It must be assigned before onCreate,
	 * because init, the adapter and the receiver all dereference it without a null check.
	 */
	public static ChatItem INVATE_CHAT_ITEM = null;
	/**
	 * True only between onResume and onPause, so other code can tell whether this screen is in the
	 * foreground.
	 */
	public static boolean IS_IN_INVATEMSG = false;
	private Button moreButton;
	private ImageButton backButton;
	private ListView msgList;
	private InvateMsgAdapter adapter;
	private Context context;
	private TextView noMsgMark;
	/**
	 * Row index whose reject button was tapped last, read when the confirm dialog reports back. It
	 * starts at -1, so the handler does nothing if no reject tap has happened yet.
	 */
	private int OPERATE_POSITION = -1;
	/**
	 * Message code handed to CommonTwoBtnDialog; the handler matches on it to run the reject.
	 */
	private final int ON_DIALOG_OK_BACK = 0;

	@Override
	protected void onStart() {
		super.onStart();
		// Registered while the screen is started, so new request messages redraw the list without
		// reopening it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralviren.app.client.fresh.chatdetails");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set together with the push service flag so both report the UI as running while this
		// screen is visible.
		IS_IN_INVATEMSG = true;
		PushService.IS_UI_RUNNING = true;
	}

	protected void onPause() {
		super.onPause();
		IS_IN_INVATEMSG = false;
		PushService.IS_UI_RUNNING = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invate_msg_list);
		context = this;
		init();
	}

	private void init() {
		moreButton = (Button) findViewById(R.id.more_button);
		backButton = (ImageButton) findViewById(R.id.back);
		noMsgMark = (TextView) findViewById(R.id.no_msg_mark);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		msgList = (ListView) findViewById(R.id.invate_msg_list);
		adapter = new InvateMsgAdapter();
		msgList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		msgList.setAdapter(adapter);
		// Shows the empty marker when the list is null or has no entries; the same check is
		// repeated after clearing and on each refresh broadcast.
		if (INVATE_CHAT_ITEM.chatList == null || INVATE_CHAT_ITEM.chatList.size() == 0) {
			noMsgMark.setVisibility(View.VISIBLE);
		} else {
			noMsgMark.setVisibility(View.GONE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same reset as the on-screen back button, then returns
		// false instead of passing the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Linear search of TabChat.chatItems for the entry with id "INVATE_MSG". Its unread
			// count is zeroed and persisted, and the break stops after the first match, so only
			// that one entry is reset.
			for (int i = 0; i < TabChat.chatItems.size(); i++) {
				if (TabChat.chatItems.get(i).itemID.equals("INVATE_MSG")) {
					TabChat.chatItems.get(i).unReadMsgCount = 0;
					DBManager.getInstance().updateChatMsgCount(TabChat.chatItems.get(i));
					break;
				}
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			for (int i = 0; i < TabChat.chatItems.size(); i++) {
				if (TabChat.chatItems.get(i).itemID.equals("INVATE_MSG")) {
					TabChat.chatItems.get(i).unReadMsgCount = 0;
					DBManager.getInstance().updateChatMsgCount(TabChat.chatItems.get(i));
					break;
				}
			}
			break;
		case R.id.more_button:
			showClearDialog();
			break;
		}
	}

	private void showClearDialog() {
		AlertCustomDialog dialog = new AlertCustomDialog(context, getString(R.string.clear_all),
				new AlertCustomDialog.PositiveListener() {

					@Override
					public void onSureClick() {
						// The in-memory list and preview text are cleared first. The stored rows
						// and item content for the current uid are then removed, so memory and
						// database agree when the screen is opened again.
						INVATE_CHAT_ITEM.chatList.clear();
						INVATE_CHAT_ITEM.msg = "";
						DBManager.getInstance().delChatListByItemID(INVATE_CHAT_ITEM.itemID, UserCache.getUid());
						DBManager.getInstance().updateChatItemContent(INVATE_CHAT_ITEM.itemID, "", "",
								UserCache.getUid());
						// The list was just cleared, so this always shows the empty marker.
						if (INVATE_CHAT_ITEM.chatList == null || INVATE_CHAT_ITEM.chatList.size() == 0) {
							noMsgMark.setVisibility(View.VISIBLE);
						} else {
							noMsgMark.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						// Tells chat list screens to redraw the now-empty entry.
						InvateMsg.this.sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
					}

				});
		dialog.show();
	}

	private void showOperationDialog(String msg) {
		// The dialog is given the handler and ON_DIALOG_OK_BACK; confirming sends that message,
		// which leads to rightButtonClick.
		CommonTwoBtnDialog dialog = new CommonTwoBtnDialog(context, handler, ON_DIALOG_OK_BACK, msg);
		dialog.show();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_DIALOG_OK_BACK:
				// Guards against the -1 start value; any index set by a reject tap is passed on
				// with its entry.
				if (OPERATE_POSITION >= 0) {
					InvateMsg.this.rightButtonClick(INVATE_CHAT_ITEM.chatList.get(OPERATE_POSITION), OPERATE_POSITION);
				}
				break;
			}

		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-evaluates the empty marker because new entries may have been added to the shared
			// list by other code.
			if (intent.getAction().equals("com.ralviren.app.client.fresh.chatdetails")) {

				if (INVATE_CHAT_ITEM.chatList == null || INVATE_CHAT_ITEM.chatList.size() == 0) {
					noMsgMark.setVisibility(View.VISIBLE);
				} else {
					noMsgMark.setVisibility(View.GONE);
				}
				// The user is viewing these messages, so each refresh also zeroes and saves the
				// unread count before redrawing and jumping to the first row.
				INVATE_CHAT_ITEM.unReadMsgCount = 0;
				DBManager.getInstance().updateChatMsgCount(INVATE_CHAT_ITEM);
				adapter.notifyDataSetChanged();
				msgList.setSelection(0);
			}
		}
	};

	class InvateMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return INVATE_CHAT_ITEM.chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return INVATE_CHAT_ITEM.chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list supplies one and inflates a new one only
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.invate_msg_list_item, null);
			}
			// Writes "" back into the entity when msg or from_content is empty, so later reads of
			// these fields in this method get a string.
			if (R_CommonUtils.isEmpty(INVATE_CHAT_ITEM.chatList.get(position).msg)) {
				INVATE_CHAT_ITEM.chatList.get(position).msg = "";
			}
			if (R_CommonUtils.isEmpty(INVATE_CHAT_ITEM.chatList.get(position).from_content)) {
				INVATE_CHAT_ITEM.chatList.get(position).from_content = "";
			}

			TextView month = (TextView) convertView.findViewById(R.id.month);
			TextView day = (TextView) convertView.findViewById(R.id.day);
			TextView invateType = (TextView) convertView.findViewById(R.id.invate_type);
			TextView invateTitle = (TextView) convertView.findViewById(R.id.invate_title);
			TextView invateContent = (TextView) convertView.findViewById(R.id.invate_content);
			Log.i("AAA", "from_content = " + INVATE_CHAT_ITEM.chatList.get(position).from_content);
			if (R_CommonUtils.isEmpty(INVATE_CHAT_ITEM.chatList.get(position).from_content)) {
				invateContent.setText("");
			} else {
				invateContent.setText(INVATE_CHAT_ITEM.chatList.get(position).from_content);
			}

			LinearLayout buttonArea = (LinearLayout) convertView.findViewById(R.id.button_area);
			Button agreeButton = (Button) convertView.findViewById(R.id.agree);
			Button rejectButton = (Button) convertView.findViewById(R.id.reject);
			Button btnHasProcessed = (Button) convertView.findViewById(R.id.has_processes);
			// A processed entry shows a single label button with its BTN_TEXT instead of the agree
			// and reject pair. INVISIBLE rather than GONE keeps the row height the same in both
			// states.
			if (INVATE_CHAT_ITEM.chatList.get(position).getHasProcessed()) {
				btnHasProcessed.setVisibility(View.VISIBLE);
				btnHasProcessed.setText(INVATE_CHAT_ITEM.chatList.get(position).BTN_TEXT);
				buttonArea.setVisibility(View.INVISIBLE);
			} else {
				btnHasProcessed.setVisibility(View.INVISIBLE);
				buttonArea.setVisibility(View.VISIBLE);
			}

			// The date is shown only when getDate returns its four pieces; otherwise the month and
			// day views keep whatever text they had.
			String[] date = getDate(position);
			if (date != null && date.length == 4) {
				month.setText(date[1]);
				day.setText(date[2]);
			}
			// The title defaults to content. Types 40, 39, 4 and 7 replace it with msg, and type
			// 39 also blanks the detail line. Every other type is labelled as a friend request.
			invateTitle.setText(INVATE_CHAT_ITEM.chatList.get(position).content);
			if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 40) {
				invateType.setText(R.string.invite_type_interest);
				invateTitle.setText(INVATE_CHAT_ITEM.chatList.get(position).msg);
			} else if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 39) {
				invateType.setText("圈子邀请");
				invateTitle.setText(INVATE_CHAT_ITEM.chatList.get(position).msg);
				invateContent.setText("");
			} else if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 4) {
				invateType.setText("公会申请");
				invateTitle.setText(INVATE_CHAT_ITEM.chatList.get(position).msg);
			} else if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 7) {
				invateType.setText("公会邀请");
				invateTitle.setText(INVATE_CHAT_ITEM.chatList.get(position).msg);
			} else {
				invateType.setText(R.string.invite_type_friend);
			}

			// Listeners are reattached on every bind because a recycled view would otherwise keep
			// the listener, and so the position, of the row it showed before.
			agreeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InvateMsg.this.leftButtonClick(INVATE_CHAT_ITEM.chatList.get(position), position);
				}
			});
			// Reject only records the position and asks for confirmation. Its prompt text varies
			// by _tp, and 40 and 39 share the same prompt.
			rejectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OPERATE_POSITION = position;
					if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 40) {
						showOperationDialog("您确定要忽略该用户的圈子申请吗？");
					} else if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 39) {
						showOperationDialog("您确定要忽略该用户的圈子申请吗？");
					} else if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 4) {
						showOperationDialog("您确定要忽略该用户的入会申请吗？");
					} else if (INVATE_CHAT_ITEM.chatList.get(position)._tp == 7) {
						showOperationDialog("您确定要忽略该公会的邀请吗？");
					} else {
						showOperationDialog("您确定要忽略该用户的好友申请吗？");
					}
				}
			});

			return convertView;
		}

	}

	private String[] getDate(int position) {
		// _t is treated as seconds and multiplied by 1000L into milliseconds for Date. A value of
		// zero or less returns null.
		long n = -1;
		if (!R_CommonUtils.isEmpty(INVATE_CHAT_ITEM.chatList.get(position)._t + "")) {
			n = INVATE_CHAT_ITEM.chatList.get(position)._t * 1000L;
		}
		if (n <= 0) {
			return null;
		}
		// Formatting with "yyyy-MM-dd-HH:mm" and splitting on "-" yields four pieces: year, month,
		// day and "HH:mm". That is why getView checks for length 4 and reads indexes 1 and 2.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
		String[] date = sdf.format(new Date(n)).split("-");
		return date;
	}

	// _tp: 3 friend request, 4 commune application, 7 commune invitation, 39/40 circle requests
	private void leftButtonClick(ChatMsgEntity chatMsgEntity, final int position) {
		// Accept path. The type decides which id is sent: 3 and 4 use from_uid, 7 and 39 use
		// belongAccount, 40 uses uid. Types with no case do nothing.
		switch (chatMsgEntity._tp) {
		case 3:
			addFriend(chatMsgEntity.from_uid, position);
			break;
		case 4:
			Log.i("AAA", "TYPE_ASK_JOIN_COMMUNE=");
			confirmEnjoyCommune(chatMsgEntity.from_uid, chatMsgEntity.comid, "1", position);
			break;
		case 7:
			Log.i("AAA", "TYPE_COMMUNE_JOIN_COMMUNE=");
			responseCommune(chatMsgEntity.belongAccount, chatMsgEntity.comid, position);
			break;
		case 39:
			Log.i("MSG", "chatMsgEntity.belongAccount=" + chatMsgEntity.belongAccount);
			Log.i("MSG", "chatMsgEntity.circleID=" + chatMsgEntity.circleID);
			confirmAddCircle(chatMsgEntity.belongAccount, chatMsgEntity.circleID, position);
			break;
		case 40:
			Log.i("MSG", "chatMsgEntity.uid=" + chatMsgEntity.uid);
			Log.i("MSG", "chatMsgEntity.circleID=" + chatMsgEntity.circleID);
			confirmAddCircle(chatMsgEntity.uid, chatMsgEntity.circleID, position);
			break;
		}
	}

	private void rightButtonClick(ChatMsgEntity chatMsgEntity, final int position) {
		// Reject path, reached only through the confirm dialog. Type 4 reuses the accept request
		// with flag "2". Types 39, 40 and 35 share one request; 40 sends uid and the others send
		// from_uid.
		switch (chatMsgEntity._tp) {
		case 3:
			rejectAddFriend(chatMsgEntity.from_uid, position);
			break;
		case 4:
			confirmEnjoyCommune(chatMsgEntity.from_uid, chatMsgEntity.comid, "2", position);
			break;
		case 7:
			cancleCommune(chatMsgEntity.belongAccount, chatMsgEntity.comid, position);
			break;
		case 39:
		case 40:
		case 35:
			rejectAddCircle(chatMsgEntity._tp == 40 ? chatMsgEntity.uid : chatMsgEntity.from_uid, chatMsgEntity.circleID, position);
			break;
		}
	}

	private void addFriend(String uid, final int position) {
		API_ConfirmFriends addFriend = new API_ConfirmFriends();
		// The request carries a one-element list holding the sender's uid.
		addFriend.fuids = new ArrayList<>();
		addFriend.fuids.add(uid);
		new NetworkAsyncTask(context, 117, addFriend,
				new NetworkAsyncTask.OnNetworkResult() {
					// A null result changes nothing, so the entry stays unprocessed and its
					// buttons stay available.
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// On success the entry is labelled "已同意". The sender's uid, nickname and
						// avatar are saved as a friend under the current user, and the row
						// redraws.
						INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已同意");
						Friend friend = new Friend();
						friend.uid = INVATE_CHAT_ITEM.chatList.get(position).from_uid;
						friend.nickname = INVATE_CHAT_ITEM.chatList.get(position).from_nickname;
						friend.avatar_big = INVATE_CHAT_ITEM.chatList.get(position).from_avatar;
						DBManager.getInstance().addFriend(friend, UserCache.getUid());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						// On failure the server's status text is shown and the entry keeps its
						// buttons.
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void rejectAddFriend(String uid, final int position) {
		API_RejectAddFriend addFriend = new API_RejectAddFriend();
		addFriend.fuids = new ArrayList<>();
		addFriend.fuids.add(uid);
		new NetworkAsyncTask(context, 568, addFriend,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {

						// Only the entry label changes on success; nothing is written to the
						// friend table.
						INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已忽略");
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void confirmAddCircle(String uid, String cid, final int position) {
		API_ConfirmAddCircle addCircle = new API_ConfirmAddCircle();
		addCircle.uid = uid;
		addCircle.circle_id = cid;
		new NetworkAsyncTask(context, 524, addCircle,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// After a circle is accepted, the cached user data is refetched and the
						// push subscription is renewed.
						INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已同意");
						adapter.notifyDataSetChanged();
						InvateMsg.this.FreshUserDetails(UserCache.getUid());
						PushService.actionResub(UPL_Application.context);
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void responseCommune(String uid, final String communeId, final int position) {
		API_ConfirmOneJoinCommune joinCommune = new API_ConfirmOneJoinCommune();
		joinCommune.uid = uid;
		joinCommune.comid = communeId;
		// Accepting a commune invitation sends flag "1" and join_auto "1" through the same request
		// type that confirmEnjoyCommune uses.
		joinCommune.flag = "1";
		joinCommune.join_auto = "1";
		new NetworkAsyncTask(context, 557, joinCommune,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已同意");
						// A Commune holding only comid is appended to the cached list, and only
						// when that list exists. FreshUserDetails then refetches the full user
						// data.
						if (UserCache.USER_DATA.communeinfos != null) {
							Commune commune = new Commune();
							commune.comid = communeId;
							UserCache.USER_DATA.communeinfos.add(commune);
						}
						adapter.notifyDataSetChanged();
						InvateMsg.this.FreshUserDetails(UserCache.getUid());
						PushService.actionResub(UPL_Application.context);
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void cancleCommune(String uid, String communeId, final int position) {
		API_CancleCommune join = new API_CancleCommune();
		join.comid = communeId;
		join.uid = uid;
		// no_notice is set to "1". This call uses the constructor without the loading text that
		// the other requests pass.
		join.no_notice = "1";
		new NetworkAsyncTask(context, 574, join,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已忽略");
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}).execute();
	}

	private void confirmEnjoyCommune(String uid, String communeId, final String flag, final int position) {
		API_ConfirmOneJoinCommune joinCommune = new API_ConfirmOneJoinCommune();
		joinCommune.uid = uid;
		joinCommune.comid = communeId;
		joinCommune.flag = flag;
		new NetworkAsyncTask(context, 557, joinCommune,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// Accept (flag "1") and reject (flag "2") share this callback. Any flag
						// other than "1" is labelled "已忽略".
						if (flag.equals("1")) {
							INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已同意");
						} else {
							INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已忽略");
						}
						Log.i("AAA", "invite join commune UserCache.USER_DATA.communeinfos="
								+ UserCache.USER_DATA.communeinfos);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void rejectAddCircle(String uid, String cid, final int position) {
		API_RejectAddCircle rejectAdd = new API_RejectAddCircle();
		rejectAdd.uid = uid;
		rejectAdd.circle_id = cid;
		new NetworkAsyncTask(context, 525, rejectAdd,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// Circle rejections only relabel the entry; no cached user data is
						// refetched.
						INVATE_CHAT_ITEM.chatList.get(position).setHasProcessed(true, true, "已忽略");
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void FreshUserDetails(String uid) {
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = uid;
		// fetch_all is set to "1" for the full user record.
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context, 103, infoByUid,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result) result;
						// The current authCode is copied onto the fetched result before that
						// result replaces UserCache.USER_DATA, so the cached value survives the
						// swap.
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, context.getString(R.string.loading_doing), true).execute();
	}
}

package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SystemMsg extends ZDMBaseActivity implements OnClickListener {

	public static ChatItem SYS_CHAT_ITEM;
	public static boolean IS_IN_SYSTEMMSG =false;
	private InvateMsgAdapter adapter;
	private ImageButton backButton;// 返回关闭该界面
	private TextView noMsgMark;// 没有任何消息时显示的提示
	private ListView msgList;// 消息显示列表
	private Context context;// 上下文环境
	private Button clearButton;// 清空消息按钮
	static {
		SYS_CHAT_ITEM = null;
	}

	private ArrayList<ChatMsgEntity> list = null;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ralviren.app.client.fresh.chatdetails")) {
				// Shows the latest messages at the top and keeps the empty-state hint in step with
				// the list size.
				adapter.notifyDataSetChanged();
				msgList.setSelection(0);
				if (SYS_CHAT_ITEM.chatList != null
						&& SYS_CHAT_ITEM.chatList.size() != 0) {
					noMsgMark.setVisibility(View.GONE);
				} else {
					noMsgMark.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter(
				"com.ralviren.app.client.fresh.chatdetails");
		registerReceiver(receiver, filter);

	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// receiver was never registered when finished during onCreate
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Both flags are true only while this screen is in the foreground.
		IS_IN_SYSTEMMSG=true;
		PushService.IS_UI_RUNNING = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		IS_IN_SYSTEMMSG=false;
		PushService.IS_UI_RUNNING = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msg_list);
		// The screen shows the static SYS_CHAT_ITEM, which must be set before launch. Returning
		// here skips init(), and onStart is never reached, so the receiver stays unregistered.
		if (SYS_CHAT_ITEM == null || SYS_CHAT_ITEM.chatList == null) {
			finish();
			return;
		}
		for (int i = 0; i < SYS_CHAT_ITEM.chatList.size(); i++) {
			Log.i("VVV", SYS_CHAT_ITEM.chatList.get(i).toString());
		}
		context = this;
		init();
	}

	private void init() {
		backButton = (ImageButton) findViewById(R.id.back);
		clearButton = (Button) findViewById(R.id.clear_button);
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		noMsgMark = (TextView) findViewById(R.id.no_msg_mark);
		msgList = (ListView) findViewById(R.id.invate_msg_list);
		// Color 0 is fully transparent, so a tapped row shows no highlight.
		msgList.setSelector(new ColorDrawable(0));
		adapter = new InvateMsgAdapter();
		msgList.setAdapter(adapter);
		if (SYS_CHAT_ITEM.chatList != null
				&& SYS_CHAT_ITEM.chatList.size() != 0) {
			noMsgMark.setVisibility(View.GONE);
		} else {
			noMsgMark.setVisibility(View.VISIBLE);
		}
	}

	private static void freshFriendList() {
		API_GetFriendList reqFriendList = new API_GetFriendList();
		new NetworkAsyncTask(UPL_Application.context,
				516, reqFriendList,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResult(Object _result) {
						GetFriendList_Result result = (GetFriendList_Result) _result;
						// A total of "0" leaves the database and UserCache.CURFRIENDS untouched.
						if (!result.total.equals("0")) {
							for (int i = 0; i < result.friends.size(); i++) {
								if (result.friends.get(i).uid.equals("1")
										|| result.friends.get(i).uid
												.equals("2")) {
									// Steps i back after the removal so the element that shifted
									// into slot i is still checked.
									result.friends.remove(i);
									i--;
								}
							}
							ArrayList<Friend> allList = new ArrayList<Friend>();
							ArrayList<Friend> publics = new ArrayList<Friend>();
							ArrayList<Friend> normalList = new ArrayList<Friend>();
							for (int i = 0; i < result.friends.size(); i++) {
								if (result.friends.get(i) != null) {
									// Entries with uid "3" or "4" become public accounts with
									// headerChar "0". They go ahead of the sorted normal friends
									// in allList.
									if (result.friends.get(i).uid.equals("3")) {// 作为公众号处理
										result.friends.get(i).is_pubaccount = 1;

										result.friends.get(i).headerChar = "0";
										publics.add(result.friends.get(i));
									} else if (result.friends.get(i).uid
											.equals("4")) {// 作为公众号处理
										result.friends.get(i).is_pubaccount = 1;

										result.friends.get(i).headerChar = "0";
										publics.add(result.friends.get(i));
									} else {
										result.friends.get(i).is_pubaccount = 0;
										
										result.friends.get(i).headerChar = PinYinUtils
												.getHasLetterToHeadChar(result.friends
														.get(i).headerChar);
										normalList.add(result.friends.get(i));
									}
								}
							}
							allList.addAll(publics);
							Collections.sort(normalList,
									DataUtil.friendComparator);
							allList.addAll(normalList);
							// 写入数据库
							DBManager.getInstance().saveFriends(allList,
									UserCache.getUid());
							// The cache is replaced only after the same list is saved, so memory
							// and database hold the same order.
							UserCache.CURFRIENDS.clear();
							UserCache.CURFRIENDS.addAll(allList);
						}
					}

					@Override
					public void onResultNull() {

					}

					@Override
					public void onException(API_Result obj) {

					}
				}, UPL_Application.context
						.getString(R.string.loading_doing), false).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Only the first item with itemID "SYSTEM_MSG" has its unread count reset, both in
			// memory and in the database.
			for (int i = 0; i < TabChat.chatItems.size(); i++) {
				if (TabChat.chatItems.get(i).itemID
						.equals("SYSTEM_MSG")) {
					TabChat.chatItems.get(i).unReadMsgCount = 0;
					DBManager.getInstance().updateChatMsgCount(
							TabChat.chatItems.get(i));// 将未读消息数量设为0
					break;
				}
			}
			// Returns without calling super, so the superclass's back handling does not run on
			// this path.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Same reset as the back key path, so both ways out clear the unread count.
			for (int i = 0; i < TabChat.chatItems.size(); i++) {
				if (TabChat.chatItems.get(i).itemID
						.equals("SYSTEM_MSG")) {
					TabChat.chatItems.get(i).unReadMsgCount = 0;
					DBManager.getInstance().updateChatMsgCount(
							TabChat.chatItems.get(i));// 将未读消息数量设为0
					break;
				}
			}
			break;
		case R.id.clear_button:
			showClearDialog();
			break;
		}

	}

	private void showClearDialog() {
		AlertCustomDialog dialog = new AlertCustomDialog(context,
				getString(R.string.clear_all),
				new AlertCustomDialog.PositiveListener() {
					@Override
					public void onSureClick() {
						// Clears the in-memory list, the summary text and the stored rows
						// together. After this the empty-state hint is always shown.
						SYS_CHAT_ITEM.chatList.clear();
						SYS_CHAT_ITEM.msg = "";
						DBManager.getInstance().delChatListByItemID(
								SYS_CHAT_ITEM.itemID, UserCache.getUid());
						DBManager.getInstance().updateChatItemContent(
								SYS_CHAT_ITEM.itemID, "", "",
								UserCache.getUid());
						if (SYS_CHAT_ITEM.chatList != null
								&& SYS_CHAT_ITEM.chatList.size() != 0) {
							noMsgMark.setVisibility(View.GONE);
						} else {
							noMsgMark.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						// Tells the chat list screen to refresh its summary for this item.
						sendBroadcast(new Intent(
								"com.ralviren.app.client.chat.list.fresh"));
					}
				});
		dialog.show();
	}

	/**
	 * Converts the entry's _t from seconds to milliseconds and splits the formatted text on "-".
	 * For example, _t of 90 becomes 90000 ms. The result is null when the value is not positive,
	 * so callers must check for null.
	 */
	private String[] getDate(int position) {// 负责解析出时间值的方法
		long n = -1;
		if (!R_CommonUtils.isEmpty(SYS_CHAT_ITEM.chatList.get(position)._t
				+ "")) {
			n = SYS_CHAT_ITEM.chatList.get(position)._t;
			n = n * 1000;
		}
		if (n <= 0) {
			return null;
		} else {
			String date = "yyyy-MM-dd-HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(date);
			String str = sdf.format(new Date(n));
			String[] ss = str.split("-");
			return ss;
		}
	}

	/**
	 * Reads SYS_CHAT_ITEM.chatList directly instead of a copy. Any change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	class InvateMsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SYS_CHAT_ITEM.chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return SYS_CHAT_ITEM.chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.system_msg_list_item, null);
			}
			final TextView month = (TextView) convertView
					.findViewById(R.id.month);
			TextView day = (TextView) convertView.findViewById(R.id.day);
			TextView invateContent = (TextView) convertView
					.findViewById(R.id.invate_content);
			TextView doSthBtn = (TextView) convertView
					.findViewById(R.id.do_sth_btn);
			// Rows are recycled, so the button is hidden first. Only types 262 and 263 show it
			// again with a listener bound to this position.
			doSthBtn.setVisibility(View.GONE);
			// 根据消息类型显示不同的状态
			switch (SYS_CHAT_ITEM.chatList.get(position)._tp) {
			case 262:
				doSthBtn.setVisibility(View.VISIBLE);
				doSthBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UserCache.USER_DATA != null) {
							boolean b = false;
							if (UserCache.USER_DATA.circles != null
									&& UserCache.USER_DATA.circles.size() > 0) {
								for (int i = 0; i < UserCache.USER_DATA.circles
										.size(); i++) {
									if (UserCache.USER_DATA.circles.get(i).circle_id
											.equals(SYS_CHAT_ITEM.chatList
													.get(position).circleID)) {
										b = true;
										break;
									}
								}
							}
							// The button acts only if the user is still in the entry's circle.
							if (!b) {
								showShortToast("你已退出该圈子!");
							} else {

								boolean isComm = false;
								if (UserCache.USER_DATA.circles != null
										&& UserCache.USER_DATA.circles.size() > 0) {
									for (int i = 0; i < UserCache.USER_DATA.circles
											.size(); i++) {
										if (UserCache.USER_DATA.circles.get(i).circle_id
												.equals(SYS_CHAT_ITEM.chatList
														.get(position).circleID)
												&& UserCache.USER_DATA.circles
														.get(i).cate_id
														.equals("1")) {
											isComm = true;
											break;
										}
									}
								}
								// A circle with cate_id "1" opens as a chat named after the first
								// communeinfos entry. If the user has no communeinfos, nothing
								// happens. Other circles open with cate_id "3" and the entry's
								// circleName.
								if (isComm) {
									if (UserCache.USER_DATA != null
											&& UserCache.USER_DATA.communeinfos != null
											&& UserCache.USER_DATA.communeinfos
													.size() > 0) {
										ChatItem chatItem = new ChatItem();
										chatItem.itemID = "cirl"
												+ SYS_CHAT_ITEM.chatList
														.get(position).circleID;
										chatItem.comid = UserCache.USER_DATA.communeinfos
												.get(0).comid;
										chatItem.toID = SYS_CHAT_ITEM.chatList
												.get(position).circleID;
										chatItem.cate_id = "1";
										chatItem.belongAccount = SYS_CHAT_ITEM.chatList
												.get(position).from_uid;
										chatItem.chatList = new ArrayList<ChatMsgEntity>();
										chatItem.userName = UserCache.USER_DATA.communeinfos
												.get(0).commune;
										Intent intent = new Intent();
										// The receiver of the broadcast reads the item from this
										// static field, so it must be set before sendBroadcast.
										TabChat.TEMP_CHAT_ITEM = chatItem;
										intent.setAction("com.ralviren.app.client.chat.circle");
										sendBroadcast(intent);
									}
								} else {
									ChatItem chatItem = new ChatItem();
									chatItem.itemID = "cirl"
											+ SYS_CHAT_ITEM.chatList
													.get(position).circleID;
									chatItem.toID = SYS_CHAT_ITEM.chatList
											.get(position).circleID;
									chatItem.cate_id = "3";
									chatItem.belongAccount = SYS_CHAT_ITEM.chatList
											.get(position).from_uid;
									chatItem.chatList = new ArrayList<ChatMsgEntity>();
									chatItem.userName = SYS_CHAT_ITEM.chatList
											.get(position).circleName;
									Intent intent = new Intent();
									TabChat.TEMP_CHAT_ITEM = chatItem;
									intent.setAction("com.ralviren.app.client.chat.circle");
									sendBroadcast(intent);
								}
							}
						}
					}
				});
				break;
			case 263:
				doSthBtn.setVisibility(View.VISIBLE);
				doSthBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean b = false;
						ArrayList<Friend> ff = DBManager.getInstance()
								.getCacheFriends(UserCache.getUid());
						// Only users found in the database's cached friend list for the current
						// uid can be opened as a single chat.
						if (ff.size() != 0) {
							for (int i = 0; i < ff.size(); i++) {
								if (ff.get(i).uid
										.equals(SYS_CHAT_ITEM.chatList
												.get(position).uid)) {
									b = true;
									break;
								}
							}
						}
						if (!b) {
							showShortToast("该用户与你非好友关系，你无法进行本操作！");
						} else {
							Intent intent = new Intent();
							intent.setAction("com.ralviren.app.client.chat.simple");
							ChatItem item = new ChatItem();
							item.header = "http:\\/\\/app.example\\/avatar.php?uid="
									+ SYS_CHAT_ITEM.chatList.get(position).from_uid
									+ "&size=big";
							item.itemID = "usr"
									+ SYS_CHAT_ITEM.chatList.get(position).uid;
							item.toID = SYS_CHAT_ITEM.chatList.get(position).uid;
							item.msg = "";
							item.belongAccount = UserCache.USER_DATA.uid;
							item.time = "";
							item.userName = SYS_CHAT_ITEM.chatList
									.get(position).from_nickname;
							item.chatList = new ArrayList<ChatMsgEntity>();
							TabChat.TEMP_CHAT_ITEM = item;
							sendBroadcast(intent);
						}
					}
				});
				break;
			}

			String[] date = getDate(position);
			// The pattern always yields four parts: year, month, day and "HH:mm". Index 1 is the
			// month and index 2 is the day.
			if (date != null && date.length == 4) {
				month.setText(date[1]);
				day.setText(date[2]);
			}
			invateContent.setText(SYS_CHAT_ITEM.chatList.get(position).content);
			return convertView;
		}

	}
}

/*
 * Shows the signed-in user's friend list. It fills the list from the local database cache when
 * that cache has entries, and otherwise from the server, saving server results back to the cache.
 * Each load splits friends into public accounts (uids "3" and "4") placed first, then the
 * remaining friends sorted with DataUtil.friendComparator; uids "1" and "2" are dropped. allList
 * holds the full ordered result and list holds what the adapter shows after the search filter. A
 * broadcast receiver, live from onCreate to onDestroy, triggers a server refresh or closes the
 * screen, and a long press deletes a friend on the server and then clears that friend's local chat
 * data.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_DeleteFriend;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.FriendCircleItemAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog.PositiveListener;
import com.ralviren.app.client.ui.dialog.FriendCircleDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FriendCircleActivity extends ZDMBaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	/**
	 * Broadcast action that makes this screen discard its lists and reload them from the server.
	 */
	public static final String ACTION_REFRESH_FRIENDS = "friends.refresh";
	/**
	 * Broadcast action that finishes this screen.
	 */
	public static final String ACTION_CLOSE = "FriendCircleActivity.close";
	private Context context;
	private TextView mTextView;
	private ImageButton mBackButton;
	private ImageButton mMoreButton;
	private ListView mListView;
	/**
	 * Rows backing the adapter: either all of allList or the subset whose nickname matches the
	 * search text.
	 */
	private ArrayList<Friend> list;
	/**
	 * Scratch bucket filled by getPublicList; it is cleared before each load because getPublicList
	 * only appends.
	 */
	private ArrayList<Friend> publicList;
	private ArrayList<Friend> normalList;
	/**
	 * Full display order (public accounts, then sorted normal friends), used as the source for
	 * search filtering.
	 */
	private ArrayList<Friend> allList;
	private Intent intent;
	private FriendCircleItemAdapter adapter;
	private EditText editText;
	private ImageView clear;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The two actions are checked independently; an intent carrying any other action does
			// nothing.
			if (intent.getAction().equals(ACTION_REFRESH_FRIENDS)) {
				// 刷新好友列表
				refreshFriends();
			}
			if (intent.getAction().equals(ACTION_CLOSE)) {
				finish();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before init(), which uses context for the adapter and the title string
		// lookup.
		context = this;
		setContentView(R.layout.friendcircle_layout);
		// init() creates the lists and adapter that the receiver and loadFriendList both write
		// into, so it has to run first.
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_FRIENDS);
		filter.addAction(ACTION_CLOSE);
		registerReceiver(receiver, filter);

		loadFriendList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cursor stays hidden until the user touches the search box or it gains focus.
		editText.setCursorVisible(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void init() {
		editText = (EditText) findViewById(R.id.search_content);
		// Returning false leaves the touch unconsumed, so the EditText still takes focus and opens
		// the keyboard.
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					editText.setCursorVisible(true);
				}
				return false;
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editText.setCursorVisible(true);

				} else {
					editText.setCursorVisible(false);
				}
			}
		});
		clear = (ImageView) findViewById(R.id.a2);
		mTextView = (TextView) findViewById(R.id.friendcircle_title);
		mBackButton = (ImageButton) findViewById(R.id.friendcircle_back_button);
		mMoreButton = (ImageButton) findViewById(R.id.friendcircle_more_button);
		mListView = (ListView) findViewById(R.id.friendcircle_listview);

		list = new ArrayList<Friend>();
		publicList = new ArrayList<Friend>();
		normalList = new ArrayList<Friend>();
		allList = new ArrayList<Friend>();
		mTextView.setText(R_CommonUtils.getString(context,
				R.string.friend_circle_name));

		// The adapter is built over list itself, so every change goes through mutating list and
		// then calling notifyDataSetChanged.
		adapter = new FriendCircleItemAdapter(context, list);
		mListView.setAdapter(adapter);

		mBackButton.setOnClickListener(this);
		mMoreButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		clear.setOnClickListener(this);

		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Case-insensitive substring match on nickname; an empty or blank query matches every
			// friend, so deleting the text restores the full list. For example, "al" matches both
			// "Alice" and "Sally".
			public void afterTextChanged(Editable s) {
				String str = editText.getText().toString().trim();
				list.clear();
				// Filtering walks allList in order, so matches keep the public-first, sorted
				// layout.
				for (int i = 0; i < allList.size(); i++) {
					if (allList.get(i).nickname.toLowerCase().contains(
							str.toLowerCase())) {

						list.add(allList.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 将好友分为公众号和普通好友
	 */
	private void getPublicList(ArrayList<Friend> list) {
		// Sorts each non-null friend into publicList or normalList and edits the Friend objects in
		// place (is_pubaccount and headerChar); friends with uid "1" or "2" land in neither
		// bucket.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				if (list.get(i).uid.equals("3")) {// 客服
					list.get(i).is_pubaccount = 1;
					// Public accounts get headerChar "0" instead of a letter derived by
					// PinYinUtils.
					list.get(i).headerChar = "0";
					publicList.add(list.get(i));
				} else if (list.get(i).uid.equals("4")) {// 政务公众号
					list.get(i).is_pubaccount = 1;
					list.get(i).headerChar = "0";
					publicList.add(list.get(i));
				} else if (!list.get(i).uid.equals("2")
						&& !list.get(i).uid.equals("1")) {
					// uid为1、2的不加入列表
					list.get(i).is_pubaccount = 0;
					// Normal friends have headerChar recomputed by PinYinUtils from their current
					// headerChar.
					list.get(i).headerChar = PinYinUtils
							.getHasLetterToHeadChar(list.get(i).headerChar);
					normalList.add(list.get(i));
				}
			}
		}
	}

	/**
	 * Clears all four lists and redraws the now empty list before the request, so no stale rows
	 * stay visible while it runs.
	 */
	private void refreshFriends() {
		list.clear();
		publicList.clear();
		normalList.clear();
		allList.clear();
		adapter.notifyDataSetChanged();
		// 从服务器获取好友并保存到本地数据库
		API_GetFriendList reqFriendList = new API_GetFriendList();
		new NetworkAsyncTask(context,
				516, reqFriendList,
				new OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
						// A total of "0" only shows a toast, leaving the lists empty and the
						// database unchanged.
						if (friendList_Result.total.equals("0")) {
							showShortToast(R_CommonUtils.getString(context,
									R.string.no_friends));
						} else {
							getPublicList(friendList_Result.friends);

							// Public accounts go in unsorted, ahead of normalList, which is sorted
							// just before it is appended.
							allList.addAll(publicList);
							Collections.sort(normalList,
									DataUtil.friendComparator);
							allList.addAll(normalList);
							list.addAll(allList);
							// 保存好友列表
							DBManager.getInstance().saveFriends(list,
									UserCache.getUid());
							// Runs after saveFriends, so the rows shown match what was just
							// written to the cache.
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onException(API_Result obj) {
						// Server error text is shown as is; the lists stay empty.
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), false).execute();
	}

	// 加载好友
	private void loadFriendList() {
		// Clearing first matters because getPublicList appends and this method is called only from
		// onCreate.
		list.clear();
		publicList.clear();
		normalList.clear();
		allList.clear();
		// Cached friends are kept per user uid, so another account's cache is never read here.
		final ArrayList<Friend> ff = DBManager.getInstance().getCacheFriends(
				UserCache.getUid());
		Log.i("AAA", "ff.size()=" + ff.size());

		// A non-empty cache is used without any network call; the server is asked only when the
		// cache is empty.
		if (ff.size() != 0) {
			for (int i = 0; i < ff.size(); i++) {
				Log.i("AAA", "ff.geti=" + ff.get(i).nickname);
				Log.i("AAA", "ff.getiuid=" + ff.get(i).uid);

			}
			getPublicList(ff);
			allList.addAll(publicList);
			Collections.sort(normalList, DataUtil.friendComparator);
			allList.addAll(normalList);
			list.addAll(allList);
			adapter.notifyDataSetChanged();
		} else {
			// Same flow as refreshFriends, passing true rather than false as the last
			// NetworkAsyncTask argument.
			API_GetFriendList reqFriendList = new API_GetFriendList();
			new NetworkAsyncTask(context,
					516, reqFriendList,
					new OnNetworkResult() {
						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object result) {
							GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
							if (friendList_Result.total.equals("0")) {
								showShortToast(R_CommonUtils.getString(context,
										R.string.no_friends));
							} else {
								getPublicList(friendList_Result.friends);

								allList.addAll(publicList);

								Collections.sort(normalList,
										DataUtil.friendComparator);

								allList.addAll(normalList);
								list.addAll(allList);
								// 保存好友列表
								DBManager.getInstance().saveFriends(list,
										UserCache.getUid());
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), true).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendcircle_back_button:
			finish();
			break;
		// setText("") already fires afterTextChanged and refills list from allList; the explicit
		// refill below gives the same result.
		case R.id.a2:// 清空
			editText.setText("");
			list.clear();
			list.addAll(allList);
			adapter.notifyDataSetChanged();
			break;
		case R.id.friendcircle_more_button:
			// The menu dialog is pinned to the top of the window, and the search cursor is hidden
			// while it is open.
			FriendCircleDialog dialog = new FriendCircleDialog(context);
			dialog.getWindow().setGravity(Gravity.TOP);
			editText.setCursorVisible(false);
			dialog.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the filtered list, so it matches the tapped row. The chosen friend is
		// handed over through a static mFriend field that is set before the activity starts.
		intent = new Intent();
		if (list.get(position).uid.equals("3")) {// 客服
			QClientCenterActivity.mFriend = list.get(position);
			intent.setClass(context, QClientCenterActivity.class);
			context.startActivity(intent);
		}

		else if (list.get(position).uid.equals("4")) {// 政务
			QGovermentActivity.mFriend = list.get(position);
			intent.setClass(context, QGovermentActivity.class);
			context.startActivity(intent);
		} else {
			FriendDetailInfoActivity.mFriend = list.get(position);
			intent.setClass(context, FriendDetailInfoActivity.class);
			context.startActivity(intent);

		}
	}

	// 长按删除好友
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The long press is consumed only when the remove dialog is shown; uids "3" and "4" return
		// false and get no dialog.
		if (!list.get(position).uid.equals("3")
				&& !list.get(position).uid.equals("4")) {
			showRemoveDialog(position, getString(R.string.sure_remove_friend_tip));
			return true;
		}
		return false;
	}

	private void showRemoveDialog(final int position, String str) {
		AlertCustomDialog dialog = new AlertCustomDialog(context, str,
				new PositiveListener() {
					@Override
					public void onSureClick() {
						// The uid is checked again at confirm time; the remove tip is shown only
						// for other uids.
						if (list.get(position).uid
								.equals("3")) {
							showShortToast(R.string.not_remove_client_tip);
						} else if (list.get(position).uid
								.equals("4")) {
							showShortToast(R.string.not_remove_pubaccount_tip);
						} else {
							removeFriend(position);
						}
					}
				});
		dialog.show();
	}

	private void removeFriend(final int position) {
		API_DeleteFriend api_DeleteFriend = new API_DeleteFriend();
		// The server request is keyed by the friend's uid, read from the filtered list at the
		// long-pressed position.
		api_DeleteFriend.fuid = list.get(position).uid;
		new NetworkAsyncTask(context, 565,
				api_DeleteFriend, new OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {

						// 删除该好友的会话及聊天记录
						for (int i = 0; i < TabChat.chatItems.size(); i++) {

							// Chat items for a friend have id "usr" + uid. After a removal the
							// loop steps i back by one, so the next item, which shifts into index
							// i, is still checked. With matches at indexes 2 and 3, both get
							// removed.
							if (TabChat.chatItems.get(i).itemID.equals("usr"
									+ list.get(position).uid)) {
								TabChat.chatItems.remove(i);
								DBManager.getInstance().removeChatItem(
										"usr" + list.get(position).uid,
										UserCache.getUid());
								DBManager.getInstance().delChatListByItemID(
										"usr" + list.get(position).uid,
										UserCache.getUid());
								i = i - 1;
							}

						}

						// Tells the chat list to reload and any open chat detail screen to close.
						sendBroadcast(new Intent(
								"com.ralviren.app.client.chat.list.fresh"));

						sendBroadcast(new Intent(
								"com.ralviren.app.client.chatdetails.close"));

						DBManager.getInstance().deleteFriend(
								list.get(position).uid, UserCache.getUid());
						// list.remove returns the removed Friend, which is then removed from
						// allList so a later search cannot bring it back.
						allList.remove(list.remove(position));
						adapter.notifyDataSetChanged();
						// 刷新当前用户信息
						FreshUserDetails();
						// 重新订阅
						PushService.actionResub(UPL_Application.context);
						// Shows the server's status message for the deletion.
						showShortToast(((API_Result) result).statusDesc);
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				},
				R_CommonUtils.getString(context, R.string.loading_doing), true)
				.execute();
	}

	/**
	 * 刷新当前用户信息
	 */
	private void FreshUserDetails() {
		// Reloads the current user's full details (fetch_all "1") after the friend set has
		// changed.
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.getUid();
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context,
				103, infoByUid,
				new OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result) result;
						// 保留原有的AuthCode
						freshData.authCode = UserCache.USER_DATA.authCode;
						// The whole cached user record is replaced by the fresh response, which
						// carries the old authCode copied into it just before.
						UserCache.USER_DATA = freshData;
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), false).execute();
	}

}

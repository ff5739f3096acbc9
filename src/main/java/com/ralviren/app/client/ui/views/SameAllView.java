/*
 * Shows a paged list of recommended friends and requests the next page each time the list is
 * scrolled to its end and stops. Tapping a row opens a detail screen. Friend-adding steps are
 * coordinated through a Handler keyed by the message codes in the constant fields: a message
 * selects a row by mAllPosition, a request runs, and a later message updates that row's flags and
 * refreshes the adapter. mAllPosition is shared between these messages, so each later message acts
 * on the row chosen by the latest ADD_FRIEND message.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_GetSameAllRecommentFriends;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.adapters.ContactFriendsAdapter;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 找同乡view
 */
public class SameAllView extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * Next page to request. It starts at 1 and only advances after a successful response, so a
	 * failed load asks for the same page again.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Handed to the adapter in init; loads append to it and then call notifyDataSetChanged.
	 */
	private ArrayList<Friend> mAllFriends;
	private ContactFriendsAdapter adapterAll;
	private ListView mSameAllListView;
	private int firstItem;
	/**
	 * One past the index of the last visible row, compared with the adapter count to detect the
	 * end of the list.
	 */
	private int lastItem;
	private Context context;
	/**
	 * -1 means no row has been selected yet; it is set from ADD_FRIEND messages.
	 */
	private int mAllPosition = -1;
	/**
	 * Values for Message.what, matched one by one in handleMessage.
	 */
	private final int ADD_SUBVIEWS = 0;
	private final int ADD_FRIEND = 1;
	private final int ADD_FRIEND_FINISH = 2;
	private final int APPLY_MSG_SENDED = 3;
	private final int EDIT_MSG_BACK = 4;
	private final int ADD_FRIEND_AUTH = 5;

	public SameAllView(Context context) {
		super(context);
		this.context = context;
	}

	public SameAllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Lookups and the first load happen here because child views exist only after inflation.
		init();
	}

	private void init() {
		mAllFriends = new ArrayList<Friend>();
		mSameAllListView = (ListView) findViewById(R.id.same_all_recomment_listview);
		adapterAll = new ContactFriendsAdapter(context, mAllFriends);
		mSameAllListView.setAdapter(adapterAll);
		mSameAllListView.setOnItemClickListener(this);
		mSameAllListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部且停止时加载下一页
				if (lastItem == adapterAll.getCount() && scrollState == SCROLL_STATE_IDLE) {
					loadSameAllFriends();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});

		// Loads the first page right away, so the list fills as soon as the view is inflated.
		loadSameAllFriends();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// Only redraws the current rows; no new data is requested.
		adapterAll.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent();
		// The tapped friend is passed through a static field that FriendDetailInfoActivity reads,
		// not through intent extras.
		FriendDetailInfoActivity.mFriend = mAllFriends.get(position);
		intent.setClass(context, FriendDetailInfoActivity.class);
		context.startActivity(intent);
	}

	private void loadSameAllFriends() {
		API_GetSameAllRecommentFriends findFriend = new API_GetSameAllRecommentFriends();
		// The page number is sent as a string, e.g. "1" on the first load.
		findFriend.page = PAGE_INDEX + "";
		NetworkAsyncTask getSameMeFriendListTask = new NetworkAsyncTask(context, 545, findFriend, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				GetFriendList_Result friend_Result = (GetFriendList_Result) result;
				// The empty-result toast does not stop processing: the page still advances and the
				// returned friends are still appended.
				if (friend_Result.total.equals("0")) {
					Toast.makeText(context, R_CommonUtils.getString(context, R.string.search_nothings), Toast.LENGTH_SHORT).show();

				}
				PAGE_INDEX++;
				mAllFriends.addAll(friend_Result.friends);
				adapterAll.notifyDataSetChanged();
			}

			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();

			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true);
		getSameMeFriendListTask.execute();
	}

	/**
	 * 找同乡邀请好友加入以及发送消息
	 */
	private void doSendRequest() {
		// Only rows with settings go on; the add work is posted to the handler instead of running
		// here.
		if (mAllFriends.get(mAllPosition).settings != null) {
			Bundle bundle = new Bundle();
			bundle.putString("index", "1");
			Message message = new Message();
			message.what = ADD_FRIEND;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * 判断加好友验证问题
	 * 
	 * @param friend
	 *            friend对象
	 * @param tag
	 *            邀请加好友还是发短信
	 */
	private void checkFriendAuth(Friend friend, String tag) {
		// Expects non-null settings; the handler checks this before calling.
		Log.i("AAA", friend.settings.setting_join_me);
		// NEED_AUTH opens EditMsgDialog with this handler and ADD_FRIEND_AUTH, so the typed note
		// comes back as that message. OPENED adds directly, and any other value does nothing.
		if (friend.settings.setting_join_me.equals("NEED_AUTH")) {
			// 弹出对话框
			EditMsgDialog dialog = new EditMsgDialog(context, handler, ADD_FRIEND_AUTH, tag);
			dialog.show();
		}
		if (friend.settings.setting_join_me.equals("OPENED")) {
			addFriend(friend, tag);
		}
	}

	/**
	 * 加为好友
	 * 
	 * @param friend
	 *            选中的数据
	 * @param tag
	 *            tag
	 */
	private void addFriend(final Friend friend, final String tag) {
		API_AddFriend addFriend = new API_AddFriend();
		addFriend.friendUID = friend.uid;
		NetworkAsyncTask addTask = new NetworkAsyncTask(context, 108, addFriend, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				// 这里需要加入数据库，同时需要刷新首页好友列表
				DBManager.getInstance().addFriend(friend, UserCache.getUid());
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				Message message = new Message();
				message.what = ADD_FRIEND_FINISH;
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, context.getString(R.string.loading_doing), true);
		addTask.execute();
	}

	/**
	 * 加为好友的时候发送消息
	 * 
	 * @param friend
	 * @param msg
	 */
	private void sendApplyMsg(Friend friend, String msg, final String tag) {
		API_AddFriendApply addFriend = new API_AddFriendApply();
		addFriend.friendUID = friend.uid;
		// The note typed in EditMsgDialog, passed through the ADD_FRIEND_AUTH message.
		addFriend.applynote = msg;

		NetworkAsyncTask addTask = new NetworkAsyncTask(context, 109, addFriend, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				// On success APPLY_MSG_SENDED marks the row as invited and applied, but not as a
				// friend.
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				Message message = new Message();
				message.what = APPLY_MSG_SENDED;
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, context.getString(R.string.loading_doing), true);
		addTask.execute();
	}

	/**
	 * 发短信
	 * 
	 * @param phone
	 */
	private void sendSmsMessage(String phone, String str) throws Exception {
		Intent intent = new Intent();
		// 系统默认的action，用来打开默认的短信界面

		intent.setAction(Intent.ACTION_SENDTO);
		// 需要发短息的号码
		intent.setData(Uri.parse("smsto:" + phone));
		context.startActivity(intent);
		// Posted right after the messaging screen opens, so the row is marked invited whether or
		// not a message is actually sent.
		Bundle bundle = new Bundle();
		bundle.putString("tag", "Send SMS");
		Message message = new Message();
		message.what = APPLY_MSG_SENDED;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs this view, and
	 * all row updates run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Reads the row index from the bundle and selects that row. Rows with settings go
			// through the auth check; rows without settings are added directly.
			if (msg.what == ADD_FRIEND) {
				Bundle bundle = msg.getData();
				mAllPosition = bundle.getInt("index");
				String index = String.valueOf(mAllPosition);
				Log.i("AAA", "add friend index = " + index);

				if (!R_CommonUtils.isEmpty(index)) {
					if (mAllFriends.get(mAllPosition).settings != null) {
						checkFriendAuth(mAllFriends.get(mAllPosition), index);
					} else {
						addFriend(mAllFriends.get(mAllPosition), index);
					}
				}
			}

			if (msg.what == ADD_FRIEND_FINISH) {
				Bundle bundle = msg.getData();
				String tag = bundle.getString("tag");
				Log.i("AAA", "add friend finish tag = " + tag);
				// Sets all three flags on the selected row, then broadcasts friends.refresh so
				// receivers elsewhere can reload their friend lists.
				mAllFriends.get(mAllPosition).hasBeAdded = true;
				mAllFriends.get(mAllPosition).applied = true;
				mAllFriends.get(mAllPosition).is_my_friend = true;
				adapterAll.notifyDataSetChanged();
				context.sendBroadcast(new Intent("friends.refresh"));

			}
			if (msg.what == APPLY_MSG_SENDED) {
				Bundle bundle = msg.getData();
				String tag = bundle.getString("tag");
				Log.i("AAA", "apply msg sended tag = " + tag);
				mAllFriends.get(mAllPosition).hasBeInvited = true;
				mAllFriends.get(mAllPosition).applied = true;
				adapterAll.notifyDataSetChanged();
			}

			if (msg.what == EDIT_MSG_BACK) {
				try {
					// Addresses the SMS to the selected friend's my_phone, with text built from
					// send_sms_content, a fixed link and the current user's nickname. Any
					// exception is only printed.
					sendSmsMessage(mAllFriends.get(mAllPosition).my_phone, R_CommonUtils.getString(context, R.string.send_sms_content, "https://www.app-site.example/download.html", UserCache.USER_DATA.nickname));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.what == ADD_FRIEND_AUTH) {
				Bundle bundle = msg.getData();
				String tag = bundle.getString("tag");
				String content = bundle.getString("content");
				// content is the note returned by EditMsgDialog, sent as the apply note for the
				// selected row.
				sendApplyMsg(mAllFriends.get(mAllPosition), content, tag);
			}
		}
	};

	/**
	 * 刷新用户信息
	 */
	private void FreshUserDetails() {
		API_GetUserInfoByUid getInfoByUid = new API_GetUserInfoByUid();
		// Requests the current user's full info (fetch_all "1") using the cached uid.
		getInfoByUid.uid = UserCache.USER_DATA.uid;
		getInfoByUid.fetch_all = "1";
		NetworkAsyncTask getLogin = new NetworkAsyncTask(context, 103, getInfoByUid, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				Login_Result freshData = (Login_Result) result;
				// Carries the cached authCode over to the new object before it replaces
				// UserCache.USER_DATA, so the replacement keeps it.
				freshData.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA = freshData;
			}

			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();

			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true);
		getLogin.execute();

	}
}

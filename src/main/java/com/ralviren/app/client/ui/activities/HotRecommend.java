/*
 * Shows the hot-recommendation chat held in the static HOT_CHAT_ITEM as a time-sorted list, so the
 * caller must set that field before starting the screen. A receiver registered in onStart re-sorts
 * the list, zeroes and saves the unread count, and scrolls to the newest entry when the
 * chat-details refresh action arrives. Tapping an entry opens a friend or circle detail screen by
 * handing a built object over through that screen's static field. The clear button, after
 * confirmation, empties the list in memory and in the database.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.HotRecommendAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.DataUtil;

import java.util.Collections;

public class HotRecommend extends ZDMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Must be non-null with a non-null chatList before onCreate, because init and the receiver
	 * read it directly.
	 */
	public static ChatItem HOT_CHAT_ITEM = null;
	public static boolean IS_IN_HOTRECOOMEND = false;
	private Context context = null;
	private Intent intent = null;
	private ListView listView;
	private HotRecommendAdapter adapter;
	private ImageButton back;
	private Button clearButton;

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("com.ralviren.app.client.fresh.chatdetails");
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralviren.app.client.fresh.chatdetails")) {

				// Sorting by DataUtil.timeComparator before selecting size() - 1 is what makes
				// that index the entry sorted last.
				Collections.sort(HOT_CHAT_ITEM.chatList,
						DataUtil.timeComparator);

				HOT_CHAT_ITEM.unReadMsgCount = 0;
				// Saves the zeroed count so the stored unread count matches what this screen now
				// shows.
				DBManager.getInstance().updateChatMsgCount(HOT_CHAT_ITEM);

				adapter.setData(HOT_CHAT_ITEM.chatList);
				adapter.notifyDataSetChanged();
				listView.setSelection(HOT_CHAT_ITEM.chatList.size() - 1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IS_IN_HOTRECOOMEND = false;
		// Tells PushService the UI is in the foreground; onPause sets it back to false.
		PushService.IS_UI_RUNNING = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		IS_IN_HOTRECOOMEND = false;
		PushService.IS_UI_RUNNING = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_recommend);
		context = this;
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		// Sorted before the adapter is built, so onItemClick's position indexes the same order the
		// rows were created from.
		Collections.sort(HOT_CHAT_ITEM.chatList, DataUtil.timeComparator);

		adapter = new HotRecommendAdapter(context, HOT_CHAT_ITEM.chatList);
		listView.setAdapter(adapter);
		listView.setSelection(HOT_CHAT_ITEM.chatList.size() - 1);

		listView.setOnItemClickListener(this);

		clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);
	}

	// 显示清空推荐历史的对话框
	private void showClearDialog() {
		// The clearing runs only when the user confirms the dialog.
		AlertCustomDialog dialog = new AlertCustomDialog(context,
				getString(R.string.clear_all),
				new AlertCustomDialog.PositiveListener() {

					@Override
					public void onSureClick() {
						HOT_CHAT_ITEM.chatList.clear();

						// Blanks the preview text and the unread count so the chat list entry
						// reads as empty.
						HOT_CHAT_ITEM.msg = "";
						HOT_CHAT_ITEM.unReadMsgCount = 0;

						// 清空包括热点，删除列表
						DBManager.getInstance().delChatListByItemID(
								HOT_CHAT_ITEM.itemID, UserCache.getUid());

						// 更新聊天列表
						DBManager.getInstance().updateChatItemContent(
								HOT_CHAT_ITEM.itemID, "", "", UserCache.getUid());

						adapter.notifyDataSetChanged();
						// Announces the change on the chat-list refresh action so screens
						// listening for it can reload.
						sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.clear_button:
			showClearDialog();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		// "0"为个人，其余为圈子
		intent = new Intent();
		// Type "0" builds a Friend from recommend_uid, name and content; every other value builds
		// a Circle from recommend_cid.
		if (HOT_CHAT_ITEM.chatList.get(position).recommend_type.equals("0")) {
			Friend friend = new Friend();
			friend.uid = HOT_CHAT_ITEM.chatList.get(position).recommend_uid;
			friend.nickname = HOT_CHAT_ITEM.chatList.get(position).recommend_obj_name;
			friend.signContent = HOT_CHAT_ITEM.chatList.get(position).recommend_content;
			FriendDetailInfoActivity.mFriend = friend;
			intent.setClass(context, FriendDetailInfoActivity.class);
			context.startActivity(intent);
		} else {
			Circle circle = new Circle();
			circle.circle_id = HOT_CHAT_ITEM.chatList.get(position).recommend_cid;
			circle.circle_name = HOT_CHAT_ITEM.chatList.get(position).recommend_obj_name;
			circle.note = HOT_CHAT_ITEM.chatList.get(position).recommend_content;
			// 进入圈子详情
			InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = circle;
			// Reset first, then set true if any of the user's circles has the same circle_id, e.g.
			// circles a and b with recommended b gives true; the loop does not stop early.
			InterestCircleDetailActivity.hasJoined = false;
			
			if(UserCache.USER_DATA.circles != null && UserCache.USER_DATA.circles.size() > 0){
    			for(int i=0; i< UserCache.USER_DATA.circles.size();i++){
    				if(UserCache.USER_DATA.circles.get(i).circle_id.equals(circle.circle_id)){
    					InterestCircleDetailActivity.hasJoined = true;
		            	
    				}
    			}
			}

			// Replaces the intent created at the top of the method before starting the circle
			// screen.
			intent = new Intent();
			intent.setClass(context, InterestCircleDetailActivity.class);
			context.startActivity(intent);

		}

	}
}

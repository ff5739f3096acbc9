/*
 * Shows the user's friends, lets them be picked one by one, and opens a chat with the picked
 * friends. Friends come from the local database cache when it has any; otherwise they are fetched
 * from the server and saved. The list adapter reports picks and unpicks to `handler`. The handler
 * keeps the static `tempList` in pick order and mirrors each pick as an avatar icon in
 * `friendsContainer`. Starting a chat puts a `ChatItem` in `TabChat.TEMP_CHAT_ITEM`, sends a
 * broadcast and closes the screen; for two or more friends, a group is first created on the server
 * under a name typed into a dialog.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CreateGroupChat;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateGroupChat_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.ui.adapters.FriendListAdapter;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 *
 * @description 好友列表 创建群聊列表
 *
 */
public class FriendList2 extends ZDMBaseActivity implements View.OnClickListener{
	
	/** 发送群名称返回 */
	public static final int ON_GROUP_NAME_BACK = 9999;
	
	/**
	 * Strip of avatar icons, one per picked friend; each icon is tagged with its friend's uid so
	 * it can be found again on unpick.
	 */
	private LinearLayout friendsContainer;
	private ImageButton mBackButton;
	private ListView mListView;
	private ImageView startChat;
	
	/** 容器组 保存所有按序选择的好友 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	
	private FriendListAdapter adapter;
	private Context context;
	/**
	 * Positions carried in handler messages index this list, because the adapter is built over
	 * this same list.
	 */
	private ArrayList<Friend> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.friend_list);
		init();
		loadFriendList();
	}
	
	private void init() {
		
		// `tempList` is static and outlives this screen, so picks left over from an earlier screen
		// are dropped here.
		tempList.clear();
		
		mBackButton = (ImageButton) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.friend_list);
		friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
		startChat = (ImageView) findViewById(R.id.start_chat);
		
		list = new ArrayList<Friend>();
		mBackButton.setOnClickListener(this);
		startChat.setOnClickListener(this);
		
	}
	
	/** 加载好友列表 */
	private void loadFriendList() {
		
		// When the cache is non-empty it is sorted and shown with no network call; the server is
		// asked only when the cache returns no friends.
		ArrayList<Friend> ff = DBManager.getInstance().getCacheFriends(UserCache.USER_DATA.uid);
		if(ff.size() != 0){
			Collections.sort(ff, DataUtil.friendComparator);
			list.addAll(ff);
			adapter = new FriendListAdapter(context, list, handler);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			API_GetFriendList reqFriendList = new API_GetFriendList();
			new NetworkAsyncTask(context, 516, reqFriendList, new NetworkAsyncTask.OnNetworkResult() {

				@Override
				public void onResultNull() {

				}

				@Override
				public void onResult(Object result) {
					GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
					// When the server reports a total of "0", only a toast is shown and no adapter
					// is set, so the list stays blank.
					if(friendList_Result.total.equals("0")){
						showShortToast(R_CommonUtils.getString(context, R.string.no_friends));
					}else{
						// Friends are saved before sorting, so the next load of this screen comes
						// from the cache branch above.
						DBManager.getInstance().saveFriends(friendList_Result.friends, UserCache.USER_DATA.uid);
						Collections.sort(friendList_Result.friends, DataUtil.friendComparator);
						list.addAll(friendList_Result.friends);
						adapter = new FriendListAdapter(context, list, handler);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onException(API_Result obj) {
					showShortToast(obj.statusDesc);
				}
			},getString(R.string.loading_doing), true).execute();
		}
	}
	
	/**
	 * 
	 * handler 处理逻辑
	 * 
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Two message codes are handled here: `ON_GROUP_NAME_BACK` comes from the name dialog
			// and carries "content", and 1222 comes from the adapter and carries "index" and
			// "type". Any other code is ignored.
			switch (msg.what) {
			case ON_GROUP_NAME_BACK:
				Bundle bundle2 = msg.getData();
				createGroupChat(bundle2.getString("content"));
				break;
			case 1222:
				Bundle bundle = msg.getData();
				int index = bundle.getInt("index");
				int type = bundle.getInt("type");
				// A type of 1223 adds the friend and 1224 removes it; any other type does nothing.
				if(type == 1223){
					addToContainer(index);
				}else if(type == 1224){
					removeFromContainer(index);
				}
				break;
			}
		}
	};
	
	private void addToContainer(int position) {
		Friend friend = list.get(position);
		tempList.add(friend);
		ImageView header = new ImageView(context);
		header.setTag(friend.uid);
		// The icon is a 40dp square, converted to pixels for this screen's density.
		int bander = R_CommonUtils.dip2px(context, 40.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander, bander);
		params.setMargins(5, 5, 5, 5);
		header.setLayoutParams(params);
		// An avatar value of "1" loads the large picture. A bitmap returned at once is shown now,
		// and the callback sets it if it arrives later. Otherwise a default icon is chosen by sex:
		// "1" gives the man icon, "2" the woman icon, and "0" or any other value gives a07.
		if (friend.avatar.equals("1")) {
			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadBitmap(
					header, friend.avatar_big, "U"
							+ friend.uid,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							if (imageDrawable != null
									&& !imageDrawable.isRecycled()) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});
			if (bitmap != null && !bitmap.isRecycled()) {
				header.setImageBitmap(bitmap);
			}
		} else if (friend.sex.equals("1")) {
			header.setImageResource(R.drawable.default_man_icon);
		} else if (friend.sex.equals("2")) {
			header.setImageResource(R.drawable.default_woman_icon);
		} else if (friend.sex.equals("0")) {
			header.setImageResource(R.drawable.a07);
		} else {
			header.setImageResource(R.drawable.a07);
		}
		
		friendsContainer.addView(header);
		// After the strip changes, it is scrolled to (0, fading edge length);
		// `removeFromContainer` does the same.
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
		
	}
	
	private void removeFromContainer(int position) {
		// The icon is found by the uid tag set in `addToContainer`, and nothing happens if no icon
		// carries that tag.
		ImageView view = (ImageView) friendsContainer.findViewWithTag(list.get(position).uid);
		if (view != null) {
			friendsContainer.removeView(view);
		}
		
		// Removes the friend from the ordered picks by matching uid rather than by position, since
		// `tempList` order follows pick order and not list order.
		for(int i = 0; i < tempList.size(); i++){
			if(tempList.get(i).uid.equals(list.get(position).uid)){
				tempList.remove(i);
			}
		}
		
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_chat:
			startChat();
			break;
		case R.id.back:
			finish();
			break;
		}
		
	}
	
	private void startChat() {
		
		// With no picks a toast is shown. One pick opens a one-to-one chat at once. Two or more
		// picks open the name dialog, whose text comes back to `handler` as `ON_GROUP_NAME_BACK`.
		if(tempList.size() == 0){
			showShortToast(R.string.no_friends_select);
		}else{
			if(tempList.size() == 1){
				Intent intent = new Intent();
				intent.setAction("com.ralviren.app.client.chat.simple");
				ChatItem item = new ChatItem();
				item.header = tempList.get(0).avatar_big;
				// Single chats use the item ID "usr" + uid, while group chats use "cht" + group
				// id.
				item.itemID = "usr" + tempList.get(0).uid;
				item.toID = tempList.get(0).uid;
				item.msg = "";
				item.belongAccount = UserCache.USER_DATA.uid;
				item.time = "";
				item.userName = tempList.get(0).nickname;
				item.chatList = new ArrayList<>();
				// The chat item is put in this static field before the broadcast is sent, because
				// the broadcast intent itself carries no chat data.
				TabChat.TEMP_CHAT_ITEM = item;
				sendBroadcast(intent);
				finish();
			}
			if(tempList.size() > 1){
				EditMsgDialog dialog = new EditMsgDialog(context, handler, ON_GROUP_NAME_BACK, "TAG");
				dialog.show();
			}
		}
	}
	
	/**
	 * 根据UID请求服务器，创建群聊
	 * 
	 * @param  groupName
	 *             群聊的名字
	 * 
	 */
	private void createGroupChat(final String groupName) {

		API_CreateGroupChat createGroup = new API_CreateGroupChat();
		createGroup.group_name = groupName;
		createGroup.user_ids = new ArrayList<String>();
		// Member IDs are sent in pick order from `tempList`; the current user's uid is not added
		// here.
		for (int i = 0; i < tempList.size(); i++) {
			createGroup.user_ids.add(tempList.get(i).uid);
		}
		new NetworkAsyncTask(context, 112,
				createGroup, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// The result is used only for `group_id`; the group name comes from the
						// dialog text captured in `groupName`.
						final CreateGroupChat_Result gcr = (CreateGroupChat_Result) result;
						
						Intent intent = new Intent();
						intent.setAction("com.ralviren.app.client.chat.group");
						ChatItem item = new ChatItem();
						item.itemID = "cht" + gcr.group_id;
						item.toID = gcr.group_id;
						item.msg = "";
						item.time = "";
						item.userName = groupName;
						item.chatList = new ArrayList<>();
						TabChat.TEMP_CHAT_ITEM = item;

						ChatGroup chatGroup = new ChatGroup();
						chatGroup.creator_uid = UserCache.USER_DATA.uid;
						chatGroup.group_id = gcr.group_id;
						chatGroup.name = groupName;
						// The new group is added to the cached group list with the current user as
						// creator, before the chat broadcast is sent.
						UserCache.getCacheGroups().add(chatGroup);

						sendBroadcast(intent);

						finish();

					}

					@Override
					public void onException(API_Result obj) {
						// On failure the server's status description is shown and the screen stays
						// open, so the picks remain in place.
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();

	}
	
}

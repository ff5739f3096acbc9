/*
 * Lets the user pick friends from a shared static list and then opens either a one-to-one chat or
 * a new group chat with them. Tapping a row flips the friend's isSelect flag and passes the row
 * position and a 1223 or 1224 type to the adapter. The adapter was built with this activity's
 * handler, and that handler adds or removes an avatar in the horizontal strip, keeping tempList,
 * the ordered selection, in step. Tapping an avatar in the strip unselects that friend in both
 * lists and rebuilds the strip from tempList, which is also done on every resume. Starting the
 * chat stores a ChatItem in TabChat.TEMP_CHAT_ITEM, sends a broadcast and finishes; for a group,
 * the server call has to succeed first.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CreateGroupChat;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateGroupChat_Result;
import com.ralviren.app.client.ui.adapters.AddCommuneMemberAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class AddCommuneMemberChatActivity extends ZDMBaseActivity implements View.OnClickListener {

	private ImageButton	mBackButton;
	private ListView mListView;
	/**
	 * Static, so its friends are shared beyond this instance; init sorts it in place and onDestroy
	 * clears it, so it has to be filled before the activity is created.
	 */
	public static ArrayList<Friend> list = new ArrayList<Friend>();
	private AddCommuneMemberAdapter adapter;
	private Context context;
	
	private LinearLayout friendsContainer;
	
	/**
	 * Friends chosen so far, in selection order; its size drives the people counter and the choice
	 * between a single chat and a group chat in startChat.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	
	private TextView mPeopleNum;
	
	private ImageView startChat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.add_commune_member_layout);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the avatar strip and counter from tempList, so after onCreate the strip is
		// empty and the counter shows zero.
		resetContainer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
		tempList.clear();
	}

	private void init() {
		// Cleared so a new screen starts with no chosen friends, although Friend objects in list
		// keep whatever isSelect values they already carry.
		tempList.clear();
		mBackButton = (ImageButton) findViewById(R.id.back_button);
		mListView = (ListView)findViewById(R.id.friend_list);
		friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
		mPeopleNum = (TextView) findViewById(R.id.people_num);
		startChat = (ImageView) findViewById(R.id.start_chat);
		
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, "0"));
		
		startChat.setOnClickListener(this);
		
		// Sorting before the adapter is built keeps adapter rows aligned with list, since click
		// positions index straight into list.
		Collections.sort(list, DataUtil.friendComparator);
		adapter = new AddCommuneMemberAdapter(context, list, handler);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles first and then reports the new state: 1223 after the row becomes
				// selected, 1224 after it becomes unselected.
				list.get(position).isSelect = !list.get(position).isSelect;
				if (list.get(position).isSelect) {
					adapter.sendMsg(position, 1223);
				} else {
					adapter.sendMsg(position, 1224);
				}
				adapter.notifyDataSetChanged();
			}
		});
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.start_chat:
			startChat();
		}
	}
	
	// 1222: selection changed; type 1223 = selected, 1224 = unselected
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1222:
				Bundle bundle = msg.getData();
				// index is a position in list, not in tempList.
				int index = bundle.getInt("index");
				int type = bundle.getInt("type");
				if (type == 1223) {
					addToContainer(index);
				} else if (type == 1224) {
					removeFromContainer(index);
				}
				break;
			}
		}
	};
	
	/**
	 * Appends the friend at this list position to tempList, updates the counter and adds a 40dp
	 * avatar to the end of the strip; the uid tag lets removeFromContainer and the avatar's own
	 * click handler find the friend again.
	 */
	private void addToContainer(int position) {
		Friend friend = list.get(position);
		tempList.add(friend);
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, tempList.size()+""));
		final ImageView header = new ImageView(context);
		header.setTag(friend.uid);
		int bander = R_CommonUtils.dip2px(context, 40);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander, bander);
		params.setMargins(5, 5, 5, 5);
		header.setLayoutParams(params);
		// Uses a built-in icon only when avatar is not "1" and avatar_big is empty; sex "1" picks
		// the man icon and any other value the woman icon.
		if (!friend.avatar.equals("1") && R_CommonUtils.isEmpty(list.get(position).avatar_big)) {
			if (friend.sex.equals("1")) {
				header.setImageResource(R.drawable.default_man_icon);
			} else {
				header.setImageResource(R.drawable.default_woman_icon);
			}
		} else {
			// The loader may return a bitmap at once, which is shown directly; otherwise the
			// callback sets it later. Null or recycled bitmaps are skipped in both cases, and the
			// cache key is "U" plus the uid.
			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header, friend.avatar_big, "U" + friend.uid, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					if (imageDrawable != null && !imageDrawable.isRecycled()) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			});
			if (bitmap != null && !bitmap.isRecycled()) {
				header.setImageBitmap(bitmap);
			}
		}
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unselects by uid rather than by position, because the strip follows tempList
				// order and not list order.
				String fuid = (String)v.getTag();
				for(int i = 0; i < tempList.size(); i++) {
					if (tempList.get(i).uid.equals(fuid)) {
						tempList.remove(i);
					}
				}
				for(int i = 0; i < list.size(); i++) {
					if (list.get(i).uid.equals(fuid)) {
						list.get(i).isSelect = false;
					}
				}
				// Refreshes the list rows, then rebuilds the strip and counter from the shortened
				// tempList.
				adapter.notifyDataSetChanged();
				resetContainer();
			}
		});
		friendsContainer.addView(header);
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}
	
	/**
	 * Clears the strip and re-adds one avatar for each tempList entry in order, with the same icon
	 * fallback and click behaviour as addToContainer.
	 */
	private void resetContainer() {
		friendsContainer.removeAllViews();
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, tempList.size()+""));
		for(int i = 0; i < tempList.size(); i++) {
			Friend friend = tempList.get(i);
			final ImageView header = new ImageView(context);
			header.setTag(friend.uid);
			int bander = R_CommonUtils.dip2px(context, 40);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander, bander);
			params.setMargins(5, 5, 5, 5);
			header.setLayoutParams(params);
			if (!friend.avatar.equals("1") 
					&& R_CommonUtils.isEmpty(tempList.get(i).avatar_big)) {
				if (friend.sex.equals("1")) {
					header.setImageResource(R.drawable.default_man_icon);
				} else {
					header.setImageResource(R.drawable.default_woman_icon);
				}
			} else {
				Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header, friend.avatar_big, "U" + friend.uid, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						if (imageDrawable != null && !imageDrawable.isRecycled()) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				});
				if (bitmap != null && !bitmap.isRecycled()) {
					header.setImageBitmap(bitmap);
				}
			}
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fuid = (String)v.getTag();
					for(int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i).uid.equals(fuid)) {
							tempList.remove(i);
						}
					}
					for(int i = 0; i < list.size(); i++) {
						if (list.get(i).uid.equals(fuid)) {
							list.get(i).isSelect = false;
						}
					}
					adapter.notifyDataSetChanged();
					resetContainer();
				}
			});
			friendsContainer.addView(header);
		}
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(len, 0);
	}
	
	private void removeFromContainer(int position) {
		// Finds the avatar through its uid tag; if no avatar carries that tag, only tempList and
		// the counter change.
		ImageView view = (ImageView) friendsContainer.findViewWithTag(list.get(position).uid);
		if (view != null) {
			friendsContainer.removeView(view);
		}
		for(int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).uid.equals(list.get(position).uid)) {
				tempList.remove(i);
			}
		}
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, tempList.size()+""));
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}
	
	private void startChat() {
		// Zero chosen friends only shows a toast, one opens a direct chat, and two or more create
		// a group.
		if (tempList.size() == 0){
			showShortToast(R.string.no_friends_select);
		} else if (tempList.size() == 1) {
			Intent intent = new Intent();
			intent.setAction("com.ralviren.app.client.chat.simple");
			ChatItem item = new ChatItem();
			item.header = tempList.get(0).avatar_big;
			// Item ids carry a "usr" prefix for one-to-one chats and "cht" for groups.
			item.itemID = "usr" + tempList.get(0).uid;
			item.toID = tempList.get(0).uid;
			item.msg = "";
			item.belongAccount = UserCache.getUid();
			item.time = "";
			item.userName = tempList.get(0).nickname;
			item.chatList = new ArrayList<>();
			// The chat item travels through the static TabChat.TEMP_CHAT_ITEM, not the intent; the
			// broadcast carries only the action.
			TabChat.TEMP_CHAT_ITEM = item;
			sendBroadcast(intent);
			finish();
		} 
		// The group name is the nicknames joined by commas. If the result has 9 or more
		// characters, its first 8 are kept and "..." is added, so "Alice,Bob," becomes
		// "Alice,Bo...". A shorter result only loses its trailing comma, so "Al,Bo," becomes
		// "Al,Bo".
		if (tempList.size() > 1) {
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < tempList.size(); i++) {
				builder.append(tempList.get(i).nickname + ",");
			}
			String str = builder.toString();
			
			if (str.length() >= 9) {
				str = str.substring(0, 8) + "...";
			} else {
				str = str.substring(0, str.length() - 1);
			}
			createGroupChat(str);
		}
	}

	/**
	 * Sends the group name and every chosen uid. On success it builds the group chat item from the
	 * returned group_id, adds a ChatGroup created by the current user to the cached groups,
	 * broadcasts and finishes. On error it shows the server's statusDesc and the screen stays
	 * open; a null result does nothing.
	 */
	private void createGroupChat(final String groupName) {
		API_CreateGroupChat createGroup = new API_CreateGroupChat();
		createGroup.group_name = groupName;
		createGroup.user_ids = new ArrayList<String>();
		for(int i = 0; i < tempList.size(); i++) {
			createGroup.user_ids.add(tempList.get(i).uid);
		}
		new NetworkAsyncTask(context, 112, createGroup, 
				new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResult(Object result) {
				CreateGroupChat_Result groupChat_Result = (CreateGroupChat_Result)result;
				Intent intent = new Intent();
				intent.setAction("com.ralviren.app.client.chat.group");
				ChatItem item = new ChatItem();
				item.itemID = "cht" + groupChat_Result.group_id;
				item.toID = groupChat_Result.group_id;
				item.msg = "";
				item.time = "";
				item.userName = groupName;
				item.chatList = new ArrayList<>();
				TabChat.TEMP_CHAT_ITEM = item;
				
				ChatGroup chatGroup = new ChatGroup();
				chatGroup.creator_uid = UserCache.getUid();
				chatGroup.group_id = groupChat_Result.group_id;
				chatGroup.name = groupName;
				UserCache.getCacheGroups().add(chatGroup);
				sendBroadcast(intent);
				finish();
			}
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
			
			@Override
			public void onResultNull() {}
		}, getString(R.string.loading_doing), true).execute();

	}
}

/*
 * Lets the user pick friends and add them to the group chat whose id is
 * ChatDetails.CHAT_ITEM.toID. The friend tab's list comes from the local friend cache, or from a
 * network request when that cache is empty; built-in uids and members of alreadyInGroup are left
 * out. GroupFriendListView reports taps through handler, which adds or removes the friend in the
 * static tempList and in the strip of avatar thumbnails in friendsContainer, and tapping a
 * thumbnail undoes a selection. The start button sends tempList's uids to the server and closes
 * the page on success. alreadyInGroup is static and is only read here.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoader.ImageCallBack;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_AddMumbersToGroup;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.ui.views.GroupCirclesView;
import com.ralviren.app.client.ui.views.GroupFriendListView;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class AddGroupChatMumber extends ZDMBaseActivity implements OnClickListener {

	public final static int ON_GROUP_NAME_BACK = 9999;
	/**
	 * Action the receiver listens for; any broadcast with it finishes this page.
	 */
	public static final String ACTION_CLOSE_PAGE = "com.ralviren.app.client.addgroup.close";
	private LinearLayout friendsContainer;
	private LinearLayout mContentContainer;
	private Button mFriendButton, mCircleButton, close;
	private TextView mTitleView, mPeopleNum;
	private ImageButton back;
	private ImageView startChat;
	private Context context;

	private GroupFriendListView mFriendListView;
	private GroupCirclesView mCircleListView;

	/**
	 * Friends shown in the friend tab; the index carried by handler messages is a position in this
	 * list, so its order must stay as passed to mFriendListView.setData.
	 */
	private ArrayList<Friend> list = null;

	/**
	 * The current selection; being static it outlives this instance, which is why init clears it
	 * for every new page.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();

	/**
	 * Last chosen tab: 0 for friends, 1 for circles.
	 */
	private static int CURRENT_TAB = -1;

	/**
	 * Friends whose uid appears here get isChangable set to false and are left out of list.
	 */
	public static ArrayList<Friend> alreadyInGroup = new ArrayList<Friend>();

	/**
	 * Registers receiver for ACTION_CLOSE_PAGE so another screen can close this page; onDestroy
	 * unregisters it.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CLOSE_PAGE);
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.interest_invite_member_layout);
		context = this;
		init();
	}
	
	/**
	 * Rebuilds the thumbnail strip and count from tempList whenever the page returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resetContainer();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(receiver);
	}

	

	private void init() {
		// Drops any selection left from an earlier instance before the views are built.
		tempList.clear();

		back = (ImageButton) findViewById(R.id.friend_recomment_back_button);
		mFriendButton = (Button) findViewById(R.id.friend_button);
		mCircleButton = (Button) findViewById(R.id.circle_button);
		close = (Button) findViewById(R.id.close_button);
		mTitleView = (TextView) findViewById(R.id.friend_recomment_title);
		mContentContainer = (LinearLayout) findViewById(R.id.container);
		friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
		mPeopleNum = (TextView) findViewById(R.id.people_num);
		startChat = (ImageView) findViewById(R.id.start_chat);

		// Must exist before selectTab(0), which reads its size.
		list = new ArrayList<Friend>();

		close.setVisibility(View.VISIBLE);
		mTitleView.setText(getString(R.string.add_group_mumber));
		// Count starts at "0" because tempList was just cleared.
		mPeopleNum.setText(R_CommonUtils.getString(context,R.string.people_num, "0"));

		startChat.setOnClickListener(this);
		mFriendButton.setOnClickListener(this);
		mCircleButton.setOnClickListener(this);
		back.setOnClickListener(this);
		close.setOnClickListener(this);

		selectTab(0);// 默认显示好友列表
	}

	/**
	 * Puts both tabs in the normal grey style, then highlights only the chosen one; a value other
	 * than 0 or 1 leaves both normal.
	 */
	private void resetTabsBG(int whichTab) {
		mCircleButton
				.setBackgroundResource(R.drawable.grey_right_item_normal);
		mFriendButton
				.setBackgroundResource(R.drawable.grey_left_item_normal);
		mCircleButton.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));
		mFriendButton.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));

		switch (whichTab) {
		case 0:
			mFriendButton
					.setBackgroundResource(R.drawable.grey_left_item_pressed);
			mFriendButton.setTextColor(R_CommonUtils.getColor(context,R.color.white));
			break;
		case 1:
			mCircleButton
					.setBackgroundResource(R.drawable.grey_right_item_pressed);
			mCircleButton.setTextColor(R_CommonUtils.getColor(context,R.color.white));
			break;

		default:
			break;
		}
	}

	private void selectTab(int which) {
		// Clears whichever tab view is shown; each tab view is inflated once, kept in a field and
		// reused on later switches.
		mContentContainer.removeAllViews();

		switch (which) {
		case 0:
			resetTabsBG(0);
			CURRENT_TAB = 0;
			if (mFriendListView == null) {
				mFriendListView = (GroupFriendListView) LayoutInflater.from(
						context).inflate(R.layout.group_friend_view_layout,
						null);
			}
			// Loads only while list is empty, so switching back to the friend tab neither reloads
			// nor duplicates entries.
			if(list.size() == 0){
				loadFriendList();
			}
			mContentContainer.addView(mFriendListView);
			break;

		case 1:
			resetTabsBG(1);
			CURRENT_TAB = 1;
			if (mCircleListView == null) {
				mCircleListView = (GroupCirclesView) LayoutInflater.from(
						context).inflate(R.layout.group_circle_view_layout,
						null);
			}
			// The circle view is given fresh data every time its tab is chosen.
			mCircleListView.setData();
			mContentContainer.addView(mCircleListView);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_chat:
			startChat();
			break;
		case R.id.close_button:
			// Close broadcasts GroupMumberList.ACTION_FINISH and a chat-details close action
			// before finishing, while back only finishes this page.
			sendBroadcast(new Intent(GroupMumberList.ACTION_FINISH));
			sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
			finish();
			break;
		case R.id.friend_recomment_back_button:
			finish();
			break;
		case R.id.friend_button:
			selectTab(0);
			break;
		case R.id.circle_button:
			selectTab(1);
			break;
		default:
			break;
		}

	}

	private void startChat() {
		// An empty selection shows a toast and sends nothing.
		if (tempList.size() == 0) {
			showShortToast(R.string.no_friends_select);
		} else {
			addToGroup();

		}
	}

	private void loadFriendList() {
		// Cached friends for the current user; an empty result sends the flow to the network
		// branch.
		ArrayList<Friend> ff = DBManager.getInstance().getCacheFriends(UserCache.getUid());
		if(ff.size()!=0){
			ArrayList<Friend> filterList = new ArrayList<Friend>();
			for (int i = 0; i < ff.size(); i++) {
				// Skips the fixed uids "1" to "4" and marks friends already in the group as not
				// changable, which changes the cached Friend objects themselves. Example: cache
				// uids 3, 10 and 11 with 11 in alreadyInGroup gives list = [10].
				if(!ff.get(i).uid.equals("3")&&!ff.get(i).uid.equals("4")&&!ff.get(i).uid.equals("1")&&!ff.get(i).uid.equals("2")){
					for (int k = 0; k < alreadyInGroup.size(); k++) {
						Friend friendExist = alreadyInGroup.get(k);
						if (friendExist.uid.equals(ff
								.get(i).uid)) {
							ff.get(i).isChangable = false;
						}
					}
					filterList.add(ff.get(i));
				}
			}
			for (int i = 0; i < filterList.size(); i++) {
				if(filterList.get(i).isChangable) {
					list.add(filterList.get(i));
				}
			}
			
			// Sorted with the same comparator as the network path, so both paths produce the same
			// order.
			Collections.sort(list, DataUtil.friendComparator);
			mFriendListView.setData(list, handler);
		}else{
			// Network path, run only when the cache is empty; it shows the loading text and calls
			// back on onResult, onException or onResultNull.
			API_GetFriendList reqFriendList = new API_GetFriendList();
			new NetworkAsyncTask(context, 516, reqFriendList, new OnNetworkResult() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(Object result) {
					GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
					// total arrives as a string, so zero friends is detected by comparing it with
					// "0".
					if (friendList_Result.total.equals("0")) {
						showShortToast(R_CommonUtils.getString(context, R.string.no_friends));
					} else {
						ArrayList<Friend> allList = new ArrayList<Friend>();
						ArrayList<Friend> publics = new ArrayList<Friend>();
						ArrayList<Friend> normalList = new ArrayList<Friend>();
						// Null entries are skipped. Uids "3" and "4" are flagged as public
						// accounts with headerChar "0" and placed first; the others get a
						// headerChar from PinYinUtils and are sorted after them.
						for(int i = 0 ; i < friendList_Result.friends.size();i++){
							if(friendList_Result.friends.get(i)!=null){
								if(friendList_Result.friends.get(i).uid.equals("3")){
									friendList_Result.friends.get(i).is_pubaccount = 1;
									friendList_Result.friends.get(i).headerChar = "0";
									publics.add(friendList_Result.friends.get(i));
								}else if(friendList_Result.friends.get(i).uid.equals("4")){
									friendList_Result.friends.get(i).is_pubaccount = 1;
									friendList_Result.friends.get(i).headerChar = "0";
									publics.add(friendList_Result.friends.get(i));
								}else{
									friendList_Result.friends.get(i).is_pubaccount = 0;
									friendList_Result.friends.get(i).headerChar = PinYinUtils.getHasLetterToHeadChar(friendList_Result.friends.get(i).headerChar);
									normalList.add(friendList_Result.friends.get(i));
								}
							}
						}
						allList.addAll(publics);
						Collections.sort(normalList, DataUtil.friendComparator);
						allList.addAll(normalList);
						
						// The full list is saved to the database and replaces
						// UserCache.CURFRIENDS, so later loads can take the cache path.
						DBManager.getInstance().saveFriends(allList, UserCache.getUid());
						UserCache.CURFRIENDS.clear();
						UserCache.CURFRIENDS.addAll(allList);
						
						// Same filtering as the cache path, applied to the fresh server list
						// rather than to allList.
						ArrayList<Friend> filterList = new ArrayList<Friend>();
						for (int i = 0; i < friendList_Result.friends.size(); i++) {
							// 过滤掉内置的特殊账号
							if(!friendList_Result.friends.get(i).uid.equals("3")&&!friendList_Result.friends.get(i).uid.equals("4")&&!friendList_Result.friends.get(i).uid.equals("1")&&!friendList_Result.friends.get(i).uid.equals("2")){
								for (int k = 0; k < alreadyInGroup.size(); k++) {
									Friend friendExist = alreadyInGroup.get(k);
									if (friendExist.uid.equals(friendList_Result.friends
											.get(i).uid)) {
										friendList_Result.friends.get(i).isChangable = false;
									}
								}
								filterList.add(friendList_Result.friends.get(i));
							}
						}
						for (int i = 0; i < filterList.size(); i++) {
								if(filterList.get(i).isChangable) {
									list.add(filterList.get(i));
								}
						}
						
						Collections.sort(list, DataUtil.friendComparator);
						mFriendListView.setData(list, handler);
					}
				}

				@Override
				public void onException(API_Result obj) {
					showShortToast(obj.statusDesc);
				}

				@Override
				public void onResultNull() {
				}
			}, getString(R.string.loading_doing), true).execute();
		}
	}

	
	
	/**
	 * Receives taps from the friend list view: what 1222, with "index" as a position in list and
	 * "type" 1223 to select or 1224 to deselect.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1222:

				Bundle bundle = msg.getData();
				int index = bundle.getInt("index");
				int type = bundle.getInt("type");
				if (type == 1223) {
					addToContainer(index);// 点击添加子项的处理逻辑
				} else if (type == 1224) {
					removeFromContainer(index);// 点击移除子项的处理逻辑
				}

				break;
			}
		};
	};

	/**
	 * 点击原始列表中的项，将该项添加到临时列表中的处理逻辑
	 * 
	 * @param position
	 */
	private void addToContainer(int position) {
		// Adds the friend to tempList, updates the count and appends a 40dp thumbnail tagged with
		// the uid so removeFromContainer and the thumbnail's own click handler can find it.
		Friend friend = list.get(position);
		tempList.add(friend);
		mPeopleNum.setText(R_CommonUtils.getString(context,R.string.people_num,
				tempList.size() + ""));

		ImageView header = new ImageView(context);
		header.setTag(friend.uid);
		int bander = R_CommonUtils.dip2px(context, 40);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				bander, bander);
		params.setMargins(5, 5, 5, 5);
		header.setScaleType(ScaleType.FIT_XY);
		header.setLayoutParams(params);
		// A server avatar is used when the avatar flag is "1" or avatar_big is set: a bitmap the
		// loader returns at once is shown now, otherwise the callback sets it later. Without an
		// avatar, sex "1" picks the male icon and any other value the female icon.
		if (friend.avatar.equals("1")||!R_CommonUtils.isEmpty(friend.avatar_big)) {
			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header,
					friend.avatar_big, "U" + friend.uid, new ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							if(imageDrawable!=null&&!imageDrawable.isRecycled()){
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});
			if(bitmap!=null&&!bitmap.isRecycled()){
				header.setImageBitmap(bitmap);
			}
		} else {
			if (friend.sex.equals("1")) {
				header.setImageResource(R.drawable.default_man_icon);
			} else {
				header.setImageResource(R.drawable.default_woman_icon);
			}
		}

		// Tapping a thumbnail removes that uid from tempList, clears isSelect in list, refreshes
		// the list view and rebuilds the whole strip.
		header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String fuid = (String) v.getTag();
				for (int i = 0; i < tempList.size(); i++) {
					if (tempList.get(i).uid.equals(fuid)) {
						tempList.remove(i);
					}
				}
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).uid.equals(fuid)) {
						list.get(i).isSelect = false;
					}
				}

				if (mFriendListView != null) {
					mFriendListView.freshData();
				}
				resetContainer();// 点击条目之后重绘顶部容器

			}
		});
		friendsContainer.addView(header);
		// Scrolls the strip by the fading-edge length after adding a thumbnail.
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	/**
	 * Rebuilds every thumbnail from tempList in order, with the same avatar rules and click
	 * behaviour as addToContainer.
	 */
	private void resetContainer() {
		friendsContainer.removeAllViews();
		mPeopleNum.setText(R_CommonUtils.getString(context,R.string.people_num,tempList.size() + ""));
		for (int i = 0; i < tempList.size(); i++) {
			final Friend friend = tempList.get(i);
			ImageView header = new ImageView(context);
			header.setTag(friend.uid);
			int bander = R_CommonUtils.dip2px(context, 40);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bander, bander);
			params.setMargins(5, 5, 5, 5);
			header.setLayoutParams(params);
			if (friend.avatar.equals("1")||!R_CommonUtils.isEmpty(friend.avatar_big)) {
				Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header, friend.avatar_big,
						"U" + friend.uid, new ImageCallBack() {
					@Override
					public void imageLoad(
							ImageView imageView, Bitmap imageDrawable) {
						if(imageDrawable!=null&&!imageDrawable.isRecycled()){
							imageView.setImageBitmap(imageDrawable);
						}
					}
				});
				if(bitmap!=null&&!bitmap.isRecycled()){
					header.setImageBitmap(bitmap);
				}
			} else {
				if (friend.sex.equals("1")) {
					header.setImageResource(R.drawable.default_man_icon);
				} else {
					header.setImageResource(R.drawable.default_woman_icon);
				}
			}

			header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String fuid = (String) v.getTag();
					for (int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i).uid.equals(fuid)) {
							tempList.remove(i);
						}
					}
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).uid.equals(fuid)) {
							list.get(i).isSelect = false;
						}
					}

					if (mFriendListView != null) {
						mFriendListView.freshData();
					}
					resetContainer();// 点击条目之后重绘顶部容器

				}
			});
			friendsContainer.addView(header);
		}
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(len, 0);
	}

	/**
	 * 从顶部移除某一项
	 * 
	 * @param position
	 */
	private void removeFromContainer(int position) {

		// Finds the thumbnail by its uid tag; a null result means nothing is on screen for it, and
		// only the list data is updated.
		ImageView view = (ImageView) friendsContainer
				.findViewWithTag(list.get(position).uid);
		if (view != null) {
			friendsContainer.removeView(view);
		}

		// Removes the deselected friend from tempList so the count and a later submit leave it
		// out.
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).uid.equals(list.get(position).uid)) {
				tempList.remove(i);
			}
		}
		mPeopleNum.setText(R_CommonUtils.getString(context,R.string.people_num,
				tempList.size() + ""));
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	/**
	 * Sends the selected uids, in tempList order, to the group given by ChatDetails.CHAT_ITEM.toID
	 * using request code 116.
	 */
	private void addToGroup() {
		// 将选中的好友添加到群组
		if (tempList.size() > 0) {
			
			API_AddMumbersToGroup addMumbersToGroup = new API_AddMumbersToGroup();
			addMumbersToGroup.group_id = ChatDetails.CHAT_ITEM.toID;
			addMumbersToGroup.user_ids = new ArrayList<String>();
			for(int i = 0; i < tempList.size();i++){
				addMumbersToGroup.user_ids.add(tempList.get(i).uid);
				Log.i("AAA","new Mumber UID = "+tempList.get(i).uid);
			}
			new NetworkAsyncTask(context, 116, addMumbersToGroup, new OnNetworkResult() {
				
				@SuppressWarnings({ "rawtypes", "unchecked" })
				@Override
				public void onResult(Object result) {
					// On success, GroupMumberList is told to finish and this page closes; on error
					// the server's statusDesc is shown and the page stays open with the selection
					// kept.
					sendBroadcast(new Intent(GroupMumberList.ACTION_FINISH));
					finish();
				}

				@Override
				public void onException(API_Result obj) {
					showShortToast(obj.statusDesc);
				}

				@Override
				public void onResultNull() {
					
				}
			}, AddGroupChatMumber.this.getString(R.string.loading_adding), true).execute();
		} else {
			showShortToast(R.string.select_group_mumber);
		}
	}
	/**
	 * Finishes the page when an ACTION_CLOSE_PAGE broadcast arrives; other actions are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CLOSE_PAGE)) {
				finish();
			}
		}

	};
}

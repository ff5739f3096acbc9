/*
 * Shows a screen where the user picks friends and sends them an invitation to join the commune
 * held in CURRENT_COMMUNE_CIRCLE. Two tabs share one container: the friend tab, whose list comes
 * from the local database or, when that is empty, from the server, and a circle tab. The friend
 * view posts Handler messages with an index into list, and these add or remove entries in the
 * static tempList. tempList drives the avatar row, the people count, the comma-joined uids of the
 * join request and the members of createGroupChat. An ACTION_FINISH broadcast closes any instance
 * whose receiver is registered.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CreateGroupChat;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateGroupChat_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.ui.views.CircleListView;
import com.ralviren.app.client.ui.views.FriendListView;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 邀请圈子成员
 */
public class InviteCommuneMemberAcitivity extends ZDMBaseActivity implements
		View.OnClickListener {
	private Context context;
	private ImageButton back;
	private Button close;

	private Button mCircleButton;
	private Button mFriendButton;
	private LinearLayout mContentContainer;
	private FriendListView mFriendListView;
	private CircleListView mCircleListView;
	private LinearLayout friendsContainer;
	private TextView mPeopleNum;
	private ImageView startChat;
	/**
	 * Broadcast action that makes this screen finish; the receiver listening for it is registered
	 * in onResume.
	 */
	public static final String ACTION_FINISH = "communeinvitemember.finish";
	/**
	 * Handler message code whose data bundle carries "content", which createGroupChat uses as the
	 * group name.
	 */
	public static final int ON_GROUP_NAME_BACK = 9999;

	/**
	 * Friends shown in the friend tab; this same object is handed to the friend view, and the
	 * indexes in its Handler messages point into it.
	 */
	private ArrayList<Friend> list;
	/**
	 * Set by selectTab to 0 or 1; -1 until a tab has been chosen.
	 */
	private static int CURRENT_TAB = -1;
	/**
	 * Its comid is read without a check in requestInviteAddUsers, so it must hold a commune before
	 * the send button is tapped.
	 */
	public static Commune CURRENT_COMMUNE_CIRCLE = null;
	/**
	 * Current selection in the order it was picked, shared statically so the avatar click handlers
	 * reach it through the class name; init clears it so each new screen starts empty.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	private TextView mTitle;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the action with ACTION_FINISH because the receiver is registered with a
			// filter for that action.
			if (intent.getAction().equals(
					InviteCommuneMemberAcitivity.ACTION_FINISH)) {
				InviteCommuneMemberAcitivity.this.finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the activity as the Context used for inflating, string lookups and network tasks.
		this.setContentView(R.layout.interest_invite_member_layout);
		context = this;

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume; resetContainer then rebuilds the avatar row from tempList so
		// that changes made while the screen was hidden appear.
		final IntentFilter filter = new IntentFilter(ACTION_FINISH);
		registerReceiver(receiver, filter);
		resetContainer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void init() {
		// Clears a selection left by an earlier instance, since the static list outlives the
		// activity.
		tempList.clear();
		back = (ImageButton) findViewById(R.id.friend_recomment_back_button);
		close = (Button) findViewById(R.id.close_button);
		mFriendButton = (Button) findViewById(R.id.friend_button);
		mCircleButton = (Button) findViewById(R.id.circle_button);
		mContentContainer = (LinearLayout) findViewById(R.id.container);
		friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
		mPeopleNum = (TextView) findViewById(R.id.people_num);
		startChat = (ImageView) findViewById(R.id.start_chat);
		mTitle = (TextView) findViewById(R.id.friend_recomment_title);

		list = new ArrayList<Friend>();

		close.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.invite_member));
		// The count starts at 0 and is rewritten each time tempList changes.
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,
				"0"));

		startChat.setOnClickListener(this);
		mFriendButton.setOnClickListener(this);
		mCircleButton.setOnClickListener(this);
		back.setOnClickListener(this);
		close.setOnClickListener(this);

		// Opens the friend tab first, which also starts loading friends because list is still
		// empty.
		selectTab(0);
	}

	private void resetTabsBG(int whichTab) {

		// Resets both buttons to normal grey first, then highlights only the chosen one; any value
		// other than 0 or 1 leaves both unhighlighted.
		mCircleButton.setBackgroundResource(R.drawable.grey_right_item_normal);
		mFriendButton.setBackgroundResource(R.drawable.grey_left_item_normal);

		mCircleButton
				.setTextColor(R_CommonUtils.getColor(context, R.color.light_grey));
		mFriendButton
				.setTextColor(R_CommonUtils.getColor(context, R.color.light_grey));

		switch (whichTab) {
		case 0:
			mFriendButton
					.setBackgroundResource(R.drawable.grey_left_item_pressed);
			mFriendButton.setTextColor(R_CommonUtils.getColor(context,
					R.color.white));
			break;
		case 1:
			mCircleButton
					.setBackgroundResource(R.drawable.grey_right_item_pressed);
			mCircleButton.setTextColor(R_CommonUtils.getColor(context,
					R.color.white));
			break;

		default:
			break;
		}
	}

	private void selectTab(int which) {
		// The container shows one tab at a time, so it is emptied before a view is added; each tab
		// view is inflated once and reused, which keeps its state across switches.
		mContentContainer.removeAllViews();
		switch (which) {
		case 0:

			resetTabsBG(0);
			CURRENT_TAB = 0;
			if (mFriendListView == null) {
				mFriendListView = (FriendListView) LayoutInflater.from(context)
						.inflate(R.layout.invite_friend_view_layout, null);
			}

			// Loads only when list is empty, so coming back to the tab does not append the same
			// friends again.
			if (list.size() == 0) {
				loadFriendList();
			}

			mContentContainer.addView(mFriendListView);
			break;
		case 1:

			resetTabsBG(1);
			CURRENT_TAB = 1;
			if (mCircleListView == null) {
				mCircleListView = (CircleListView) LayoutInflater.from(context)
						.inflate(R.layout.invite_circle_view_layout, null);
			}
			// The circle view is given an empty string every time its tab is shown.
			mCircleListView.setData("");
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
			requestInviteAddUsers();
			break;
		case R.id.close_button:
			// Close also broadcasts CommuneManagement.FINISH_ACTION so that screen finishes as
			// well; back closes only this one.
			sendBroadcast(new Intent(CommuneManagement.FINISH_ACTION));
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

	/**
	 * Uses the cached friends of the current uid when there are any; otherwise it requests the
	 * list from the server, stores it, and fills list from the response.
	 */
	private void loadFriendList() {
		ArrayList<Friend> ff = DBManager.getInstance().getCacheFriends(
				UserCache.getUid());
		if (ff.size() != 0) {
			for (int i = 0; i < ff.size(); i++) {
				// Drops uids "1" to "4". The i-- keeps the index on the element that shifts into
				// the freed slot: for [A, "3", "4", B], removing index 1 moves "4" to index 1, and
				// after i-- and i++ it is checked and removed too, leaving [A, B].
				if (ff.get(i).uid.equals("3") || ff.get(i).uid.equals("4")
						|| ff.get(i).uid.equals("1")
						|| ff.get(i).uid.equals("2")) {
					ff.remove(i);
					i--;
				}
			}
			list.addAll(ff);
			// Sorted with DataUtil.friendComparator before the view gets it, together with the
			// Handler it uses to report selections.
			Collections.sort(list, DataUtil.friendComparator);
			mFriendListView.setData(list, handler, FriendListView.FROM_COMMUNE_INVITE);
		} else {
			// The cache is empty, so the list is fetched from the server.
			API_GetFriendList reqFriendList = new API_GetFriendList();
			new NetworkAsyncTask(context, 516,
					reqFriendList,
					new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
							// The total arrives as a string. When it is "0" only a toast is shown
							// and list stays empty, so choosing the friend tab again retries the
							// load.
							if (friendList_Result.total.equals("0")) {

								showShortToast(R_CommonUtils.getString(
										InviteCommuneMemberAcitivity.this.context,
										R.string.no_friends));
							} else {

								// 对好友列表进行分组排序
								ArrayList<Friend> allList = new ArrayList<Friend>();
								// Entries with uid "3" or "4" get is_pubaccount 1 and headerChar
								// "0" and go first in their order of arrival. All other non-null
								// entries get is_pubaccount 0 and a headerChar from PinYinUtils,
								// and are sorted and appended after them.
								ArrayList<Friend> publics = new ArrayList<Friend>();
								ArrayList<Friend> normalList = new ArrayList<Friend>();
								for (int i = 0; i < friendList_Result.friends
										.size(); i++) {
									if (friendList_Result.friends.get(i) != null) {
										if (friendList_Result.friends.get(i).uid
												.equals("3")) {
											friendList_Result.friends.get(i).is_pubaccount = 1;
											friendList_Result.friends.get(i).headerChar = "0";
											publics.add(friendList_Result.friends
													.get(i));
										} else if (friendList_Result.friends
												.get(i).uid.equals("4")) {
											friendList_Result.friends.get(i).is_pubaccount = 1;
											friendList_Result.friends.get(i).headerChar = "0";
											publics.add(friendList_Result.friends
													.get(i));
										} else {

											friendList_Result.friends.get(i).is_pubaccount = 0;
											friendList_Result.friends.get(i).headerChar = PinYinUtils
													.getHasLetterToHeadChar(friendList_Result.friends
															.get(i).headerChar);
											normalList
													.add(friendList_Result.friends
															.get(i));
										}
									}
								}
								allList.addAll(publics);
								// 排序
								Collections.sort(normalList,
										DataUtil.friendComparator);
								allList.addAll(normalList);
								// The full grouped list, uids "3" and "4" included, is saved to
								// the database and copied into UserCache.CURFRIENDS, so a later
								// load can take the cache branch.
								DBManager.getInstance().saveFriends(allList,
										UserCache.getUid());
								UserCache.CURFRIENDS.clear();
								UserCache.CURFRIENDS.addAll(allList);

								// A second pass over the response fills the on-screen list with
								// every uid except "1" to "4", using the same objects that were
								// updated above.
								for (int i = 0; i < friendList_Result.friends
										.size(); i++) {
									if (!friendList_Result.friends.get(i).uid
											.equals("3")
											&& !friendList_Result.friends.get(i).uid
													.equals("4")
											&& !friendList_Result.friends.get(i).uid
													.equals("1")
											&& !friendList_Result.friends.get(i).uid
													.equals("2")) {
										list.add(friendList_Result.friends
												.get(i));
									}
								}
								Collections.sort(list,
										DataUtil.friendComparator);
								mFriendListView.setData(list, handler,
										FriendListView.FROM_COMMUNE_INVITE);
							}
						}

						@Override
						public void onException(API_Result obj) {
							// On a failed request the server's status text is shown and list stays
							// empty.
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), false).execute();

		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Messages with what 1222 come from the friend view with an index into list and a
			// type: 1223 adds that friend to the selection and 1224 removes it.
			case 1222:
				Bundle bundle = msg.getData();
				int index = bundle.getInt("index");
				int type = bundle.getInt("type");
				if (type == 1223) {
					addToContainer(index);
				} else if (type == 1224) {
					removeFromContainer(index);
				}
				break;
			case ON_GROUP_NAME_BACK:

				// Reads the group name returned under ON_GROUP_NAME_BACK and starts creating the
				// chat.
				Bundle b = msg.getData();
				createGroupChat(b.getString("content"));
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Appends list[position] to tempList and adds one avatar tagged with its uid. The tag is how
	 * removeFromContainer and the click handler find the friend again.
	 */
	private void addToContainer(int position) {
		final Friend friend = list.get(position);
		tempList.add(friend);
		ImageView header = new ImageView(context);
		header.setTag(friend.uid);
		// The size is converted from 40 dp to pixels so avatars match across screen densities.
		int bander = R_CommonUtils.dip2px(context, 40.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				bander, bander);
		params.setMargins(5, 5, 5, 5);
		header.setScaleType(ImageView.ScaleType.FIT_XY);
		header.setLayoutParams(params);
		// A picture is loaded when avatar equals "1" or avatar_big is not empty, with cache key
		// "U" plus the uid. Otherwise a default icon is used: the man icon when sex is "1", the
		// woman icon for any other value.
		if (friend.avatar.equals("1")
				|| !R_CommonUtils.isEmpty(friend.avatar_big)) {
			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header,
					friend.avatar_big, "U" + friend.uid,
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
			// A usable bitmap returned by the call is shown at once; the imageLoad callback sets
			// the picture when it is delivered that way instead.
			if (bitmap != null && !bitmap.isRecycled()) {
				header.setImageBitmap(bitmap);
			}
		} else {
			if (friend.sex.equals("1")) {
				header.setImageResource(R.drawable.default_man_icon);
			} else {
				header.setImageResource(R.drawable.default_woman_icon);
			}
		}
		
		// Tapping an avatar deselects that friend: the uid is removed from tempList, isSelect is
		// cleared in list so the friend view can show it unchecked after freshData, and the row is
		// rebuilt.
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String fuid = (String) v.getTag();
				for (int i = 0; i < InviteCommuneMemberAcitivity.tempList
						.size(); i++) {
					if (InviteCommuneMemberAcitivity.tempList.get(i).uid
							.equals(fuid)) {
						InviteCommuneMemberAcitivity.tempList.remove(i);
					}
				}
				for (int i = 0; i < InviteCommuneMemberAcitivity.this.list
						.size(); i++) {
					if (InviteCommuneMemberAcitivity.this.list.get(i).uid
							.equals(fuid)) {
						InviteCommuneMemberAcitivity.this.list.get(i).isSelect = false;
					}
				}
				if (mFriendListView != null) {
					mFriendListView.freshData();
				}
				// Rebuilding the whole row also refreshes the count label.
				resetContainer();
			}
		});

		// The count reflects tempList after this friend has been added.
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,
				"" + tempList.size()));
		friendsContainer.addView(header);
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);

	}

	/**
	 * Rebuilds the avatar row from tempList, using the same picture and click logic as
	 * addToContainer, and then updates the count.
	 */
	private void resetContainer() {
		friendsContainer.removeAllViews();
		for (int i = 0; i < tempList.size(); i++) {
			final Friend friend = tempList.get(i);
			ImageView header = new ImageView(context);
			header.setTag(friend.uid);
			int bander = R_CommonUtils.dip2px(context, 40.0F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bander, bander);
			params.setMargins(5, 5, 5, 5);
			header.setLayoutParams(params);
			if (friend.avatar.equals("1")
					|| !R_CommonUtils.isEmpty(friend.avatar_big)) {
				Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(
						header, friend.avatar_big, "U" + friend.uid,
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
			} else {
				if (friend.sex.equals("1")) {
					header.setImageResource(R.drawable.default_man_icon);
				} else {
					header.setImageResource(R.drawable.default_woman_icon);
				}
			}
			header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String fuid = (String) v.getTag();
					for (int i = 0; i < InviteCommuneMemberAcitivity.tempList
							.size(); i++) {
						if (InviteCommuneMemberAcitivity.tempList.get(i).uid
								.equals(fuid)) {
							InviteCommuneMemberAcitivity.tempList.remove(i);
						}
					}
					for (int i = 0; i < InviteCommuneMemberAcitivity.this.list
							.size(); i++) {
						if (InviteCommuneMemberAcitivity.this.list.get(i).uid
								.equals(fuid)) {
							InviteCommuneMemberAcitivity.this.list.get(i).isSelect = false;
						}
					}
					if (mFriendListView != null) {
						mFriendListView.freshData();
					}
					resetContainer();
				}
			});
			friendsContainer.addView(header);
		}
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,
				"" + tempList.size()));
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(len, 0);
	}

	/**
	 * Finds the avatar by its uid tag and removes it, then removes every tempList entry with that
	 * uid and updates the count; a missing view is skipped.
	 */
	private void removeFromContainer(int position) {
		ImageView view = (ImageView) friendsContainer
				.findViewWithTag(list.get(position).uid);
		if (view != null) {
			friendsContainer.removeView(view);
		}
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).uid.equals(list.get(position).uid)) {
				tempList.remove(i);
			}
		}
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,
				"" + tempList.size()));
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	/**
	 * Creates a group chat named name whose members are the tempList uids, in selection order.
	 */
	private void createGroupChat(final String name) {
		API_CreateGroupChat createGroup = new API_CreateGroupChat();
		createGroup.group_name = name;
		createGroup.user_ids = new ArrayList<String>();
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
						// On success a ChatItem is built whose itemID is "cht" plus the group id,
						// so group id "57" gives "cht57".
						CreateGroupChat_Result groupChat_Result = (CreateGroupChat_Result) result;
						Intent intent = new Intent();
						intent.setAction("com.ralviren.app.client.chat.group");
						ChatItem item = new ChatItem();
						item.itemID = "cht" + groupChat_Result.group_id;
						item.toID = groupChat_Result.group_id;// 组ID
						item.msg = "";
						item.time = "";
						item.userName = name;
						item.chatList = new ArrayList<>();
						// The item is stored in TabChat.TEMP_CHAT_ITEM before the broadcast, so
						// code that handles the group chat action can read it.
						TabChat.TEMP_CHAT_ITEM = item;
						ChatGroup chatGroup = new ChatGroup();
						chatGroup.creator_uid = UserCache.getUid();
						chatGroup.group_id = groupChat_Result.group_id;
						chatGroup.name = name;
						// The new group, with the current user as creator, is added to the cached
						// groups before this screen closes.
						UserCache.getCacheGroups().add(chatGroup);
						sendBroadcast(intent);
						finish();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	/** 网络请求 邀请选中的好友加入圈子 */
	private void requestInviteAddUsers() {
		// The empty check stops the code below from reading tempList at index -1.
		if (tempList.size() == 0) {
			showShortToast("请选择邀请的人员!");
		} else {
			API_JoinCommune join = new API_JoinCommune();
			join.comid = CURRENT_COMMUNE_CIRCLE.comid;
			join.reason = "";
			// Joins the selected uids with commas: the loop writes every uid but the last followed
			// by a comma, then the last is added alone. Uids 10, 11 and 12 give "10,11,12", and a
			// single uid 12 gives "12".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tempList.size() - 1; i++) {

				sb.append(tempList.get(i).uid + ",");
			}
			sb.append(tempList.get(tempList.size() - 1).uid);
			Log.i("AAA", "sb=" + sb.toString());
			join.invite_uid = sb.toString();
			new NetworkAsyncTask(context, 556,
					join, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							// On any non-exception result the screen closes and a toast says the
							// invitation was sent.
							InviteCommuneMemberAcitivity.this.finish();
							showShortToast(getString(R.string.invite_apply_msg_has_send));

						}

						@Override
						public void onException(API_Result obj) {
							// On failure the screen stays open with its selection kept, so the
							// user can send again.
							showShortToast(obj.statusDesc);

						}
					}).execute();
		}
	}

}

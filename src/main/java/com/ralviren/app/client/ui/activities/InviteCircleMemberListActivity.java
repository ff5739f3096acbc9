/*
 * Shows a circle's members page by page, lets the user pick some of them into a strip of avatars,
 * and then starts a chat, creates a group chat, or sends a circle or commune invitation. The picks
 * are not stored here: the static flags IS_FROM_CHAT_FRIEND_LIST and IS_FROM_COMMUNE_INVITE select
 * whether FriendList.tempList, InviteCommuneMemberAcitivity.tempList or
 * InterestInviteMemberActivity.tempList holds them, and the local tempList is rebuilt from that
 * list after each change. The adapter reports taps through the shared handler, which adds or
 * removes a member. Callers set CIRCLE_ID, COMMID and the flags before starting, and onDestroy
 * clears the flags again.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.ralviren.app.client.net.request.API_GetCircleUsers;
import com.ralviren.app.client.net.request.API_InviteJoinCircle;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateGroupChat_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.ui.adapters.InviteCircleMemberAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * One onClick serves the back, close and start_chat views; avatar views in the strip get their own
 * listeners.
 */
public class InviteCircleMemberListActivity extends ZDMBaseActivity implements
		View.OnClickListener {

	private Context context;
	private InviteCircleMemberAdapter adapter;

	private TextView mPeopleNum;
	private ImageView startChat;
	private ImageButton mBackButton;
	private Button close;
	private LinearLayout friendsContainer;
	private ListView mListView;
	/**
	 * 请求的页码
	 */
	private int PAGE_INDEX = 1;

	/**
	 * Total member count from the server, or -1 before the first non-empty page; loadMumberList
	 * keeps fetching while list holds fewer than this, e.g. total "45" with 40 loaded allows one
	 * more page.
	 */
	private int mumberCount = -1;
	/**
	 * Local copy of the mode's shared selection list, refilled by clear plus addAll after every
	 * change; its size is the number shown in mPeopleNum.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	/**
	 * Sent as circle_id when fetching members, so it must be set before this screen is created.
	 */
	public static String CIRCLE_ID = "";
	/**
	 * Handler message code whose bundle carries "content", which becomes the group name passed to
	 * createGroupChat.
	 */
	public static final int ON_GROUP_NAME_BACK = 9999;
	/**
	 * When true, FriendList.tempList is the selection store and start_chat opens a chat; every
	 * mode check tests this flag before IS_FROM_COMMUNE_INVITE, and with both false the
	 * interest-circle invite lists are used.
	 */
	public static boolean IS_FROM_CHAT_FRIEND_LIST = false;
	/**
	 * 是否来自邀请发起公会界面
	 */
	public static boolean IS_FROM_COMMUNE_INVITE = false;
	/**
	 * Commune id sent as comid in the commune invite request.
	 */
	public static String COMMID = "";
	/**
	 * listView的最后一个可见编号
	 */
	private int lastItem;
	private int firstItem;

	/**
	 * Members from all loaded pages in server order; the "index" sent by the adapter is a position
	 * in this list.
	 */
	private ArrayList<Friend> list;

	/**
	 * Created in a field initializer, so the handler binds to the thread that constructs the
	 * activity and its callbacks run there. Message 1222 comes from the adapter with "index" and
	 * "type": 1223 adds list.get(index) to the strip, 1224 removes it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1222:
				Bundle bundle = msg.getData();
				int index = bundle.getInt("index");
				int type = bundle.getInt("type");
				if (type == 1223) {
					addToContainer(list.get(index));
				} else if (type == 1224) {
					removeFromContainer(index);
				}
				break;
			case ON_GROUP_NAME_BACK:
				Bundle bundle0 = msg.getData();
				String content = bundle0.getString("content");
				createGroupChat(content);
				break;
			}
		};
	};

	/**
	 * init must run first because loadMumberList's callback fills list and notifies the adapter,
	 * both created in init.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.invite_circle_member_list_layout);
		init();
		loadMumberList();
	}

	/**
	 * Clearing the static flags means the next launch falls back to interest-circle mode unless
	 * its caller sets a flag again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IS_FROM_CHAT_FRIEND_LIST = false;
		IS_FROM_COMMUNE_INVITE = false;
	}

	/**
	 * Clears the local copy, then resetContainer rebuilds the strip from the shared list, so
	 * members picked on an earlier visit show up again; the views are looked up before
	 * resetContainer because it writes to mPeopleNum.
	 */
	private void init() {
		tempList.clear();
		mBackButton = (ImageButton) findViewById(R.id.back);
		close = (Button) findViewById(R.id.close_button);
		mListView = (ListView) findViewById(R.id.friend_list);
		friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
		mPeopleNum = (TextView) findViewById(R.id.people_num);
		startChat = (ImageView) findViewById(R.id.start_chat);
		list = new ArrayList<Friend>();
		resetContainer();
		adapter = new InviteCircleMemberAdapter(context, list, handler);
		mListView.setAdapter(adapter);
		// The close button appears only in chat or commune mode, where its handler broadcasts
		// close actions for those flows.
		if (IS_FROM_CHAT_FRIEND_LIST || IS_FROM_COMMUNE_INVITE) {
			close.setVisibility(View.VISIBLE);
		} else {
			close.setVisibility(View.GONE);
		}
		mBackButton.setOnClickListener(this);
		close.setOnClickListener(this);
		startChat.setOnClickListener(this);
		// onScroll records one past the last visible position; when scrolling stops with that
		// equal to list.size(), the next page is requested. Example: 20 rows, first visible 12, 8
		// visible gives 20, so going idle loads more.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastItem == list.size() && scrollState == SCROLL_STATE_IDLE) {
					loadMumberList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});

	}

	/**
	 * Fetches page PAGE_INDEX of the circle's members and merges it into list. The guard lets the
	 * call through while the total is unknown (0 or less) or more members remain; with a total of
	 * 45 and 45 loaded, scrolling to the bottom sends nothing.
	 */
	private void loadMumberList() {
		if (mumberCount <= 0 || (list.size() < mumberCount)) {
			API_GetCircleUsers reqFriendList = new API_GetCircleUsers();
			reqFriendList.circle_id = CIRCLE_ID;
			reqFriendList.page = PAGE_INDEX + "";

			new NetworkAsyncTask(context, 534,
					reqFriendList, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object result) {
							GetCircleUsers_Result friendList_Result = (GetCircleUsers_Result) result;
							// An empty or missing page leaves the total, page index and list
							// unchanged.
							if (friendList_Result.users != null
									&& friendList_Result.users.size() != 0) {
								// The total arrives as a string; Integer.parseInt throws
								// NumberFormatException if it is not a number.
								mumberCount = Integer
										.parseInt(friendList_Result.total);
								// The page advances only after a non-empty page, so a failed
								// request is retried with the same page number on the next idle
								// scroll.
								PAGE_INDEX++;
								list.addAll(friendList_Result.users);
								// Every row is marked again after each page, not only the new
								// ones. In chat mode the current user gets isCanClick and anyone
								// already in FriendList.tempList gets isSelect, so the adapter
								// shows earlier picks as checked.
								if (IS_FROM_CHAT_FRIEND_LIST) {
									for (int i = 0; i < list.size(); i++) {
										Friend fr = list.get(i);
										if (fr.uid.equals(UserCache.getUid())) {
											fr.isCanClick = true;
										}
										for (int j = 0; j < FriendList.tempList
												.size(); j++) {
											Friend aFr = FriendList.tempList
													.get(j);
											if (aFr.uid.equals(fr.uid)) {
												fr.isSelect = true;
											}
										}
									}
								} else if (IS_FROM_COMMUNE_INVITE) {
									for (int i = 0; i < list.size(); i++) {
										Friend fr = list.get(i);
										if (fr.uid.equals(UserCache.getUid())) {
											fr.isSelect = true;
										}
										for (int j = 0; j < InviteCommuneMemberAcitivity.tempList
												.size(); j++) {
											Friend aFr = InviteCommuneMemberAcitivity.tempList
													.get(j);
											if (aFr.uid.equals(fr.uid)) {
												fr.isSelect = true;
											}
										}
									}
								} else {
									for (int i = 0; i < list.size(); i++) {
										Friend fr = list.get(i);
										if (fr.uid.equals(UserCache.getUid())) {
											fr.isCanClick = true;
										}

										for (int j = 0; j < InterestInviteMemberActivity.tempList
												.size(); j++) {
											Friend aFr = InterestInviteMemberActivity.tempList
													.get(j);
											if (aFr.uid.equals(fr.uid)) {
												fr.isSelect = true;
											}
										}
										if (InterestInviteMemberActivity.circleUsersList != null
												&& InterestInviteMemberActivity.circleUsersList
														.size() > 0) {
											for (int j = 0; j < InterestInviteMemberActivity.circleUsersList
													.size(); j++) {
												Friend aFr = InterestInviteMemberActivity.circleUsersList
														.get(j);
												if (aFr.uid.equals(fr.uid)) {
													fr.isCanClick = true;
												}
											}
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						}

						// Shows the server's statusDesc; list and PAGE_INDEX stay as they were.
						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), true).execute();
		}
	}

	/**
	 * Appends the friend to the mode's shared list, refreshes the local copy and the count, then
	 * adds a 40dp square avatar tagged with the uid, so removeFromContainer can find it with
	 * findViewWithTag.
	 */
	private void addToContainer(final Friend friend) {
		if (IS_FROM_CHAT_FRIEND_LIST) {
			FriendList.tempList.add(friend);
			tempList.clear();
			tempList.addAll(FriendList.tempList);
		} else if (IS_FROM_COMMUNE_INVITE) {
			InviteCommuneMemberAcitivity.tempList.add(friend);
			tempList.clear();
			tempList.addAll(InviteCommuneMemberAcitivity.tempList);
		} else {
			InterestInviteMemberActivity.tempList.add(friend);
			tempList.clear();
			tempList.addAll(InterestInviteMemberActivity.tempList);
		}
		mPeopleNum.setText(R_CommonUtils.getString(context,
				R.string.people_num, tempList.size() + ""));
		final ImageView header = new ImageView(context);
		header.setTag(friend.uid);
		// Only the size is converted from dp; the 5-unit margins are passed to setMargins as raw
		// pixels.
		int bander = R_CommonUtils.dip2px(context, 40);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander,
				bander);
		params.setMargins(5, 5, 5, 5);
		header.setScaleType(ImageView.ScaleType.FIT_XY);
		header.setLayoutParams(params);
		// The default icon is used when avatar is not "1" and avatar_big is empty; sex "1" gives
		// the man icon and any other value the woman icon. Otherwise avatar_big is loaded under
		// the key "U" + uid.
		if (!friend.avatar.equals("1")
				&& R_CommonUtils.isEmpty(friend.avatar_big)) {// 用户没有更新头像
			if (friend.sex.equals("1")) {
				header.setImageResource(R.drawable.default_man_icon);
			} else {
				header.setImageResource(R.drawable.default_woman_icon);
			}
		} else {// 用户已经更新头像
			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header,
					friend.avatar_big, "U" + friend.uid,
					new AsyncBitmapLoader.ImageCallBack() {

						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							if (imageDrawable != null
									&& !imageDrawable.isRecycled()) {
								imageView.setImageBitmap(imageDrawable);
							}

						}
					});
			// A bitmap returned at once is shown immediately; otherwise the callback sets it once
			// loading finishes.
			if (null != bitmap && !bitmap.isRecycled())
				header.setImageBitmap(bitmap);
		}
		// Tapping an avatar deselects that member: the uid leaves the shared list and the local
		// copy, its row in list loses isSelect, and resetContainer rebuilds the whole strip.
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String fuid = (String) v.getTag();
				if (IS_FROM_CHAT_FRIEND_LIST) {
					for (int i = 0; i < FriendList.tempList.size(); i++) {
						if (FriendList.tempList.get(i).uid.equals(fuid)) {
							FriendList.tempList.remove(i);
						}
					}
					tempList.clear();
					tempList.addAll(FriendList.tempList);
				} else if (IS_FROM_COMMUNE_INVITE) {
					for (int i = 0; i < InviteCommuneMemberAcitivity.tempList
							.size(); i++) {
						if (InviteCommuneMemberAcitivity.tempList.get(i).uid
								.equals(fuid)) {
							InviteCommuneMemberAcitivity.tempList.remove(i);
						}
					}
					tempList.clear();
					tempList.addAll(InviteCommuneMemberAcitivity.tempList);
				} else {
					for (int i = 0; i < InterestInviteMemberActivity.tempList
							.size(); i++) {
						if (InterestInviteMemberActivity.tempList.get(i).uid
								.equals(fuid)) {
							InterestInviteMemberActivity.tempList.remove(i);
						}
					}
					tempList.clear();
					tempList.addAll(InterestInviteMemberActivity.tempList);
				}
				// The local copy was just refilled from the shared list; this pass drops any entry
				// that still has the uid.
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
				adapter.notifyDataSetChanged();
				resetContainer();
			}
		});
		friendsContainer.addView(header);
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	/**
	 * Rebuilds the strip from the mode's shared list in that list's order, refreshes the local
	 * copy and the count. It runs from init and after each avatar tap, and recreates every avatar
	 * and listener each time.
	 */
	private void resetContainer() {
		friendsContainer.removeAllViews();
		if (IS_FROM_CHAT_FRIEND_LIST) {
			tempList.clear();
			tempList.addAll(FriendList.tempList);
		} else if (IS_FROM_COMMUNE_INVITE) {
			tempList.clear();
			tempList.addAll(InviteCommuneMemberAcitivity.tempList);
		} else {
			tempList.clear();
			tempList.addAll(InterestInviteMemberActivity.tempList);
		}
		for (int i = 0; i < tempList.size(); i++) {
			final Friend friend = tempList.get(i);
			final ImageView header = new ImageView(context);
			header.setTag(friend.uid);
			int bander = R_CommonUtils.dip2px(context, 40);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bander, bander);
			params.setMargins(5, 5, 5, 5);
			header.setLayoutParams(params);
			// Same avatar choice as in addToContainer: default icon by sex when there is no custom
			// picture, else an async load keyed "U" + uid.
			if (!friend.avatar.equals("1")
					&& R_CommonUtils.isEmpty(friend.avatar_big)) {// 用户没有更新头像
				if (friend.sex.equals("1")) {
					header.setImageResource(R.drawable.default_man_icon);
				} else {
					header.setImageResource(R.drawable.default_woman_icon);
				}
			} else {// 用户已经更新头像
				Bitmap bitmap = AsyncBitmapLoader.getInstance().loadBitmap(
						header, friend.avatar_big,
						"U" + friend.uid,
						new AsyncBitmapLoader.ImageCallBack() {

							public void imageLoad(ImageView imageView,
									Bitmap imageDrawable) {
								if (imageDrawable != null
										&& !imageDrawable.isRecycled()) {
									imageView.setImageBitmap(imageDrawable);
								}

							}
						});
				if (null != bitmap && !bitmap.isRecycled())
					header.setImageBitmap(bitmap);
			}
			// Same deselect steps as the avatar listener in addToContainer; a change to one should
			// be made to the other too.
			header.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String fuid = (String) v.getTag();
					if (IS_FROM_CHAT_FRIEND_LIST) {
						for (int i = 0; i < FriendList.tempList.size(); i++) {
							if (FriendList.tempList.get(i).uid.equals(fuid)) {
								FriendList.tempList.remove(i);
							}
						}
						tempList.clear();
						tempList.addAll(FriendList.tempList);
					} else if (IS_FROM_COMMUNE_INVITE) {
						for (int i = 0; i < InviteCommuneMemberAcitivity.tempList
								.size(); i++) {
							if (InviteCommuneMemberAcitivity.tempList.get(i).uid
									.equals(fuid)) {
								InviteCommuneMemberAcitivity.tempList.remove(i);
							}
						}
						tempList.clear();
						tempList.addAll(InviteCommuneMemberAcitivity.tempList);
					} else {
						for (int i = 0; i < InterestInviteMemberActivity.tempList
								.size(); i++) {
							if (InterestInviteMemberActivity.tempList.get(i).uid
									.equals(fuid)) {
								InterestInviteMemberActivity.tempList.remove(i);
							}
						}
						tempList.clear();
						tempList.addAll(InterestInviteMemberActivity.tempList);
					}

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
					adapter.notifyDataSetChanged();
					resetContainer();
				}
			});
			friendsContainer.addView(header);
		}
		mPeopleNum.setText(R_CommonUtils.getString(context,
				R.string.people_num, tempList.size() + ""));
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	/**
	 * position indexes list. The avatar with that uid is removed from the strip if present, then
	 * the uid is dropped from the shared list. The branches map modes as elsewhere: chat first,
	 * then interest when the commune flag is false, else commune.
	 */
	private void removeFromContainer(int position) {
		ImageView view = (ImageView) friendsContainer.findViewWithTag(list
				.get(position).uid);
		if (view != null) {
			friendsContainer.removeView(view);
		}
		if (IS_FROM_CHAT_FRIEND_LIST) {
			for (int i = 0; i < FriendList.tempList.size(); i++) {
				if (FriendList.tempList.get(i).uid.equals(list.get(position).uid)) {
					FriendList.tempList.remove(i);
				}
			}
			tempList.clear();
			tempList.addAll(FriendList.tempList);
		} else if (!IS_FROM_COMMUNE_INVITE) {
			for (int i = 0; i < InterestInviteMemberActivity.tempList.size(); i++) {
				if (InterestInviteMemberActivity.tempList.get(i).uid
						.equals(list.get(position).uid)) {
					InterestInviteMemberActivity.tempList.remove(i);
				}
			}
			tempList.clear();
			tempList.addAll(InterestInviteMemberActivity.tempList);
		} else {
			for (int i = 0; i < InviteCommuneMemberAcitivity.tempList.size(); i++) {
				if (InviteCommuneMemberAcitivity.tempList.get(i).uid
						.equals(list.get(position).uid)) {
					InviteCommuneMemberAcitivity.tempList.remove(i);
				}
			}
			tempList.clear();
			tempList.addAll(InviteCommuneMemberAcitivity.tempList);
		}
		mPeopleNum.setText(R_CommonUtils.getString(context,
				R.string.people_num, tempList.size() + ""));
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// start_chat opens a chat in chat mode, or else sends a commune or circle invite,
		// depending on the flags.
		case R.id.start_chat:
			if (IS_FROM_CHAT_FRIEND_LIST) {
				startChat();
			} else {
				if (IS_FROM_COMMUNE_INVITE) {
					requestInviteCommuneAddUsers();
				} else {
					requestInviteAddUsers();
				}
			}

			break;
		case R.id.back:
			finish();
			break;
		// In commune and chat mode, close broadcasts that mode's finish or close actions before
		// finishing this screen; in interest mode the button is hidden.
		case R.id.close_button:
			if (IS_FROM_COMMUNE_INVITE) {
				sendBroadcast(new Intent(CommuneManagement.FINISH_ACTION));
				sendBroadcast(new Intent("communeinvitemember.finish"));
			}

			if (IS_FROM_CHAT_FRIEND_LIST) {
				sendBroadcast(new Intent("friendlist.finish"));
				sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
			}
			finish();
			break;
		}
	}

	/**
	 * 开始聊天操作
	 */
	private void startChat() {
		// No selection shows a toast; exactly one opens a one-to-one chat. The ChatItem goes into
		// TabChat.TEMP_CHAT_ITEM with itemID "usr" + uid before the chat.simple broadcast, then
		// this screen finishes.
		if (FriendList.tempList.size() == 0) {
			showShortToast(R.string.no_friends_select);
		} else if (FriendList.tempList.size() == 1) {
			Intent intent = new Intent();
			intent.setAction("com.ralviren.app.client.chat.simple");
			ChatItem item = new ChatItem();
			item.header = FriendList.tempList.get(0).avatar_big;
			item.itemID = "usr" + FriendList.tempList.get(0).uid;
			item.toID = FriendList.tempList.get(0).uid;
			item.msg = "";
			item.belongAccount = UserCache.getUid();
			item.time = "";
			item.userName = FriendList.tempList.get(0).nickname;
			item.chatList = new ArrayList<>();
			TabChat.TEMP_CHAT_ITEM = item;
			sendBroadcast(intent);
			finish();
		}
		// Two or more picks become a group chat named after the nicknames.
		if (FriendList.tempList.size() > 1) {
			// Nicknames are joined, each followed by a comma. Under 9 characters only the trailing
			// comma is cut ("aaa,bbb," gives "aaa,bbb"); longer names keep their first 8
			// characters plus "...", so "aaaa,bbbbb," gives "aaaa,bbb...".
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < FriendList.tempList.size(); i++) {
				builder.append(FriendList.tempList.get(i).nickname + ",");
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
	 * 请求邀请用户加入圆盟
	 */
	private void requestInviteAddUsers() {
		// With nothing selected the screen just closes. Otherwise the circle id comes from
		// InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE rather than CIRCLE_ID, and the
		// selected uids are sent as an array in selection order.
		if (InterestInviteMemberActivity.tempList.size() == 0) {
			finish();
		} else {
			API_InviteJoinCircle api = new API_InviteJoinCircle();
			api.circle_id = InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.circle_id;
			api.friend_uid = new String[InterestInviteMemberActivity.tempList
					.size()];
			for (int i = 0; i < InterestInviteMemberActivity.tempList.size(); i++) {
				api.friend_uid[i] = InterestInviteMemberActivity.tempList
						.get(i).uid;
			}
			new NetworkAsyncTask(context, 537, api,
					new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object result) {
							// After success the status text is shown, the interest invite screen
							// is told to finish via broadcast, and this screen closes.
							API_Result r = (API_Result) result;
							showShortToast(r.statusDesc);
							sendBroadcast(new Intent("interestinvitemember.finish"));
							finish();
						}

						@Override
						public void onException(API_Result obj) {
							// On failure only a toast is shown and the screen stays open, so the
							// user can retry.
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), true).execute();
		}
	}


	
	/**
	 * 邀请加入公会
	 */
	private void requestInviteCommuneAddUsers() {
		// The early return for an empty selection keeps the index size()-1 used below valid.
		if (InviteCommuneMemberAcitivity.tempList.size() == 0) {
			finish();
			return;
		}
		API_JoinCommune api = new API_JoinCommune();
		api.comid = COMMID;
		api.reason = "";
		
		// Joins the uids with commas and no trailing comma: [a, b, c] gives "a,b,c", and a single
		// pick gives just "a".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < InviteCommuneMemberAcitivity.tempList.size()-1; i++) {
			sb.append(InviteCommuneMemberAcitivity.tempList.get(i).uid+",");
		}
		sb.append(InviteCommuneMemberAcitivity.tempList.get(InviteCommuneMemberAcitivity.tempList.size()-1).uid);
		Log.i("AAA", "sb="+sb.toString());
		api.invite_uid = sb.toString();
		// Built without the loading text and flag that the other requests pass.
		new NetworkAsyncTask(context, 556, api,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						// Success broadcasts the commune invite finish action, closes this screen
						// and confirms that the invitation was sent.
						sendBroadcast(new Intent("communeinvitemember.finish"));
						finish();
						showShortToast(getString(R.string.invite_apply_msg_has_send));
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}).execute();
	}

	/**
	 * Called from startChat or from an ON_GROUP_NAME_BACK message, and sends every uid in
	 * FriendList.tempList.
	 */
	private void createGroupChat(final String groupName) {
		API_CreateGroupChat createGroup = new API_CreateGroupChat();
		createGroup.group_name = groupName;
		createGroup.user_ids = new ArrayList<String>();
		for (int i = 0; i < FriendList.tempList.size(); i++) {
			createGroup.user_ids.add(FriendList.tempList.get(i).uid);
		}
		new NetworkAsyncTask(context, 112, createGroup,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						// On success the new group is set as TabChat.TEMP_CHAT_ITEM with itemID
						// "cht" + group_id and added to the cached groups with the current user as
						// creator. The chat.group broadcast then goes out and this screen
						// finishes.
						CreateGroupChat_Result groupChat_Result = (CreateGroupChat_Result) result;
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
				}, getString(R.string.loading_doing), true).execute();
	}
}

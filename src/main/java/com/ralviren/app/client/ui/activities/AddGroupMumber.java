/*
 * Shows the user's friends so some of them can be picked and added to the group in
 * ChatDetails.CHAT_ITEM. Friends come from the DBManager cache for UserCache.getUid(). When that
 * cache is empty, they come from an API_GetFriendList request, whose result is also saved to the
 * cache and to UserCache.CURFRIENDS. Friends whose uid appears in the static tempList are shown
 * with isChangable false. The adapter reports each pick through the handler, which keeps willAdd
 * in step, and the add button sends willAdd's uids in an API_AddMumbersToGroup request.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddMumbersToGroup;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.ui.adapters.AddMumberToGroupAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class AddGroupMumber extends ZDMBaseActivity implements View.OnClickListener {
	private ListView mListView;
	private AddMumberToGroupAdapter adapter;
	private ArrayList<Friend> list;
	private ImageButton mBackButton, addButton;
	private Context context;
	/**
	 * Never filled in this class; it is only read, and its entries are matched to friends by uid
	 * to mark them isChangable false.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	/**
	 * Friends picked so far, in the order they were picked; it is cleared after a successful add
	 * request.
	 */
	public ArrayList<Friend> willAdd = new ArrayList<Friend>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.add_group_mumber);
		init();
		// init must run first, since loadFriendList uses list and mListView.
		loadFriendList();

	}

	private void init() {
		mBackButton = (ImageButton) findViewById(R.id.back);
		addButton = (ImageButton) findViewById(R.id.add_mumber);
		mListView = (ListView) findViewById(R.id.friend_list);
		list = new ArrayList<Friend>();
		mBackButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	private void loadFriendList() {
		ArrayList<Friend> ff = DBManager.getInstance().getCacheFriends(
				UserCache.getUid());
		// An empty cache sends the screen to the network request instead.
		if (ff.size() != 0) {
			// drop the reserved system accounts from the cached friends
			for (int i = 0; i < ff.size(); i++) {
				if (ff.get(i).uid.equals("3") || ff.get(i).uid.equals("4")
						|| ff.get(i).uid.equals("1")||ff.get(i).uid.equals("2")) {
					ff.remove(i);
					// Stepping back keeps the index on the element that shifted into the removed
					// slot; removing index 2 moves the old index 3 there, and without i-- it would
					// be skipped.
					i--;
				}
			}
			// A match only clears isChangable; it never removes the friend, so current members
			// still appear in the list.
			for (int i = 0; i < ff.size(); i++) {
				for (int j = 0; j < tempList.size(); j++) {
					if (tempList.get(j).uid.equals(ff.get(i).uid)) {
						ff.get(i).isChangable = false;
					}
				}
			}
			list.addAll(ff);
			Collections.sort(list, DataUtil.friendComparator);
			adapter = new AddMumberToGroupAdapter(context, list, handler);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			API_GetFriendList reqFriendList = new API_GetFriendList();
			new NetworkAsyncTask(context,
					516,
					reqFriendList,
					new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object result) {
							GetFriendList_Result rst = (GetFriendList_Result) result;
							// total is compared as a string; "0" gives a toast and leaves the list
							// empty with no adapter set.
							if (rst.total.equals("0")) {
								showShortToast(R_CommonUtils.getString(context,
										R.string.no_friends));
							} else {
								ArrayList<Friend> allList = new ArrayList<Friend>();
								ArrayList<Friend> normalList = new ArrayList<Friend>();
								ArrayList<Friend> gongZhonghaoList = new ArrayList<Friend>();
								// Null entries are skipped. uids "3" and "4" get is_pubaccount 1
								// and headerChar "0" and go first in allList, unsorted. All others
								// get a head char from PinYinUtils and are sorted after them.
								for (int i = 0; i < rst.friends.size(); i++) {
									if (rst.friends.get(i) != null) {
										if (rst.friends.get(i).uid.equals("3")) {
											rst.friends.get(i).is_pubaccount = 1;
											rst.friends.get(i).headerChar = "0";
											gongZhonghaoList.add(rst.friends
													.get(i));
										} else if (rst.friends.get(i).uid
												.equals("4")) {
											rst.friends.get(i).is_pubaccount = 1;
											rst.friends.get(i).headerChar = "0";
											gongZhonghaoList.add(rst.friends
													.get(i));
										} else {
											rst.friends.get(i).is_pubaccount = 0;
											rst.friends.get(i).headerChar = PinYinUtils
													.getHasLetterToHeadChar(rst.friends
															.get(i).headerChar);
											normalList.add(rst.friends.get(i));
										}
									}
								}
								allList.addAll(gongZhonghaoList);
								Collections.sort(normalList,
										DataUtil.friendComparator);
								allList.addAll(normalList);
								// The saved copy and CURFRIENDS keep uids 3 and 4, because the
								// removal below only changes what this screen shows.
								DBManager.getInstance().saveFriends(allList,
										UserCache.getUid());
								UserCache.CURFRIENDS.clear();
								UserCache.CURFRIENDS.addAll(allList);
								// rst.friends is sorted in place. allList holds the same Friend
								// objects, so the isChangable changes below also show in
								// CURFRIENDS.
								Collections.sort(rst.friends, DataUtil.friendComparator);
								for (int i = 0; i < rst.friends.size(); i++) {
									if (rst.friends.get(i).uid.equals("3") || rst.friends.get(i).uid.equals("4")
											|| rst.friends.get(i).uid.equals("1") || rst.friends.get(i).uid.equals("2")) {
										rst.friends.remove(i);
										i--;
									}
								}
								for (int i = 0; i < rst.friends.size(); i++) {
									for (int j = 0; j < tempList.size(); j++) {
										if (tempList.get(j).uid
												.equals(rst.friends.get(i).uid)) {
											rst.friends.get(i).isChangable = false;
										}
									}
								}
								list.addAll(rst.friends);
								// A new adapter replaces any earlier one, and it shares list with
								// this activity, so edits to list appear after
								// notifyDataSetChanged.
								adapter = new AddMumberToGroupAdapter(context,
										list, handler);
								mListView.setAdapter(adapter);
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
	// 1222: selection changed; type 1223 adds the friend, 1224 removes it
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1222:
				Bundle bundle = msg.getData();
				// index is a position in list, the same list the adapter was given.
				int index = bundle.getInt("index");
				int type = bundle.getInt("type");
				if (type == 1223) {
					willAdd.add(list.get(index));
				}else if(type == 1224){
					// Entries are matched by uid rather than by object, so any entry in willAdd
					// with the friend's uid is dropped.
					for (int i = 0; i < willAdd.size(); i++) {
						if (willAdd.get(i).uid.equals(list.get(index).uid)) {
							willAdd.remove(i);
						}
					}
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_mumber:
			addMumbers();
			break;
		}
	}

	private void addMumbers() {
		if (willAdd.size() > 0) {
			API_AddMumbersToGroup addMumbersToGroup = new API_AddMumbersToGroup();
			// The group id is read from the static ChatDetails.CHAT_ITEM at send time, so it must
			// be set before the button is pressed.
			addMumbersToGroup.group_id = ChatDetails.CHAT_ITEM.toID;
			addMumbersToGroup.user_ids = new ArrayList<String>();
			for (int i = 0; i < willAdd.size(); i++) {
				addMumbersToGroup.user_ids.add(willAdd.get(i).uid);
				Log.i("AAA", "new Mumber UID = " + willAdd.get(i).uid);
			}
			new NetworkAsyncTask(context,
					116,
					addMumbersToGroup, new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object result) {
							// Each friend just added is marked isChangable false, the same way
							// tempList members are marked on load.
							for (int i = 0; i < list.size(); i++) {
								for (int j = 0; j < willAdd.size(); j++) {
									if (willAdd.get(j).uid.equals(list.get(i).uid)) {
										list.get(i).isChangable = false;
									}
								}
							}
							adapter.notifyDataSetChanged();
							// Clearing after the refresh means the next press only sends newly
							// picked friends.
							willAdd.clear();
							showShortToast(R.string.add_success);
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_adding), true).execute();
		} else {
			// When nothing is picked, a toast is shown and no request is sent.
			showShortToast(R.string.select_group_mumber);
		}
	}
}

/*
 * Shows the members of the commune held in the static C_COMMUNE, fetched from the server one page
 * at a time into a list that backs the adapter. onCreate builds the views and asks for the first
 * page, and the scroll listener asks for the next one when scrolling stops with the last row on
 * screen. Each page that arrives advances PAGE_INDEX, tags members by group_id and records the
 * server's total, which later stops further requests. Tapping a member fetches that user's profile
 * and passes it to FriendDetailInfoActivity through static fields, while the right button passes
 * every other member to AddCommuneMemberChatActivity.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_GetCommuneMemberList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCommuneMembers_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.ui.adapters.CommuneMemberAdapter;

import java.util.ArrayList;

public class CommuneMemberList extends ZDMBaseActivity implements
		OnClickListener, OnItemClickListener
{
	private ImageButton mBackButton;
	private Context context;
	private ListView mListView;
	/**
	 * One-based number of the next page to request; it only advances when a non-empty page
	 * arrives, so an empty or failed reply requests the same page again next time.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Same instance the adapter holds; pages are appended to it and never replace it, so
	 * notifyDataSetChanged is enough to show them.
	 */
	private ArrayList<Friend> list;
	private CommuneMemberAdapter adapter;
	/**
	 * One past the index of the last visible row, refreshed by onScroll.
	 */
	private int lastItem;
	private int firstItem;
	private TextView title;
	/**
	 * Set by the caller before this activity starts; when null the member count is hidden and
	 * loadUsers sends nothing.
	 */
	public static Commune C_COMMUNE = null;
	private ImageButton rightButton;
	private TextView titleMumberCount;
	/**
	 * Total reported by the server; -1 until the first page arrives, which lets the first request
	 * through.
	 */
	private int mumberCount = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.commune_member_list);
		init();
		loadUsers();
	}

	private void init()
	{
		mBackButton = (ImageButton) findViewById(R.id.back);
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		mListView = (ListView) findViewById(R.id.list_view);
		titleMumberCount = (TextView) findViewById(R.id.title_mumbercount);
		title = (TextView) findViewById(R.id.title);
		if (C_COMMUNE != null)
		{
			title.setText(C_COMMUNE.commune);
			titleMumberCount.setVisibility(View.VISIBLE);
			titleMumberCount.setText("(" + C_COMMUNE.memberNum + ")");
		} else
		{
			titleMumberCount.setVisibility(View.GONE);
		}

		list = new ArrayList<Friend>();
		adapter = new CommuneMemberAdapter(context, list);
		mListView.setAdapter(adapter);

		mBackButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new OnScrollListener()
		{
			// Loads more only when scrolling stops with the bottom row of the list on screen, e.g.
			// first visible 12 plus 8 visible gives lastItem 20, equal to 20 loaded members.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 当不滚动时
				if (lastItem == list.size()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					loadUsers();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});
	}

	private void loadUsers()
	{
		// Requests while the total is still unknown or not yet reached, e.g. total 25 with 20
		// loaded requests again, and with 25 loaded stops.
		if (C_COMMUNE != null
				&& (mumberCount <= 0 || list.size() < mumberCount))
		{
			API_GetCommuneMemberList reqFriendList = new API_GetCommuneMemberList();
			reqFriendList.comid = C_COMMUNE.comid;
			reqFriendList.page = "" + PAGE_INDEX;
			new NetworkAsyncTask(context, 562,
					reqFriendList, new OnNetworkResult()
					{
						@Override
						public void onResultNull()
						{
						}

						@Override
						public void onResult(Object result)
						{
							GetCommuneMembers_Result userList_Result = (GetCommuneMembers_Result) result;
							if (userList_Result.members != null
									&& userList_Result.members.size() != 0)
							{
								PAGE_INDEX++;
								for (int i = 0; i < userList_Result.members
										.size(); i++)
								{
									Friend mFriend = userList_Result.members
											.get(i);
									// Members with group_id "6" get a suffix appended to their
									// nickname, and those with "5" get it in tempString; both are
									// flagged not changeable.
									if (mFriend.group_id.equals("6"))
									{
										mFriend.nickname = mFriend.nickname
												+ "(会长)";
										mFriend.isChangable = false;
									}
									if (mFriend.group_id.equals("5"))
									{
										mFriend.tempString = "(副会长)";
										mFriend.isChangable = false;
									}
								}
								list.addAll(userList_Result.members);
								// Overwritten with every page so the gate in loadUsers follows the
								// server's latest total.
								mumberCount = userList_Result.total;
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onException(API_Result error)
						{
							showShortToast(error.statusDesc);
						}
					}, getString(R.string.loading_doing), true).execute(new String[0]);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.right_btn:
				// Copies every loaded member except the current user into the static list of
				// AddCommuneMemberChatActivity, clearing each selection flag first.
				for (int i = 0; i < list.size(); i++)
				{
					if (!list.get(i).uid.equals(UserCache.getUid()))
					{
						list.get(i).isSelect = false;
						AddCommuneMemberChatActivity.list.add(list.get(i));
					}
				}
				Intent intent = new Intent();
				intent.setClass(context, AddCommuneMemberChatActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		loadUserDetails(list.get(position));
	}

	/**
	 * Fetches the tapped member's profile with fetch_all "0" and, on success, opens the detail
	 * screen; nothing opens if the request fails.
	 */
	private void loadUserDetails(Friend friend)
	{
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = friend.uid;
		infoByUid.fetch_all = "0";
		new NetworkAsyncTask(context, 567,
				infoByUid, new OnNetworkResult()
				{
					@Override
					public void onResultNull()
					{
					}

					@Override
					public void onResult(Object result)
					{
						GetUserinfoByUid_Result byUid_Result = (GetUserinfoByUid_Result) result;
						// The detail screen is told the user is the creator when the fetched uid
						// matches the commune's chairmanUid.
						if (C_COMMUNE.chairmanUid
								.equals(byUid_Result.mFriend.uid))
						{
							FriendDetailInfoActivity.mIsCreator = true;
						} else
						{
							FriendDetailInfoActivity.mIsCreator = false;
						}
						// Data goes through static fields, so they must be set before
						// startActivity.
						FriendDetailInfoActivity.mFriend = byUid_Result.mFriend;
						Intent intent = new Intent();
						intent.setClass(context,
								FriendDetailInfoActivity.class);
						startActivity(intent);
					}

					@Override
					public void onException(API_Result error)
					{
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute(new String[0]);
	}

}

/*
 * Lists commune members that the current user may remove and removes them after confirmation.
 * Pages from the server collect in totalList, and after each page list is rebuilt to hold only
 * members whose numeric group_id is below the current user's, which is what the adapter shows. The
 * adapter reports a remove tap by sending REMOVE_MEMBER_MSG to the handler, which opens a confirm
 * dialog; confirming calls the server, drops the member from both lists and then refreshes the
 * cached data of the logged-in user. Closing broadcasts CommuneManagement.FINISH_ACTION before
 * finishing.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_GetCommuneMemberList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveUserFromCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCommuneMembers_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.CommuneRemoveUserAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog.PositiveListener;

import java.util.ArrayList;

public class CommuneRemoveUsersActivity extends ZDMBaseActivity implements
		OnClickListener, OnItemClickListener
{
	private Context context;
	private ImageButton mBackButton;
	private ListView mListView;
	private Button close;

	/**
	 * One-based number of the next page to request, advanced only when a non-empty page arrives.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Filtered rows the adapter shows, rebuilt from totalList after each page, so positions index
	 * this list, not totalList.
	 */
	private ArrayList<Friend> list;
	private CommuneRemoveUserAdapter adapter;
	/**
	 * Must be set before this activity starts, as loadUsers and removeUser read its comid
	 * directly.
	 */
	public static Commune C_COMMUNE = null;
	private int lastItem;
	private int firstItem;
	public final static int REMOVE_MEMBER_MSG = 1;
	/**
	 * Server's total member count; -1 until the first page arrives, which lets the first request
	 * through.
	 */
	private int mumberCount = -1;
	/**
	 * Every member fetched so far, unfiltered; it supplies the current user's own entry for the
	 * filter.
	 */
	private ArrayList<Friend> totalList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.commune_remove_users_layout);
		init();
		loadUsers();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void init()
	{
		mBackButton = (ImageButton) findViewById(R.id.friendcircle_back_button);
		close = (Button) findViewById(R.id.close_button);
		mListView = (ListView) findViewById(R.id.friendcircle_listview);
		list = new ArrayList<Friend>();
		totalList = new ArrayList<Friend>();
		// handler is a field initializer, so it already exists when init passes it to the adapter
		// along with the message code to send.
		adapter = new CommuneRemoveUserAdapter(context, list,handler,REMOVE_MEMBER_MSG);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new OnScrollListener()
		{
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

		mBackButton.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	private void loadUsers()
	{
		Log.i("CCC", "mumberCount = "+mumberCount + " , totalList.size() = "+totalList.size());
		// Requests while the total is unknown or totalList holds fewer than total minus one, e.g.
		// total 25 keeps requesting until 24 are loaded.
		if (mumberCount <= 0 || totalList.size() < (mumberCount-1))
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
								mumberCount = userList_Result.total;
								PAGE_INDEX++;
								totalList.addAll(userList_Result.members);
								
								// Finds the current user's own entry among all members loaded so
								// far; if it is not loaded yet, list is left as it was.
								Friend mySelf = null;
								for(int i=0;i<totalList.size();i++)
								{
									if(totalList.get(i).uid.equals(UserCache.getUid()))
									{
										mySelf = totalList.get(i);
									}
								}
								if(mySelf!=null)
								{
									// Keeps only members ranked strictly below the current user,
									// e.g. own group_id 5 with members at 6, 5 and 1 keeps just
									// the one at 1; group_id must be numeric or parseInt throws.
									int lev = Integer.parseInt(mySelf.group_id);
									list.clear();
									for(int i=0;i<totalList.size();i++)
									{
										if(Integer.parseInt(totalList.get(i).group_id) < lev)
										{
											list.add(totalList.get(i));
										}
									}
								}
								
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
			case R.id.close_button:
				// Tells CommuneManagement's receivers to finish as well, then closes this screen.
				sendBroadcast(new Intent(CommuneManagement.FINISH_ACTION));
				finish();
				break;
			case R.id.friendcircle_back_button:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent intent = new Intent();
		// The tapped member is passed through a static field, which must be set before the
		// activity starts.
		FriendDetailInfoActivity.mFriend = list.get(position);
		intent.setClass(context, FriendDetailInfoActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Receives remove requests from the adapter, with the row position in arg1.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == REMOVE_MEMBER_MSG)
			{
				final int position = msg.arg1;
				showRemoveDialog(position);
			}
		}
	};

	private void showRemoveDialog(final int position)
	{
		AlertCustomDialog dialog = new AlertCustomDialog(context,
				getString(R.string.sure_remove_user_tip),
				new PositiveListener()
				{
					@Override
					public void onSureClick()
					{
						removeUser(position);
					}
				});
		dialog.show();
	}

	/**
	 * Asks the server to remove the member at this position of list with flag "0", and changes the
	 * local lists only after success.
	 */
	private void removeUser(final int position)
	{
		API_RemoveUserFromCommune quit = new API_RemoveUserFromCommune();
		quit.comId = C_COMMUNE.comid;
		quit.delId = list.get(position).uid;
		quit.flag = "0";
		new NetworkAsyncTask(context, 129, quit,
				new OnNetworkResult()
				{
					@Override
					public void onResultNull()
					{
					}

					@Override
					public void onResult(Object result)
					{
						// list.remove returns the removed Friend, and totalList.remove drops that
						// same object, so both lists lose the member.
						totalList.remove(list.remove(position));
						adapter.notifyDataSetChanged();
						// Refetches the logged-in user's own data after a removal.
						FreshUserDetails();
					}

					@Override
					public void onException(API_Result error)
					{
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute(new String[0]);
	}

	private void FreshUserDetails()
	{
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.USER_DATA.uid;
		// fetch_all "1" requests the full user data, which is cast to Login_Result and stored as
		// the cached user.
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context, 103,
				infoByUid, new OnNetworkResult()
				{
					@Override
					public void onResultNull()
					{
					}

					@Override
					public void onResult(Object result)
					{
						Login_Result freshData = (Login_Result) result;
						// The reply replaces USER_DATA entirely, so the existing authCode is
						// copied across first to keep it.
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;
					}

					@Override
					public void onException(API_Result error)
					{
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute(new String[0]);
	}

}

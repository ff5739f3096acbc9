/*
 * Shows the members of the current game circle as a paged list, appending each fetched page to one
 * shared list. onCreate builds the views in init and then requests page one. The scroll listener
 * tracks the last visible position and asks for the next page when scrolling stops at the end of
 * the list. Tapping a row passes that Friend to FriendDetailInfoActivity through its static field
 * and opens it.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetCircleUsers;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.ui.adapters.GameCircleMumberItemAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class GameCircleMumberList extends ZDMBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Read once in init, so callers set it before starting this screen; when empty, the count
	 * label is hidden.
	 */
	public static String mumberCount = "";
	private Context context;
	/**
	 * Next page to request, starting at 1; it advances only after a response carries a non-null
	 * user list.
	 */
	private int PAGE_INDEX = 1;
	private RelativeLayout mSearchLayout;
	private ImageButton mBackButton, imgBtn;
	private ListView mListView;
	private ArrayList<Friend> list;
	private GameCircleMumberItemAdapter adapter;
	private TextView mTextView, titleMumberCount;
	/**
	 * Set by onScroll: lastItem is one past the last visible position, e.g. first visible 10 with
	 * 5 visible gives 15.
	 */
	private int lastItem, firstItem;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.friendcircle_layout);
		init();
		// Must follow init, because the response handler appends to list and notifies adapter,
		// both created there.
		loadMumberList();
	}

	private void init() {
		list = new ArrayList<Friend>();
		mSearchLayout = (RelativeLayout) findViewById(R.id.searchbar);
		mTextView = (TextView) findViewById(R.id.friendcircle_title);
		titleMumberCount = (TextView) findViewById(R.id.title_mumbercount);

		if (!R_CommonUtils.isEmpty(mumberCount)) {
			titleMumberCount.setVisibility(TextView.VISIBLE);
			titleMumberCount.setText("(" + mumberCount + ")");
		} else {
			titleMumberCount.setVisibility(TextView.GONE);
		}

		mBackButton = (ImageButton) findViewById(R.id.friendcircle_back_button);
		imgBtn = (ImageButton) findViewById(R.id.friendcircle_more_button);
		imgBtn.setVisibility(ImageButton.GONE);
		mListView = (ListView) findViewById(R.id.friendcircle_listview);
		adapter = new GameCircleMumberItemAdapter(context, list);
		mListView.setAdapter(adapter);
		mTextView.setText(R_CommonUtils.getString(context,
				R.string.circle_mumber_count));
		mBackButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mSearchLayout.setVisibility(RelativeLayout.GONE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem equals list.size() only when the final row is on screen, e.g. 20 rows
				// with 12 to 19 visible gives 12 + 8 = 20, so the next page loads once scrolling
				// settles.
				if (lastItem == list.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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

	private void loadMumberList() {
		API_GetCircleUsers reqFriendList = new API_GetCircleUsers();
		// Requires GameCircleActivity.CURRENT_GAME_CIRCLE to be set before this screen opens.
		reqFriendList.circle_id = GameCircleActivity.CURRENT_GAME_CIRCLE.circle_id;
		reqFriendList.page = "" + PAGE_INDEX;

		new NetworkAsyncTask(context,
				534, reqFriendList,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
						// do nothing
					}

					@Override
					public void onResult(Object result) {
						GetCircleUsers_Result friendList_result = (GetCircleUsers_Result) result;
						// A null user list leaves PAGE_INDEX unchanged, so the same page is asked
						// for again on the next scroll to the end.
						if (friendList_result.users != null) {
							list.addAll(friendList_result.users);
							PAGE_INDEX++;
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onException(API_Result obj) {
						// On failure only a toast is shown; the list and page number stay as they
						// were.
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute(new String[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendcircle_back_button:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long arg3) {
		intent = new Intent();
		// The tapped position indexes list directly, the same list the adapter displays.
		FriendDetailInfoActivity.mFriend = list.get(position);
		intent.setClass(context, FriendDetailInfoActivity.class);
		context.startActivity(intent);
	}
}

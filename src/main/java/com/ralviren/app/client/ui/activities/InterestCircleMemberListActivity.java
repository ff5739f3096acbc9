/*
 * Shows a paged, searchable list of the members of the circle whose id is in the static CIRCLE_ID.
 * loadMumberList fetches one page at a time and appends it to allList. When scrolling stops with
 * the last row visible, it requests the next page while fewer members are loaded than the reported
 * total. Search text filters allList into list, which the adapter draws, matching on either the
 * in-circle nickname or the plain nickname. Tapping a member hands that Friend to the detail
 * screen through a static field.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetCircleUsers;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.ui.adapters.InterestCircleMemberAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class InterestCircleMemberListActivity extends ZDMBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Must be set before this activity starts; it is read each time a page is requested.
	 */
	public static String CIRCLE_ID = "";
	private Context context = null;
	private Intent intent = null;
	private InterestCircleMemberAdapter adapter;
	private ImageButton mBackButton;
	private ListView mListView;
	/**
	 * Displayed, possibly filtered, members; allList below accumulates every page loaded so far.
	 */
	private ArrayList<Friend> list;
	private ArrayList<Friend> allList;
	private ImageView clear;
	private EditText editText;
	private TextView mTextView;
	// 分页相关变量
	private int PAGE_INDEX = 1;
	private int lastItem;
	private int firstItem;
	/**
	 * -1 until the first response; afterwards it holds the server's reported total.
	 */
	public int mumberCount = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.interest_circle_members_layout);
		init();
		loadMumberList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	private void init() {
		editText = (EditText) findViewById(R.id.search_content);
		clear = (ImageView) findViewById(R.id.a2);
		mTextView = (TextView) findViewById(R.id.title);
		mBackButton = (ImageButton) findViewById(R.id.back_button);
		mListView = (ListView) findViewById(R.id.circle_listview);

		list = new ArrayList<Friend>();
		allList = new ArrayList<Friend>();
		adapter = new InterestCircleMemberAdapter(context, list, false, true);
		mListView.setAdapter(adapter);

		mTextView.setText(R_CommonUtils.getString(context,
				R.string.circle_mumber_count_num, 0));

		mBackButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// lastItem equals list.size() when the final row is on screen. For example,
					// with 20 rows, the first visible row at 12 and 8 rows visible, 12 + 8 = 20
					// triggers a load.
					if (lastItem == list.size()) {
						// 加载
						// 判断是否还有数据
						loadMumberList();
					}

					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem; // 拉动后记住第一条的位置
			}

		});

		clear.setOnClickListener(this);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String name = editText.getText().toString().trim();
				list.clear();
				for (int i = 0; i < allList.size(); i++) {

					// The in-circle nickname is matched only when circle_nickname_enabled is 0 and
					// that nickname is non-empty; in every other case the plain nickname is
					// matched.
					if (allList.get(i).circle_nickname_enabled == 0) {
						// 显示圈内昵称
						if (R_CommonUtils
								.isEmpty(allList.get(i).circle_nickname)) {
							// 为空 取nickname
							if (allList.get(i).nickname.toLowerCase().contains(
									name.toLowerCase())) {
								list.add(allList.get(i));
							}
						} else {
							// 不为空 取圈内nickname
							if (allList.get(i).circle_nickname.toLowerCase()
									.contains(name.toLowerCase())) {
								list.add(allList.get(i));
							}
						}

					} else {
						// 不显示圈内昵称 取nickname
						if (allList.get(i).nickname.toLowerCase().contains(
								name.toLowerCase())) {
							list.add(allList.get(i));
						}
					}
				}
				adapter.notifyDataSetChanged();

			}
		});
	}

	private void loadMumberList() {

		// A request is made only while the total is unknown or zero, or while fewer members are
		// loaded than the total. For example, with a total of 45, 40 loaded triggers a request and
		// 45 does not.
		if (mumberCount <= 0 || allList.size() < mumberCount) {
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
							// An empty page resets the title count to 0 and leaves PAGE_INDEX
							// unchanged.
							if (friendList_Result.users == null
									|| friendList_Result.users.size() == 0) {
								// 没有数据
								mTextView.setText(R_CommonUtils.getString(
										context,
										R.string.circle_mumber_count_num, 0));
								return;
							}

							int count = 0;
							// A blank total leaves count at 0, which keeps the guard in
							// loadMumberList letting further requests through.
							if (!R_CommonUtils.isEmpty(friendList_Result.total))
								count = Integer
										.valueOf(friendList_Result.total.trim());

							mumberCount = count;
							PAGE_INDEX++;
							allList.addAll(friendList_Result.users);
							// Setting the text to itself fires afterTextChanged, so list is
							// rebuilt from the enlarged allList under the current query. Moving
							// the selection then keeps the cursor at the end.
							editText.setText(editText.getText());
							editText.setSelection(editText.length());

							mTextView.setText(R_CommonUtils.getString(context,
									R.string.circle_mumber_count_num,
									mumberCount));
						}

						@Override
						public void onException(API_Result error) {
							showShortToast(error.statusDesc);
						}

					}, getString(R.string.loading_doing), true).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.a2:
			editText.setText("");
			list.clear();
			list.addAll(allList);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent();
		// The position indexes the filtered list on screen, so the member is read from list, not
		// allList.
		FriendDetailInfoActivity.mFriend = list.get(position);
		intent.setClass(context, FriendDetailInfoActivity.class);
		context.startActivity(intent);
	}
}

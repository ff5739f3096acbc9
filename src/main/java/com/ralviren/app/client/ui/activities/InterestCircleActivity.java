/*
 * Shows the current user's interest circles in a searchable list, and keeps that list in step with
 * removal and refresh broadcasts. On creation it requests all of the user's circles. It splits
 * them into circles the user created and circles the user joined, then concatenates them into
 * allList, the unfiltered master list. It copies allList into the static mCircles, which is the
 * list the adapter draws. Typing in the search box rebuilds mCircles from allList, and the clear
 * button restores it. A receiver either deletes a circle by id from every list or rebuilds the
 * lists from mMyCircles and mJoinCircles. Tapping a row passes that circle to the detail screen
 * through a static field.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetMyAllCircles;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetMyAllCircles_Result;
import com.ralviren.app.client.ui.adapters.InterestCircleAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.Collections;

public class InterestCircleActivity extends ZDMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context = null;
	private Intent intent = null;

	private ListView mListView;

	private ImageButton mBackButton;
	private ImageButton mMoreButton;
	private TextView mTitleTextView;
	/**
	 * Unfiltered master copy of the merged circles; every filter and the clear button read from
	 * it, so it must hold the full list even while mCircles is filtered.
	 */
	private ArrayList<Circle> allList;
	private ImageView clear;
	private EditText editText;

	/**
	 * The adapter keeps a reference to this exact list, given to it in init, so all updates clear
	 * and refill it in place; assigning a new list here would leave the adapter drawing the old
	 * one.
	 */
	public static ArrayList<Circle> mCircles = new ArrayList<Circle>();
	public static ArrayList<Circle> mMyCircles = new ArrayList<Circle>();
	public static ArrayList<Circle> mJoinCircles = new ArrayList<Circle>();

	public static final String ACTION_REMOVE_INTEREST_CIRCLE = "interest.circle.remove.and.fresh";
	public static final String ACTION_REFRESH_INTEREST_CIRCLE = "interest.circle.refresh.and.fresh";

	private InterestCircleAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_circle_layout);
		context = this;
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REMOVE_INTEREST_CIRCLE);
		filter.addAction(ACTION_REFRESH_INTEREST_CIRCLE);
		// The receiver is registered here and unregistered in onDestroy, so it only reacts while
		// this activity exists.
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cursor stays hidden until the field is touched or gains focus.
		editText.setCursorVisible(false);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ACTION_REMOVE_INTEREST_CIRCLE)) {
				// The removed circle's id is relayed under a second action name with the same
				// "circle_id" extra, then deleted locally.
				String circle_id = intent.getStringExtra("circle_id");
				Intent intent11 = new Intent();
				intent11.setAction("com.hyhd.interest.circle.remove.and.fresh");
				intent11.putExtra("circle_id", circle_id);
				sendBroadcast(intent11);

				// The same circle is deleted from the created list, the joined list, the displayed
				// list and the master list, so a later refresh or filter cannot bring it back.
				if (mMyCircles != null) {

					for (int i = 0; i < mMyCircles.size(); i++) {
						if (mMyCircles.get(i).circle_id.equals(circle_id)) {
							mMyCircles.remove(i);
						}
					}
				}

				if (mJoinCircles != null) {
					for (int i = 0; i < mJoinCircles.size(); i++) {
						if (mJoinCircles.get(i).circle_id.equals(circle_id)) {
							mJoinCircles.remove(i);
						}
					}
				}

				for (int i = 0; i < mCircles.size(); i++) {
					if (mCircles.get(i).circle_id.equals(circle_id)) {

						mCircles.remove(i);

					}
				}

				for (int i = 0; i < allList.size(); i++) {
					if (allList.get(i).circle_id.equals(circle_id)) {
						allList.remove(i);
					}
				}

				adapter.notifyDataSetChanged();

				// When the last circle is gone, this screen closes and the no-data screen opens in
				// its place.
				if (allList.size() == 0) {
					finish();
					Intent intent1 = new Intent();
					intent1.setClass(context, InterestNoDataActivity.class);
					context.startActivity(intent1);
				}

			} else if (intent.getAction().equals(ACTION_REFRESH_INTEREST_CIRCLE)) {
				refreshCircles();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void init() {
		editText = (EditText) findViewById(R.id.search_content);
		clear = (ImageView) findViewById(R.id.a2);
		mListView = (ListView) findViewById(R.id.interest_circle_listview);

		allList = new ArrayList<Circle>();
		// Bound to the shared static list rather than allList, so filtering changes what is shown
		// without touching the master copy.
		adapter = new InterestCircleAdapter(context, mCircles);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(this);
		clear.setOnClickListener(this);
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					editText.setCursorVisible(true);
				}
				// Returning false lets the EditText still handle the touch itself, so it still
				// takes focus and opens the keyboard.
				return false;
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					editText.setCursorVisible(true);

				} else {

					editText.setCursorVisible(false);

				}

			}
		});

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

				// An empty query keeps every circle, because any string contains "". For example,
				// the query "Ru" matches a circle named "running club" once both are lowercased.
				String name = editText.getText().toString().trim();
				mCircles.clear();
				for (int i = 0; i < allList.size(); i++) {
					if (allList.get(i).circle_name.toLowerCase().contains(
							name.toLowerCase())) {
						mCircles.add(allList.get(i));
					}
				}
				adapter.notifyDataSetChanged();

			}
		});

		// Called last, so the adapter and allList already exist when the network callback fills
		// them.
		loadMyAllCircles();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a2:
			editText.setText("");
			mCircles.clear();
			mCircles.addAll(allList);
			adapter.notifyDataSetChanged();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.interest_circle_listview:

			// Reads from mCircles because the row position indexes the filtered list on screen,
			// not allList.
			InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = mCircles
					.get(position);

			intent = new Intent();
			intent.setClass(context, InterestCircleDetailActivity.class);
			context.startActivity(intent);

			break;
		}
	}

	// 收到刷新广播后重新合并圈子列表
	private void refreshCircles() {

		// Own circles go first in their stored order. Joined circles get their header letters
		// normalised again and are re-sorted before being appended, and allList is rebuilt to
		// match.
		mCircles.clear();
		mCircles.addAll(mMyCircles);
		for (int i = 0; i < mJoinCircles.size(); i++) {
			mJoinCircles.get(i).headerChar = PinYinUtils
					.getHasLetterToHeadChar(mJoinCircles.get(i).headerChar);
		}
		Collections.sort(mJoinCircles, DataUtil.circleComparator);
		mCircles.addAll(mJoinCircles);
		allList.clear();
		allList.addAll(mCircles);
		adapter.notifyDataSetChanged();

	}

	// 到后台读取我加入和创建的圈子
	private void loadMyAllCircles() {
		API_GetMyAllCircles getMyAllCircles = new API_GetMyAllCircles();
		getMyAllCircles.cate_id = 3;
		// All four lists are emptied before the request, so the results are not appended to stale
		// entries.
		mCircles.clear();
		mMyCircles.clear();
		mJoinCircles.clear();
		allList.clear();
		new NetworkAsyncTask(context, 539,
				getMyAllCircles, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						GetMyAllCircles_Result lisCircles_Result = (GetMyAllCircles_Result) result;
						if (lisCircles_Result.circles != null) {
							for (int i = 0; i < lisCircles_Result.circles
									.size(); i++) {

								// A circle whose creator id equals the cached user id counts as
								// the user's own and gets the fixed header "0"; every other circle
								// is treated as joined.
								if (lisCircles_Result.circles.get(i).createor_uid
										.equals(UserCache.getUid())) {
									lisCircles_Result.circles.get(i).headerChar = "0";
									mMyCircles
											.add(lisCircles_Result.circles
													.get(i));
								} else {
									// The header is the first character of the name's pinyin head
									// characters, uppercased. It is then passed through
									// getHasLetterToHeadChar.
									lisCircles_Result.circles.get(i).headerChar = PinYinUtils
											.getPinYinHeadChar(
													lisCircles_Result.circles
															.get(i).circle_name)
											.substring(0, 1).toUpperCase()
											.toString();
									lisCircles_Result.circles.get(i).headerChar = PinYinUtils
											.getHasLetterToHeadChar(lisCircles_Result.circles
													.get(i).headerChar);
									mJoinCircles
											.add(lisCircles_Result.circles
													.get(i));
								}
							}

							// Merge order is the user's own circles first, then the joined circles
							// sorted with DataUtil.circleComparator.
							allList.addAll(mMyCircles);
							Collections
									.sort(mJoinCircles, DataUtil.circleComparator);
							allList.addAll(mJoinCircles);
							// 合并list
							mCircles.addAll(allList);
							adapter.notifyDataSetChanged();
						} else {

							// When the response carries no circle list, a toast is shown and every
							// list stays empty.
							showShortToast(R.string.no_interest_circle);

						}
					}

					@Override
					public void onException(API_Result error) {
						showShortToast(error.statusDesc);
					}

				}, getString(R.string.loading_doing), false).execute();
	}
}

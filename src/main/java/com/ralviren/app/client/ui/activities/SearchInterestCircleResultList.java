/*
 * Shows a paged list of circles matching the static keyword and gamesid, and lets the user join or
 * apply to a circle from each row. findCircle requests one page at a time, sets each circle's
 * button text and applied flag from its join_circle and auth_enabled values, and appends the page
 * to mCircles, which the adapter shares. A row button makes the adapter post APPLY_TO_JOIN_CIRCLE
 * with the row position to the handler, which picks addCircle or joinCircle. A successful join or
 * application updates that row, resubscribes PushService and refetches the user record into
 * UserCache.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddCircle;
import com.ralviren.app.client.net.request.API_ApplyJoinToCircle;
import com.ralviren.app.client.net.request.API_FindCircle;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.FindCircle_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.SearchInterestCircleAdapter;
import com.ralviren.app.client.ui.dialog.ApplyCommuneMsgDialog;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 兴趣圈结果列表页面
 */

public class SearchInterestCircleResultList extends ZDMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageButton mBackButton;
	private ListView mCircleListView;

	private SearchInterestCircleAdapter adapter;

	/**
	 * Static, so the value survives across instances; findCircle reads both fields on every page
	 * request, so a change applies to the next page fetched.
	 */
	public static String keyword = "";
	public static String[] gamesid = null;

	public static final int APPLY_TO_JOIN_CIRCLE = 1;
	public static final int ON_APPLY_MSG_BACK = 2;

	private Intent intent = null;
	private Context context;

	private ArrayList<Circle> mCircles;

	/**
	 * Starts at 1 and advances only after a non-empty page arrives, so a failed or empty response
	 * makes the next scroll ask for the same page again.
	 */
	private int PAGE_INDEX = 1;
	private int lastItem;
	private int firstItem;

	/**
	 * Stays -1 until the first non-empty page sets the server total; with a total of 12 and 12
	 * circles loaded, findCircle sends no more requests.
	 */
	private int totalCount = -1;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the list position of the tapped row, which indexes straight into
			// mCircles.
			if (msg.what == APPLY_TO_JOIN_CIRCLE) {
				int position = msg.arg1;
				checkInterestAuth(position);
			}
			// The dialog built in showApplyDialog posts this with the row position; the
			// application then goes out with empty content.
			if (msg.what == ON_APPLY_MSG_BACK) {
				int position = msg.arg1;
				joinCircle(position, "");
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_interest_result_layout);
		context = this;
		init();
	}

	private void init() {
		
		GameList.tempList.clear();
		
		mBackButton = (ImageButton) findViewById(R.id.back);
		mCircleListView = (ListView) findViewById(R.id.commune_list);

		mCircles = new ArrayList<Circle>();

		adapter = new SearchInterestCircleAdapter(context, mCircles, handler,
				APPLY_TO_JOIN_CIRCLE);
		mCircleListView.setAdapter(adapter);

		mBackButton.setOnClickListener(this);
		mCircleListView.setOnItemClickListener(this);

		mCircleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem equals the size only when the bottom row is visible, for example first
				// visible 6 plus 4 visible rows with 10 circles loaded; the size check above 4
				// stops a short first result from requesting more.
				if (lastItem == mCircles.size()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mCircles.size() > 4) {
					findCircle();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A count through the last visible row rather than an index, which is why it is
				// compared with the list size.
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});
		
		findCircle();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Log.e("AAA", "click");
		InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = mCircles
				.get(position);
		// hasJoined and the circle are handed to the detail screen through static fields, set
		// before the activity starts.
		if (mCircles.get(position).join_circle.equals("1")) {
			InterestCircleDetailActivity.hasJoined = true;
		} else {
			InterestCircleDetailActivity.hasJoined = false;
		}

		intent = new Intent();
		intent.setClass(context, InterestCircleDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on return so rows show any state changed while another screen was in front.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
	}

	private void findCircle() {
		// Skips the request once the loaded count reaches the known total; before the first page
		// totalCount is -1 and never blocks.
		if (totalCount > 0 && mCircles.size() >= totalCount) {
			return;
		}
		API_FindCircle findCircle = new API_FindCircle();
		findCircle.keyword = keyword;
		findCircle.cate_id = "3";
		findCircle.game_id = gamesid;
		findCircle.page = "" + PAGE_INDEX;
		new NetworkAsyncTask(context, 536, findCircle,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						FindCircle_Result findCircle_Result = (FindCircle_Result) result;
						if (findCircle_Result.circles != null
								&& findCircle_Result.circles.size() != 0) {
							totalCount = findCircle_Result.total;
							for (int i = 0; i < findCircle_Result.circles
									.size(); i++) {
								// A joined circle gets the joined label unless the current user
								// created it, in which case btnText is left as received; an
								// unjoined one gets the join label for auth_enabled "1" and the
								// apply label for "0", and any other value leaves btnText as
								// received.
								findCircle_Result.circles.get(i).isApplyed = false;
								if (!R_CommonUtils
										.isEmpty(findCircle_Result.circles
												.get(i).join_circle)
										&& findCircle_Result.circles.get(i).join_circle
												.equals("1")) {
									findCircle_Result.circles.get(i).isApplyed = true;
									if (!findCircle_Result.circles.get(i).createor_uid
											.equals(UserCache.getUid())) {
										findCircle_Result.circles.get(i).btnText = getString(R.string.joined_msg);
									}
								} else {
									if (findCircle_Result.circles.get(i).auth_enabled
											.equals("1")) {
										findCircle_Result.circles.get(i).btnText = getString(R.string.join_msg);
									}
									if (findCircle_Result.circles.get(i).auth_enabled
											.equals("0")) {
										findCircle_Result.circles.get(i).btnText = getString(R.string.apply);
									}
								}
							}
							PAGE_INDEX++;
							mCircles.addAll(findCircle_Result.circles);
							adapter.notifyDataSetChanged();
						} else {
							// An empty page also shows this toast when it is a later page during
							// scrolling, not only for a first search.
							showShortToast(R_CommonUtils.getString(context,
									R.string.search_nothings));
						}
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true).execute();

	}

	private void checkInterestAuth(int position) {
		// Mirrors the button labels from findCircle: "1" joins directly, "0" sends an application,
		// and any other value does nothing.
		if (mCircles.get(position).auth_enabled
				.equals("1")) {
			addCircle(position);
		}

		if (mCircles.get(position).auth_enabled
				.equals("0")) {
			joinCircle(position, "");
		}
	}

	private void showApplyDialog(int position) {
		ApplyCommuneMsgDialog dialog = new ApplyCommuneMsgDialog(context,
				handler, ON_APPLY_MSG_BACK, position);
		dialog.show();
	}

	private void addCircle(final int position) {
		API_AddCircle addCircle = new API_AddCircle();
		addCircle.circle_id = mCircles.get(position).circle_id;

		new NetworkAsyncTask(context, 110, addCircle,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						// join_circle is set to "1" here, so a later tap on the row opens the
						// detail screen as joined.
						mCircles.get(position).btnText = getString(R.string.joined_msg);
						mCircles.get(position).isApplyed = true;
						mCircles.get(position).join_circle = "1";
						adapter.notifyDataSetChanged();
						showShortToast(R.string.join_msg_has_send);

						// headerChar is the upper-cased first letter of the circle name's pinyin
						// initials.
						mCircles.get(position).headerChar = PinYinUtils
								.getPinYinHeadChar(
										mCircles.get(position).circle_name)
								.substring(0, 1).toUpperCase().toString();

						PushService.actionResub(UPL_Application.context);

						FreshUserDetails();
						// The joined circle is added both to the cached user record and to
						// InterestCircleActivity's joined list, then the broadcast tells listeners
						// to refresh.
						if (UserCache.USER_DATA.circles == null) {
							UserCache.USER_DATA.circles = new ArrayList<Circle>();
						}
						UserCache.USER_DATA.circles.add(mCircles.get(position));
						InterestCircleActivity.mJoinCircles.add(mCircles
								.get(position));
						sendBroadcast(new Intent(
								"interest.circle.refresh.and.fresh"));
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * Sends a join application; on success the row shows the applying label and isApplyed, but
	 * join_circle is left unchanged because the user is not yet a member.
	 */
	private void joinCircle(final int position, String content) {
		API_ApplyJoinToCircle join = new API_ApplyJoinToCircle();
		join.circle_id = mCircles.get(position).circle_id;
		join.content = content;

		// Built without loading text, unlike the other requests on this page.
		new NetworkAsyncTask(context, 538, join,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						mCircles.get(position).btnText = getString(R.string.applying);
						mCircles.get(position).isApplyed = true;
						adapter.notifyDataSetChanged();
						PushService.actionResub(UPL_Application.context);
						FreshUserDetails();
						showShortToast(R.string.apply_msg_has_send1);
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}).execute();
	}

	/** 更新数据 **/
	private void FreshUserDetails() {
		// Requests the current user's full record; the result replaces UserCache.USER_DATA as a
		// whole.
		API_GetUserInfoByUid userinfo = new API_GetUserInfoByUid();
		userinfo.uid = UserCache.getUid();
		userinfo.fetch_all = "1";

		new NetworkAsyncTask(context, 103,
				userinfo, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						Login_Result temp = (Login_Result) result;
						// The response does not keep the login auth code, so it is copied from the
						// old record before the swap.
						temp.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = temp;
					}

				}, getString(R.string.loading_doing), true).execute();
	}

}

/*
 * A profile screen's list of share entries that pages in more entries from the server when the
 * user scrolls to the bottom. init wires touch and scroll listeners once the layout is inflated,
 * and setData must run before the list is touched or scrolled, because it supplies the list, the
 * tab handler and the adapter. When the list settles at its last row, static state in
 * FriendDetailInfoActivity picks one of two loaders. Each loader sends a paged request, appends
 * the returned entries to the shared list and refreshes the adapter through setShareData.
 * PAGE_INDEX and mumberCount carry the paging position and the server's reported total between
 * calls.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetMyShareList;
import com.ralviren.app.client.net.request.API_GetNoFriendShareList;
import com.ralviren.app.client.net.request.API_GetShareListFromCircleId;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.adapters.FriendShareItemAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class ShareInfoView extends LinearLayout implements View.OnClickListener {

	/**
	 * Entries shown by the adapter. setData replaces this list, and each successful load appends
	 * to the same instance.
	 */
	private ArrayList<ShareEntity> mShareEntities;

	private FriendShareItemAdapter friendShareItemAdapter;

	public ListView mShareListView;
	/**
	 * Next page number to request. It starts at 1 and is advanced after every successful response.
	 */
	public int PAGE_INDEX = 1;
	/**
	 * Total entry count last reported by the server, -1 before any response. Any value of 0 or
	 * below is treated as unknown and never blocks a load.
	 */
	public int mumberCount = -1;
	private int loadSelect;
	// 分页参数
	private int mCurrentPage;
	private int mPages;

	/**
	 * One past the last visible row position, recorded in onScroll and compared with the list size
	 * when scrolling stops.
	 */
	private int lastItem;

	private int firstItem;

	private int index;

	private Handler tabHandler;

	private FriendDetailInfoActivity friendDetailInfoActivity;

	public ShareInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ShareInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ShareInfoView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after inflation so that findViewById can find the list child.
		init();
	}

	private void init() {
		mShareEntities = new ArrayList<ShareEntity>();
		mShareListView = (ListView) findViewById(R.id.private_share_list);
		View.inflate(context, R.layout.listview_footer, null);
		mShareListView.setFocusable(false);
		mShareListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Every press sends message 1224 to the handler given in setData.
					Message message = new Message();
					message.what = 1224;
					tabHandler.sendMessage(message);
					break;
				case MotionEvent.ACTION_UP:
					// NEED_TO_FRESH is a static flag on the adapter class, so it is shared by
					// every instance. Hiding SHOW_STH on all entries and clearing the flag happen
					// together on release.
					if(FriendShareItemAdapter.NEED_TO_FRESH) {
						for(int i=0;i<mShareEntities.size();i++) {
							mShareEntities.get(i).SHOW_STH = false;
						}
						friendShareItemAdapter.notifyDataSetChanged();
						FriendShareItemAdapter.NEED_TO_FRESH = false;
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles clicks.
				return false;
			}
		});
		mShareListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: first visible row 15 with 5 rows showing gives lastItem 20. With 20
				// entries loaded and the list idle, the next page is requested.
				if (lastItem == mShareEntities.size()
						&& scrollState == SCROLL_STATE_IDLE) {
					// The viewed user being the logged-in user takes the own-share endpoint. A
					// friend or a user in the same circle takes loadShareData, and anyone else
					// gets no further loading from scrolling.
					if(FriendDetailInfoActivity.mTempFriend.uid.equals(UserCache.getUid())) {
						loadMyShareData();
					}else if (FriendDetailInfoActivity.mTempFriend.is_my_friend) {
						loadShareData();
					} else if(FriendDetailInfoActivity.mIsSameCircle){
						loadShareData();
					}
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
	 * Rebuilds the adapter around the given list, which becomes the list the loaders append to.
	 */
	public void setData(ArrayList<ShareEntity> mShareEntities, boolean is_my_friend,Handler tabHandler,FriendDetailInfoActivity fa) {
		this.mShareEntities = mShareEntities;
		this.tabHandler = tabHandler;
		this.friendDetailInfoActivity = fa;
		friendShareItemAdapter = new FriendShareItemAdapter(context, mShareEntities, is_my_friend,tabHandler,fa);
		mShareListView.setAdapter(friendShareItemAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more:
			continueLoadSelectItem(loadSelect);
			break;
		}
	}

	/**
	 * mCurrentPage is advanced before dispatch even when item matches neither 1 nor 2.
	 */
	private void continueLoadSelectItem(int item) {
		mCurrentPage++;
		switch (item) {
		case 1:
			loadShareData();
			break;
		case 2:
			loadShareDataCirleShare();
			break;
		}
	}

	private void loadMyShareData() {
		// Example: with a reported total of 45 and 20 entries per page, loads run at 0, 20 and 40
		// entries and stop once 45 are held.
		if ((mumberCount <= 0 || mShareEntities.size() < mumberCount)) {
			API_GetMyShareList getListCircles = new API_GetMyShareList();
			getListCircles.page = 
					"" + PAGE_INDEX;
			getListCircles.size = "20";
			new NetworkAsyncTask(context, 541, getListCircles,
					new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object resultObject) {
							GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) resultObject;
							int totalSize = 0;
							if (!R_CommonUtils
									.isEmpty(shareListByUserId_Result.total)) {
								// An empty total leaves totalSize at 0, which stores 0 in
								// mumberCount and keeps the guard above open.
								totalSize = Integer
										.valueOf(shareListByUserId_Result.total
												.trim());
							}

							PAGE_INDEX++;
							mumberCount = totalSize;

							mShareEntities
									.addAll(shareListByUserId_Result.shareEntities);
							// The list is passed back into itself, so the adapter sees the
							// appended entries.
							setShareData(mShareEntities,true);
						}

						@Override
						public void onException(API_Result obj) {
							Log.i("AAA", "statusDesc=" + obj.statusDesc);
						}
					}, R_CommonUtils.getString(context,
							R.string.loading_doing), true).execute();
		}
	}

	private void loadShareData() {
		if ((mumberCount <= 0 || mShareEntities.size() < mumberCount)) {
			API_GetNoFriendShareList getListCircles = new API_GetNoFriendShareList();
			getListCircles.uid = FriendDetailInfoActivity.mFriend.uid;
			// Friends and users in the same circle page forward by PAGE_INDEX. Only friends send
			// an explicit size.
			if(FriendDetailInfoActivity.mTempFriend.is_my_friend) {
				getListCircles.page = 
						"" + PAGE_INDEX;
				getListCircles.size = "20";
			}else {
				if(FriendDetailInfoActivity.mIsSameCircle) {
					getListCircles.page = "" + PAGE_INDEX;
					
				}else {
					// Any other user always gets the first 10 entries. PAGE_INDEX is still
					// advanced on the response, but it is not sent here.
					getListCircles.page = "1";
					getListCircles.size = "10";
				}
			}
			new NetworkAsyncTask(context, 575, getListCircles,
					new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object resultObject) {
							GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) resultObject;
							Log.i("AAA", "total="
									+ shareListByUserId_Result.total);
							int totalSize = 0;
							if (!R_CommonUtils
									.isEmpty(shareListByUserId_Result.total)) {
								totalSize = Integer
										.valueOf(shareListByUserId_Result.total
												.trim());
							}
							PAGE_INDEX++;
							mumberCount = totalSize;

							mShareEntities
									.addAll(shareListByUserId_Result.shareEntities);
							setShareData(mShareEntities,true);
						}

						@Override
						public void onException(API_Result obj) {
							Log.i("AAA", "statusDesc=" + obj.statusDesc);
						}
					}, R_CommonUtils.getString(context,
							R.string.loading_doing), true).execute();
		}
	}

	private void loadShareDataCirleShare() {
		// Needs a non-empty circle id besides the usual total check.
		if (FriendDetailInfoActivity.mTempCircleId !=null && FriendDetailInfoActivity.mTempCircleId.length > 0 && (mumberCount <= 0 || mShareEntities
				.size() < mumberCount)) {
			API_GetShareListFromCircleId getListCircles = new API_GetShareListFromCircleId();
			getListCircles.page = 
					"" + PAGE_INDEX;
			getListCircles.circle_id = FriendDetailInfoActivity.mTempCircleId;
			new NetworkAsyncTask(context,
					541, getListCircles,
					new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object resultObject) {
							GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) resultObject;
							Log.i("AAA", "total="
									+ shareListByUserId_Result.total);
							int totalSize = 0;
							if (!R_CommonUtils
									.isEmpty(shareListByUserId_Result.total)) {
								totalSize = Integer
										.valueOf(shareListByUserId_Result.total
												.trim());
							}

							// Unlike the other loaders, a missing or zero total changes nothing,
							// leaving the page and count as they were.
							if(totalSize>0) {
								PAGE_INDEX++;
								mumberCount = totalSize;
								mShareEntities
								.addAll(shareListByUserId_Result.shareEntities);
								setShareData(mShareEntities,true);
							}
						}

						@Override
						public void onException(API_Result obj) {
							Log.i("AAA", "statusDesc=" + obj.statusDesc);
						}
					}, R_CommonUtils.getString(context,
							R.string.loading_doing), true).execute();
		}
	}

	private Context context;

	/**
	 * The is_my_friend argument is used only when no adapter exists yet.
	 */
	private void setShareData(ArrayList<ShareEntity> mShareEntities,
			boolean is_my_friend) {
		// 组装数据
		if (friendShareItemAdapter == null) {
			friendShareItemAdapter = new FriendShareItemAdapter(context,
					mShareEntities, is_my_friend,tabHandler,friendDetailInfoActivity);
			mShareListView.setAdapter(friendShareItemAdapter);
		} else {
			// After the adapter is updated, a list longer than 20 is scrolled near the newly added
			// block. Example: 40 entries select position 21, just past the previous last row at
			// 19.
			friendShareItemAdapter.setData(mShareEntities);
		}
		// 状态控制
		if (null != mShareEntities && mShareEntities.size() > 20) {
			// 定位选中之前的位置
			mShareListView.setSelection(mShareEntities.size() - 19);
		}
		friendShareItemAdapter.notifyDataSetChanged();
		
	}

}

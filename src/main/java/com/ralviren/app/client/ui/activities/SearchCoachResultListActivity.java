/*
 * Shows a paged list of coaches fetched from the network, using the criteria in the static
 * coachSearch field that the search screen sets before it starts this activity. init wires up the
 * list, adapter and listeners, then requests page 1. The scroll listener records the last visible
 * position and asks for the next page when scrolling stops with the end of the list in view. Each
 * non-empty result is appended to the list that backs the adapter, advances the page counter and
 * records the server total. searchCoachCar checks that total so that no request is sent once
 * everything is loaded.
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

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.CoachCar;
import com.ralviren.app.client.beans.SearchCoach;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetNearByCoaches;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCoachList_Result;
import com.ralviren.app.client.ui.adapters.CoachCarAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class SearchCoachResultListActivity extends ZDMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 搜索条件（由搜索页设置） */
	public static SearchCoach coachSearch = null;

	private ArrayList<CoachCar> mCoachCarList;

	private ListView mCoachCarListView;
	private Context context;
	private CoachCarAdapter adapter;
	private ImageButton back;
	private int mPosition = -1;
	
	//可见范围，用于在滚动到列表末尾时加载下一页
	private int lastItem;
	private int firstItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_coach_result_list_layout);
		this.context = this;
		init();
	}
	
	private void init(){
		back = (ImageButton) findViewById(R.id.search_friend_result_back_button);
		mCoachCarListView = (ListView)findViewById(R.id.search_friend_result_listview);
		mCoachCarList = new ArrayList<CoachCar>();
		// The adapter holds this same list instance, so appending to mCoachCarList and calling
		// notifyDataSetChanged is enough to update the rows.
		adapter = new CoachCarAdapter(this, mCoachCarList);
		mCoachCarListView.setAdapter(adapter);
		back.setOnClickListener(this);
		mCoachCarListView.setOnItemClickListener(this);
		//滚动到底部时加载下一页
		mCoachCarListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem equals the list size only while the last row is visible. For example,
				// with 20 rows loaded, first visible 14 and 6 visible, lastItem is 20. The next
				// page is then requested once scrolling settles.
				if (lastItem == mCoachCarList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					searchCoachCar();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});
		searchCoachCar();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_friend_result_back_button:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 同该行的预约按钮
		view.findViewById(R.id.submitOrder).performClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 1-based page to request next; it advances only after a non-empty page arrives.
	 */
	private int PAGE_INDEX = 1;  
	/**
	 * Server total, -1 until the first non-empty result, so the guard below never blocks the first
	 * request.
	 */
	private int mumberCount = -1;
	private void searchCoachCar(){
		// For example, with a total of 45 and 45 rows loaded, it returns without a request; while
		// the total is -1 or 0, requests always go out.
		if(mumberCount > 0  && mCoachCarList.size() >= mumberCount){
			return;
		}
		API_GetNearByCoaches request = new API_GetNearByCoaches();
		request.page = PAGE_INDEX + "";
		request.coachSearch = coachSearch;
		new NetworkAsyncTask(context, 1000, request, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}
			
			@Override
			public void onResult(Object result) {
				GetCoachList_Result coachList_result = (GetCoachList_Result) result;
				//结果为空的时候
				if(coachList_result.coachCarArrayList == null || coachList_result.coachCarArrayList.size() == 0){
					showShortToast(R_CommonUtils.getString(SearchCoachResultListActivity.this.context, R.string.search_nothings));
					return;
				}
				PAGE_INDEX++;
				mCoachCarList.addAll(coachList_result.coachCarArrayList);
				// total arrives as a string; a non-numeric value makes parseInt throw
				// NumberFormatException here.
				mumberCount = Integer.parseInt(coachList_result.total);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onException(API_Result apiResult) {
				showShortToast(apiResult.statusDesc);
			}
		},R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}
}

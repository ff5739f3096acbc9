/*
 * Home screen listing nearby coaches, with a button that toggles the sliding menu. The list loads
 * once right away with no search filter. It loads again after the first successful AMap location
 * fix, using that position as the search coordinate, and then location updates stop. Each
 * successful load replaces the whole list, a network error shows its status text as a toast, and
 * an empty result leaves the list as it was. Umeng analytics is told of each resume and pause.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.umeng.analytics.MobclickAgent;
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

/**
 * 首页：附近的教练列表，左侧为侧滑菜单
 */
public class MarkerAnimationActivity extends ZDMBaseActivity implements View.OnClickListener, AMapLocationListener {

	private Context context;
	private ImageView mMenuButton;
	private ListView mCoachCarListView;
	private ArrayList<CoachCar> mCoachCarList;
	private CoachCarAdapter adapter;
	private AMapLocationClient locationClient;
	private SearchCoach coachSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_animation);
		context = this;
		init();
		loadCoachCars();
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	/**
	 * 定位成功：按当前位置重新加载附近的教练并计算距离
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLoc) {
		if (amapLoc != null && amapLoc.getErrorCode() == 0) {
			// Stopping after the first good fix means the list is reloaded by location only once,
			// not on every move.
			locationClient.stopLocation();
			// The adapter gets the fix before the reload starts.
			adapter.setCurrentCoordinate(amapLoc.getLatitude(), amapLoc.getLongitude());
			coachSearch = new SearchCoach();
			coachSearch.valid_only = false;
			// The coordinate puts longitude first, then latitude, as in "116.39,39.90".
			coachSearch.coordinate = amapLoc.getLongitude() + "," + amapLoc.getLatitude();
			loadCoachCars();
		}
	}

	private void init() {
		mMenuButton = (ImageView) findViewById(R.id.btn_menu);
		mCoachCarListView = (ListView) findViewById(R.id.coach_car_listview);
		mCoachCarList = new ArrayList<CoachCar>();
		adapter = new CoachCarAdapter(this, mCoachCarList);
		mCoachCarListView.setAdapter(adapter);
		mMenuButton.setOnClickListener(this);
	}

	/**
	 * 加载附近的教练
	 */
	private void loadCoachCars() {
		API_GetNearByCoaches request = new API_GetNearByCoaches();
		// Only the first page is requested; coachSearch stays null until a location fix arrives.
		request.page = "1";
		request.coachSearch = coachSearch;
		new NetworkAsyncTask(context, 1000, request, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				GetCoachList_Result coachList_result = (GetCoachList_Result) result;
				if (coachList_result.coachCarArrayList != null) {
					mCoachCarList.clear();
					mCoachCarList.addAll(coachList_result.coachCarArrayList);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onException(API_Result apiResult) {
				showShortToast(apiResult.statusDesc);
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu:
			// 打开侧滑菜单
			getSlidingMenu().toggle(true);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Destroys the location client, which may still be running if no successful fix ever came.
		locationClient.onDestroy();
		super.onDestroy();
	}
}

/*
 * Lists the cities of the province passed in the intent and records which one the user picks. When
 * isFromSet is true, the pick is saved on the current user, cached, and sent to the server with a
 * progress message. On success it broadcasts "finish.place.choose", shows the server's status text
 * and closes. Otherwise it only stores the province and city in static fields, broadcasts and
 * closes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_SetPlace;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.ui.adapters.CityAdapter;
import com.ralviren.app.client.utils.CitysUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

public class CityChooseActivity extends ZDMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private ImageButton mBackButton;
	private TextView mTextView;
	private String mProvinceName;
	private int mPosition;
	private ListView mListView;
	private CityAdapter mCityAdapter;
	/**
	 * Static, so the value it last held also decides the mode for every later instance.
	 */
	public static boolean isFromSet=true;
	//非设置模式下选中的省市
	public static String provinceString = "";
	public static String cityString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_city_choose_layout);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		mProvinceName = intent.getStringExtra("province");
		// A missing extra falls back to 0, which shows the first province's cities; any value must
		// be a valid index into CITY_STRINGS.
		mPosition = intent.getIntExtra("position", 0);
		mListView = (ListView) findViewById(R.id.settings_city_list);
		mBackButton = (ImageButton) findViewById(R.id.settings_city_choose_back_button);
		mTextView = (TextView) findViewById(R.id.settings_city_choose_title);
		mTextView.setText(mProvinceName);
		mCityAdapter = new CityAdapter(context,
				CitysUtils.CITY_STRINGS[mPosition]);
		mListView.setAdapter(mCityAdapter);
		mListView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(this);
	}




	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (isFromSet)
		{
			API_SetPlace api_SetPlace = new API_SetPlace();
			api_SetPlace.resideprovince = mProvinceName;
			// The clicked row position indexes the same city array the adapter was built from, so
			// it maps straight to the tapped name.
			api_SetPlace.residecity = CitysUtils.CITY_STRINGS[mPosition][position];
			// The user is changed and cached before the request runs, so the cache keeps the new
			// place even when onException only shows a toast.
			currentUser.setResideprovince(api_SetPlace.resideprovince);
			currentUser.setResidecity(api_SetPlace.residecity);
			currentUser.saveUserInfoToCache();
			NetworkAsyncTask async = new NetworkAsyncTask(context, 503, api_SetPlace, new NetworkAsyncTask.OnNetworkResult() {
				@Override
				public void onResultNull() {
				}
				@Override
				public void onResult(Object result) {
					Intent intent = new Intent("finish.place.choose");
					sendBroadcast(intent);
					API_Result obj = (API_Result) result;
					showShortToast(obj.statusDesc);
					finish();
				}
				@Override
				public void onException(API_Result obj) {
					showShortToast(obj.statusDesc);
				}
			}, R_CommonUtils.getString(context, R.string.loading_doing), true);
			async.execute();
		}
		else
		{
			// Static fields hold the pick for other code to read after this screen closes.
			provinceString = mProvinceName;
			cityString = CitysUtils.CITY_STRINGS[mPosition][position];
			
			// The broadcast is sent before finishing so any receiver listening for this action can
			// react.
			Intent intent = new Intent("finish.place.choose");
			sendBroadcast(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_city_choose_back_button:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//统计时长
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		//统计时长
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a list of names taken from a string array resource and opens CityChooseActivity for the
 * tapped row, passing that row's name and index. The activity closes from its back button, or when
 * a broadcast with the action held in `action` arrives. The receiver for that broadcast is
 * registered in onResume and released in onDestroy. Resume and pause are also reported to the
 * Umeng analytics agent.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.adapters.ProvinceAdapter;

/**
 * 省份县市
 */
public class PlaceChooseActivity extends ZDMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Broadcast action that closes this chooser, so a later screen such as the city chooser can
	 * close it from outside.
	 */
	public static final String action = "finish.place.choose";
	private Context context;
	private ProvinceAdapter mProvinceAdapter;
	private ListView mListView;
	private ImageButton mBackButton;
	/**
	 * The same array backs the adapter and is indexed by click position, so each row and the
	 * extras sent for it stay aligned.
	 */
	private String[] mHotCitys;
	private Intent intent;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.settings_province_choose_layout);
		init();
	}

	private void init() {
		mHotCitys =  getResources().getStringArray(R.array.array_hotcity_name);
		mListView = (ListView) findViewById(R.id.settings_province_list);
		mBackButton = (ImageButton) findViewById(R.id.settings_province_choose_back_button);
		mListView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(this);
		
		mProvinceAdapter = new ProvinceAdapter(context, mHotCitys);
		mListView.setAdapter(mProvinceAdapter);
	}
	/**
	 * Only the `action` broadcast finishes the activity; any other action reaching this receiver
	 * is ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(action)) {
				finish();
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// The filter holds just the one finish action, and the receiver is registered again on
		// every resume.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(action);
		registerReceiver(mBroadcastReceiver, mFilter);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long paramLong) {
		intent = new Intent();
		intent.setClass(context, CityChooseActivity.class);
		// The position indexes mHotCitys directly, because the adapter was built from that array.
		// For example, tapping the third row sends mHotCitys[2] as "province" and 2 as "position".
		intent.putExtra("province", mHotCitys[position]);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_province_choose_back_button:
			finish();
			break;

		default:
			break;
		}

	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onResume.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

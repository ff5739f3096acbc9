/*
 * Lets the user choose male, female or unknown, stored as sex codes 1, 2 and 0. With isFromSet
 * true, it ticks the current user's stored sex on create. Each pick then updates and caches the
 * user, sends API_SetSex and closes when the server answers. With isFromSet false, it only records
 * the pick in static mSelect for the caller and closes. Umeng page tracking runs in onResume and
 * onPause.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_SetSex;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class SettingsSexActivity extends ZDMBaseActivity implements View.OnClickListener{
	private ImageButton mBackButton;
	private Context context;
	private ImageView mManIcon;
	private ImageView mWomanIcon;
	private ImageView mNoSexIcon;
	private RelativeLayout mManLayout;
	private RelativeLayout mWomanLayout;
	private RelativeLayout mNoSexLayout;
	/**
	 * Set by the opening screen before launch to choose between the server-update mode and the
	 * plain pick mode; starts as true.
	 */
	public static boolean isFromSet = true;
	/**
	 * In the plain pick mode, holds the last chosen code string for the caller to read; empty
	 * until a pick is made.
	 */
	public static String mSelect = "";

	/**
	 * These strings are sent to the server and also parsed with Integer.parseInt into the user's
	 * sex field.
	 */
	private String male = "1";
	private String female = "2";
	private String notKnown = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_sex_layout);
		init();
	}

	private void init() {
		mBackButton = (ImageButton) findViewById(R.id.settings_sex_back_button);
		mManLayout = (RelativeLayout) findViewById(R.id.settings_man_layout);
		mWomanLayout = (RelativeLayout) findViewById(R.id.settings_woman_layout);
		mNoSexLayout = (RelativeLayout) findViewById(R.id.settings_nosex_layout);
		mManIcon = (ImageView) findViewById(R.id.settings_man_correct_image);
		mWomanIcon = (ImageView) findViewById(R.id.settings_woman_correct_image);
		mNoSexIcon = (ImageView) findViewById(R.id.settings_nosex_correct_image);
		if (isFromSet) {
			// Ticks the option matching the stored code; any other value leaves the ticks as the
			// layout sets them.
			if (currentUser.getSex() == 0) {
				mManIcon.setVisibility(View.INVISIBLE);
				mWomanIcon.setVisibility(View.INVISIBLE);
				mNoSexIcon.setVisibility(View.VISIBLE);
			} else if (currentUser.getSex() == 1) {
				mManIcon.setVisibility(View.VISIBLE);
				mWomanIcon.setVisibility(View.INVISIBLE);
				mNoSexIcon.setVisibility(View.INVISIBLE);
			} else if (currentUser.getSex() == 2) {
				mManIcon.setVisibility(View.INVISIBLE);
				mWomanIcon.setVisibility(View.VISIBLE);
				mNoSexIcon.setVisibility(View.INVISIBLE);
			}

		}
		mBackButton.setOnClickListener(this);
		mManLayout.setOnClickListener(this);
		mWomanLayout.setOnClickListener(this);
		mNoSexLayout.setOnClickListener(this);
	}

	/**
	 * 显示请求服务器更新性别的等待框
	 */
	private void showChooseDialog(final String sex) {
		// The cached user is changed first, before any request is sent or answered.
		currentUser.setSex(Integer.parseInt(sex));
		currentUser.saveUserInfoToCache();
		if (sex.equals(male)) {
			// A request is sent only when this option's tick is hidden, so tapping the
			// already-ticked option just re-saves the cache and stays on screen.
			if (mManIcon.getVisibility() == View.INVISIBLE) {
				mManIcon.setVisibility(View.VISIBLE);
				mWomanIcon.setVisibility(View.INVISIBLE);
				mNoSexIcon.setVisibility(View.INVISIBLE);
				API_SetSex api_SetSex = new API_SetSex();
				api_SetSex.sex = male;
				// Request code 502: on success it shows the server's statusDesc and closes, and on
				// error it shows statusDesc and stays open.
				new NetworkAsyncTask(context, 502, api_SetSex, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object objResult) {
						showShortToast(((API_Result) objResult).statusDesc);
						finish();
					}

					@Override
					public void onException(API_Result result) {
						showShortToast(result.statusDesc);
					}
				}, R_CommonUtils.getString(context,R.string.loading_doing), true).execute();
			}
		} else if (sex.equals(female)) {
			if (mWomanIcon.getVisibility() == View.INVISIBLE) {
				mWomanIcon.setVisibility(View.VISIBLE);
				mManIcon.setVisibility(View.INVISIBLE);
				mNoSexIcon.setVisibility(View.INVISIBLE);
				API_SetSex api_SetSex = new API_SetSex();
				api_SetSex.sex = female;
				new NetworkAsyncTask(context, 502, api_SetSex, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object objResult) {
						showShortToast(((API_Result) objResult).statusDesc);
						finish();
					}

					@Override
					public void onException(API_Result result) {
						showShortToast(result.statusDesc);
					}
				}, R_CommonUtils.getString(context,R.string.loading_doing), true).execute();
			}
		} else if (sex.equals(notKnown)) {
			if (mNoSexIcon.getVisibility() == View.INVISIBLE) {
				mWomanIcon.setVisibility(View.INVISIBLE);
				mManIcon.setVisibility(View.INVISIBLE);
				mNoSexIcon.setVisibility(View.VISIBLE);
				API_SetSex api_SetSex = new API_SetSex();
				api_SetSex.sex = notKnown;
				// Same handling as the two calls above, through the constructor form that takes no
				// loading-text argument.
				new NetworkAsyncTask(context, 502, api_SetSex, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object objResult) {
						showShortToast(((API_Result) objResult).statusDesc);
						finish();
					}

					@Override
					public void onException(API_Result result) {
						showShortToast(result.statusDesc);
					}
				}).execute();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.settings_sex_back_button:
			finish();
			break;
		case R.id.settings_man_layout:
			if (isFromSet) {
				showChooseDialog(male);
			} else {
				// Plain pick mode: no request is sent and the cached user is left alone; the
				// caller reads mSelect after this screen closes.
				mManIcon.setVisibility(View.VISIBLE);
				mWomanIcon.setVisibility(View.INVISIBLE);
				mNoSexIcon.setVisibility(View.INVISIBLE);
				mSelect = male;
				finish();
			}

			break;
		case R.id.settings_woman_layout:
			if (isFromSet) {
				showChooseDialog(female);
			} else {
				mManIcon.setVisibility(View.INVISIBLE);
				mWomanIcon.setVisibility(View.VISIBLE);
				mNoSexIcon.setVisibility(View.INVISIBLE);
				mSelect = female;
				finish();
			}
			break;
		case R.id.settings_nosex_layout:
			if (isFromSet) {
				showChooseDialog(notKnown);
			} else {
				mManIcon.setVisibility(View.INVISIBLE);
				mWomanIcon.setVisibility(View.INVISIBLE);
				mNoSexIcon.setVisibility(View.VISIBLE);
				mSelect = notKnown;
				finish();
			}
			break;
		}
	}

	/**
	 * 封装Umeng网络分析引用的页面追踪方法
	 */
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

}

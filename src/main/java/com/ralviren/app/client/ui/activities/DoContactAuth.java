/*
 * Binds a phone number: the user types a number, requests an auth code, then submits number and
 * code. A code request (request 104) that succeeds greys out the code button and broadcasts a
 * start action. A receiver registered in onStart shows the remaining seconds on the button and
 * re-enables it when the finish action arrives. Static TimerService flags tell a new instance
 * whether a countdown is already running. A bind (request 520) that succeeds stores the number in
 * UserCache.USER_DATA and closes the screen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetAuthCode;
import com.ralviren.app.client.net.request.API_OpenPhoneMatcher;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.service.TimerService;
import com.ralviren.app.client.utils.R_CommonUtils;

public class DoContactAuth extends ZDMBaseActivity implements
		View.OnClickListener {

	private Button getActiveCode;
	private EditText edtActiveCode;
	private Button next;
	private ImageButton backButton;
	private Context context;
	private EditText phone_num;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the static STOP_READ flag and removes the countdown receiver when the screen is
		// destroyed.
		TimerService.STOP_READ = true;
		unregisterReceiver(receiver);
	}

	/**
	 * The per-second action writes the "timer.second" extra into the label, so 42 gives the label
	 * text followed by "(42)". A missing extra shows 0. The finish action restores the plain
	 * label, clickability and red background.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ruift.code.read.second")) {
				getActiveCode
						.setText(getString(R.string.get_auth_code)
								+ "("
								+ intent.getIntExtra("timer.second", 0)
								+ ")");
			}
			if (intent
					.getAction()
					.equals("com.ruift.code.read.second.finish")) {
				getActiveCode.setText(getString(R.string.get_auth_code));
				getActiveCode.setClickable(true);
				getActiveCode.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.red_big_button_selector));
			}
		}
	};

	/**
	 * Disables the button and asks for a countdown only if none is running, so a second start
	 * broadcast is not sent mid-count.
	 */
	private void readSecond() {
		if (!TimerService.IS_READING) {
			getActiveCode.setClickable(false);
			getActiveCode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.grey_big_button_selector));
			Intent intent = new Intent("com.ruift.code.read.second.start");
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ruift.code.read.second");
		filter.addAction("com.ruift.code.read.second.finish");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_auth);
		init();
		// Replaces the plain grey colour set in init with the grey button drawable when a
		// countdown is already under way.
		if (TimerService.IS_READING) {
			getActiveCode.setClickable(false);
			getActiveCode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.grey_big_button_selector));
		}
	}

	private void init() {
		context = this;
		phone_num = (EditText) findViewById(R.id.phone_num);
		edtActiveCode = (EditText) findViewById(R.id.auth_code);
		getActiveCode = (Button) findViewById(R.id.get_auth_code);
		next = (Button) findViewById(R.id.next);
		backButton = (ImageButton) findViewById(R.id.back);
		if (TimerService.IS_READING) {
			getActiveCode.setClickable(false);
			getActiveCode.setBackgroundColor(Color.GRAY);
		}

		getActiveCode.setOnClickListener(this);
		next.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 关闭软键盘
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is dispatched.
		collapseSoftInputMethod();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_auth_code:
			getCode();
			break;
		case R.id.next:
			bindPhone();
			break;
		}
	}

	/**
	 * Checks the number first, then the code; either empty shows its hint and sends nothing.
	 */
	private void bindPhone() {
		final String code = edtActiveCode.getText().toString();
		final String num = phone_num.getText().toString();
		if (R_CommonUtils.isEmpty(num)) {
			showShortToast(R.string.login_text_hint);
		} else if (R_CommonUtils.isEmpty(code)) {
			showShortToast(R.string.input_auth_code);
		} else {
			API_OpenPhoneMatcher phoneMatcher = new API_OpenPhoneMatcher();
			phoneMatcher.my_phone = num;
			phoneMatcher.code = code;

			NetworkAsyncTask task = new NetworkAsyncTask(context,
					520, phoneMatcher,
					new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object obj) {
							// The result object is not inspected; any non-exception reply stores
							// the number and closes.
							UserCache.USER_DATA.my_phone = num;
							finish();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}

					}, getString(R.string.loading_openning), true);

			task.execute();
		}
	}

	/**
	 * Needs a non-empty number and sends it with the contact-auth code type.
	 */
	private void getCode() {
		if (R_CommonUtils.isEmpty(phone_num.getText().toString())) {
			showShortToast("请输入手机号码");
			return;
		}
		API_GetAuthCode getAuthCodeObj = new API_GetAuthCode(phone_num.getText()
				.toString(), API_GetAuthCode.TYPE_CONTACt_AUTH);
		NetworkAsyncTask task = new NetworkAsyncTask(context,
				104, getAuthCodeObj,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object obj) {
						// The countdown starts only after the server accepts the request, and the
						// tip toast includes the entered number.
						readSecond();
						showShortToast(R_CommonUtils
								.getString(context, R.string.phone_num_tip,
										phone_num.getText().toString()));
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loadings_getting_authcode), true);

		task.execute();
	}
}

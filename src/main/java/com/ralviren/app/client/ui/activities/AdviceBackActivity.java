/*
 * Collects free-text feedback and posts it to the server through a NetworkAsyncTask. onCreate sets
 * the layout, forces the soft keyboard open and calls init, which wires the views and adds a
 * TextWatcher. That watcher attaches the submit listener and a red background while the text box
 * has content, and removes the listener and greys the button while it is empty. onClick either
 * closes the screen or calls doPostAdvice. A successful post shows a confirmation toast and
 * finishes the activity; a failure shows the server's status text and leaves the typed text in
 * place.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_FeedBack;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class AdviceBackActivity extends ZDMBaseActivity implements
		View.OnClickListener {

	private EditText mEditAdviceText;
	private TextView mTextNumTextView;
	private ImageButton mBackButton;
	private Button mSureButton;
	private int mTextNumMax = 30;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_advice_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		init();
	}

	private void init() {
		mEditAdviceText = (EditText) findViewById(R.id.settings_advice_back_edit_view);
		mTextNumTextView = (TextView) findViewById(R.id.settings_advice_back_tip_num);
		mBackButton = (ImageButton) findViewById(R.id.settings_advice_back_button);
		mSureButton = (Button) findViewById(R.id.settings_advice_sure_button);
		mBackButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		mEditAdviceText.requestFocus();
		mEditAdviceText.setSelection(0);
		// The button is disabled by removing its click listener, not by setEnabled, so the
		// listener set just above is undone when the field starts empty.
		if (R_CommonUtils.isEmpty(mEditAdviceText.getText().toString())) {
			mSureButton.setOnClickListener(null);
			mSureButton.setBackgroundResource(R.drawable.grey_big_button_selector);
		} else {
			mSureButton.setOnClickListener(this);
			mSureButton.setBackgroundResource(R.drawable.red_big_button_selector);
		}
		// Only emptiness is checked after each edit, so any non-empty text, even whitespace if
		// isEmpty does not trim, re-enables submission.
		mEditAdviceText.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;
			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// setSelection with a single index collapses any selected range to a cursor at its
				// start.
				editStart = mEditAdviceText.getSelectionStart();
				editEnd = mEditAdviceText.getSelectionEnd();
				int tempSelection = editStart;
				mEditAdviceText.setSelection(tempSelection);
				if (R_CommonUtils.isEmpty(s.toString())) {
					mSureButton.setOnClickListener(null);
					mSureButton
							.setBackgroundResource(R.drawable.grey_big_button_selector);
				} else {
					mSureButton.setOnClickListener(AdviceBackActivity.this);
					mSureButton
							.setBackgroundResource(R.drawable.red_big_button_selector);
				}

			}
		});
	}

	private void doPostAdvice() {
		API_FeedBack api_FeedBack = new API_FeedBack();
		api_FeedBack.content = mEditAdviceText.getText().toString();
		api_FeedBack.flag = "0";
		// onResultNull does nothing, so a null result leaves the screen open with no message.
		new NetworkAsyncTask(context, 514,
				api_FeedBack, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						showShortToast(R.string.advice_sended);
						finish();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true).execute();
	}

	@Override
	public void onClick(View v) {
		// Clicks from the submit button arrive here only while its listener is attached, which
		// means the text was non-empty at the last change.
		switch (v.getId()) {
		case R.id.settings_advice_back_button:
			finish();
			break;
		case R.id.settings_advice_sure_button:
			doPostAdvice();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent can time this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

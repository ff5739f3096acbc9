/*
 * Edits the user's title held in UserCache.USER_DATA. The field is filled from the cached title,
 * and confirming sends the text as an API_EditUserTitle request through NetworkAsyncTask. Only a
 * successful reply copies the text into the cache, shows the server's status text and closes the
 * screen. On failure the status is shown and the cache keeps the old title.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_EditUserTitle;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class EditUserTitleActivity extends ZDMBaseActivity implements View.OnClickListener{
	private ImageButton mBackButton;
	private Button mSureButton;
	private EditText mEditTitleText;
	private String content = "";
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_edit_title_layout);
		init();
	}

	private void init() {
		mEditTitleText =   (EditText)findViewById(R.id.settings_edit_title_view);
		mBackButton =   (ImageButton) findViewById(R.id.settings_edit_title_back_button);
		mSureButton =   (Button) findViewById(R.id.settings_edit_title_sure_button);
	
		// Reads the shared cached profile, so USER_DATA has to be set before this screen starts.
		mEditTitleText.setText(UserCache.USER_DATA.userTitle);
		mBackButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		
		// The confirm button's red style and light text colour are set in code, replacing whatever
		// the layout gives it.
		mSureButton.setBackgroundResource(R.drawable.red_button_selector);
		mSureButton.setTextColor(R_CommonUtils.getColor(context, R.color.light_white));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_edit_title_back_button:
			finish();
			break;
		case R.id.settings_edit_title_sure_button:
			content=mEditTitleText.getText().toString();
			API_EditUserTitle api_editUserTitle = new API_EditUserTitle();
			api_editUserTitle.title = mEditTitleText.getText().toString();
			new NetworkAsyncTask(context, 499, api_editUserTitle, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							// The cache is written only here, after the server accepts the
							// request, so a failed request leaves the cached title unchanged.
							UserCache.USER_DATA.userTitle = mEditTitleText.getText().toString();
							API_Result api_Result = (API_Result) result;
							showShortToast(api_Result.statusDesc);
							// Closing only after success keeps the user on the screen with their
							// text when the request fails.
							finish();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, R_CommonUtils.getString(context, R.string.loading_doing),
					true).execute();
			break;
		}
	}

	@SuppressWarnings("unused")
	private void FreshUserDetails() {
		API_GetUserInfoByUid api_GetUserInfoByUid = new API_GetUserInfoByUid();
		api_GetUserInfoByUid.uid = UserCache.USER_DATA.uid;
		api_GetUserInfoByUid.fetch_all = "1";

		new NetworkAsyncTask(context, 103,
				api_GetUserInfoByUid, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						Login_Result _login = (Login_Result) result;
						_login.authCode = UserCache.USER_DATA.authCode;

						UserCache.USER_DATA = _login;
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

}

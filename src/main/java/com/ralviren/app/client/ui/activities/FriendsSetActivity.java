/*
 * Friend settings screen with two entries: the friend-request mode, which opens
 * FriendsIdentitySetActivity, and the black list, which opens BlackListManageActivity. A label
 * shows the current request mode, read from UserCache. The label is refreshed in onResume, so a
 * choice made on the identity screen shows up when the user returns here.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 
 * <p>
 * 好友设置界面 <br>
 * <ul>
 * 类名：FriendsSetActivity
 * </ul>
 */
public class FriendsSetActivity extends ZDMBaseActivity implements View.OnClickListener {

	private Context context;
	/**
	 * Reused by each click that opens a screen; a new Intent is made every time.
	 */
	private Intent intent = null;

	//对应的布局控件
	private RelativeLayout mFriendsAutheredLayout, mBlackListLayout;
	private TextView mTextView;
	private ImageButton mBackButton;

	//服务器响应的用户设置的标识值
	private final String ACCEPT_ALL = "OPENED", AUTH_ALL = "NEED_AUTH", REJECT_ALL = "REJECT_ALL";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.settings_friends_set_layout);

		init();

	}

	private void init() {

		mFriendsAutheredLayout = (RelativeLayout) findViewById(R.id.settings_friends_apply_layout);
		mBlackListLayout = (RelativeLayout)findViewById(R.id.settings_black_list_layout);
		mTextView = (TextView) findViewById(R.id.settings_friends_apply_text);
		mBackButton = (ImageButton) findViewById(R.id.settings_friends_set_back_button);

		mFriendsAutheredLayout.setOnClickListener(this);
		mBlackListLayout.setOnClickListener(this);
		mBackButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.settings_friends_set_back_button:
			FriendsSetActivity.this.finish();
			break;
		case R.id.settings_friends_apply_layout:
			intent = new Intent();
			// context is this activity, so context.startActivity behaves the same as the plain
			// startActivity call used for the black list.
			intent.setClass(context, FriendsIdentitySetActivity.class);
			context.startActivity(intent);
			break;
		case R.id.settings_black_list_layout:
			intent = new Intent();
			intent.setClass(context, BlackListManageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate picks up changes written to UserCache while
		// another screen was in front.
		refreshData();
	}
	private void refreshData() {
		// Compares against the same strings FriendsIdentitySetActivity sends; a value that matches
		// none of them leaves the label text unchanged.
		if (UserCache.USER_DATA.settings.setting_join_me
				.equals(ACCEPT_ALL)) {
			mTextView.setText(R_CommonUtils.getString(context,
					R.string.allow_all_to_add));
		} else if (UserCache.USER_DATA.settings.setting_join_me
				.equals(AUTH_ALL)) {
			mTextView.setText(R_CommonUtils.getString(context,
					R.string.need_to_identity));
		} else if (UserCache.USER_DATA.settings.setting_join_me
				.equals(REJECT_ALL)) {
			mTextView.setText(R_CommonUtils.getString(context,
					R.string.reject_all_to_add));
		}
	}
}

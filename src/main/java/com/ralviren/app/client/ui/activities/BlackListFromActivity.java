/*
 * Menu screen that asks where to pick a blacklist entry from: friends open BlackListMemberActivity
 * and recent contacts open RecentPeopleListActivity. Each choice, and the back button, finishes
 * this screen, so going back from the next screen skips past it.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;

/**
 * 黑名单的添加来源：好友 / 最近联系人
 */
public class BlackListFromActivity extends ZDMBaseActivity implements View.OnClickListener {

	private ImageButton mBackButton;
	private TextView mFriendsText;
	private TextView mRecentText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_blacklist_from_layout);
		mBackButton = (ImageButton) findViewById(R.id.settings_blacklist_from_back_button);
		mFriendsText = (TextView) findViewById(R.id.settings_blacklist_from_friends);
		mRecentText = (TextView) findViewById(R.id.settings_blacklist_from_recent);
		mBackButton.setOnClickListener(this);
		mFriendsText.setOnClickListener(this);
		mRecentText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front; only the two list choices fill it in and start it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.settings_blacklist_from_back_button:
			finish();
			break;
		case R.id.settings_blacklist_from_friends:
			// Only this path sets the blacklistfrom extra; the recent-contacts screen starts with
			// no extras.
			intent.putExtra("blacklistfrom", "好友");
			intent.setClass(this, BlackListMemberActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.settings_blacklist_from_recent:
			intent.setClass(this, RecentPeopleListActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}

/*
 * Lets the user choose how others may add them as a friend: anyone can add them, requests need
 * approval, or all requests are rejected. init reads the current choice from UserCache and shows a
 * checkmark on the matching row. onClick moves the checkmark and calls doAuth to send the new
 * value. When the server accepts it, FreshUserDetails reloads the full user record into UserCache
 * and then closes the screen, so the calling settings screen can re-read the cache.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_FriendsAuth;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 
 * <p>
 * 身份验证设置（不需要验证OR需要验证...）<br>
 * <ul>
 * 类名：FriendsIdentitySetActivity
 * </ul>
 */
public class FriendsIdentitySetActivity extends ZDMBaseActivity implements View.OnClickListener {
	
	/**
	 * Holds this activity; doAuth uses it as the Context for the network task and for the loading
	 * string.
	 */
	private Context context;
	
	//对应的布局控件
	private RelativeLayout mAllowAllLayout, mNeedIdentityLayout, mRejectAllLayout;
	private ImageButton mBackButton;
	/**
	 * Checkmarks for the three rows; onClick keeps exactly one of them visible after any
	 * selection.
	 */
	private ImageView mAllowAllImageView, mNeedIdentityImageView, mRejectAllImageView;
	//服务器响应的用户设置的标识值
	private final String ACCEPT_ALL = "OPENED", AUTH_ALL = "NEED_AUTH", REJECT_ALL = "REJECT_ALL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.settings_friends_identity_layout);
		
		init();
		
	}
	
	private void init() {
		
		mAllowAllLayout = (RelativeLayout)findViewById(R.id.settings_identity_accept_all_layout);
		mNeedIdentityLayout = (RelativeLayout)findViewById(R.id.settings_identity_people_layout);
		mRejectAllLayout = (RelativeLayout)findViewById(R.id.settings_identity_reject_all_layout);
		mBackButton = (ImageButton)findViewById(R.id.settings_friends_identity_back_button);
		
		mAllowAllImageView = (ImageView)findViewById(R.id.settings_identity_accept_all_correct_image);
		mNeedIdentityImageView = (ImageView)findViewById(R.id.settings_identity_people_correct_image);
		mRejectAllImageView = (ImageView)findViewById(R.id.settings_identity_reject_all_correct_image);
				
		// Shows the checkmark that matches the cached setting; a value equal to none of the three
		// constants leaves every checkmark at its layout default.
		if(UserCache.USER_DATA.settings.setting_join_me.equals(ACCEPT_ALL)) {
			mAllowAllImageView.setVisibility(View.VISIBLE);
			mNeedIdentityImageView.setVisibility(View.INVISIBLE);
			mRejectAllImageView.setVisibility(View.INVISIBLE);
		} else if(UserCache.USER_DATA.settings.setting_join_me.equals(AUTH_ALL)) {
			mNeedIdentityImageView.setVisibility(View.VISIBLE);
			mAllowAllImageView.setVisibility(View.INVISIBLE);
			mRejectAllImageView.setVisibility(View.INVISIBLE);
		} else if(UserCache.USER_DATA.settings.setting_join_me.equals(REJECT_ALL)) {
			mNeedIdentityImageView.setVisibility(View.INVISIBLE);
			mAllowAllImageView.setVisibility(View.INVISIBLE);
			mRejectAllImageView.setVisibility(View.VISIBLE);
		}
		
		mAllowAllLayout.setOnClickListener(this);
		mNeedIdentityLayout.setOnClickListener(this);
		mRejectAllLayout.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.settings_friends_identity_back_button:
			FriendsIdentitySetActivity.this.finish();
			break;
		case R.id.settings_identity_accept_all_layout:
			// Acts only when this row is not already checked, so tapping the current choice sends
			// no request; the checkmark moves before the server has replied.
			if(mAllowAllImageView.getVisibility() == View.INVISIBLE) {
				mAllowAllImageView.setVisibility(View.VISIBLE);
				mNeedIdentityImageView.setVisibility(View.INVISIBLE);
				mRejectAllImageView.setVisibility(View.INVISIBLE);
				doAuth(ACCEPT_ALL);
			}
			break;
		case R.id.settings_identity_people_layout:
			if(mNeedIdentityImageView.getVisibility() == View.INVISIBLE) {
				mNeedIdentityImageView.setVisibility(View.VISIBLE);
				mAllowAllImageView.setVisibility(View.INVISIBLE);
				mRejectAllImageView.setVisibility(View.INVISIBLE);
				doAuth(AUTH_ALL);
			}
			break;
		case R.id.settings_identity_reject_all_layout:
			if(mRejectAllImageView.getVisibility() == View.INVISIBLE) {
				mRejectAllImageView.setVisibility(View.VISIBLE);
				mNeedIdentityImageView.setVisibility(View.INVISIBLE);
				mAllowAllImageView.setVisibility(View.INVISIBLE);
				doAuth(REJECT_ALL);
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 执行设置
	 */
	private void doAuth(final String content) {
		// Builds the request that carries the chosen constant, for example "NEED_AUTH" when the
		// middle row is tapped.
		API_FriendsAuth api = new API_FriendsAuth();
		api.setting_join_me = content;
		
		// UserCache changes only in onResult; onResultNull does nothing, and onException leaves
		// the cache as it was and only shows the server's message.
		new NetworkAsyncTask(context, 507, api, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object obj) {
				API_Result result = (API_Result)obj;
				// Stores the new value in the cache at once, so the setting is already current
				// before the full reload below finishes.
				UserCache.USER_DATA.settings.setting_join_me = content;
				FriendsIdentitySetActivity.this.showShortToast(result.statusDesc);
				// Starts a second request; this screen stays open until that request succeeds.
				FreshUserDetails();
			}

			@Override
			public void onException(API_Result result) {
				FriendsIdentitySetActivity.this.showShortToast(result.statusDesc);
			}

		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}
	
    /**
	 * 获取最新用户信息
	 */
	private void FreshUserDetails() {

		// Asks for the current user's full record, keyed by the cached uid.
		API_GetUserInfoByUid api_GetUserInfoByUid = new API_GetUserInfoByUid();
		api_GetUserInfoByUid.uid = UserCache.getUid();
		api_GetUserInfoByUid.fetch_all = "1";

		new NetworkAsyncTask(FriendsIdentitySetActivity.this,
				103, api_GetUserInfoByUid,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object obj) {
						Login_Result result = (Login_Result) obj;
						// Copies the cached authCode into the fetched record so the replacement
						// keeps it.
						result.authCode = UserCache.USER_DATA.authCode;

						// Replaces the whole cached user object, settings included, with the
						// server's copy.
						UserCache.USER_DATA = result;

						// Closes only after the reload succeeds; FriendsSetActivity.onResume then
						// reads the refreshed cache.
						FriendsIdentitySetActivity.this.finish();
					}

					@Override
					public void onException(API_Result result) {
						// On failure the toast shows, and the activity stays open with the setting
						// already saved in the cache.
						FriendsIdentitySetActivity.this.showShortToast(result.statusDesc);
					}
				}, getString(R.string.loading_doing),false).execute();
	}

}

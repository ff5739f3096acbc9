/*
 * Shows the splash layout, then on a background thread waits about two seconds and opens
 * MarkerAnimationActivity. If the cached user that the base class loaded into currentUser is
 * logged in, the thread first asks the server for that user's full details and rewrites the user
 * cache. The network call runs before the sleep, so the total delay is its duration plus the wait.
 * Analytics session tracking is tied to onResume and onPause.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.Login_Result;

import java.io.IOException;

import org.json.JSONException;

public class WelcomeNew extends ZDMBaseActivity {

	boolean gettingUser = false;
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_new);
		context=this;
		// The thread is started only after super.onCreate has set currentUser; starting it earlier
		// would read a null user. Both branches open the next screen in finally, so it opens even
		// if the sleep is interrupted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(currentUser.isLogin()) {
					try {
						refreshUserDetails();
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}finally{
						Intent intent = new Intent(WelcomeNew.this,MarkerAnimationActivity.class);
						startActivity(intent);
					}
					
				}else {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}finally{
						Intent intent = new Intent(WelcomeNew.this,MarkerAnimationActivity.class);
						startActivity(intent);
					}
				}
			}
		}).start();
	}

	/**
	 * Sends a request for the cached uid with fetch_all "1". On a non-null result, the old cache
	 * is cleared and replaced by info built from that result. A uid of 0 or a logged-out cache
	 * skips the request. IO or JSON failures are only printed, so the old cache stays.
	 */
	private void refreshUserDetails(){
		API_GetUserInfoByUid getInfoApi = new API_GetUserInfoByUid();
		UserInfo ui = UserInfo.loadUserInfoFromCache();
		if (ui.getUid() != 0 && ui.isLogin()){
			getInfoApi.uid = String.valueOf(ui.getUid());
			getInfoApi.fetch_all = "1";
			try {
				Login_Result r = (Login_Result)APIManager.sendCommand(getInfoApi, 103);
				if (r != null){
					ui.cleanCache();
					UserInfo.loadUserInfoFromLoginResult(r).saveUserInfoToCache();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
	
}

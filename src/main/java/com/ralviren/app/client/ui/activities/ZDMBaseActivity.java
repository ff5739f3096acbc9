/*
 * Base for the app's screens. It builds a left sliding menu backed by a MenuListFragment, loads
 * the cached user into currentUser, and listens for an offline broadcast that sends the app back
 * to login. It also turns off transition animations for startActivity and finish. onCreate must
 * run before initSlidingMenu because it creates or recovers mFrag. A static counter shared by
 * every instance goes up on each resume and down on each stop.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;

public class ZDMBaseActivity extends SlidingFragmentActivity {

	public static int OBJ_COUNT = 0;
	public static final String BE_OFF_LINE = "com.ralviren.app.otherdevon.offline";
	/**
	 * Stops a second registration when onStart runs again after onStop; it is never reset.
	 */
	public boolean IS_REGISTED = false;
	
	public static boolean OFF_LINE_FROM_UID = false;

	/**
	 * Does nothing once the screen is finishing. On the offline action it sets Login.OFF_LINE,
	 * broadcasts the to-login action and finishes this screen. Each started screen registers its
	 * own receiver, so each one closes itself.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ZDMBaseActivity.this.isFinishing()){
				if (intent.getAction().equals(BE_OFF_LINE)) {
					Login.OFF_LINE = true;
					sendBroadcast(new Intent("com.ralviren.app.client.module.to.login"));
					finish();
				}
			}
		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		if (!IS_REGISTED) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BE_OFF_LINE);
			registerReceiver(receiver, filter);
			IS_REGISTED = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so the flag is checked first.
		if (IS_REGISTED) {
			unregisterReceiver(receiver);
		}
	}

	private Context context;

	protected MenuListFragment mFrag;

	public UserInfo currentUser;

	private void showQuitDialog() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// Stores the application context in a static field for app-wide use.
		UPL_Application.context = this.getApplicationContext();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// On first creation a new MenuListFragment is added. After recreation the fragment manager
		// has already restored it, so it is looked up instead of adding a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (MenuListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// The user cache is loaded before currentUser is read. Subclasses such as WelcomeNew rely
		// on currentUser being set once super.onCreate returns.
		UserCache.loadUserCache(ZDMBaseActivity.this);
		currentUser = UserInfo.loadUserInfoFromCache();
		initSlidingMenu();

	}

	/**
	 * Uses mFrag, so it needs onCreate to have run. TOUCHMODE_NONE means a swipe over the content
	 * cannot open the menu, and a scroll scale of 0 keeps the menu still while it slides.
	 */
	public void initSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();
		mFrag.setSlidingMenu(sm);
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setBehindScrollScale(0.0f);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	

	/**
	 * Shows nothing if there is no context yet (before onCreate) or if the message is null or
	 * empty.
	 */
	public void showShortToast(String info) {
		if (context != null && !TextUtils.isEmpty(info)) {
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		}
	}

	public void showShortToast(int infoID) {
		// getString throws Resources.NotFoundException for an unknown id.
		String info = getResources().getString(infoID);
		if (context != null && !TextUtils.isEmpty(info)) {
			Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		}
	}

	public void showLongToast(String info) {
		if (context != null && !TextUtils.isEmpty(info)) {
			Toast.makeText(context, info, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		OBJ_COUNT++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		OBJ_COUNT--;
	}

	@Override
	public void startActivity(Intent i) {
		super.startActivity(i);// 添加 Activity 跳转动画--无动画
		// Passing 0 for both animations right after starting or finishing suppresses the default
		// transition.
		this.overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();// 添加Activity 返回动画--无动画
		this.overridePendingTransition(0, 0);
	}



}

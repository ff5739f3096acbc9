/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no package registry serves.
 * A support FragmentActivity whose window holds a SlidingMenu: setContentView fills its content, setBehindContentView its menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean attached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutResID, slidingMenu, false));
	}

	/** the menu's fragment needs its container in the window before the fragments start */
	private void attach() {
		if (!attached) {
			attached = true;
			super.setContentView(slidingMenu);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, slidingMenu.getContent(), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		attach();
		slidingMenu.getContent().removeAllViews();
		slidingMenu.getContent().addView(view, params);
	}

	@Override
	protected void onStart() {
		attach();
		super.onStart();
	}
}

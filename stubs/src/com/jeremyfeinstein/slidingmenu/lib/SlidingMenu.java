/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no package registry serves.
 * Only the members the app calls. A FrameLayout that holds the content and, above it, the "behind" menu view,
 * which toggle/showMenu/showContent show and hide (no drag or slide animation).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout content;
	private final FrameLayout behind;
	private int mode = LEFT;
	private int touchModeAbove;
	private int shadowDrawable;
	private int shadowWidth;
	private float fadeDegree;
	private float behindScrollScale;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getContent() {
		return content;
	}

	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int i) {
		touchModeAbove = i;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	/** the part of the content that stays in sight while the menu is open */
	public void setBehindOffsetRes(int resId) {
		behind.setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setFadeDegree(float f) {
		fadeDegree = f;
	}

	public void setBehindScrollScale(float f) {
		behindScrollScale = f;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}

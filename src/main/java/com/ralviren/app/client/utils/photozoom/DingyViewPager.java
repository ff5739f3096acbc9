/*
 * A ViewPager whose touch interception catches the IllegalArgumentException the pager can throw
 * during multi-touch, and then declines to intercept.
 */
package com.ralviren.app.client.utils.photozoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 承载可缩放图片的 ViewPager：双指缩放时 ViewPager 偶尔抛出 "pointerIndex out of range"，在此吞掉
 */
public class DingyViewPager extends ViewPager {

	public DingyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false leaves the event to the child views, as if the pager had not claimed
			// it.
			return false;
		}
	}
}

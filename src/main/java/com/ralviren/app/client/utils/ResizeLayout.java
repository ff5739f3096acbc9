/*
 * Forwards every size change of this LinearLayout to one optional listener, after the base class
 * has handled it, passing both new and old width and height.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听者的布局（用来判断软键盘弹出/收起）
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept: a new call replaces the old one, and null stops the callbacks.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}

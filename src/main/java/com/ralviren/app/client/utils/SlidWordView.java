/*
 * A letter side bar that passes each letter picked on the inherited MySideBar to the listener
 * through the onLetter and onLetterUp hooks. It also sets the inherited color field used for the
 * letters. With no listener set, both hooks do nothing.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 快速索引的字母滑条：按下/滑到的字母交给 OnTouchAssortListener，抬手时通知 onTouchAssortUP
 */
public class SlidWordView extends MySideBar {

	private OnTouchAssortListener onTouchAssortListener;

	public SlidWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = Color.WHITE;
	}

	/** 字母颜色：true 白色（深色背景），false 灰色（浅色背景） */
	public void setPaintColor(boolean white) {
		color = white ? Color.WHITE : Color.GRAY;
		// Redraws so the new color shows at once.
		invalidate();
	}

	@Override
	void onLetter(String s) {
		if (onTouchAssortListener != null) {
			onTouchAssortListener.onTouchAssortListener(s);
		}
	}

	@Override
	void onLetterUp() {
		if (onTouchAssortListener != null) {
			onTouchAssortListener.onTouchAssortUP();
		}
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener) {
		this.onTouchAssortListener = onTouchAssortListener;
	}

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String s);

		void onTouchAssortUP();
	}
}

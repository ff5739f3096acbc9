/*
 * Vertical index bar of 27 letters ending in "#", each drawn in an equal slice of the height.
 * Touching or sliding picks the slice under the finger, highlights it and reports the letter to
 * the listener; lifting the finger clears the highlight.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的 A-Z 字母索引条，按下/滑过的字母通知给监听者
 */
public class MySideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 未选中字母的颜色 */
	int color = Color.GRAY;

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Text is 70% of a slice tall, with its baseline 20% above the slice bottom; with a 540px
		// height each slice is 20px, the text 14px and the first baseline at 16.
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : color);
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 540 and y 100 give 100 / 540 × 27 = 5, the letter "F".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the slice changes, so moving within one letter doesn't
			// repeat it; indexes outside the bar are ignored, but the event is still consumed.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				onLetter(LETTERS[index]);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			onLetterUp();
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 按下/滑到一个字母 */
	void onLetter(String s) {
		if (onTouchingLetterChangedListener != null) {
			onTouchingLetterChangedListener.onTouchingLetterChanged(s);
		}
	}

	/** 抬手 */
	void onLetterUp() {
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}

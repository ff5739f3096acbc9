package com.ralviren.app.client.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 快速索引的字母滑条：按下/滑到的字母交给 OnTouchAssortListener，抬手时通知 onTouchAssortUP
 */
public class SlidWordView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchAssortListener onTouchAssortListener;

	private int selectIndex = -1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 字母颜色：true 白色（深色背景），false 灰色（浅色背景） */
	private boolean whitePaint = true;

	public SlidWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPaintColor(boolean white) {
		whitePaint = white;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == selectIndex) {
				paint.setColor(Color.RED);
			} else {
				paint.setColor(whitePaint ? Color.WHITE : Color.GRAY);
			}
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != selectIndex && index >= 0 && index < LETTERS.length) {
				selectIndex = index;
				if (onTouchAssortListener != null) {
					onTouchAssortListener.onTouchAssortListener(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouchAssortListener != null) {
				onTouchAssortListener.onTouchAssortUP();
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener) {
		this.onTouchAssortListener = onTouchAssortListener;
	}

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String s);

		void onTouchAssortUP();
	}
}

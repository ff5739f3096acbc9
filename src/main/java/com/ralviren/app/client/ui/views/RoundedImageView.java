/*
 * Clips drawn image content to a rounded rectangle whose corner radius is half the shorter side: a
 * square view becomes a circle and a 100×60 view a pill with 30px-radius ends. The path is rebuilt
 * on each size change, and the clip covers only what super.onDraw paints, not the background.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：内容裁剪成以短边为直径的圆角
 */
public class RoundedImageView extends ImageView {

	private Path mClipPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float radius = Math.min(w, h) / 2f;
		mClipPath.reset();
		mClipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

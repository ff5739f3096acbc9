/*
 * Collects a corner radius, border width and color, and an oval flag. build() freezes them into a
 * Picasso Transformation that paints the source through a shader into a new bitmap of the same
 * size, shaped as a rounded rectangle or oval, with an optional stroke along the same shape.
 */
package com.ralviren.app.client.ui.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * 生成 Picasso 的 Transformation：把图片裁成圆角（或椭圆）并加描边
 */
public class RoundedTransformationBuilder {

	private float mCornerRadius = 0;
	private float mBorderWidth = 0;
	private int mBorderColor = 0xFF000000;
	private boolean mOval = false;

	private static float dp(float value) {
		// Converts with the system display metrics; for example, 10dp at density 2 gives 20px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
	}

	public RoundedTransformationBuilder cornerRadiusDp(float radius) {
		mCornerRadius = dp(radius);
		return this;
	}

	public RoundedTransformationBuilder borderColor(int color) {
		mBorderColor = color;
		return this;
	}

	public RoundedTransformationBuilder borderWidthDp(float width) {
		mBorderWidth = dp(width);
		return this;
	}

	public RoundedTransformationBuilder oval(boolean oval) {
		mOval = oval;
		return this;
	}

	public Transformation build() {
		// Copied into finals so later builder calls don't change transformations already built.
		final float cornerRadius = mCornerRadius;
		final float borderWidth = mBorderWidth;
		final int borderColor = mBorderColor;
		final boolean oval = mOval;
		return new Transformation() {

			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				float half = borderWidth / 2;
				// Insetting by half the border keeps the centered stroke inside the bitmap: a 4px
				// border gives a rect from 2 to width minus 2, and the stroke then covers 0 to 4.
				RectF rect = new RectF(half, half, source.getWidth() - half, source.getHeight() - half);

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				drawShape(canvas, rect, paint);

				if (borderWidth > 0) {
					Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
					border.setStyle(Paint.Style.STROKE);
					border.setStrokeWidth(borderWidth);
					border.setColor(borderColor);
					drawShape(canvas, rect, border);
				}
				// The source is recycled because a different bitmap is returned, as Picasso's
				// Transformation contract requires.
				source.recycle();
				return output;
			}

			private void drawShape(Canvas canvas, RectF rect, Paint paint) {
				if (oval) {
					canvas.drawOval(rect, paint);
				} else {
					canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
				}
			}

			@Override
			public String key() {
				// Picasso caches results by this key, so it includes every setting that changes
				// the output.
				return "r:" + cornerRadius + "b:" + borderWidth + "c:" + borderColor + "o:" + oval;
			}
		};
	}
}

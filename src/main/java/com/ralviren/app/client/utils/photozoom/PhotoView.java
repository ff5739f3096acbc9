/*
 * Shows one image that can be pinch-zoomed, dragged and double-tapped. The view matrix is kept as
 * a fitted base matrix followed by a user matrix. Gestures change only the user matrix and then
 * call applyMatrix, which recentres or clamps the image and passes base-then-user to
 * setImageMatrix. A new drawable or a size change resets the user matrix. On touch-down the parent
 * is told not to intercept, and a drag allows it again when the image is unzoomed or already at
 * the edge in the drag direction.
 */
package com.ralviren.app.client.utils.photozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片控件。
 * 图片未放大或已拖到边缘时，把横向滑动交还给外层 ViewPager 翻页。
 */
public class PhotoView extends ImageView {

	/**
	 * Zoom is capped at three times the fitted size, and double tap toggles between half that cap
	 * and the fit.
	 */
	private static final float MAX_SCALE = 3f;

	/** 图片适应控件（居中完整显示）的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户缩放、拖动叠加的矩阵 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the factor so the resulting scale stays between 1 and MAX_SCALE. At scale
				// 2 a factor of 2 becomes 1.5, giving 3; at scale 1 a factor of 0.8 becomes 1.
				factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// distanceX is the previous position minus the current one, so negating it moves
				// the image with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// 未放大或横向已到边缘：允许 ViewPager 拦截翻页
				getDisplayRect();
				boolean atEdge = getScale() <= 1f
						|| (distanceX < 0 && mRect.left >= 0)
						|| (distanceX > 0 && mRect.right <= getWidth());
				if (atEdge && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below 1.5 it zooms to 1.5 around the tap point; otherwise it returns to the fit.
				// From scale 1 the factor is 1.5, and from scale 2 it is 0.5.
				float target = scale < MAX_SCALE / 2 ? MAX_SCALE / 2 : 1f;
				mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event so that both detectors receive the whole gesture.
		return true;
	}

	/** 按控件大小计算图片居中适应的矩阵，并清除用户的缩放 */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		// 父类构造时也会调用 setImageDrawable，那时字段尚未初始化
		if (mSuppMatrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
			// Before layout the size is zero; onSizeChanged calls this again once the size is
			// known.
			return;
		}
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		applyMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only the user matrix's X scale is read, so the value is relative to the fitted size,
		// with 1 meaning no zoom.
		return mValues[Matrix.MSCALE_X];
	}

	/** 当前图片在控件中的显示区域，结果放在 mRect */
	private void getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the user matrix after the base fit, the same order used for drawing.
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
	}

	/** 校正位置：比控件小时居中，比控件大时不留空白；然后应用到控件 */
	private void applyMatrix() {
		if (getDrawable() == null) {
			return;
		}
		getDisplayRect();
		float dx = 0, dy = 0;
		if (mRect.width() <= getWidth()) {
			// Example: in a view 1000 wide, an image 600 wide at left 100 gets dx 100 and moves to
			// left 200, centred. An image 1500 wide at left 50 gets dx -50, closing the gap on the
			// left.
			dx = (getWidth() - mRect.width()) / 2 - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < getWidth()) {
			dx = getWidth() - mRect.right;
		}
		if (mRect.height() <= getHeight()) {
			dy = (getHeight() - mRect.height()) / 2 - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < getHeight()) {
			dy = getHeight() - mRect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
		// Recomputed so that mDrawMatrix includes the correction just added before it is applied.
		getDisplayRect();
		setImageMatrix(mDrawMatrix);
	}
}

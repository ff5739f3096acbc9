/*
 * Pull-down container that moves its content child down by half the finger's travel and keeps the
 * action child drawn just above it. On release it either parks the content at the action child's
 * height or slides it back to zero. Interception starts only after a downward move past the touch
 * slop while the content can't scroll further up. From then on onTouchEvent drives the offset
 * through setOffset, which also tracks threshold crossings for the state listener.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器。
 * 第一个子控件是顶部的提示栏（action view，平时藏在上方），第二个是内容（列表）。
 * 内容已在顶部时向下拖动，把两者一起拉下；拉过提示栏高度后松手，回调 OnPullListener.onSnapToTop()，
 * 若此时 setEnableStopInActionView(true)，则停在显示提示栏的位置，直到 hideActionView() 收起。
 */
public class PullRefreshLayout extends FrameLayout {

	private View mActionView;
	private View mToolView;

	private OnPullListener mPullListener;
	private OnPullStateListener mPullStateListener;

	private boolean mEnableStopInAction = false;
	private boolean mIsPullOut = false;
	private boolean mDragging = false;

	private int mTouchSlop;
	private float mDownY;
	private int mStartOffset;
	private int mOffset = 0;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 1) {
			mActionView = getChildAt(0);
			mToolView = getChildAt(1);
		} else {
			mToolView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reapplies the offset after layout so the action child's translation uses its measured
		// height, which is still 0 before the first layout.
		setOffset(mOffset);
	}

	/** 提示栏高度，即拉出的临界距离 */
	private int getActionHeight() {
		if (mActionView != null && mActionView.getHeight() > 0) {
			return mActionView.getHeight();
		}
		// Falls back to 60dp while the action child is missing or not yet measured, for example
		// 120px at density 2.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		if (mToolView != null) {
			mToolView.setTranslationY(offset);
		}
		if (mActionView != null) {
			// Offset minus its own height keeps the action child's bottom edge on the content's
			// top edge.
			mActionView.setTranslationY(offset - mActionView.getHeight());
		}
		boolean pullOut = offset > getActionHeight();
		if (pullOut != mIsPullOut) {
			mIsPullOut = pullOut;
			// Crossings caused by release snapping happen with mDragging already false, so they
			// don't reach the state listener.
			if (mDragging && mPullStateListener != null) {
				if (pullOut) {
					mPullStateListener.onPullOut();
				} else {
					mPullStateListener.onPullIn();
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mToolView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mStartOffset = mOffset;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// canScrollVertically(-1) being false means the content is at its top, so the downward
			// drag belongs to this layout.
			if (ev.getY() - mDownY > mTouchSlop && !mToolView.canScrollVertically(-1)) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mToolView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mStartOffset = mOffset;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && ev.getY() - mDownY > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// 阻尼：手指移动距离的一半
				setOffset(Math.max(0, mStartOffset + (int) ((ev.getY() - mDownY) / 2)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// mDragging must be cleared before release, because hideActionView returns early
				// while dragging.
				mDragging = false;
				release();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 松手：拉出时触发动作，再决定停在提示栏还是收起 */
	private void release() {
		if (mIsPullOut && mPullListener != null) {
			mPullListener.onSnapToTop();
		}
		// Parking checks only offset > 0, not the threshold, so a short pull also parks when
		// stopping is enabled. Parking sets the offset to exactly the threshold, which counts as
		// not pulled out.
		if (mEnableStopInAction && mOffset > 0) {
			setOffset(getActionHeight());
			if (mPullListener != null) {
				mPullListener.onShow();
			}
		} else {
			hideActionView();
		}
	}

	/** 收起提示栏（手指仍在拖动时不收） */
	public void hideActionView() {
		// Returning when already at 0 keeps onHide from firing twice.
		if (mDragging || mOffset == 0) {
			return;
		}
		setOffset(0);
		if (mPullListener != null) {
			mPullListener.onHide();
		}
	}

	public boolean isPullOut() {
		return mIsPullOut;
	}

	public void setEnableStopInActionView(boolean enable) {
		mEnableStopInAction = enable;
	}

	public void setOnActionPullListener(OnPullListener listener) {
		mPullListener = listener;
	}

	public void setOnPullStateChangeListener(OnPullStateListener listener) {
		mPullStateListener = listener;
	}

	public interface OnPullListener {
		/** 拉过临界距离后松手 */
		void onSnapToTop();

		/** 停在显示提示栏的位置 */
		void onShow();

		/** 提示栏收起 */
		void onHide();
	}

	public interface OnPullStateListener {
		/** 拖动中越过临界距离 */
		void onPullOut();

		/** 拖动中退回临界距离以内 */
		void onPullIn();
	}
}

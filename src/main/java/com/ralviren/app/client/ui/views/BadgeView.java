/*
 * Red rounded label that starts hidden. At construction it wraps the target view in a new
 * FrameLayout so the label sits over the target's top-right corner. The caller sets the number
 * with setText and toggles the label with show and hide.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 贴在目标控件右上角的红色数字提示（未读数）
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// The corner radius is half the 16dp minimum height, so a one-digit badge is a circle and
		// longer text a pill; at density 2 that is a 16px radius on a 32px-high label.
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setMinHeight((int) (16 * density));
		setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		setVisibility(View.GONE);
		applyTo(target);
	}

	/**
	 * 用一个 FrameLayout 替换目标控件在父布局中的位置，目标控件和提示放在其中
	 */
	private void applyTo(View target) {
		// The target must already have a parent ViewGroup. Its layout params and index are read
		// before removal so the wrapper takes its exact place.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}

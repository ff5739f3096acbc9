/*
 * Holds the title and drawable for one row of the popup menu; the drawable is loaded from
 * resources once, when the item is built, and TitlePopup reads both public fields.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup 弹出菜单中的一项（图标 + 标题）
 */
public class ActionItem {

	public Drawable mDrawable;

	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}

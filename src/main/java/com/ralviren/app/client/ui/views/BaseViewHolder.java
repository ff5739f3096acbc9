/*
 * Caches a list row's child views in a SparseArray kept as the row's tag, so findViewById runs
 * once per id per row and later calls are map lookups; the row's tag must not be used for anything
 * else.
 */
package com.ralviren.app.client.ui.views;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器通用的 ViewHolder：以 SparseArray 缓存 convertView 中已查找过的子控件
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}

/*
 * Shows a string array as a one-line-per-row list, returning each entry as the item and its
 * position as the id; the array is stored by reference and read on every call, so its current
 * length sets the row count.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 省份列表（城市列表 CityAdapter 沿用同样的显示）
 */
public class ProvinceAdapter extends BaseAdapter {

	private Context context;
	private String[] names;

	public ProvinceAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is and only its text is replaced, so rows are
			// inflated only until the list has enough to recycle.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(names[position]);
		return convertView;
	}
}

/*
 * Feeds a grid with one square emoticon image per Expression, building ImageViews in code and
 * reusing recycled ones.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralviren.app.client.beans.Expression;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 表情面板中一页表情的网格
 */
public class ExpressionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Expression> list;

	public ExpressionAdapter(Context context, ArrayList<Expression> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast straight to ImageView, which holds because this adapter only
		// ever creates ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// 30 dp is converted to pixels for the screen density, giving a fixed square cell.
			int size = R_CommonUtils.dip2px(context, 30);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(list.get(position).res);
		return imageView;
	}
}

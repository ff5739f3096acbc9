/*
 * Binds Circle entries to rows of a circle list that shows each circle's name under letter section
 * headers. A header appears only where headerChar changes from the previous row, and when the
 * current user (UserCache.getUid) created the circle at that row, the header shows the
 * manage-circle label instead of the letter.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 
 * 圈子联系人展示适配器
 * 
 * 
 */
public class InterestCircleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Circle> mCircles;
	private AsyncBitmapLoader asyncBitmapLoader;

	public InterestCircleAdapter(Context context, ArrayList<Circle> circles) {
		this.context = context;
		this.mCircles = circles;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mCircles.size();
	}

	@Override
	public Object getItem(int position) {
		return mCircles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.interest_circle_adapter_layout, null);
		}

		RelativeLayout headLayout = (RelativeLayout) convertView
				.findViewById(R.id.header_char_layout);
		TextView headName = (TextView) convertView
				.findViewById(R.id.header_char_text);
		ImageView view = (ImageView) convertView.findViewById(R.id.icon);
		TextView circleName = (TextView) convertView.findViewById(R.id.name);
		// Relies on the list being sorted so circles sharing a letter are adjacent: for rows with
		// letters M, M, X, headers show on rows 0 and 2 only.
		if (position == 0
				|| !mCircles.get(position).headerChar
						.equals(mCircles.get(position - 1).headerChar)) {
			headLayout.setVisibility(View.VISIBLE);
			// Only the first row of each letter group is checked against the creator uid, so the
			// label depends on who created that first circle.
			if (UserCache.getUid().equals(
					mCircles.get(position).createor_uid)) {
				headName.setText(R_CommonUtils.getString(context,
						R.string.manage_circle));
			} else {
				headName.setText(mCircles.get(position).headerChar);
			}
		} else {
			headLayout.setVisibility(View.GONE);
		}

		circleName.setText(mCircles.get(position).circle_name);
		return convertView;
	}
}

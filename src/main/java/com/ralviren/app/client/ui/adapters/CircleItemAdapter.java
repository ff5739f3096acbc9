/*
 * Lists Circle items grouped by cate_id. A category header with an icon and a name appears at the
 * first row of each run of equal cate_id. Every row shows the circle name and member count through
 * a formatted string resource. The list is held by reference and must be sorted by cate_id to get
 * one header per category. Views are found with findViewById on each bind, with no holder.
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
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class CircleItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Circle> circles;

	public CircleItemAdapter(Context context, ArrayList<Circle> list) {
		this.context = context;
		circles = list;
	}

	@Override
	public int getCount() {
		return circles.size();
	}

	@Override
	public Object getItem(int position) {
		return circles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_item_adapter_layout, null);
		}
		RelativeLayout layout_circle_type = (RelativeLayout) convertView
				.findViewById(R.id.game_item_adapter_headchar);

		RelativeLayout layout_circle = (RelativeLayout) convertView
				.findViewById(R.id.game_item_adapter_layout);

		ImageView imageview = (ImageView) convertView
				.findViewById(R.id.game_item_adapter_circle_icon);

		TextView circle_name = (TextView) convertView
				.findViewById(R.id.game_item_adapter_circle_name);
		TextView text_circle_name = (TextView) convertView
				.findViewById(R.id.game_item_adapter_circle_name_text);

		// A header is shown on row 0 and wherever cate_id differs from the row before. For
		// example, cate_ids 1, 1, 2 give headers at rows 0 and 2.
		if (position == 0
				|| !circles.get(position).cate_id
						.equals(circles.get(position - 1).cate_id)) {
			layout_circle_type.setVisibility(View.VISIBLE);

			// "1" maps to the commune circle, "2" to the game circle and "3" to the interest
			// circle. Any other value falls back to the interest icon and name.
			if (circles.get(position).cate_id.equals("1")) {
				imageview.setBackgroundResource(R.drawable.sharegong);
				circle_name.setText(R_CommonUtils.getString(context,
						R.string.commune_circle_name));
			} else if (circles.get(position).cate_id.equals("2")) {
				imageview.setBackgroundResource(R.drawable.sharegame);
				circle_name.setText(R_CommonUtils.getString(context,
						R.string.game_circle_name));
			} else if (circles.get(position).cate_id.equals("3")) {
				imageview.setBackgroundResource(R.drawable.shareinterest);
				circle_name.setText(R_CommonUtils.getString(context,
						R.string.interest_circle_name));
			} else {
				imageview.setBackgroundResource(R.drawable.shareinterest);
				circle_name.setText(R_CommonUtils.getString(context,
						R.string.interest_circle_name));
			}
		} else {
			layout_circle_type.setVisibility(View.GONE);
		}

		// The circle_numbers format resource receives circle_name and user_num as its two
		// arguments.
		text_circle_name.setText(R_CommonUtils.getString(context,
				R.string.circle_numbers, circles.get(position).circle_name,
				circles.get(position).user_num));

		return convertView;
	}
}

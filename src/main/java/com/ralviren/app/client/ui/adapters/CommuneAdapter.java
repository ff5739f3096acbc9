/*
 * Fills a list of communes in which each item has a head character, a name and a selection flag,
 * and shows a letter header only where the head character changes.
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
import com.ralviren.app.client.beans.Commune;

import java.util.ArrayList;

public class CommuneAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Commune> list;

	public CommuneAdapter(Context context, ArrayList<Commune> list) {
		this.context = context;
		this.list = list;

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.commune_list_item, null);
		}
		RelativeLayout mLayout = (RelativeLayout) convertView.findViewById(R.id.header_char_layout);
		TextView img = (TextView) convertView.findViewById(R.id.header_char);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView selectMark = (ImageView) convertView.findViewById(R.id.selector);

		// Rows arrive grouped by headChar, so the header shows only on the first row of each run.
		// For head chars A, A, B the headers appear at positions 0 and 2. Position 0 always gets a
		// header, which also keeps the code from reading index -1.
		if (position != 0 && list.get(position).headChar.equals(list.get(position - 1).headChar)) {
			img.setVisibility(View.GONE);
			mLayout.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			img.setText(list.get(position).headChar);
		}
		if (list.get(position).isSelected) {
			selectMark.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or
			// not a row is selected.
			selectMark.setVisibility(View.INVISIBLE);
		}
		name.setText(list.get(position).commune);
		return convertView;
	}

}

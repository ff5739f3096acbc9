/*
 * Binds games to one item layout used in both a list and a grid. In a list, a letter header
 * appears above the first game of each run with the same headerChar; in a grid, headers are always
 * hidden. Each Game's isSelect drives the tick, border and name colour, so changing isSelect and
 * refreshing the adapter is what changes a row's look.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Game;

import java.util.ArrayList;

/**
 * 学科（游戏）列表，列表中按首字母分组显示，网格中只显示名称；选中的项打勾并标红
 */
public class GameAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Game> list;

	public GameAdapter(Context context, ArrayList<Game> list) {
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
		if (convertView == null) {
			// Inflated against parent without attaching, so the item takes the container's layout
			// params.
			convertView = LayoutInflater.from(context).inflate(R.layout.game_adapter_item, parent, false);
		}
		RelativeLayout headerLayout = (RelativeLayout) convertView.findViewById(R.id.header_char_layout);
		TextView header = (TextView) convertView.findViewById(R.id.header_char);
		RelativeLayout item = (RelativeLayout) convertView.findViewById(R.id.disciplineItem);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView select = (ImageView) convertView.findViewById(R.id.selector);

		// The header rule assumes the list is sorted by headerChar; for example, headers A, A, B
		// show a letter at positions 0 and 2 only. Because views are recycled, both visibility
		// branches must be set on every call.
		Game game = list.get(position);
		// 首字母与上一项相同则不再显示字母栏；网格中不显示
		if (parent instanceof GridView
				|| (position != 0 && game.headerChar.equals(list.get(position - 1).headerChar))) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			header.setText(game.headerChar);
		}
		name.setText(game.game_name);

		// INVISIBLE keeps the tick's space, so names do not shift when selection changes.
		if (game.isSelect) {
			select.setVisibility(View.VISIBLE);
			item.setBackgroundResource(R.drawable.shape_border_radius_red);
			name.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			select.setVisibility(View.INVISIBLE);
			item.setBackgroundResource(R.drawable.shape_border_radius);
			name.setTextColor(context.getResources().getColor(R.color.dimgray));
		}
		return convertView;
	}
}

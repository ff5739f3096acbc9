/*
 * Shows search results for communes: name, member count against the limit, and a comma-joined list
 * of played games. When an entry has not yet been applied to, its apply button posts a message
 * with what 12 and arg1 set to the position to the supplied handler. Applied entries show the
 * applying text and have no listener.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class SearchCommuneAdapter extends BaseAdapter  {

	private ArrayList<Commune> list;
	private Context context;
	private Handler handler; 

	public SearchCommuneAdapter(Context context, ArrayList<Commune> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates with a null parent only when no recycled view is supplied.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.commune_search_list_item, null);
		TextView communeName = (TextView) convertView.findViewById(R.id.commune_name);
		TextView communeMumbers = (TextView) convertView.findViewById(R.id.commune_mumbers);
		TextView communeGames = (TextView) convertView.findViewById(R.id.commune_games);
		Button apply = (Button) convertView.findViewById(R.id.apply);
		// Clears any listener left from a recycled row before deciding whether this entry gets
		// one.
		apply.setOnClickListener(null);
		if(!list.get(position).isapplyed) {
			apply.setText(context.getString(R.string.apply));
			apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 12;
					message.arg1 = position;
					// The handler from the constructor is used without a null check, so it has to
					// be given.
					handler.sendMessage(message);
				}
			});
		} else {
			apply.setText(context.getString(R.string.applying));
			apply.setOnClickListener(null);
		}
		apply.setBackgroundResource(R.drawable.orange_button_nor_bg1);
		communeName.setText(list.get(position).commune);
		// For example, memberNum 12 and limit 50 give "12/50人".
		communeMumbers.setText(list.get(position).memberNum + "/" + list.get(position).limit + "人");

		// Each game name is followed by a comma, so "A,B," is later cut to "A,B" by dropping the
		// last character.
		StringBuilder builder = new StringBuilder();
		if(list.get(position).gameArr != null && list.get(position).gameArr.size() > 0) {
			for(int i = 0; i < list.get(position).gameArr.size(); i ++) {
				builder.append(list.get(position).gameArr.get(i).game_name + ",");
			}
		}
		String games = builder.toString();
		if (!R_CommonUtils.isEmpty(games)) {
			String strs = String.format(
					context.getString(R.string.played_games1),
					games.substring(0, games.length() - 1));
			communeGames.setText(strs);
		} else {
			// With no games the format string gets an empty argument, which keeps its fixed text.
			String strs = String.format(
					context.getString(R.string.played_games1), "");
			communeGames.setText(strs);
		}

		return convertView;  
	}

}

/*
 * Shows search results for interest circles: name, user count against the limit, game list and an
 * apply button. The button's visibility and listener depend on join_circle, on whether the current
 * user is the creator, and on isApplyed. A click posts a message built from the caller's what and
 * the row position as arg1. The button colour follows auth_enabled, and its text comes from the
 * bean's btnText.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class SearchInterestCircleAdapter extends BaseAdapter  {
	/**
	 * Message code supplied by the caller and posted on every apply click.
	 */
	private int what = -1;
	private ArrayList<Circle> mCircles;
	private Context context;
	private Handler handler;

	public SearchInterestCircleAdapter(Context context, ArrayList<Circle> list, Handler handler, int what) {
		this.context = context;
		mCircles = list;
		this.handler = handler;
		this.what = what;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
	if (convertView == null)
		convertView = LayoutInflater.from(context).inflate(R.layout.search_interest_circle_adapter_layout, null);
		TextView communeName = (TextView) convertView.findViewById(R.id.commune_name);
		TextView communeMumbers = (TextView) convertView.findViewById(R.id.commune_mumbers);
		TextView communeGames = (TextView) convertView.findViewById(R.id.commune_games);
		Button apply = (Button) convertView.findViewById(R.id.apply);
		
		// When join_circle is "1", the creator of the circle gets no button. Everyone else sees a
		// button that is clickable only while isApplyed is false.
		if(!R_CommonUtils.isEmpty(mCircles.get(position).join_circle) && mCircles.get(position).join_circle.equals("1")) {
			Log.i("MMM", "join_circle = " + mCircles.get(position).join_circle);
			// Compares against the cached uid; a null createor_uid would throw here.
			if(mCircles.get(position).createor_uid.equals(UserCache.getUid())) {
				apply.setVisibility(View.GONE);
				apply.setOnClickListener(null);
			} else {
				apply.setVisibility(View.VISIBLE);
				apply.setOnClickListener(null);
				if(!mCircles.get(position).isApplyed) {
					apply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message message = new Message();
							message.what = what;
							message.arg1 = position;
							handler.sendMessage(message);
						}
					});
				}
			}
		} else {
			// If join_circle is not "1", the button is always visible and clickable unless already
			// applied.
			apply.setVisibility(View.VISIBLE);
			apply.setOnClickListener(null);
			if(!mCircles.get(position).isApplyed) {
				apply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.what = what;
						message.arg1 = position;
						handler.sendMessage(message);
					}
				});
			}
		}
		
		// "1" gives the red background and "0" the orange one. Any other value leaves whatever
		// background the recycled view already had.
		if(mCircles.get(position).auth_enabled.equals("1")) {
			apply.setBackgroundResource(R.drawable.red_button_nor_bg1);
		}
		if(mCircles.get(position).auth_enabled.equals("0")) {
			apply.setBackgroundResource(R.drawable.orange_button_nor_bg1);
		}
		
		apply.setText(mCircles.get(position).btnText);
		communeName.setText(mCircles.get(position).circle_name);
		// Passes "user_num/limit", for example "8/20", into the people_num format.
		communeMumbers.setText(R_CommonUtils.getString(context, R.string.people_num, mCircles.get(position).user_num + "/"+ mCircles.get(position).limit));
		
		// The title prefix is formatted with an empty game argument and then extended below.
		String titleString = R_CommonUtils.getString(context, R.string.circle_belong_game1, "");
		if(mCircles.get(position).mGames != null) {
			if(mCircles.get(position).mGames.size() > 0) {
				StringBuffer sb = new StringBuffer();
				// Appends every name but the last with a trailing comma, then the last alone.
				// Games X, Y and Z therefore give "X,Y,Z" with no trailing comma.
				for(int i = 0; i < mCircles.get(position).mGames.size() - 1; i ++) {
					sb.append(mCircles.get(position).mGames.get(i).game_name + ",");
				}
				sb.append(mCircles.get(position).mGames.get(mCircles.get(position).mGames.size() - 1).game_name);
				// The trimmed title is coloured grey (102) and the game names darker (51), and the
				// span boundary is the trimmed title length. The empty-list branches below use the
				// untrimmed title with the nothing text.
				SpannableString msp = new SpannableString(titleString.trim() + sb.toString());
				msp.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, titleString.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), titleString.trim().length(), msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				communeGames.setText(msp);
			} else {
				communeGames.setText(titleString + R_CommonUtils.getString(context, R.string.nothing));
			}
		} else {
			communeGames.setText(titleString + R_CommonUtils.getString(context, R.string.nothing));
		}
		return convertView;
	}

}

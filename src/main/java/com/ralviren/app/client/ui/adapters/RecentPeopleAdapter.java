/*
 * Lists Friend entries with name, avatar and a selection mark. Each row shows its header letter
 * only when its headerChar differs from the previous row's. The grouping therefore depends on the
 * list already being ordered by headerChar. Tapping a row flips the entry's isSelect flag in the
 * shared list and, when a Handler was given, posts the position and whether it was added or
 * removed.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.UrlPool;

import java.util.ArrayList;

public class RecentPeopleAdapter extends BaseAdapter {
	/**
	 * Every posted message uses this what; ON_ITEM_ADDED or ON_ITEM_REMOVE is carried in the
	 * bundle's "type" key.
	 */
	public static final int ON_ITEM_SELECTED = 1222;
	public static final int ON_ITEM_ADDED = 1223;
	public static final int ON_ITEM_REMOVE = 1224;
	/**
	 * The caller's list; isSelect is changed on these objects in place.
	 */
	private ArrayList<Friend> list;
	private Context context;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Null when the two-argument constructor is used, in which case taps only toggle the mark.
	 */
	private Handler handler;

	public RecentPeopleAdapter(Context context, ArrayList<Friend> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader=AsyncBitmapLoader.getInstance();
	}

	public RecentPeopleAdapter(Context context, ArrayList<Friend> list,Handler handler) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader=AsyncBitmapLoader.getInstance();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friendlist_item_layout, null);
		}
		RelativeLayout headcharLayout = (RelativeLayout) convertView
				.findViewById(R.id.header_char_layout);
		TextView textView = (TextView) convertView
				.findViewById(R.id.header_char);
		final ImageView head = (ImageView) convertView.findViewById(R.id.friendlist_item_header);
		TextView name = (TextView) convertView
				.findViewById(R.id.friendlist_item_name);
		final ImageView select = (ImageView) convertView.findViewById(R.id.friendlist_item_selector);

		// Visibility is reset first because a recycled row may still show the header from another
		// position.
		textView.setVisibility(View.GONE);
		// The header layout is hidden for every row.
		headcharLayout.setVisibility(View.GONE);
		name.setText(list.get(position).nickname);
		// For headerChar values A, A, B, headers show at positions 0 and 2 only.
		if (position == 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(list.get(0).headerChar);
		}
		if (position > 0) {
			if (!list.get(position - 1).headerChar.equals(list.get(position).headerChar)) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(list.get(position).headerChar);
			}else{
				textView.setVisibility(View.GONE);
			}
		}

		// The "U" + uid string is passed to the loader as the username argument.
		downLoadAvatar(head, list.get(position).uid, "U" + list.get(position).uid);
		
		if(list.get(position).isSelect) 
			select.setVisibility(View.VISIBLE);
		else
			select.setVisibility(View.INVISIBLE);
		
		// The listener captures the final position and this row's select view, so it is rebuilt on
		// each bind.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					list.get(position).isSelect = !list.get(position).isSelect;
					if(list.get(position).isSelect) {
						select.setVisibility(View.VISIBLE);
						sendMsg(position, ON_ITEM_ADDED);                                
					}else {
						select.setVisibility(View.INVISIBLE);
						sendMsg(position, ON_ITEM_REMOVE);
					}
			}
		});
		return convertView;
	}

	/**
	 * Puts the position under "index" and the add/remove code under "type"; it sends nothing
	 * without a handler.
	 */
	private void sendMsg(int position, int type) {
		if(handler != null) {
			Message message = new Message();
			message.what = ON_ITEM_SELECTED;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putInt("type", type);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * A bitmap returned directly by loadBitmap is set right away unless it was recycled; otherwise
	 * the callback sets the image on the ImageView it receives.
	 */
	private void downLoadAvatar(ImageView mHead, String uid, String username) {
		String urLString = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&size=big";
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(mHead, urLString, username, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				imageView.setImageBitmap(imageDrawable);
			}
		});
		if(bitmap != null && !bitmap.isRecycled()) {
			mHead.setImageBitmap(bitmap);
		}
	}
	
	
}

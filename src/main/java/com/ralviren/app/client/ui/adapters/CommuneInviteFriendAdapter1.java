/*
 * Shows a friend list from which the user picks friends to invite. A group header appears on each
 * row whose headerChar differs from the previous row's, so the list must be ordered by headerChar
 * for groups to form. Avatars come from the AsyncBitmapLoader cache, or from a default icon chosen
 * by sex. Friends who have already joined get a fixed mark and cannot be clicked. Tapping any
 * other row flips Friend.isSelect in the shared list and, when a Handler was given, posts an
 * ON_ITEM_SELECTED message carrying the row index and ON_ITEM_ADDED or ON_ITEM_REMOVE.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class CommuneInviteFriendAdapter1 extends BaseAdapter {

	private Context context;
	private ArrayList<Friend> list;
	/**
	 * Stays null with the two-argument constructor, and sendMsg then posts nothing.
	 */
	private Handler handler;
	private AsyncBitmapLoader asyncBitmapLoader;

	/**
	 * ON_ITEM_SELECTED is used as Message.what; ADDED and REMOVE travel in the bundle's "type"
	 * entry.
	 */
	public static final int ON_ITEM_SELECTED = 1222, ON_ITEM_ADDED = 1223,
			ON_ITEM_REMOVE = 1224;

	public CommuneInviteFriendAdapter1(Context context, ArrayList<Friend> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	public CommuneInviteFriendAdapter1(Context context, ArrayList<Friend> list, Handler handler) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		
		this.handler = handler;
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

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friendlist_item_layout, null);
		}
		RelativeLayout headcharLayout = (RelativeLayout) convertView.findViewById(R.id.header_char_layout);
		TextView textView = (TextView) convertView.findViewById(R.id.header_char);

		final ImageView head = (ImageView) convertView.findViewById(R.id.friendlist_item_header);
		// The avatar URL tag lets the load callback find this view; once the row is rebound to
		// another friend the tag differs, and the late bitmap is dropped.
		head.setTag(list.get(position).avatar_big);
		TextView name = (TextView) convertView.findViewById(R.id.friendlist_item_name);
		final ImageView select = (ImageView) convertView.findViewById(R.id.friendlist_item_selector);

		// For headerChars A, A, B, row 1 hides its header and row 2 shows "B"; uids "3" and "4"
		// show the pub_account string instead of the letter.
		if (position != 0 && list.get(position).headerChar.equals(list.get(position - 1).headerChar)) {
			textView.setVisibility(View.GONE);
			headcharLayout.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			headcharLayout.setVisibility(View.VISIBLE);
			// uid 3 and 4 are public accounts
			if (list.get(position).uid.equals("3") || list.get(position).uid.equals("4")) {
				textView.setText(R_CommonUtils.getString(context, R.string.pub_account));
			} else {
				textView.setText(list.get(position).headerChar);
			}

		}
		name.setText(list.get(position).nickname);

		// Row 0 always shows its header text; later rows repeat the neighbour comparison for the
		// text view alone.
		if (position == 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(list.get(0).uid.equals("3")||list.get(0).uid.equals("4") ? R_CommonUtils.getString(context, R.string.pub_account) : list.get(0).headerChar);
		}

		if (position > 0) {
			if (!list.get(position - 1).headerChar.equals(list.get(position).headerChar)) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(list.get(position).uid.equals("3")||list.get(position).uid.equals("4") ? R_CommonUtils.getString(context, R.string.pub_account) : list.get(position).headerChar);
			} else {
				textView.setVisibility(View.GONE);
			}
		}

		// A bitmap already in the cache is returned at once; otherwise the sex default ("1" gives
		// the man icon) stays until the callback delivers one.
		if (list.get(position).avatar.equals("1") || !R_CommonUtils.isEmpty(list.get(position).avatar_big)) {
			final View finalConvertView = convertView;
			Bitmap bitmap = asyncBitmapLoader.loadCacheHeader(head, list.get(position).avatar_big, "U" + list.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {
				public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					ImageView iv = (ImageView) finalConvertView.findViewWithTag(list.get(position).avatar_big);
					if (iv != null) {
						iv.setImageBitmap(imageDrawable);
						// Clearing the tag stops a later callback for the same URL from matching
						// this view again.
						iv.setTag("");
					}
				}
			});

			if ((bitmap != null) && (!bitmap.isRecycled())) {
				head.setImageBitmap(bitmap);
			} else if (list.get(position).sex.equals("1")) {
				head.setImageResource(R.drawable.default_man_icon);
			} else {
				head.setImageResource(R.drawable.default_woman_icon);
			}
		} else {
			Log.i("AAA", "sex = " + list.get(position).sex);
			if (list.get(position).sex.equals("1"))
				head.setImageResource(R.drawable.default_man_icon);
			else
				head.setImageResource(R.drawable.default_woman_icon);
		}

		// Joined friends always show select_normal; others show the select mark only while
		// isSelect is true.
		if (list.get(position).friend_join_commune) {
			select.setVisibility(View.VISIBLE);
			select.setImageResource(R.drawable.select_normal);
		} else {
			select.setImageResource(R.drawable.select);
			if (list.get(position).isSelect) {
				select.setVisibility(View.VISIBLE);
			} else {
				select.setVisibility(View.INVISIBLE);
			}
		}

		if (!list.get(position).friend_join_commune) {
			// The current user's own row, once selected, gets no listener, so it cannot be
			// deselected.
			if (list.get(position).isSelect && list.get(position).uid.equals(UserCache.getUid())) {
				convertView.setOnClickListener(null);
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// The flag lives on the shared Friend object, so it survives row
						// recycling, and the mark is updated at once without a redraw.
						list.get(position).isSelect = !list.get(position).isSelect;
						if (list.get(position).isSelect) {
							select.setVisibility(View.VISIBLE);
							sendMsg(position,ON_ITEM_ADDED);
						} else {
							select.setVisibility(View.INVISIBLE);
							sendMsg(position,ON_ITEM_REMOVE);
						}
					}
				});
			}
		} else {
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Wraps the row index and the add or remove type in a Bundle for the handler's owner.
	 */
	private void sendMsg(int position, int type) {
		if(handler!=null){
			/*和显示界面有关的handler的跳转*/
			Message message = new Message();
			message.what = ON_ITEM_SELECTED;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putInt("type", type);//ON_ITEM_ADDED 或 ON_ITEM_REMOVE
			message.setData(bundle);
			handler.sendMessage(message);
		}
		
	}
}

/*
 * Binds a list of Friend members to rows of a discussion-group member list, showing a letter
 * section header, nickname, avatar and, for the group owner, a remove button. Rows are recycled
 * through convertView, so each call to getView sets the row's view state again. Avatars come from
 * the shared AsyncBitmapLoader, either returned at once or delivered later through a callback. A
 * tap on the remove button is not acted on here: it is posted to the caller's Handler with the row
 * index, and the caller decides what to do with the list.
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
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 *
 * 创建讨论组成员适配器，复用App的好友对象
 *
 *
 */
public class GroupMumbersAdapter extends BaseAdapter {

	/**
	 * Message codes; sendMsg always uses ON_ITEM_SELECTED as the message what and carries the
	 * actual action, such as ON_ITEM_REMOVE, in the bundle's type key.
	 */
	public static final int ON_ITEM_SELECTED = 1222;
	public static final int ON_ITEM_ADDED = 1223;
	public static final int ON_ITEM_REMOVE = 1224;

	private Context context;
	private ArrayList<Friend> list;
	private AsyncBitmapLoader asyncBitmapLoader;
	private Handler handler;

	/**
	 * Set once in the constructor; decides whether each row shows the remove button.
	 */
	private boolean isOwner = false;

	public GroupMumbersAdapter(Context context, ArrayList<Friend> list, Handler handler, boolean isOwner) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		this.handler = handler;
		this.isOwner = isOwner;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.add_mumber_to_group_item2, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.friendlist_item_header);
		TextView name = (TextView) convertView.findViewById(R.id.friendlist_item_name);
		final TextView removeMumber = (TextView) convertView.findViewById(R.id.friendlist_item_status);
		TextView headerChar = (TextView) convertView.findViewById(R.id.header_char);
		RelativeLayout headerCharArea = (RelativeLayout) convertView.findViewById(R.id.header_char_area);
		// A header is shown only where the letter changes, so the list must be sorted by
		// headerChar: for letters A, A, B, headers appear on rows 0 and 2 only.
		if (position == 0 || !list.get(position).headerChar.equals(list.get(position - 1).headerChar)) {
			headerCharArea.setVisibility(View.VISIBLE);
			headerChar.setText(list.get(position).headerChar);
		} else {
			headerCharArea.setVisibility(View.GONE);
		}
		if (isOwner) {
			removeMumber.setVisibility(View.VISIBLE);

			removeMumber.setBackgroundResource(R.drawable.group_common_red_btn_bg);
			removeMumber.setText(R.string.remove_mumber);

		} else {
			// INVISIBLE rather than GONE keeps the button's space in the row; the click listener
			// below is still attached in this case.
			removeMumber.setVisibility(View.INVISIBLE);

		}
		ImageView select = (ImageView) convertView.findViewById(R.id.friendlist_item_selector);
		select.setVisibility(View.GONE);
		name.setText(list.get(position).nickname);
		// With no large avatar URL, a default icon is picked by sex, where "1" selects the man
		// icon and any other value the woman icon.
		if (R_CommonUtils.isEmpty(list.get(position).avatar_big)) {
			Log.i("AAA", "sex = " + list.get(position).sex);
			if (list.get(position).sex.equals("1")) {
				head.setImageResource(R.drawable.default_man_icon);
			} else {
				head.setImageResource(R.drawable.default_woman_icon);
			}
		} else {
			// The key "U" plus uid names this avatar in the loader; a bitmap returned now is set
			// at once, and the callback sets the image if it arrives later.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(head, list.get(position).avatar_big, "U" + list.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {

				@Override
				public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					imageView.setImageBitmap(imageDrawable);
				}
			});
			if (bitmap != null && !bitmap.isRecycled()) {
				head.setImageBitmap(bitmap);
			}
		}
		removeMumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, so the index sent is the row's
				// position at its last bind.
				sendMsg(position, ON_ITEM_REMOVE);
			}
		});
		return convertView;
	}

	/**
	 * Posts a new Message to the caller's handler with index and type in its bundle; nothing is
	 * sent when no handler was given.
	 */
	private void sendMsg(int position, int type) {
		if (handler != null) {
			Message message = new Message();
			message.what = ON_ITEM_SELECTED;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);

			bundle.putInt("type", type);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}

/*
 * Lists friends who can be added to a group. Each row shows an avatar, a nickname and either a
 * selection marker (changeable rows) or a status text (fixed rows). Tapping a changeable row flips
 * isSelect on that Friend in the caller's list and updates its marker. It then reports the change
 * to an optional handler as ON_ITEM_SELECTED, with type ADDED or REMOVE. Views are recycled
 * through a ViewHolder stored as each row's tag.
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
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class AddMumberToGroupAdapter extends BaseAdapter {

	public final static int ON_ITEM_SELECTED = 1222;
	public final static int ON_ITEM_ADDED = 1223;
	public final static int ON_ITEM_REMOVE = 1224;

	private Context context;
	private ArrayList<Friend> list;
	/**
	 * Holds only the holder of the most recently bound row, so it does not belong to any
	 * particular row later on.
	 */
	private ViewHolder mHolder;
	private Handler handler;
	private AsyncBitmapLoader asyncBitmapLoader;

	public AddMumberToGroupAdapter(Context context, ArrayList<Friend> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	public AddMumberToGroupAdapter(Context context, ArrayList<Friend> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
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
					R.layout.add_mumber_to_group_item, null);
			mHolder = new ViewHolder();
			mHolder.head = (ImageView) convertView
					.findViewById(R.id.friendlist_item_header);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.friendlist_item_name);
			mHolder.status = (TextView) convertView
					.findViewById(R.id.friendlist_item_status);
			mHolder.select = (ImageView) convertView
					.findViewById(R.id.friendlist_item_selector);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Tags the image view with the avatar URL of the row being bound.
		mHolder.head.setTag(list.get(position).avatar_big);
		mHolder.name.setText(list.get(position).nickname);
		// An image is fetched when avatar is "1" or avatar_big is non-empty; a cached bitmap
		// returned at once is shown immediately.
		if (list.get(position).avatar.equals("1")
				|| !R_CommonUtils.isEmpty(list.get(position).avatar_big)) {
			Bitmap bp = asyncBitmapLoader.loadHeader(mHolder.head, list
					.get(position).avatar_big, "U" + list.get(position).uid,
					new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							imageView.setImageBitmap(imageDrawable);
						}
					});
			if (bp != null && !bp.isRecycled()) {
				mHolder.head.setImageBitmap(bp);
			}
		} else {
			// Sex "1" gets the man icon and "2" the woman icon. "0" and every other value get the
			// a07 picture.
			Log.i("AAA", "sex = " + list.get(position).sex);
			if (list.get(position).sex.equals("1")) {
				mHolder.head.setImageResource(R.drawable.default_man_icon);
			} else if (list.get(position).sex.equals("2")) {
				mHolder.head.setImageResource(R.drawable.default_woman_icon);
			} else if (list.get(position).sex.equals("0")) {
				mHolder.head.setImageResource(R.drawable.a07);
			} else {
				mHolder.head.setImageResource(R.drawable.a07);
			}
		}
		// Changeable rows hide the status text and show the marker according to isSelect. Fixed
		// rows always hide the marker and show the status text.
		if (list.get(position).isChangable) {
			mHolder.status.setVisibility(View.GONE);
			if (list.get(position).isSelect)
				mHolder.select.setVisibility(View.VISIBLE);
			else
				mHolder.select.setVisibility(View.INVISIBLE);
		} else {
			mHolder.select.setVisibility(View.INVISIBLE);
			mHolder.status.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled view always acts on its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Taps on fixed rows are ignored.
				if(list.get(position).isChangable){
					list.get(position).isSelect=!list.get(position).isSelect;
					// the clicked row's own holder, not the last bound one
					ViewHolder clickedHolder = (ViewHolder) v.getTag();
					if(list.get(position).isSelect){
						clickedHolder.select.setVisibility(View.VISIBLE);
						sendMsg(position, ON_ITEM_ADDED);
					}else{
						clickedHolder.select.setVisibility(View.INVISIBLE);
						sendMsg(position, ON_ITEM_REMOVE);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Does nothing without a handler. For example, selecting the row at index 3 sends what
	 * ON_ITEM_SELECTED with index 3 and type 1223 (ON_ITEM_ADDED).
	 */
	private void sendMsg(int position, int type) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = ON_ITEM_SELECTED;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putInt("type", type);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Kept as the row view's tag so recycled rows and the click listener can reach their widgets
	 * without findViewById.
	 */
	public class ViewHolder {
		ImageView head;
		TextView name;
		ImageView select;
		ImageView sex;
		TextView status;
	}

}

/*
 * Binds a list of Friend entries to list rows and reuses row views as the list scrolls. For each
 * row, getView shows a group header at the first row and wherever isChangable turns from false to
 * true. It shows a selection marker when tempMark is set, asks the shared AsyncBitmapLoader for
 * the avatar and picks which nickname to display.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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

public class SoundAllocationAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Friend> mFriends = new ArrayList<Friend>();
	private AsyncBitmapLoader asyncBitmapLoader;
	
	public SoundAllocationAdapter(Context context, ArrayList<Friend> mFriends) {
		this.context = context;
		// The caller's list itself is kept, replacing the empty list above, so count, items and
		// rows all read from that list.
		this.mFriends = mFriends;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}
	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an entry's id changes when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.commune_member_list_item, null);
		}

		TextView header_char = (TextView) convertView.findViewById(R.id.header_char);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView header = (ImageView) convertView.findViewById(R.id.header);
		TextView view = (TextView) convertView.findViewById(R.id.sign);
		ImageView select = (ImageView) convertView.findViewById(R.id.friendlist_item_selector);
		
		boolean isGroupStart = false;
		// A header appears only at row 0 and at a false-to-true change of isChangable. For
		// example, flags false, false, true give headers at rows 0 and 2, while flags true, false
		// give a header only at row 0.
		if(position > 0)
		{
			if(mFriends.get(position).isChangable && !mFriends.get(position-1).isChangable)
			{
				isGroupStart = true;
			}else
			{
				isGroupStart = false;
			}
		}
		
		if(position == 0 || isGroupStart)
		{
			header_char.setVisibility(View.VISIBLE);
			if(mFriends.get(position).isChangable)
			{
				header_char.setText(R_CommonUtils.getString(context, R.string.normal_manager));
				
			}else{
				header_char.setText(R_CommonUtils.getString(context, R.string.vice_audiomanager));
			}
		}else
		{
			header_char.setVisibility(View.GONE);
		}
		
		if(mFriends.get(position).tempMark){
			
			select.setVisibility(View.VISIBLE);
			
		}else{
			
			select.setVisibility(View.GONE);
		}
		
		// A usable bitmap returned at once is applied below. Otherwise the callback sets the image
		// once it is loaded, with "U" plus the uid as the key.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(header, mFriends.get(position).avatar_big, "U"+mFriends.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				imageView.setImageBitmap(imageDrawable);
			}
		});
		if (bitmap != null && !bitmap.isRecycled()) {
			header.setImageBitmap(bitmap);
		}
		
		// circle_nickname is shown only when it is non-empty and circle_nickname_enabled is 0. Any
		// other enabled value, or an empty circle_nickname, falls back to nickname.
		if (R_CommonUtils.isEmpty(mFriends.get(position).circle_nickname)) {
			name.setText(mFriends.get(position).nickname);
		} else {
			if (mFriends.get(position).circle_nickname_enabled == 0) {
				name.setText(mFriends.get(position).circle_nickname);
			} else {
				name.setText(mFriends.get(position).nickname);
			}
		}
		return convertView;
	}

}

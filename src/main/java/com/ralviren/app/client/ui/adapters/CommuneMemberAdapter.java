/*
 * Shows the members of a circle, one row per friend with an avatar and a display name, and puts a
 * role header above each run of members that share a group_id. Avatars come from the shared
 * AsyncBitmapLoader instance, which either returns a cached bitmap at once or delivers one later
 * through a callback.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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

public class CommuneMemberAdapter extends BaseAdapter {

	private Context context;
	private AsyncBitmapLoader asyncBitmapLoader;
	private ArrayList<Friend> mFriends;

	public CommuneMemberAdapter(Context context, ArrayList<Friend> mFriends) {
		this.context = context;
		this.mFriends = mFriends;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	public int getCount() {
		return mFriends.size();
	}

	public Object getItem(int position) {
		return mFriends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.commune_member_list_item, null);
		}
		TextView header_char = (TextView) convertView.findViewById(R.id.header_char);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView header = (ImageView) convertView.findViewById(R.id.header);

		TextView view = (TextView) convertView.findViewById(R.id.sign);
		ImageView select = (ImageView) convertView.findViewById(R.id.friendlist_item_selector);

		// A header shows only where group_id differs from the previous row. For ids 6, 5, 5, 1 the
		// headers appear at positions 0, 1 and 3. Every id other than "6" and "5" gets the
		// normal_manager label.
		if (position != 0 && mFriends.get(position).group_id.equals(mFriends.get(position - 1).group_id)) {
			header_char.setVisibility(View.GONE);
		} else {
			header_char.setVisibility(View.VISIBLE);
			if(mFriends.get(position).group_id.equals("6")){//群主
				header_char.setText(R_CommonUtils.getString(context, R.string.main_manager));
			}else if(mFriends.get(position).group_id.equals("5")){//副群主
				header_char.setText(R_CommonUtils.getString(context, R.string.vice_manager));
			}else{//管理员或者普通成员
				header_char.setText(R_CommonUtils.getString(context, R.string.normal_manager));
			}
		}

		// The selector image is always hidden in this list.
		select.setVisibility(View.GONE);
		// The cache key is "U" plus the uid. The callback paints whichever ImageView the loader
		// passes back once the load finishes.
		Bitmap b = asyncBitmapLoader.loadCacheHeader(header, mFriends.get(position).avatar_big, "U" + mFriends.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {

			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				imageView.setImageBitmap(imageDrawable);
			}
		});

		// A bitmap that is already cached is set right away, and a recycled one is skipped so
		// released memory is not drawn.
		if ((b != null) && (!b.isRecycled())) {
			header.setImageBitmap(b);
		} 
		Log.i("AAA", "mFriends.circle_nickname = >>" + mFriends.get(position).circle_nickname + "<<,mFriends.nickname = >>" + mFriends.get(position).nickname + "<<");
		// The circle nickname is used only when it is non-empty and circle_nickname_enabled is 0.
		// An empty circle nickname, or any other flag value, falls back to nickname.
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

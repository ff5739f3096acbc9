/*
 * Binds a caller-owned list of Friend to rows that show an alphabetical group header, a display
 * name, an avatar and a selection marker. Display names follow the circle-nickname rules. Avatars
 * come from AsyncBitmapLoader, or from a default picture chosen by sex. Because the list is held
 * by reference, caller changes appear after notifyDataSetChanged. sendMsg reports selection
 * changes to an optional handler and is left to callers to invoke.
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

public class AddCommuneMemberAdapter extends BaseAdapter{
	
	/**
	 * ON_ITEM_SELECTED is used as the message what; ADDED and REMOVE travel as the "type" value in
	 * the bundle. The values are the same as in AddMumberToGroupAdapter.
	 */
	public final static int ON_ITEM_SELECTED=1222;
	public final static int ON_ITEM_ADDED=1223;
	public final static int ON_ITEM_REMOVE=1224;

	private Context context;
	private ArrayList<Friend> list;
	/**
	 * Holds only the holder of the most recently bound row.
	 */
	private ViewHolder holder;
	private AsyncBitmapLoader asyncBitmapLoader;
	private Handler handler;

	
	/**
	 * Without a handler, sendMsg does nothing.
	 */
	public AddCommuneMemberAdapter(Context context,ArrayList<Friend> list){
		this.context=context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}
	
	public AddCommuneMemberAdapter(Context context,ArrayList<Friend> list,Handler handler) {
		this.context=context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		this.handler=handler;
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
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.friendlist_item_layout, null);	
			holder=new ViewHolder();
			holder.headLayout=(RelativeLayout) convertView.findViewById(R.id.header_char_layout);
			holder.textView=(TextView) convertView.findViewById(R.id.header_char);
			holder.head=(ImageView) convertView.findViewById(R.id.friendlist_item_header);
			holder.name=(TextView) convertView.findViewById(R.id.friendlist_item_name);
			holder.select=(ImageView) convertView.findViewById(R.id.friendlist_item_selector);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final View finalConvertView = convertView;
		// Tagging the image view with the avatar URL lets the async callback find the right view.
		// Clearing the bitmap stops a recycled row from briefly showing the previous row's
		// picture.
		holder.head.setTag(list.get(position).avatar_big);
		holder.head.setImageBitmap(null);
		// A header appears on the first row and wherever headerChar changes. For example,
		// headerChars A, A, B give headers at rows 0 and 2. The list must be sorted by headerChar
		// to get one header per group.
		if(position==0||!list.get(position).headerChar.equals(list.get(position-1).headerChar))
        {
		    holder.headLayout.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(list.get(position).headerChar);
        }
        else
        {
            holder.headLayout.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
        }
		// When circle_nickname_enabled is 0, a non-empty circle_nickname is shown and an empty one
		// falls back to nickname. Any other value always shows nickname.
		if (list.get(position).circle_nickname_enabled == 0){
			if (R_CommonUtils.isEmpty(list.get(position).circle_nickname)){
				holder.name.setText(list.get(position).nickname);
			}else {
				holder.name.setText(list.get(position).circle_nickname);
			}
		}else {
			holder.name.setText(list.get(position).nickname);
		}
		
		// An image is loaded when avatar is "1" or avatar_big is non-empty. Otherwise sex "1" gets
		// the man icon and any other value the woman icon.
		if (list.get(position).avatar.equals("1") || !R_CommonUtils.isEmpty(list.get(position).avatar_big)){
			Log.i("AAA", "avatar_big = "+list.get(position).avatar_big);
		Bitmap bp=asyncBitmapLoader.loadCacheHeader(holder.head, list.get(position).avatar_big, "U"+list.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView imageView,Bitmap imageDrawable) {
				// If the row has since been recycled for another URL, the lookup by the old URL
				// finds nothing and the image is dropped. Clearing the tag stops a later load from
				// matching this view again.
				ImageView head = (ImageView) finalConvertView.findViewWithTag(list.get(position).avatar_big);
				if (head != null){
					head.setImageBitmap(imageDrawable);
					head.setTag("");
				}
			}
		});
		// A bitmap returned at once from the cache is shown right away; otherwise the callback
		// fills the view later.
		if (bp != null && !bp.isRecycled()){
			holder.head.setImageBitmap(bp);
		}
		}else {
			Log.i("AAA", "sex = "+list.get(position).sex);
			if(list.get(position).sex.equals("1")){
				holder.head.setImageResource(R.drawable.default_man_icon);
			}else {
				holder.head.setImageResource(R.drawable.default_woman_icon);
			}
		}
		// INVISIBLE keeps the marker's space, so the row layout does not shift.
		if(list.get(position).isSelect)
			holder.select.setVisibility(View.VISIBLE);
		else
			holder.select.setVisibility(View.INVISIBLE);
		return convertView;
	}

	/**
	 * The what value is always ON_ITEM_SELECTED, with the row index and the change type in the
	 * bundle.
	 */
	public void sendMsg(int position,int type){
		if(handler!=null){
			Message msg=new Message();
			msg.what=ON_ITEM_SELECTED;
			Bundle bundle=new Bundle();
			bundle.putInt("index", position);
			bundle.putInt("type", type);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	public class ViewHolder{
		RelativeLayout headLayout;
		TextView textView;
		ImageView head;
		TextView name;
		ImageView select;
	}
 
}

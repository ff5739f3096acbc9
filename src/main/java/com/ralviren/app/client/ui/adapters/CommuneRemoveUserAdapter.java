/*
 * Lists friends as removable members, each row showing an avatar, a display name and a remove
 * button. Button clicks are not handled here. They post a Message to the supplied Handler with the
 * constructor's message code in what and the row position in arg1, and the handler's owner carries
 * out the removal.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class CommuneRemoveUserAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Friend> list;
	private Handler handler;
	/**
	 * Message code for remove clicks; it is -1 until the constructor stores clickedSend.
	 */
	private int what = -1;
	private AsyncBitmapLoader asyncBitmapLoader;
	
	
	public CommuneRemoveUserAdapter(Context context,ArrayList<Friend> list,Handler handler,int clickedSend){
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.what = clickedSend;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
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
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.blacklist_item_layout, null);
		}
		
		ImageView head = (ImageView)convertView.findViewById(R.id.blaclist_item_header);
		// Tagging the avatar view with the URL lets the late callback find it only while this row
		// still shows the same friend; once the row is recycled for another friend the tag differs
		// and the stale bitmap is dropped.
		head.setTag(list.get(position).avatar_big);
		TextView name = (TextView)convertView.findViewById(R.id.blaclist_item_name);
		Button remove = (Button)convertView.findViewById(R.id.remove_friend);
		final View finalConvertView = convertView;
		Bitmap bitmap = asyncBitmapLoader.loadCacheHeader(head, list.get(position).avatar_big,"U"+list.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView,Bitmap imageDrawable) {
				if(imageDrawable != null && !imageDrawable.isRecycled()){
					ImageView iv = (ImageView)finalConvertView.findViewWithTag(list.get(position).avatar_big);
					if(iv != null){
						iv.setImageBitmap(imageDrawable);
						// Clearing the tag after the image is set stops a later callback for the
						// same URL from matching this view again.
						iv.setTag("");
					}
				}
			}
		});
		if(bitmap != null && !bitmap.isRecycled()){
			head.setImageBitmap(bitmap);
		}
		
		// An empty circle nickname falls back to the plain nickname; otherwise the circle nickname
		// is used only when circle_nickname_enabled is 0, and any other value shows the plain
		// nickname.
		if(R_CommonUtils.isEmpty(list.get(position).circle_nickname)){
			name.setText(list.get(position).nickname);
		}else{
			if(list.get(position).circle_nickname_enabled == 0){
				name.setText(list.get(position).circle_nickname);
			}else{
				name.setText(list.get(position).nickname);
			}
		}
		if(!list.get(position).isChangable){
			// INVISIBLE rather than GONE keeps the button's space in the row layout while hiding
			// it.
			remove.setVisibility(View.INVISIBLE);
		}else{
			remove.setVisibility(View.VISIBLE);
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = what;
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});
		}
		
		return convertView;
	}

}

/*
 * Lists blacklisted members, each row with an avatar fetched by uid, a nickname and a remove
 * button. A button tap sends the handler a message with the what code given at construction and
 * the row position in arg1. The handler's owner carries out the removal; this adapter never
 * changes the list itself. Views are looked up on each bind, with no holder.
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
import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.UrlPool;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BlackListMember> list;
	private Handler handler;
	/**
	 * The constructor always replaces -1 with the caller's code.
	 */
	private int what = -1;
	private AsyncBitmapLoader asyncBitmapLoader;

	public BlackListAdapter(Context context, ArrayList<BlackListMember> list,
			Handler handler, int clickedSend) {
		super();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.blacklist_item_layout, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.blaclist_item_header);
		TextView name = (TextView) convertView.findViewById(R.id.blaclist_item_name);
		Button cancleBtn = (Button) convertView.findViewById(R.id.remove_friend);
		
		
		// The file name "U" plus uid is the cache name the loader uses.
		downLoadAvatar(head,list.get(position).uid,"U"+list.get(position).uid);
		
		name.setText(list.get(position).nickname);
		
		// The listener is replaced on every bind so the position stays current. The handler is
		// used without a null check, so a null handler fails on click.
		cancleBtn.setOnClickListener(new Button.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what=what;
				msg.arg1=position;
				handler.sendMessage(msg);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds the URL from the friend-photo prefix, the uid and "&size=big"; for uid "42" that is
	 * GET_FRIEND_PHOTO_URL + "42&size=big". A cached bitmap is set at once; otherwise the callback
	 * sets it later on the ImageView it is given.
	 */
	private void downLoadAvatar(ImageView mHead,String uid,String fileName) {
		String url = UrlPool.GET_FRIEND_PHOTO_URL
				+ uid + "&size=big";
		Bitmap bp=asyncBitmapLoader.loadBitmap(mHead, url, fileName, new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				imageView.setImageBitmap(imageDrawable);
				
			}
		});
		if (bp != null && !bp.isRecycled()) {
			mHead.setImageBitmap(bp);
		}
	}

}

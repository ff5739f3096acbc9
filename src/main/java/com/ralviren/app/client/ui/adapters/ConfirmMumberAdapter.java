/*
 * Shows pending requests to join a commune, one row per member with an avatar, an invitation
 * message, the request's month and day, and accept and ignore buttons. Rows already processed hide
 * the buttons and show a status label instead. Clicks on the avatar, accept or ignore become
 * Messages for the Handler passed to the three-argument constructor. Each Message is keyed by a
 * ConfirmCommuneMumbers code and carries the row position in a Bundle, and the actual accept or
 * ignore work happens in that handler.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.ui.activities.ConfirmCommuneMumbers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 确认用户信息
 */
public class ConfirmMumberAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Friend> mumbers;
	/**
	 * Receives click messages; the two-argument constructor leaves it unset.
	 */
	private Handler handler;
	
	public ConfirmMumberAdapter(Context context,ArrayList<Friend> mumbers){
		this.context = context;
		this.mumbers = mumbers;
	}
	public ConfirmMumberAdapter(Context context,ArrayList<Friend> mumbers,Handler handler){
		this.context = context;
		this.mumbers = mumbers;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return mumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return mumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.confirm_commune_mumbers_list_item, null);
		}
		ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
		TextView ivateMsg = (TextView)convertView.findViewById(R.id.nickname);
		TextView month = (TextView)convertView.findViewById(R.id.month);
		TextView day = (TextView)convertView.findViewById(R.id.day);
		
		LinearLayout btnArea = (LinearLayout)convertView.findViewById(R.id.btn_area);
		final TextView hasProcess = (TextView)convertView.findViewById(R.id.has_processes);
		// hasProcessed decides which of the two controls this row shows; INVISIBLE keeps the
		// button area's space, while GONE removes the label entirely.
		if(mumbers.get(position).hasProcessed){
			btnArea.setVisibility(View.INVISIBLE);
			hasProcess.setVisibility(View.VISIBLE);
		}else{
			btnArea.setVisibility(View.VISIBLE);
			hasProcess.setVisibility(View.GONE);
		}
		
		Button allowed = (Button)convertView.findViewById(R.id.allowed);
		Button ignore = (Button)convertView.findViewById(R.id.ignore);
		// Clearing the old bitmap and listeners first matters because convertView may come from
		// another member's row and would otherwise keep that member's avatar and click handlers
		// until the new ones are set.
		icon.setImageBitmap(null);
		allowed.setOnClickListener(null);
		ignore.setOnClickListener(null);
		ivateMsg.setText(mumbers.get(position).nickname+context.getString(R.string.commune_invate_msg));
		String [] date = getDate(mumbers.get(position).dateline);
		// A gender-based default icon shows until the real avatar arrives; sex "1" picks the man
		// icon and any other value picks the woman icon.
		if(mumbers.get(position).sex.equals("1")){
			icon.setImageResource(R.drawable.default_man_icon);
		}else{
			icon.setImageResource(R.drawable.default_woman_icon);
		}
		// loadCacheHeader is keyed by "U" plus uid; a cached bitmap comes back at once and
		// replaces the default, and a later one arrives through the callback.
		Bitmap bitmap = AsyncBitmapLoader.getInstance().loadCacheHeader(icon, mumbers.get(position).avatar_small, "U"+mumbers.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				if(imageDrawable != null && !imageDrawable.isRecycled()){
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		if(bitmap != null && !bitmap.isRecycled()){
			icon.setImageBitmap(bitmap);
		}
		if(date != null){
			// The formatted string splits into year, month, day, hour and minute, so index 1 is
			// the month and index 2 is the day.
			month.setText(date[1]);
			day.setText(date[2]);
		}
		
		View.OnClickListener onClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// One listener serves all three views and tells them apart by view id.
				switch(v.getId()){
					case R.id.icon:
						Log.i("AAA", "click header btn , position = "+position);
						Message message0 = new Message();
						message0.what = ConfirmCommuneMumbers.CLICK_HEADER;
						Bundle bundle0 = new Bundle();
						bundle0.putInt("position", position);
						message0.setData(bundle0);
						handler.sendMessage(message0);
						
						break;
					case R.id.allowed:
						Log.i("AAA", "click allowed btn , position = "+position);
						Message message = new Message();
						message.what = ConfirmCommuneMumbers.CONFIRM_CMD;
						Bundle bundle = new Bundle();
						// flag "1" marks an accept and flag "2" an ignore, both under CONFIRM_CMD,
						// so the handler reads the flag to know which button was pressed.
						bundle.putString("flag", "1");
						bundle.putInt("position", position);
						message.setData(bundle);
						handler.sendMessage(message);
						
						// The status label text is set at once, but the label only becomes visible
						// when hasProcessed is true and the row is drawn again.
						hasProcess.setText("已同意");
						break;
					case R.id.ignore:
						Log.i("AAA", "click ignore btn , position = "+position);
						Message message1 = new Message();
						message1.what = ConfirmCommuneMumbers.CONFIRM_CMD;
						Bundle bundle1 = new Bundle();
						bundle1.putString("flag", "2");
						bundle1.putInt("position", position);
						message1.setData(bundle1);
						handler.sendMessage(message1);
						
						hasProcess.setText("已忽略");
						break;
				}
			}
		};
		allowed.setOnClickListener(onClickListener);
		ignore.setOnClickListener(onClickListener);
		icon.setOnClickListener(onClickListener);
		
		return convertView;
	}
	
	/**
	 * time is in seconds and is scaled to milliseconds, then formatted with dashes between every
	 * field so split can return the parts.
	 */
	private String[] getDate(long time){
		long n = time*1000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");//小写的mm表示的是分钟  
        return sdf.format(new Date(n)).split("-");
	}

}

/*
 * Backs the invite-friend list, reusing the friend-list row layout, with a letter header at the
 * start of each headerChar group and one selection mark per row. The group headers assume the
 * caller's list is sorted by headerChar, because each row is compared only with the row just
 * before it. fromType, fixed at construction, picks the selection rules: chat invites use
 * isCanClick, interest invites use isSelect and the current user's uid, and commune invites use
 * friend_join_commune. A click toggles isSelect on the shared Friend object and reports the change
 * to the optional Handler through sendMsg.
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

/**
 * 邀请好友列表，复用好友列表界面
 * 
 */
public class InviteFriendAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Friend> list;
	private AsyncBitmapLoader asyncBitmapLoader;
	private Handler handler;
	public static final int ON_ITEM_SELECTED = 1222,ON_ITEM_ADDED = 1223,ON_ITEM_REMOVE=1224;
	/**
	 * getView has no branch for FROM_USERS_CHAT_INVITE or the default 0, so rows of those types
	 * get no selection mark or click listener set.
	 */
	public static final byte FROM_CHAT_INVITE=1,FROM_INTEREST_INVITE=2,FROM_COMMUNE_INVITE=3,FROM_USERS_CHAT_INVITE = 4;
	private byte fromType = 0;
	public InviteFriendAdapter(Context context,
			ArrayList<Friend> list, byte fromType) {
		super();
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		this.fromType = fromType;
	}

	public InviteFriendAdapter(Context context,
			ArrayList<Friend> list,Handler handler, byte fromType) {
		super();
		this.context = context;
		this.list = list;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		this.handler = handler;
		this.fromType = fromType;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.friendlist_item_layout, null);
		}
		RelativeLayout headcharLayout = (RelativeLayout)convertView.findViewById(R.id.header_char_layout);
		TextView textView = (TextView)convertView.findViewById(R.id.header_char);
		ImageView head =(ImageView)convertView.findViewById(R.id.friendlist_item_header);
		// The tag lets the image callback find this ImageView only while the row still shows the
		// friend with this avatar URL.
		head.setTag(list.get(position).avatar_big);
		TextView name = (TextView)convertView.findViewById(R.id.friendlist_item_name);
		final ImageView select = (ImageView)convertView.findViewById(R.id.friendlist_item_selector);
		
		// Example: headerChar values A, A, B show headers at rows 0 and 2 and hide it at row 1.
		// Rows whose uid is "3" or "4" show the pub_account string instead of the letter.
		if(position!=0&&list.get(position).headerChar.equals(list.get(position-1).headerChar)){
			textView.setVisibility(View.GONE);
			headcharLayout.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.VISIBLE);
			headcharLayout.setVisibility(View.VISIBLE);
			if (list.get(position).uid.equals("3") || list.get(position).uid.equals("4"))
				textView.setText(R_CommonUtils.getString(context, R.string.pub_account));
			else
				textView.setText(list.get(position).headerChar);
		}
		name.setText(list.get(position).nickname);
		
		// The header text and its visibility are set again under the same rule, while
		// headcharLayout keeps the visibility chosen above.
		if(position==0){
			textView.setVisibility(View.VISIBLE);
			textView.setText((list.get(0).uid.equals("3") || list.get(0).uid.equals("4")) ? R_CommonUtils.getString(context, R.string.pub_account) : list.get(0).headerChar);
		}
		if(position>0){
			if(!list.get(position-1).headerChar.equals(list.get(position).headerChar)){
				textView.setVisibility(View.VISIBLE);
				textView.setText((list.get(position).uid.equals("3") || list.get(position).uid.equals("4")) ? R_CommonUtils.getString(context, R.string.pub_account) : list.get(position).headerChar);
			}else{
				textView.setVisibility(View.GONE);
			}
		}
		// avatar and sex must be non-null; sex "1" picks the man icon and any other value the
		// woman icon.
		if(!list.get(position).avatar.equals("1")&&R_CommonUtils.isEmpty(list.get(position).avatar_big)){
			Log.i("AAA", "sex = "+list.get(position).sex);
			if(list.get(position).sex.equals("1")){
				head.setImageResource(R.drawable.default_man_icon);
			}else{
				head.setImageResource(R.drawable.default_woman_icon);
			}
			}
		else
		{
			// The row is captured for the callback so the image lands only if the tag still
			// matches the same avatar URL.
			final View finalConvertView = convertView;
			Bitmap bitmap = asyncBitmapLoader.loadCacheHeader(head, list.get(position).avatar_big, "U"+list.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					ImageView iv = (ImageView)finalConvertView.findViewWithTag(list.get(position).avatar_big);
					if(iv!=null)
					{
						iv.setImageBitmap(imageDrawable);
						// Clearing the tag stops any later callback for this URL from matching
						// this row.
						iv.setTag("");
					}
				}
			});
			// Until the async load finishes, a missing or recycled bitmap is replaced by the
			// sex-based default icon.
			if(bitmap!=null&&!bitmap.isRecycled())
				head.setImageBitmap(bitmap);
			else if(list.get(position).sex.equals("1"))
				head.setImageResource(R.drawable.default_man_icon);
			else
				head.setImageResource(R.drawable.default_woman_icon);
		}
		// Chat invite: isCanClick rows show select_normal; a selected row shows the mark with
		// whatever image the view already holds.
		if(fromType==FROM_CHAT_INVITE)
		{
			if(list.get(position).isCanClick)
			{
				select.setVisibility(View.VISIBLE);
				select.setImageResource(R.drawable.select_normal);
			}
			else if(list.get(position).isSelect)
			{
				select.setVisibility(View.VISIBLE);
			}
			else{
				select.setVisibility(View.INVISIBLE);
			}
			// Only rows with both isSelect and isCanClick lose the listener; an isCanClick row
			// that is not selected still toggles when tapped.
			if(list.get(position).isSelect&&list.get(position).isCanClick)
			{
				convertView.setOnClickListener(null);
			}else{
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						list.get(position).isSelect = !list.get(position).isSelect;
						if (list.get(position).isSelect) {
							select.setVisibility(View.VISIBLE);
							sendMsg(position,ON_ITEM_ADDED);
						} else {
							select.setVisibility(View.INVISIBLE);
							sendMsg(position, ON_ITEM_REMOVE);
						}
					}
				});
				}
		}else
		if(fromType==FROM_INTEREST_INVITE)
		{
			// Interest invite: selected rows show select_normal, and only unselected rows not
			// belonging to the current user get a listener. That listener stays until the row is
			// rebound, so a second tap before then removes the friend again.
			if(list.get(position).isSelect)
			{
				select.setImageResource(R.drawable.select_normal);
				select.setVisibility(View.VISIBLE);
			}
			else
				select.setVisibility(View.INVISIBLE);
			if(!list.get(position).isSelect&&!list.get(position).uid.equals(UserCache.getUid()))
			{
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						list.get(position).isSelect = !list.get(position).isSelect;
						if (list.get(position).isSelect) {
							select.setVisibility(View.VISIBLE);
							sendMsg(position,ON_ITEM_ADDED);
						} else {
							select.setVisibility(View.INVISIBLE);
							sendMsg(position, ON_ITEM_REMOVE);
						}
					}
				});
			}else
				convertView.setOnClickListener(null);
		}else if(fromType == FROM_COMMUNE_INVITE)
		{
			// Commune invite: friends already joined show a fixed select_normal mark and never get
			// a listener.
			if(list.get(position).friend_join_commune)
			{
				select.setVisibility(View.VISIBLE);
				select.setImageResource(R.drawable.select_normal);
			}
			else if(list.get(position).isSelect)
				select.setVisibility(View.VISIBLE);
			else{
				select.setVisibility(View.INVISIBLE);
			}
			if(!list.get(position).friend_join_commune)
			{
				// The current user's selected row stays unclickable, so it cannot be removed.
				if(list.get(position).isSelect&&list.get(position).uid.equals(UserCache.getUid()))
				{
					convertView.setOnClickListener(null);
				}else{
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							list.get(position).isSelect = !list.get(position).isSelect;
							if (list.get(position).isSelect) {
								select.setVisibility(View.VISIBLE);
								sendMsg(position,ON_ITEM_ADDED);
							} else {
								select.setVisibility(View.INVISIBLE);
								sendMsg(position, ON_ITEM_REMOVE);
							}
						}
					});
				}
				
			}else
				convertView.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * No-op without a handler; otherwise it posts what ON_ITEM_SELECTED with "index" and "type" in
	 * the bundle for the handler's thread.
	 */
	private void sendMsg(int position,int type){
		if(this.handler!=null){
			Message message = new Message();
			message.what = ON_ITEM_SELECTED;
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			bundle.putInt("type", type);
			message.setData(bundle);
			this.handler.sendMessage(message);
		}
	}
}

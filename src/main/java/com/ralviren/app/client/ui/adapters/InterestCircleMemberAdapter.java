/*
 * Binds Friend entries to rows of a circle member list, showing avatar, display name and
 * signature, with an optional remove button. The three constructors differ in what they configure:
 * only the second supplies the Handler, message code and tag that the remove button posts, and
 * only the third enables circle nicknames. Avatars load through the shared AsyncBitmapLoader, and
 * a view tag holding the avatar URL lets a late-arriving image land only on a row whose avatar
 * view still carries that URL.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 *
 * 圈子成员列表展示适配器
 *
 *
 */
public class InterestCircleMemberAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Friend> mFriends;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * When true, each row shows a remove button whose click sends a message through handler, so it
	 * needs the constructor that sets handler.
	 */
	private boolean isRomove = false;
	/**
	 * When true, rows may show the member's circle nickname instead of the plain nickname.
	 */
	private boolean isFromMemberList = false;
	private Handler handler;
	/**
	 * Message code and tag sent on remove; they stay -1 and empty unless the second constructor
	 * sets them.
	 */
	private int what = -1;
	private String tag = "";

	public InterestCircleMemberAdapter(Context context, ArrayList<Friend> friends, boolean isRemove) {
		this.context = context;
		this.mFriends = friends;
		isRomove = isRemove;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	public InterestCircleMemberAdapter(Context context, ArrayList<Friend> friends, boolean isRemove, Handler handler, int what, String tag) {
		this.context = context;
		this.mFriends = friends;
		isRomove = isRemove;
		this.handler = handler;
		this.what = what;
		this.tag = tag;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
	}

	public InterestCircleMemberAdapter(Context context, ArrayList<Friend> friends, boolean isRemove, boolean isMember) {
		this.context = context;
		this.mFriends = friends;
		isRomove = isRemove;
		isFromMemberList = isMember;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.interest_circle_member_adapter_layout, null);
		}
		final View finalConvertView = convertView;
		ImageView headImage = (ImageView) convertView.findViewById(R.id.header);
		// Tags the avatar view with this member's URL so the load callback can find the view only
		// while it still belongs to this member.
		headImage.setTag(mFriends.get(position).avatar_big);
		TextView userName = (TextView) convertView.findViewById(R.id.friend_name_text);
		TextView signText = (TextView) convertView.findViewById(R.id.friend_signnature_text);
		TextView removeButton = (TextView) convertView.findViewById(R.id.remove_friend);
		// Falls back to a default icon only when avatar is not "1" and there is no large avatar
		// URL; in every other case the loader is tried.
		if (!mFriends.get(position).avatar.equals("1") && R_CommonUtils.isEmpty(mFriends.get(position).avatar_big)) {
			if (mFriends.get(position).sex.equals("1")) {
				headImage.setImageResource(R.drawable.default_man_icon);
			} else {
				headImage.setImageResource(R.drawable.default_woman_icon);
			}
		} else {
			Bitmap bitmap = asyncBitmapLoader.loadCacheHeader(headImage, mFriends.get(position).avatar_big, "U" + mFriends.get(position).uid,
					new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
							// Looks the avatar up by tag within this row: if the row was rebound
							// to a member with a different URL, no view matches and the late image
							// is dropped; the tag is then cleared so it is not matched again.
							ImageView head = (ImageView) finalConvertView.findViewWithTag(mFriends.get(position).avatar_big);
							if (head != null) {
								head.setImageBitmap(imageDrawable);
								head.setTag("");
							}
						}
					});
			if (bitmap != null && !bitmap.isRecycled()) {
				headImage.setImageBitmap(bitmap);
			}
		}
		if (isRomove) {
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Carries the caller's tag and the row's index in the bundle, sent under the
					// what code given to the constructor.
					Message message = new Message();
					message.what = what;
					Bundle bundle = new Bundle();
					bundle.putString("tag", tag);
					bundle.putInt("index", position);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
		} else {
			removeButton.setVisibility(View.GONE);
		}
		if(isFromMemberList)
		{
			 // The circle nickname is used only when circle_nickname_enabled is 0 and
			 // circle_nickname is non-empty: enabled 0 with circle_nickname "Host" shows "Host",
			 // while enabled 1 shows the nickname.
			 if(mFriends.get(position).circle_nickname_enabled==0)
		     {
		    	 if(R_CommonUtils.isEmpty(mFriends.get(position).circle_nickname))
		    	 {
			    		userName.setText(mFriends.get(position).nickname);
		    	 }else{
		    		userName.setText(mFriends.get(position).circle_nickname);
		    	 }
		     }else{
		    	 userName.setText(mFriends.get(position).nickname);
		     }
		}else{
			userName.setText(mFriends.get(position).nickname);
		}
		signText.setText(mFriends.get(position).signContent);
		return convertView;
	}
}

/*
 * Binds Friend records to rows of gamecircle_item_layout that show an avatar, a display name and a
 * shortened signature, with no header grouping. getView reuses or inflates a row and looks up its
 * views on every call. The avatar is a fixed or default icon unless avatar equals "1" or
 * avatar_big is non-empty. In either of those cases the image comes from the shared
 * AsyncBitmapLoader through loadBitmap, either at once or through a callback.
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

public class GameCircleMumberItemAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Friend> mFriends;
	
	private AsyncBitmapLoader asyncBitmapLoader;
	
	public GameCircleMumberItemAdapter(Context context,ArrayList<Friend> friends){
		this.context = context;
		this.mFriends = friends;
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
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gamecircle_item_layout, null);
       }
		ImageView circleImage = (ImageView)convertView.findViewById(R.id.friendcircle_item_header);
		TextView userName = (TextView)convertView.findViewById(R.id.friendcircle_item_name_text);
		TextView signText = (TextView)convertView.findViewById(R.id.friendcircle_item_signnature_text);
		 /*以下显示好友列表的头像*/
		if (!mFriends.get(position).avatar.equals("1")&&R_CommonUtils.isEmpty(mFriends.get(position).avatar_big)) {
			// 联系人的UID为3，即调用显示在线客服头像的方法
			if (mFriends.get(position).uid.equals("3")) {
				// This branch is reached only when avatar is not "1" and avatar_big is empty; uids
				// "3" and "4" get fixed icons and others a default icon chosen by sex.
				circleImage.setImageResource(R.drawable.ol_service);
			} else if (mFriends.get(position).uid.equals("4")) {
				circleImage.setImageResource(R.drawable.public_account_icon);
			} else {
				if (mFriends.get(position).sex.equals("1")) {
					circleImage
							.setImageResource(R.drawable.default_man_icon);
				} else {
					circleImage
							.setImageResource(R.drawable.default_woman_icon);
				}
			}
		} else {
			// This branch is also taken when avatar is "1" with an empty avatar_big; the loader is
			// keyed by "U" plus the uid.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(circleImage,
					mFriends.get(position).avatar_big, "U"
							+ mFriends.get(position).uid,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							// The callback writes to whichever ImageView the loader hands back.
							imageView.setImageBitmap(imageDrawable);
						}
					});
			// A null or recycled result shows the default icon chosen by sex, even for uids "3"
			// and "4".
			if (bitmap == null || bitmap.isRecycled()) {
				if (mFriends.get(position).sex.equals("1")) {
					circleImage.setImageResource(R.drawable.default_man_icon);
				} else {
					circleImage.setImageResource(R.drawable.default_woman_icon);
				}
				
			} else {
				circleImage.setImageBitmap(bitmap);
			}
		}
		 /*以下设置好友列表显示的是好友名称还是备注名称*/
		if (mFriends.get(position).circle_nickname_enabled == 0) {
			// 显示好友的备注名称
			if (R_CommonUtils.isEmpty(mFriends.get(position).circle_nickname)) {
				// With circle_nickname_enabled 0, an empty circle_nickname falls back to nickname;
				// any other value of the flag always shows nickname.
				userName.setText(mFriends.get(position).nickname);
			} else {
				userName.setText(mFriends.get(position).circle_nickname);
			}
		} else {
			// 显示好友名称
			userName.setText(mFriends.get(position).nickname);
		}
		/*以下为设置好友个性签名显示样式超过15的显示成..*/
		int length = mFriends.get(position).signContent.length();
		// For example, a 20-character signature shows its first 15 characters followed by "...",
		// while a 15-character one is shown unchanged.
		if (length > 15) {
			String temp = mFriends.get(position).signContent.substring(0, 15);
			signText.setText(temp + "...");
		} else {
			signText.setText(mFriends.get(position).signContent);
		}
		return convertView;
	}
}

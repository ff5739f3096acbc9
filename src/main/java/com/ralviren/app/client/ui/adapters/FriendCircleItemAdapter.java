/*
 * Binds a list of Friend records to rows of friendcircle_item_layout and groups them under a
 * header that is shown only where headerChar changes from the previous entry. getView inflates or
 * reuses a row and caches its views in a ViewHolder stored as the row's tag. It then fills in the
 * header, avatar, name and a shortened signature from the Friend at that position. Each avatar
 * starts as a fixed or default icon. It is then replaced by a bitmap from the shared
 * AsyncBitmapLoader, either returned at once or delivered later through a callback.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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

public class FriendCircleItemAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Friend> mFriends;
	/**
	 * Holds the row currently being bound and is reassigned on every getView call; the holder that
	 * belongs to each row lives in that row's tag.
	 */
	private ViewHolder holder;
	private AsyncBitmapLoader asyncBitmapLoader;
	
	public FriendCircleItemAdapter(Context context,ArrayList<Friend> friends){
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
		// The id is the position, so an id follows the row slot rather than the friend in it.
		return position;
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
		{
			// Only runs when there is no recycled row; a recycled row gets its holder back from
			// the tag set below.
			convertView = LayoutInflater.from(context).inflate(R.layout.friendcircle_item_layout, null);
			holder = new ViewHolder();
			holder.headLayout = (RelativeLayout)convertView.findViewById(R.id.friendcircle_item_adapter_layout);
			holder.circleCateName = (TextView)convertView
					.findViewById(R.id.friendcircle_item_circle_cate_name);
			holder.circleImage = (ImageView)convertView
					.findViewById(R.id.friendcircle_item_header);
			// The tag holds avatar_big of the friend the row was first built for, and the load
			// callback later resets it to an empty string.
			holder.circleImage.setTag(mFriends.get(position).avatar_big);
			holder.userName = (TextView)convertView
					.findViewById(R.id.friendcircle_item_name_text);
			holder.signText = (TextView)convertView
					.findViewById(R.id.friendcircle_item_signnature_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A header shows only where headerChar differs from the previous entry: with headers
		// "A","A","B", positions 0 and 2 show a header and position 1 hides it.
		if(position!=0&&mFriends.get(position).headerChar.equals(mFriends.get(position - 1).headerChar)){
				   holder.headLayout.setVisibility(View.GONE);
			
			 }else{
				   holder.headLayout.setVisibility(View.VISIBLE);
				   // When is_pubaccount is 0, the header text is the letter itself; when it is 1,
				   // the header shows the pub_account string instead.
				   if(mFriends.get(position).is_pubaccount==0){
					   holder.circleCateName.setVisibility(View.VISIBLE);
					   holder.circleCateName.setText(mFriends.get(position).headerChar);
				   }else if(mFriends.get(position).is_pubaccount==1)
				   {
					   holder.circleCateName.setVisibility(View.VISIBLE);
					   holder.circleCateName.setText(R_CommonUtils.getString(context, R.string.pub_account));
				   }
				   
			 }
		
		// An icon is set first, so a recycled row never keeps the previous friend's bitmap; uids
		// "3" and "4" get fixed icons and others a default icon chosen by sex.
		if (mFriends.get(position).uid.equals("3")) {
			holder.circleImage.setImageResource(R.drawable.ol_service);
		}else if (mFriends.get(position).uid.equals("4")) {
			holder.circleImage.setImageResource(R.drawable.public_account_icon);
		}else {
			if (mFriends.get(position).sex.equals("1")) {
				holder.circleImage.setImageResource(R.drawable.default_man_icon);
			}else {
				holder.circleImage.setImageResource(R.drawable.default_woman_icon);
			}
		}
		
		if (!R_CommonUtils.isEmpty(mFriends.get(position).avatar_big)) {
			// Uids "3" and "4" keep their fixed icons even when avatar_big is set; for the others
			// the loader is keyed by "U" plus the uid.
			if (!mFriends.get(position).uid.equals("3")&&!mFriends.get(position).uid.equals("4")) {
				//替换头像
				Bitmap bitmap = asyncBitmapLoader.loadCacheHeader(holder.circleImage,mFriends.get(position).avatar_big, "U"+mFriends.get(position).uid, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {

						imageView.setImageBitmap(imageDrawable);
						imageView.setTag("");

					}
				});
				// A null or recycled result means nothing is ready yet, so the default icon stays
				// until the callback delivers the image.
				if (bitmap == null||bitmap.isRecycled()) {
					
						if (mFriends.get(position).sex.equals("1")) {
							holder.circleImage.setImageResource(R.drawable.default_man_icon);
						}else {
							holder.circleImage.setImageResource(R.drawable.default_woman_icon);
						}
					} 
				else {
					holder.circleImage.setImageBitmap(bitmap);
				}
			}
			
		}
		
		// Uids "3" and "4" show fixed names from string resources instead of their nickname.
		if (mFriends.get(position).uid.equals("3")) {
			holder.userName.setText(R.string.q_client);
		}else if (mFriends.get(position).uid.equals("4")) {
			holder.userName.setText(R.string.q_goverment);
		}else {
			holder.userName.setText(mFriends.get(position).nickname);
		}
		// Signatures over 15 characters keep their first 15 and gain "...": a 20-character text
		// shows as 18 characters, while a 15-character one is shown unchanged.
		if (mFriends.get(position).signContent.length() > 15)
		{
			String temp = mFriends.get(position).signContent.substring(0, 15);
			holder.signText.setText(temp+"...");
		}else 
		{
			holder.signText.setText(mFriends.get(position).signContent);
		}
		return convertView;
	}
	
	
	/**
	 * 缓存列表项中的组件，避免每次都调用findViewById
	 */
	public class ViewHolder{
		RelativeLayout headLayout;
		TextView circleCateName;
		ImageView circleImage;
		TextView  userName;
		TextView  signText;
	}
}

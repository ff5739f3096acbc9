/*
 * Binds each notice message in a list to a row showing the sender's avatar, title, nickname, time
 * and either text or a picture. getView reuses the row view and starts an avatar load through
 * AsyncBitmapLoader. It then branches on msgType: 2 hides the text and loads a picture through
 * downloadPic, and 1 shows the content with expressions rendered by ExpressionUtil. Both loaders
 * may return a cached bitmap at once or deliver one later through a callback, so each load is
 * followed by an immediate set as well.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.ui.activities.ImageShow;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommuneNoticeAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<ChatMsgEntity> list;
	
	public CommuneNoticeAdapter(Context context,ArrayList<ChatMsgEntity> list){
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			// A new view is inflated only when no recycled row is offered; a reused view keeps the
			// visibility, image and listeners the previous message left on it.
			convertView = LayoutInflater.from(context).inflate(R.layout.commune_notice_item, null);
		}
		ImageView header = (ImageView)convertView.findViewById(R.id.user_icon);
		final ImageView img = (ImageView)convertView.findViewById(R.id.msg_image);
		
		TextView job = (TextView)convertView.findViewById(R.id.user_job);
		TextView nickName = (TextView)convertView.findViewById(R.id.user_nickname);
		TextView notice = (TextView)convertView.findViewById(R.id.msg_content);
		
		TextView time = (TextView)convertView.findViewById(R.id.msg_time);
		
		final ChatMsgEntity entity = list.get(position);
		
		// The cache key is "U" plus the sender uid, so rows from one sender share a cached avatar;
		// the callback covers a bitmap that finishes loading after this call returns.
		Bitmap bitmap = AsyncBitmapLoader.getInstance().loadBitmap(header, entity.from_avatar, "U"+entity.from_uid, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				if(imageDrawable != null && !imageDrawable.isRecycled()){
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		// A non-null return means the avatar was already available, so it is shown now without
		// waiting for the callback; recycled bitmaps are skipped because Android cannot draw them.
		if(bitmap != null && !bitmap.isRecycled()){
			header.setImageBitmap(bitmap);
		}
		
		job.setText(entity.from_title);
		nickName.setText(entity.from_nickname);
		// 2: image message
		if(entity.msgType == 2)
		{
			notice.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			 downloadPic(img,entity.path,entity.path);
			 img.setOnClickListener(new View.OnClickListener(){
				  @Override
				public void onClick(View view) {
					  if(!R_CommonUtils.isEmpty(entity.path))
					  {
						  Intent intent = new Intent();
						  // The image path reaches the viewer through a static field of ImageShow,
						  // which must be set before startActivity.
						  ImageShow.path = entity.path;
						  intent.setClass(context,ImageShow.class);
						  context.startActivity(intent);
					  }
				}
			 });
		}
		
		// 1: text message
		else if(entity.msgType == 1){
			notice.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			notice.setText(ExpressionUtil.getSpanableStr(context, entity.content));
		}
		time.setText(getDate(entity._t));
		
		return convertView;
	}
	
	/**
	 * _t is in seconds, so it is multiplied by 1000 to get the milliseconds Date expects, then
	 * printed as year-month-day hour:minute in the default time zone.
	 */
	private String getDate(long timestamp){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(timestamp*1000));
	}
	 
		public void downloadPic(ImageView image,String fid,String fileName)
		{
				// The placeholder is set first so a recycled row does not briefly show the
				// previous message's picture while the new one loads.
				image.setImageResource(R.drawable.upload_image_cache_bg);
				// The image is fetched by file id with the current user's auth code appended;
				// fileName serves as the loader's cache key, and the notice row passes the path
				// for both.
				String urlString = UrlPool.BASE_URL
						+ "&method=uploader.getImage&fid=" + fid+"&authCode="+UserCache.USER_DATA.authCode;
				
				Bitmap bitmap = AsyncBitmapLoaderShare.getInstance().loadBitmap(image, urlString, fileName, new AsyncBitmapLoaderShare.ImageCallBackShare() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						if(imageDrawable != null && !imageDrawable.isRecycled()){
							imageView.setImageBitmap(imageDrawable);
						}
					}
				});
				if(bitmap != null && !bitmap.isRecycled()){
					image.setImageBitmap(bitmap);
				}
		}
}

/*
 * Builds the rows of a list of chat-message entities, each holding a timestamp and a list of news
 * entries. getView fills a possibly recycled row in three parts: a time header, the first news
 * entry shown as a large image with its title and abstract, and every later entry shown as a small
 * row that getOtherNews inflates into a container. Images come from the shared AsyncBitmapLoader:
 * a bitmap it returns at once is shown directly, otherwise its callback sets the image later.
 * Tapping an entry opens WebBrowser2 on that entry's link. getDate compares each row's time with
 * the row before it, so the header appears only on the first row or after a gap of more than one
 * minute.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.GameNewsEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.ui.activities.WebBrowser2;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameNewsListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ChatMsgEntity> list;
    private AsyncBitmapLoader asyncBitmapLoader;
    /**
     * Only swaps the backing list reference; the list view shows the new data once
     * notifyDataSetChanged is called on this adapter.
     */
    public void setData(ArrayList<ChatMsgEntity> list){
    	this.list=list;
    }
	public GameNewsListAdapter(Context context,ArrayList<ChatMsgEntity> list){
		this.context=context;
		this.list=list;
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
		// A recycled row keeps the previous row's visibility, texts, images, listeners and child
		// views, so each of these is set again below for the current position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.game_news_item_layout, null);
		}
		RelativeLayout layout =(RelativeLayout)convertView.findViewById(R.id.game_news_item_image_layout);
		LinearLayout newsMainItemClick =(LinearLayout) convertView.findViewById(R.id.game_news_item_image_layout_click);
		TextView time =(TextView) convertView.findViewById(R.id.game_news_item_time_text);
		LinearLayout timeArea =(LinearLayout) convertView.findViewById(R.id.game_news_item_time_area);
	    // Made visible first because a recycled row may have hidden it; the checks below hide it
	    // again when there is no time to show.
	    timeArea.setVisibility(View.VISIBLE);
		ImageView bigImage =(ImageView) convertView.findViewById(R.id.game_news_item_image_big);
		TextView title =(TextView) convertView.findViewById(R.id.game_news_item_image_dec_text);
		TextView decText=(TextView) convertView.findViewById(R.id.game_news_item_dec_text);
		LinearLayout mContainer=(LinearLayout)convertView.findViewById(R.id.game_news_item_dynamic_add_container);
		// news_time holds seconds as a decimal string; getDate turns it into milliseconds and
		// returns null when no header should be shown.
		if(!R_CommonUtils.isEmpty(list.get(position).news_time)){
			String date =getDate(position);
			if(!R_CommonUtils.isEmpty(date)){
				time.setText(date);
			}else{
				timeArea.setVisibility(View.GONE);
			}
		}else{
			time.setText("");
			timeArea.setVisibility(View.GONE);
		}
		// With no news entries, every part of the row is cleared before the early return, so a
		// recycled row shows nothing from the entry it last held.
		if (list.get(position).news_newsList == null || list.get(position).news_newsList.isEmpty()) {
			bigImage.setImageBitmap(null);
			title.setText("");
			decText.setText("");
			newsMainItemClick.setOnClickListener(null);
			mContainer.removeAllViews();
			return convertView;
		}
		Log.i("AAA", "news count = " + list.get(position).news_newsList.size());
		// The image is fetched by the first entry's _pic id plus the user's authCode, and cached
		// under the key "I" followed by that id.
		String ImgURL=UrlPool.BASE_URL+"&method=uploader.getImage&fid="+list.get(position).news_newsList.get(0)._pic+"&authCode="+UserCache.USER_DATA.authCode;
	    Log.i("AAA", "ImgURL = " + UrlPool.BASE_URL + "&method=uploader.getImage&fid=" + list.get(position).news_newsList.get(0)._pic);
	    Bitmap bitmap =asyncBitmapLoader.loadBitmap(bigImage,ImgURL, "I" + list.get(position).news_newsList.get(0)._pic, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				Log.i("AAA","Imge has downloaded");
				 if(imageDrawable!=null&&!imageDrawable.isRecycled()){
					 Log.i("AAA","imageDrawable != null && !imageDrawable.isRecycled()");
					 imageView.setImageBitmap(imageDrawable); 
				 }
				 Log.i("AAA","imageDrawable == null || imageDrawable.isRecycled()");

			}
		});
	    // Only a non-null, unrecycled bitmap is shown here; otherwise the row waits for the
	    // loader's callback to set the image.
	    if (bitmap == null||bitmap.isRecycled()) {
	    	Log.i("AAA","Imge is need downloaded");

	    } else {
	    	Log.i("AAA","Imge is not need downloaded");
            bigImage.setImageBitmap(bitmap);
        }
	    newsMainItemClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url=list.get(position).news_newsList.get(0)._link.replace("\\", "");
			    Intent intent =new Intent();
			    intent.putExtra("title", "学科新闻");
		        intent.putExtra("url", url);
				intent.setClass(context, WebBrowser2.class);
				context.startActivity(intent);
			}
		});
	    title.setText(list.get(position).news_newsList.get(0)._title);
	    decText.setText(list.get(position).news_newsList.get(0)._abstract);
	    // Entries from index 1 onward become small rows, so three entries give one large item and
	    // two small ones. The container is emptied first so a reused row does not keep adding
	    // children.
	    ArrayList<GameNewsEntity> entities=list.get(position).news_newsList;
	    if(entities!=null){
	    mContainer.removeAllViews();	
	    if(entities.size()>1){
	    	for(int i=1;i<entities.size();i++){
	    		mContainer.addView(getOtherNews(entities.get(i)));
	    	}
	     }

	    }
		return convertView;
	}

	/**
	 * Inflates a new small row on every call, with no reuse, and gives it full-width, wrap-height
	 * params so it spans the vertical container. It loads the image and sets the click handling
	 * the same way as the large item.
	 */
	private View getOtherNews(final GameNewsEntity gameNews){
		View view =LayoutInflater.from(context).inflate(R.layout.game_news_small_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		RelativeLayout layout =(RelativeLayout)view.findViewById(R.id.game_news_item_others_layout);
		RelativeLayout layoutClick =(RelativeLayout)view.findViewById(R.id.game_news_item_others_layout_click);
		TextView textView=(TextView)view.findViewById(R.id.game_news_item_small_image_dec_text);
		ImageView image =(ImageView)view.findViewById(R.id.game_news_item_image_small);
		textView.setText(gameNews._title);
		String urlString=UrlPool.BASE_URL+"&method=uploader.getImage&fid="+gameNews._pic+"&authCode="+UserCache.USER_DATA.authCode;
		Bitmap bitmap =asyncBitmapLoader.loadBitmap(image, urlString, "I" + gameNews._pic, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				 if(imageDrawable!=null&&!imageDrawable.isRecycled())
				 imageView.setImageBitmap(imageDrawable);
				
			}
		});
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
	    } 
	    layoutClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A click on an entry with an empty link does nothing.
				if(!R_CommonUtils.isEmpty(gameNews._link)){
				Intent intent =new Intent();
			    intent.putExtra("title", "学科新闻");
		        intent.putExtra("url", gameNews._link.replace("\\", ""));
				intent.setClass(context, WebBrowser2.class);
				context.startActivity(intent);
				}
			}
		});
		return view;
	}
	/**
	 * Row 0 is always formatted, and a later row only when it is more than 60000 ms after the
	 * previous row. For example, if the previous row is at 1000 s and this one at 1090 s, the gap
	 * is 90000 ms and the date is shown; at 1030 s the gap is 30000 ms, the method returns null
	 * and the header is hidden. Dates are formatted in the device's default time zone.
	 */
	private String getDate(int position) {
		long current = Long.parseLong(list.get(position).news_time) * 1000;
		if (position > 0) {
			long pre = Long.parseLong(list.get(position - 1).news_time) * 1000;
			if (current - pre > 1 * 60 * 1000) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				return sdf.format(new Date(current));
			}
		} else if (position == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return sdf.format(new Date(current));
		}
		return null;
	}
}

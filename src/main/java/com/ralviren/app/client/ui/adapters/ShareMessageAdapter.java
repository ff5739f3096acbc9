/*
 * Feeds a list view with share-notification rows, each built from a ChatMsgEntity: a nickname, a
 * formatted time, an avatar, optional comment text with a like icon, and either the shared text or
 * the first shared picture. getView reads the entity at a position and pulls the first picture id
 * out of targetShare.pictures. It then picks the avatar and comment state from newComment or the
 * likes flag, and hands image loading to the two private helpers. Both helpers use the
 * AsyncBitmapLoader singleton, which may return a bitmap at once or deliver it later through a
 * callback that sets the same ImageView.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class ShareMessageAdapter extends BaseAdapter{

	private Context context;
    /**
     * Backing data; getCount, getItem and getView all index into it, so it must be non-null before
     * the adapter is attached to a list.
     */
    private ArrayList<ChatMsgEntity> list;
    private AsyncBitmapLoader asyncBitmapLoader;
    
    /**
     * Swaps the backing list without notifying observers, so callers call notifyDataSetChanged
     * afterwards for the list to redraw.
     */
    public void setAdatpterData(ArrayList<ChatMsgEntity> list)
    {
    	this.list = list;
    }
    
    public ShareMessageAdapter(Context context, ArrayList<ChatMsgEntity> list) {
        this.context = context;
        this.list = list;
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
        // The row id is the position itself, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	// A recycled row is reused as it is; only a fresh row is inflated, and it is inflated with
    	// no parent, so it takes no layout params from the list.
    	if (convertView == null) 
        {
    		convertView = LayoutInflater.from(context).inflate(R.layout.share_message_item, null);
        }

    	ImageView messageHeader = (ImageView) convertView.findViewById(R.id.share_message_head);
    	TextView nickename = (TextView) convertView.findViewById(R.id.share_message_nickename);
    	TextView shareContent = (TextView) convertView.findViewById(R.id.share_message_content);
    	TextView commentContent = (TextView) convertView.findViewById(R.id.share_comment_content);
    	ImageView commentContentLike = (ImageView) convertView.findViewById(R.id.share_message_like);
    	ImageView shareContentImg = (ImageView) convertView.findViewById(R.id.share_content_img);
    	TextView messageTime = (TextView) convertView.findViewById(R.id.share_message_time);
    	
    	nickename.setText(list.get(position).nickname);
    	messageTime.setText(R_CommonUtils.formatTime(list.get(position)._t));
    	
    	String pictureUrl = "";
    	// The literal string "null" marks a share with no pictures, which leaves pictureUrl empty.
    	if(!list.get(position).targetShare.pictures.equals("null"))
    	{
    		// Only the first comma-separated entry is kept. For pictures ["a1","b2"] that entry is
    		// ["a1", whose quotes sit at indexes 1 and 4, so the substring is a1. An entry with
    		// fewer than two quotes yields an empty string.
    		String[] pictureArray = list.get(position).targetShare.pictures.split(",");
    		if(pictureArray.length > 0)
    		{
    			pictureUrl = pictureArray[0];
    		}
    		// keep only the text between the first and last double quote
    		pictureUrl = pictureUrl.lastIndexOf('"') > pictureUrl.indexOf('"')
    				? pictureUrl.substring(pictureUrl.indexOf('"')+1, pictureUrl.lastIndexOf('"')) : "";
    	}

    	// A new comment takes precedence over a like: the row shows the comment text with
    	// expressions rendered as spans, and loads the commenter's avatar. Resource id 0 clears
    	// the like icon.
    	if(list.get(position).newComment != null)
    	{
            commentContent.setText(ExpressionUtil.getSpanableStr(context, list.get(position).newComment.content));
    		downLoadShareAvatar(messageHeader, list.get(position).newComment.uid, "U"+list.get(position).uid);
    		commentContentLike.setImageResource(0);    		
    	}
    	else if(list.get(position).targetShare.likes.equals("true"))
    	{
    		// For a like, the comment text is emptied, the avatar of the share's sender is loaded,
    		// and the loved icon is shown.
    		commentContent.setText("");
    		downLoadShareAvatar(messageHeader, list.get(position).targetShare.from_uid, "U"+list.get(position).targetShare.from_uid);
    		commentContentLike.setImageResource(R.drawable.share_friend_loved);   		
    	}
    	// When a picture id was found, the picture replaces the share text. Otherwise the picture
    	// view is hidden and any text is shown with expression spans.
    	if(list.get(position).targetShare.content != null)
    	{
    		if(!R_CommonUtils.isEmpty(pictureUrl))
    		{
    			shareContent.setText("");
    			shareContentImg.setVisibility(View.VISIBLE);
    			downloadSharePic(shareContentImg, pictureUrl, "F"+pictureUrl);
    		}else{
    			shareContentImg.setVisibility(View.GONE);
    			shareContent.setText(ExpressionUtil.getSpanableStr(context, list.get(position).targetShare.content));
    		}
    	}
    	else
    	{
    		shareContent.setText("");
    		if(!R_CommonUtils.isEmpty(pictureUrl))
    		{
    			shareContentImg.setVisibility(View.VISIBLE);
    			downloadSharePic(shareContentImg, pictureUrl, "F"+pictureUrl);
    		}else{
    			shareContentImg.setVisibility(View.GONE);
    		}
    	}
    	
        return convertView;
    } 
	
    /**
     * 下载分享者头像
     */
	private void downLoadShareAvatar(ImageView mHead, String uid, String fileName)
	{
		// The avatar URL is the friend-photo base plus the uid and a big size flag; fileName is
		// the cache key passed to the loader.
		String urlString = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&size=big";
		Bitmap bitmap = AsyncBitmapLoader.getInstance().loadCacheHeader(mHead, urlString, fileName, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						imageView.setImageBitmap(imageDrawable);
					}
				});
		// A bitmap returned right away is shown now; otherwise the callback sets it, when loading
		// ends, on the ImageView the loader passes back.
		if (bitmap != null && !bitmap.isRecycled()) {
			mHead.setImageBitmap(bitmap);
		} 
	}
	
	/**
     * 下载分享图片
     */
    private void downloadSharePic(ImageView image, String fid, String fileName) 
    {
    	// The picture URL carries the picture id and the cached user's authCode, so
    	// UserCache.USER_DATA must be set before a row with a picture is drawn.
    	String urlString = UrlPool.BASE_URL+"&method=uploader.getImage&fid="+fid+"&authCode="+UserCache.USER_DATA.authCode;
    	Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, urlString, fileName, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
							if(imageDrawable != null && !imageDrawable.isRecycled()){
    							imageView.setImageBitmap(imageDrawable);
    						}
						}
					});
    	// Only a bitmap returned right away is cut down to a 100 by 80 thumbnail; a bitmap
    	// delivered later through the callback is set at its loaded size.
    	if (bitmap != null && !bitmap.isRecycled()) {
    		bitmap = ThumbnailUtils.extractThumbnail (bitmap, 100, 80);
    		image.setImageBitmap(bitmap);
		}
    }

}

/*
 * Binds a list of ChatMsgEntity items to rows of one shared layout in a chat screen. Each row
 * shows either its incoming half or its outgoing half, and the content (text, image, voice or news
 * card) is chosen from msgType. getView wires click handlers that open images, play voice clips
 * and report avatar taps or long presses to the owning activity through the Handler. For outgoing
 * images and voice clips it also drives an upload, and the upload's state is written back into the
 * entity. Voice playback keeps the last started icon in shared fields so a new tap can stop the
 * previous clip, and autoPlay moves through consecutive unplayed incoming clips. The context must
 * be the ChatDetails activity, whose static CHAT_ITEM supplies the upload parameters.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.audio.R_AudioPlayer;
import com.ralviren.app.client.audio.R_AudioPlayer.OnFinishCallback;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.GameNewsEntity;
import com.ralviren.app.client.beans.ResponseMsg;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoader.ImageCallBack;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.net.R_FileUploader;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.ui.activities.ImageShow;
import com.ralviren.app.client.ui.activities.WebBrowser2;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter over the caller's list. Entities are read by index on every call, and fields such as
 * isPlayed and the upload state are changed in place on those same objects, so the caller's list
 * reflects them.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Process-wide loader from getInstance. It is used for avatars, news pictures and local
	 * images; a non-null return from its load methods is drawn at once.
	 */
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Held by reference and read live by getCount, getItem and getView, so adding messages needs
	 * notifyDataSetChanged, as with any BaseAdapter.
	 */
	private List<ChatMsgEntity> list;
	
	/**
	 * Carries requests to the owning activity: GET_USER_INFO with a "uid" string,
	 * ON_ITEM_LONG_CLICKED with an "item" index, and an empty message with what 9 before a clip
	 * starts while the voicestatus setting is not "all".
	 */
	private Handler handler;
	
	/**
	 * Replaced with a new R_FileUploader on every getView call for an outgoing row. The retry
	 * listeners read this field when clicked, so a retry uses the uploader from the most recent
	 * getView call.
	 */
	private R_FileUploader fileUploader;
	
	
	/**
	 * Callback type with a single method that receives an int progress value.
	 */
	public static interface uploadCallback {
		public void progress(int p);
	}
	
	/**
	 * Icon of the clip last started from this adapter, passed to stopPlay together with
	 * currentPlayingIsComMsg. It is null until the first playback.
	 */
	private ImageView currentPlayingView = null;
	
	/**
	 * True when the current clip was started by autoPlay for an incoming row, false when an
	 * outgoing clip was started from the click handler.
	 */
	private boolean currentPlayingIsComMsg = false;
	
	/**
	 * Taken from the activity so autoPlay can find the on-screen views of the next row when
	 * chaining clips.
	 */
	private ListView listView;
	
	/**
	 * Precondition: context must be a ChatDetails instance, because the constructor casts it to
	 * reach its ListView; any other Context throws ClassCastException here.
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list, Handler handler){
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		this.handler = handler;
		this.listView = ((ChatDetails)context).getListView();
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Row ids are positions, so an id only identifies a row until the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every view of the row on each call, since a recycled convertView still carries the
	 * layout params, visibility and listeners of the message it showed before. Listeners are
	 * recreated each time and capture position, so they act on whatever entity sits at that index
	 * when they fire.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflates only when the ListView has no recycled row to hand back; otherwise the existing
		// row is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatting_msg_item, null);
		}
		// Final copy so the avatar callback can search this exact row for its tag later.
		final View finalConvertView = convertView;
		TextView t_Time = (TextView)convertView.findViewById(R.id.t_time);
		TextView t_UserName = (TextView)convertView.findViewById(R.id.t_username);
		final TextView t_VoiceLen = (TextView)convertView.findViewById(R.id.t_voice_len);
		// Defaults for the recycled row: voice length labels, the unplayed mark and the error icon
		// start hidden and are shown again only by the voice and upload branches below.
		t_VoiceLen.setVisibility(View.GONE);
		TextView t_Content = (TextView)convertView.findViewById(R.id.t_chatcontent);
		final ImageView t_imageView  = (ImageView)convertView.findViewById(R.id.t_chat_img);
		ImageView t_userhead = (ImageView)convertView.findViewById(R.id.t_userhead);
		final ImageView t_error = (ImageView)convertView.findViewById(R.id.error);
		final ImageView unPlayedMark = (ImageView)convertView.findViewById(R.id.unplay_mark);
		unPlayedMark.setVisibility(View.INVISIBLE);
		final TextView t_VoiceLen_msg = (TextView)convertView.findViewById(R.id.t_voice_len_ismsg);
		t_VoiceLen_msg.setVisibility(View.INVISIBLE);
		t_error.setVisibility(View.INVISIBLE);
		final RelativeLayout t_progressArea = (RelativeLayout)convertView.findViewById(R.id.t_progress_area);
		
		RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.main_item_area);
		
		TextView f_Time = (TextView)convertView.findViewById(R.id.f_time);
		TextView f_UserName = (TextView)convertView.findViewById(R.id.f_username);
		TextView f_Content = (TextView)convertView.findViewById(R.id.f_chatcontent);
		TextView pubMainTitle = (TextView)convertView.findViewById(R.id.main_title);
		TextView pubMainDesc = (TextView)convertView.findViewById(R.id.main_desc);
		ImageView f_imageView  = (ImageView)convertView.findViewById(R.id.f_chat_img);
		
		// Side length of the square voice icon: 25 dip converted to pixels for this screen.
		int binder = R_CommonUtils.dip2px(context, 25);
		// Incoming voice rows pin the icon as a square at the bubble's left edge. Every other case
		// resets it to wrap-content centered, which undoes params left by an earlier voice message
		// in a recycled row.
		if (list.get(position).isComMsg && list.get(position).msgType == 3) {
			RelativeLayout.LayoutParams f_layoutParams = new RelativeLayout.LayoutParams(binder,binder);
			f_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			f_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			f_layoutParams.setMargins(10, 0, 0, 0);
			f_imageView.setLayoutParams(f_layoutParams); 
		}else{
			RelativeLayout.LayoutParams f_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			f_layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			f_imageView.setLayoutParams(f_layoutParams);
		}
		// Same rule for the outgoing icon, mirrored: a square pinned to the right edge with a
		// right margin for outgoing voice, and centered wrap-content otherwise.
		if (!list.get(position).isComMsg && list.get(position).msgType == 3) {
			RelativeLayout.LayoutParams f_layoutParams = new RelativeLayout.LayoutParams(binder,binder);
			f_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			f_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			f_layoutParams.setMargins(0, 0, 10, 0);
			t_imageView.setLayoutParams(f_layoutParams); 
		}else{
			RelativeLayout.LayoutParams f_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			f_layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			t_imageView.setLayoutParams(f_layoutParams);
		}
		ImageView f_userhead = (ImageView)convertView.findViewById(R.id.f_userhead);
		ImageView pubMainImg = (ImageView)convertView.findViewById(R.id.main_img);
		// Restores the sender avatar and name, which the empty-text and news branches hide.
		f_userhead.setVisibility(View.VISIBLE);
		f_UserName.setVisibility(View.VISIBLE);
		LinearLayout msgToArea = (LinearLayout)convertView.findViewById(R.id.msg_to);
		LinearLayout msgFromArea = (LinearLayout)convertView.findViewById(R.id.msg_from);
		LinearLayout f_TimeArea = (LinearLayout)convertView.findViewById(R.id.f_time_area);
		LinearLayout t_TimeArea = (LinearLayout)convertView.findViewById(R.id.t_time_area);
		LinearLayout pubSubContainer = (LinearLayout)convertView.findViewById(R.id.sub_container);
		// Drops news sub-items a recycled row may still hold from an earlier news message; only
		// the news branch adds them back.
		pubSubContainer.removeAllViews();
		f_TimeArea.setVisibility(View.GONE);
		t_TimeArea.setVisibility(View.GONE);
		
		final RelativeLayout f_charArea = (RelativeLayout)convertView.findViewById(R.id.f_chat_area);
		final RelativeLayout t_charArea = (RelativeLayout)convertView.findViewById(R.id.t_chat_area);
		
		LinearLayout pubAccountArea = (LinearLayout)convertView.findViewById(R.id.public_account_area);
		LinearLayout pubAccountAreaClick = (LinearLayout)convertView.findViewById(R.id.public_account_click);
		
		// One listener serves both avatars. The incoming avatar sends the entity's uid, the
		// outgoing avatar sends the signed-in user's uid, and the activity handles GET_USER_INFO
		// with that value.
		OnClickListener headerListener = new OnClickListener() {
			public void onClick(View v) {
				Message message = new Message();
				message.what = ChatDetails.GET_USER_INFO;
				Bundle bundle = new Bundle();
				if (v.getId() == R.id.f_userhead) {
					bundle.putString("uid", list.get(position).uid);
				}
				if (v.getId() == R.id.t_userhead) {
					bundle.putString("uid", UserCache.getUid());
				}
				message.setData(bundle);
				handler.sendMessage(message);
			}
		};
		
		t_userhead.setOnClickListener(headerListener);
		f_userhead.setOnClickListener(headerListener);
		
		// Shared by both bubble areas. Only image (2) and voice (3) messages react to a tap; other
		// types fall to default and do nothing.
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (list.get(position).msgType) {
					case 2:{
						// Opens the viewer only for a non-empty path. The path is handed over
						// through the static ImageShow.path, set before the activity starts, not
						// through an Intent extra.
						if (!R_CommonUtils.isEmpty(list.get(position).path)) {
							Intent intent = new Intent();
							ImageShow.path = list.get(position).path;
							intent.setClass(context, ImageShow.class);
							context.startActivity(intent);
						}
					}
						break;
					case 3:{
						Log.i("AAA", "will play file = " + list.get(position).path);
						try {
							// The clip is marked played in the database before the play-or-stop
							// decision, so even a tap that only stops playback records it as
							// played.
							DBManager.getInstance().setChatIsPlayed(list.get(position)._id,"1");
							Log.i("PPP", "R_AudioPlayer.path = " + R_AudioPlayer.path);
							Log.i("PPP", "file.path = " + list.get(position).path);
							Log.i("PPP", "R_AudioPlayer.isPlaying = " + R_AudioPlayer.isPlaying);
							// Tapping the clip that is currently playing only stops it, which
							// makes the bubble a play/stop toggle.
							if (R_AudioPlayer.path.equals(list.get(position).path)
									&& R_AudioPlayer.isPlaying) {
								R_AudioPlayer.getInstance().stopPlay(currentPlayingView, currentPlayingIsComMsg);
							}else{
								// Stops whatever clip was started last before starting another, so
								// only one clip plays at a time.
								R_AudioPlayer.getInstance().stopPlay(currentPlayingView, currentPlayingIsComMsg);
								
								// Message 9 goes to the activity on every new clip unless the
								// stored voicestatus setting equals "all".
								if (!DataUtil.getStringXmlData(UPL_Application.context, "uid", "voicestatus").equals("all")) {
									handler.sendEmptyMessage(9);
								}
								// Incoming clips go through autoPlay so playback can continue into
								// later unplayed clips; outgoing clips play once and only reset
								// their icon when done.
								if (list.get(position).isComMsg) {
									autoPlay(f_imageView, position, unPlayedMark);
								}else{
									currentPlayingView=t_imageView;
									currentPlayingIsComMsg = false;
									R_AudioPlayer.getInstance().playFile(list.get(position).path, t_imageView, new OnFinishCallback() {
										
										@Override
										public void onPlayFinish() {
											// When playback finishes, the animated background is
											// cleared, the first frame of the outgoing voice icon
											// is restored and the shared isPlaying flag is
											// lowered.
											t_imageView.setBackgroundDrawable(null);
											t_imageView.setImageResource(R.drawable.chatto_voice_anim_01);
											R_AudioPlayer.isPlaying = false;
										}
									},false);
								}
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
					default:
						break;
				}
			}
		};
		
		// Long presses on either bubble report the row index to the activity as
		// ON_ITEM_LONG_CLICKED.
		OnLongClickListener longClickListener = new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// While the upload spinner is visible the long press is ignored, and returning
				// false leaves the event unconsumed.
				if (t_progressArea.getVisibility() != View.VISIBLE) {
					Message message = new Message();
					message.what = ChatDetails.ON_ITEM_LONG_CLICKED;
					Bundle bundle = new Bundle();
					bundle.putInt("item", position);
					message.setData(bundle);
					handler.sendMessage(message);
					return true;
				}
				return false;
			}
		};
		
		t_charArea.setOnClickListener(clickListener);
		f_charArea.setOnClickListener(clickListener);
		t_charArea.setOnLongClickListener(longClickListener);
		f_charArea.setOnLongClickListener(longClickListener);
		// Incoming branch: shows msg_from, hides msg_to, then fills the sender header and the
		// content for msgType 1, 2, 3, 5 or 7. Other types only get the header.
		if (list.get(position).isComMsg) {
			// getDate returns null unless this message needs a time label (first row, or more than
			// a minute after the previous one), so most rows hide the time area.
			String msgDateString = getDate(list.get(position)._t * 1000L, position);
			msgToArea.setVisibility(View.GONE);
			msgFromArea.setVisibility(View.VISIBLE);
			if (R_CommonUtils.isEmpty(msgDateString)) {
				f_TimeArea.setVisibility(View.GONE);
			}else{
				f_TimeArea.setVisibility(View.VISIBLE);
				f_Time.setText(msgDateString);
			}
			f_UserName.setText(list.get(position).from_nickname);
			// Tags the avatar with the header value so the async callback below can check that
			// this row still shows the same sender.
			f_userhead.setTag(list.get(position).header);
			Log.i("HHH", "load header = " + list.get(position).header);
			// Senders "3" and "4" get bundled icons and no network load. For uid "4", the news
			// branch hides the avatar anyway.
			if (list.get(position).from_uid.equals("3") || list.get(position).from_uid.equals("4")) {
				if (list.get(position).from_uid.equals("3")) {
					f_userhead.setImageResource(R.drawable.ol_service);
				}else if (list.get(position).from_uid.equals("4")) {
					f_userhead.setImageResource(R.drawable.public_account_icon);
				}
			}else{
				
				String s = "";
				// An empty from_uid falls back to the entity's uid, so the cache key is still
				// user-specific, for example "U" followed by that uid.
				if (list.get(position).from_uid.equals("")) {
					s = list.get(position).uid;
				}else{
					s = list.get(position).from_uid;
				}
				
				final String finalFromUid = s; 
				// The loader is keyed by "U" plus the sender uid. A non-null return is drawn
				// immediately below, and the callback covers a bitmap that arrives later.
				Bitmap imgFHeader = asyncBitmapLoader.loadCacheHeader(f_userhead,list.get(position).header, "U" + finalFromUid, new ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						if (imageDrawable != null && !imageDrawable.isRecycled()) {
							// Looks the tag up again inside this row. If the recycled row has
							// since been rebound to a message with a different header, no view
							// carries this tag and the late bitmap is dropped rather than drawn
							// over another sender.
							ImageView iv = (ImageView)finalConvertView.findViewWithTag(list.get(position).header);
							if(iv != null){
								imageView.setImageBitmap(imageDrawable);
							}
						}
					}
				});
				
				if (imgFHeader != null && !imgFHeader.isRecycled()) {
					f_userhead.setImageBitmap(imgFHeader);
				}
			}
			
			// Each case sets layout params, gravity, background and the visibility of every
			// content view, because a recycled row may come from any other type.
			switch (list.get(position).msgType) {
				case 1:{
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					f_charArea.setLayoutParams(param);
					f_charArea.setVisibility(View.VISIBLE);
					f_charArea.setGravity(Gravity.CENTER);
					f_charArea.setBackgroundResource(R.drawable.chatfrom_text_bg);
					f_Content.setVisibility(View.VISIBLE);
					pubAccountArea.setVisibility(View.GONE);
					pubAccountAreaClick.setVisibility(View.GONE);
					f_imageView.setVisibility(View.GONE);
					
					// Empty text hides the bubble, avatar, name and time label. INVISIBLE rather
					// than GONE keeps the row's height, so the list still reserves space for it.
					if (R_CommonUtils.isEmpty(list.get(position).content)) {
						f_Content.setText("");
						if (f_TimeArea.getVisibility() == View.VISIBLE) {
							f_TimeArea.setVisibility(View.GONE);
						}
						f_charArea.setVisibility(View.INVISIBLE);
						f_userhead.setVisibility(View.INVISIBLE);
						f_UserName.setVisibility(View.INVISIBLE);
					}else{
						f_charArea.setVisibility(View.VISIBLE);
						f_userhead.setVisibility(View.VISIBLE);
						f_UserName.setVisibility(View.VISIBLE);
						f_Content.setText(ExpressionUtil.getSpanableStr(context, list.get(position).content));
					}
				}
					break;
					
				case 2:{
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					f_charArea.setLayoutParams(param);
					
					f_charArea.setGravity(Gravity.CENTER);
					f_charArea.setVisibility(View.VISIBLE);
					f_charArea.setBackgroundResource(R.drawable.chatfrom_img_bg);
					f_Content.setVisibility(View.GONE);
					pubAccountArea.setVisibility(View.GONE);
					pubAccountAreaClick.setVisibility(View.GONE);
					f_imageView.setVisibility(View.VISIBLE);
					// Rows with chatItemID "COMMUE_NOTICI" fetch their picture from the server,
					// using path as both the file id and the cache file name. All other image rows
					// decode path as a local file.
					if (list.get(position).chatItemID.equals("COMMUE_NOTICI")) {
						downloadPic(f_imageView, list.get(position).path, list.get(position).path);
					}else{
						f_imageView.setImageBitmap(asyncBitmapLoader.getInstance().loadLocalImg(list.get(position).path));
					}
				}
					break;
					
				case 3:{
					// The unplayed mark follows the in-memory isPlayed flag, which autoPlay sets
					// alongside the database update.
					if (list.get(position).isPlayed) {
						unPlayedMark.setVisibility(View.INVISIBLE);
					}else{
						unPlayedMark.setVisibility(View.VISIBLE);
					}
					t_VoiceLen_msg.setVisibility(View.VISIBLE);
					t_VoiceLen_msg.setText(list.get(position).voiceLen);
					Log.i("AAA", "from voice length=" + list.get(position).voiceLen);
					// Parses the voice length text into a number; a negative result becomes 1, so
					// the bubble always gets at least the minimum width.
					int len = R_CommonUtils.cutCharToNumber(list.get(position).voiceLen);
					if (len < 0) {
						len = 1;
					}
					// The bubble width grows with clip length through autoResizeWidth; the height
					// wraps the content.
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(autoResizeWidth(len), RelativeLayout.LayoutParams.WRAP_CONTENT);
					f_charArea.setLayoutParams(param);
					
					f_charArea.setGravity(Gravity.LEFT);
					f_charArea.setVisibility(View.VISIBLE);
					f_charArea.setBackgroundResource(R.drawable.chatfrom_voice_selector);
					f_Content.setVisibility(View.GONE);
					pubAccountArea.setVisibility(View.GONE);
					pubAccountAreaClick.setVisibility(View.GONE);
					f_imageView.setVisibility(View.VISIBLE);
					f_imageView.setImageResource(R.drawable.chatfrom_voice_anim_01);
				}
					break;
					
				// News messages (types 5 and 7) replace the normal bubble with a card. The first
				// news entry fills the main title, description and picture, and every later entry
				// becomes a small item in sub_container.
				case 5:
				case 7:{
					Log.i("PPP", "show public account msg");
					f_userhead.setVisibility(View.GONE);
					f_UserName.setVisibility(View.GONE);
					pubAccountArea.setVisibility(View.VISIBLE);
					pubAccountAreaClick.setVisibility(View.VISIBLE);
					f_charArea.setVisibility(View.GONE);
					// With no news entries the card is hidden too, and this break leaves the
					// switch, so nothing below runs for this row.
					if (list.get(position).news_newsList == null || list.get(position).news_newsList.isEmpty()) {
						pubAccountArea.setVisibility(View.GONE);
						pubAccountAreaClick.setVisibility(View.GONE);
						break;
					}
					// Pictures are fetched by file id through uploader.getImage with the user's
					// authCode and cached under "I" plus the id. The same key scheme is used in
					// getOtherNews, so a picture shown in both places shares a cache entry.
					String uRLString = UrlPool.BASE_URL+"&method=uploader.getImage&fid="+list.get(position).news_newsList.get(0)._pic+"&authCode="+UserCache.USER_DATA.authCode;
					Bitmap bitmap = asyncBitmapLoader.loadBitmap(pubMainImg, uRLString, "I" + list.get(position).news_newsList.get(0)._pic, new ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
							if (imageDrawable != null && !imageDrawable.isRecycled()) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});
					
					if (bitmap != null && !bitmap.isRecycled()) {
						pubMainImg.setImageBitmap(bitmap);
					}
					
					pubAccountAreaClick.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Backslashes are removed from the stored link before use, so an
							// escaped value such as "a\/b" opens as "a/b".
							String url = list.get(position).news_newsList.get(0)._link.replace("\\","");
							Intent intent = new Intent();
							// The browser activity receives a fixed title string and the cleaned
							// link as its "url" extra.
							intent.putExtra("title", "Ai learning\u5b98\u65b9");
							intent.putExtra("url", url);
							intent.setClass(context, WebBrowser2.class);
							context.startActivity(intent);
						}
					});
					
					pubMainTitle.setText(list.get(position).news_newsList.get(0)._title);
					pubMainDesc.setText(list.get(position).news_newsList.get(0)._abstract);
					ArrayList<GameNewsEntity> entities = list.get(position).news_newsList;
					// Entries from index 1 onward are added as sub-items. A single entry leaves
					// sub_container empty after the reset at the top of getView.
					if (entities != null && entities.size() > 1) {
						pubSubContainer.removeAllViews();
						for (int i = 1;i < entities.size();i++) {
							pubSubContainer.addView(getOtherNews(entities.get(i)));
						}
					}
				}
					break;
					
				default:
					break;
			}
		}else{
			// Outgoing branch: shows msg_to, hides the incoming area and the news card, then fills
			// the user's own avatar and the content for msgType 1, 2 or 3.
			String msgDateString = getDate(list.get(position)._t * 1000L, position);
			msgToArea.setVisibility(View.VISIBLE);
			msgFromArea.setVisibility(View.GONE);
			pubAccountArea.setVisibility(View.GONE);
			pubAccountAreaClick.setVisibility(View.GONE);
			// getDate signals "no label" with null, so this null check hides the time area for
			// messages sent within a minute of the previous one.
			if (msgDateString == null) {
				t_TimeArea.setVisibility(View.GONE);
			}else{
				t_TimeArea.setVisibility(View.VISIBLE);
				t_Time.setText(msgDateString);
			}
			t_UserName.setVisibility(View.INVISIBLE);
			
			// A cached, non-recycled user icon is used directly. Otherwise a default icon chosen
			// by sex is shown at once and replaced if the header loads.
			if (UserCache.USER_ICON != null && !UserCache.USER_ICON.isRecycled()) {
				t_userhead.setImageBitmap(UserCache.USER_ICON);
			}else{
				
				// Sex "1" selects the man icon; any other value selects the woman icon.
				if (UserCache.USER_DATA.sex.equals("1")) {
					t_userhead.setImageResource(R.drawable.default_man_icon);
				}else{
					t_userhead.setImageResource(R.drawable.default_woman_icon);
				}
				
				// The cache key is "U" plus the signed-in uid, which matches the key used for
				// incoming rows from the same user.
				Bitmap imgTHeader = asyncBitmapLoader.loadHeader(t_userhead,list.get(position).header, "U" + UserCache.USER_DATA.uid, new ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						if (imageDrawable != null && !imageDrawable.isRecycled()) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				});
				
				if (imgTHeader != null && !imgTHeader.isRecycled()) {
					t_userhead.setImageBitmap(imgTHeader);
				}
			}
			
			fileUploader = new R_FileUploader();
			
			switch (list.get(position).msgType) {
				case 1:{
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Outgoing bubbles sit left of the user's avatar with a 10-pixel gap. The
					// params are rebuilt each time so a recycled row does not keep the width of an
					// earlier voice bubble.
					param.addRule(RelativeLayout.LEFT_OF,R.id.t_userhead);
					param.setMargins(0, 0, 10, 0);
					t_charArea.setLayoutParams(param);
					t_charArea.setBackgroundResource(R.drawable.chatto_text_bg);
					
					t_Content.setVisibility(View.VISIBLE);
					t_imageView.setVisibility(View.GONE);
					t_progressArea.setVisibility(View.GONE);
					t_Content.setText(ExpressionUtil.getSpanableStr(context, list.get(position).content));
				}
					break;
					
				case 2:{
					
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.LEFT_OF,R.id.t_userhead);
					param.setMargins(0, 0, 10, 0);
					t_charArea.setGravity(Gravity.CENTER);
					t_charArea.setLayoutParams(param);
					t_charArea.setBackgroundResource(R.drawable.chatto_img_bg);
					t_Content.setVisibility(View.GONE);
					t_imageView.setVisibility(View.VISIBLE);
					// Outgoing images always come from the local file at path; a null decode
					// leaves whatever bitmap the recycled view held.
					Bitmap bitmap = asyncBitmapLoader.loadLocalImg(list.get(position).path);
					if (bitmap != null) {
						t_imageView.setImageBitmap(bitmap);
					}
					
					// uploadStatus acts as a state machine. 3 means start uploading now, 4 means
					// an upload is running, 5 means it succeeded and 6 means it failed and shows
					// the error icon; a tap on that icon retries. Other values leave the spinner
					// and error icon as the recycled row had them.
					if (list.get(position).uploadStatus == 3 || list.get(position).uploadStatus == 6) {
						final HashMap<String, String> map = new HashMap<String, String>();
						// Chats with cate_id "1" post to chat.sendMessageToCommune with the circle
						// id. If the chat item has no comid, the first commune of the user is
						// used, which requires communeinfos to hold at least one entry.
						if (ChatDetails.CHAT_ITEM.cate_id.equals("1")) {
							map.put("authCode", UserCache.USER_DATA.authCode);
							map.put("method", "chat.sendMessageToCommune");
							map.put("circle_id", ChatDetails.CHAT_ITEM.toID);
							map.put("cate_id", "1");
							if (R_CommonUtils.isEmpty(ChatDetails.CHAT_ITEM.comid)) {
								map.put("comid", UserCache.USER_DATA.communeinfos.get(0).comid);
							}else{
								map.put("comid", ChatDetails.CHAT_ITEM.comid);
							}
							
							map.put("msg_type", "2");
							map.put("content", "a");
						}else{
							map.put("authCode", UserCache.USER_DATA.authCode);
							map.put("method", ChatDetails.SEND_MSG_METHOD);
							Log.i("AAA", "ChatDetails.CHAT_ITEM.itemID = " + ChatDetails.CHAT_ITEM.itemID);
							Log.i("AAA", "ChatDetails.CHAT_ITEM.toID = " + ChatDetails.CHAT_ITEM.toID);
							// Other chats pick the target key from the itemID prefix: "usr" gives
							// to_uid, "cht" gives group_id, "cirl" gives circle_id plus cate_id,
							// and "COMMUE_NOTICI" gives comid.
							if (ChatDetails.CHAT_ITEM.itemID.startsWith("usr")) {
								map.put("to_uid", ChatDetails.CHAT_ITEM.toID);
							}else if (ChatDetails.CHAT_ITEM.itemID.startsWith("cht")) {
								map.put("group_id", ChatDetails.CHAT_ITEM.toID);
							}else if (ChatDetails.CHAT_ITEM.itemID.startsWith("cirl")) {
								map.put("circle_id", ChatDetails.CHAT_ITEM.toID);
								map.put("cate_id", ChatDetails.CHAT_ITEM.cate_id);
							}else if (ChatDetails.CHAT_ITEM.itemID.startsWith("COMMUE_NOTICI")) {
								map.put("comid", ChatDetails.CHAT_ITEM.comid);
							}
							
							
							// to_uid is written after the prefix routing, so every request in this
							// branch carries it, whatever key was set above.
							map.put("to_uid", ChatDetails.CHAT_ITEM.toID);
							map.put("msg_type", "2");
							map.put("content", "a");
						}
						// Maps the server reply to a final state. A null reply, a code other than
						// "200", an empty msg, a JSON body containing msgCode, or a body that does
						// not parse all end in state 6 with the error icon; any other parsed body
						// ends in state 5.
						R_FileUploader.OnUpLoadListener uploadListener = new R_FileUploader.OnUpLoadListener() {
							@Override
							public void onResponse(ResponseMsg resp) {
								if (resp != null) {
									if (resp.code.equals("200")) {
										if (R_CommonUtils.isEmpty(resp.msg)) {
											t_progressArea.setVisibility(View.GONE);
											t_error.setVisibility(View.VISIBLE);
											list.get(position).setUploadState(6);
										}else{
											try {
												JSONObject jObject = new JSONObject(resp.msg);
												// A msgCode field marks a rejected upload; its
												// "message" value is shown to the user in a short
												// toast.
												if (jObject.has("msgCode")) {
													t_progressArea.setVisibility(View.GONE);
													t_error.setVisibility(View.VISIBLE);
													list.get(position).setUploadState(6);
													Toast.makeText(context, jObject.getString("message"), Toast.LENGTH_SHORT).show();
												}else{
													t_progressArea.setVisibility(View.GONE);
													t_error.setVisibility(View.GONE);
													list.get(position).setUploadState(5);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												t_progressArea.setVisibility(View.GONE);
												t_error.setVisibility(View.VISIBLE);
												list.get(position).setUploadState(6);
											}
										}
									}else{
										t_progressArea.setVisibility(View.GONE);
										t_error.setVisibility(View.VISIBLE);
										list.get(position).setUploadState(6);
									}
								}else{
									t_progressArea.setVisibility(View.GONE);
									t_error.setVisibility(View.VISIBLE);
									list.get(position).setUploadState(6);
								}
							}
						};
						// Only state 3 starts an upload from getView. State 6 just shows the error
						// icon and waits for a tap.
						if (list.get(position).uploadStatus == 3) {
							t_progressArea.setVisibility(View.VISIBLE);
							// The state becomes 4 before the upload starts, so a later rebind of
							// this row shows the spinner instead of starting a second upload.
							list.get(position).setUploadState(4);
							fileUploader.upload(UrlPool.BASE_URL, "fileImage[]", list.get(position).path, map, uploadListener);
						}else{
							t_progressArea.setVisibility(View.GONE);
							t_error.setVisibility(View.VISIBLE);
						}
						
						// Retry resends the same file with the same parameter map and listener,
						// showing the spinner and hiding the error icon first.
						t_error.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								t_progressArea.setVisibility(View.VISIBLE);
								t_error.setVisibility(View.GONE);
								fileUploader.upload(UrlPool.BASE_URL, "fileImage[]", list.get(position).path, map, uploadListener);
							}
						});
						
					}else if (list.get(position).uploadStatus == 4) {
						// State 4: an upload started earlier is still running, so only the spinner
						// shows.
						t_progressArea.setVisibility(View.VISIBLE);
						t_error.setVisibility(View.GONE);
					}else if (list.get(position).uploadStatus == 5) {
						// State 5: the upload finished, so neither the spinner nor the error icon
						// shows.
						t_progressArea.setVisibility(View.GONE);
						t_error.setVisibility(View.GONE);
					}
				}
					break;
					
				case 3:{
					Log.i("AAA", "to voice length=" + list.get(position).voiceLen);
					// Same length parsing as the incoming voice bubble, so both sides size clips
					// of equal length alike.
					int len = R_CommonUtils.cutCharToNumber(list.get(position).voiceLen);
					if (len < 0) {
						len = 1;
					}
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(autoResizeWidth(len), RelativeLayout.LayoutParams.WRAP_CONTENT);
					param.addRule(RelativeLayout.LEFT_OF,R.id.t_userhead);
					param.setMargins(0, 0, 10, 0);
					t_charArea.setLayoutParams(param);
					t_charArea.setGravity(Gravity.RIGHT);
					t_charArea.setBackgroundResource(R.drawable.chatto_voice_selector);
					t_Content.setVisibility(View.GONE);
					t_imageView.setVisibility(View.VISIBLE);
					t_progressArea.setVisibility(View.GONE);
					// The spinner area is shrunk to 50 by 50 pixels and centered so it fits inside
					// the narrow voice bubble.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					t_progressArea.setLayoutParams(params);
					t_imageView.setImageResource(R.drawable.chatto_voice_anim_01);
					t_VoiceLen.setVisibility(View.VISIBLE);
					t_VoiceLen.setText(list.get(position).voiceLen);
					// Same upload flow as for images, except that msg_type is "3" and the file is
					// sent under the field name "fileName[]" instead of "fileImage[]".
					if (list.get(position).uploadStatus == 3 || list.get(position).uploadStatus == 6) {
						
						final HashMap<String, String> paramsMap = new HashMap<String, String>();
						if (ChatDetails.CHAT_ITEM.cate_id.equals("1")) {
							paramsMap.put("authCode", UserCache.USER_DATA.authCode);
							paramsMap.put("method", "chat.sendMessageToCommune");
							paramsMap.put("circle_id", ChatDetails.CHAT_ITEM.toID);
							paramsMap.put("cate_id", "1");
							if (R_CommonUtils.isEmpty(ChatDetails.CHAT_ITEM.comid)) {
								paramsMap.put("comid", UserCache.USER_DATA.communeinfos.get(0).comid);
							}else{
								paramsMap.put("comid", ChatDetails.CHAT_ITEM.comid);
							}
							
							paramsMap.put("msg_type", "3");
							paramsMap.put("content", "a");
							
						}else{
							paramsMap.put("authCode", UserCache.USER_DATA.authCode);
							paramsMap.put("method", ChatDetails.SEND_MSG_METHOD);
							Log.i("AAA", "ChatDetails.CHAT_ITEM.itemID = " + ChatDetails.CHAT_ITEM.itemID);
							Log.i("AAA", "ChatDetails.CHAT_ITEM.toID = " + ChatDetails.CHAT_ITEM.toID);
							if (ChatDetails.CHAT_ITEM.itemID.startsWith("usr")) {
								paramsMap.put("to_uid", ChatDetails.CHAT_ITEM.toID);
							}else if (ChatDetails.CHAT_ITEM.itemID.startsWith("cht")) {
								paramsMap.put("group_id", ChatDetails.CHAT_ITEM.toID);
							}else if (ChatDetails.CHAT_ITEM.itemID.startsWith("cirl")) {
								paramsMap.put("circle_id", ChatDetails.CHAT_ITEM.toID);
								paramsMap.put("cate_id", ChatDetails.CHAT_ITEM.cate_id);
							}else if (ChatDetails.CHAT_ITEM.itemID.startsWith("COMMUE_NOTICI")) {
								paramsMap.put("comid", ChatDetails.CHAT_ITEM.comid);
							}
							paramsMap.put("to_uid", ChatDetails.CHAT_ITEM.toID);
							paramsMap.put("msg_type", "3");
							paramsMap.put("content", "a");
						}
						R_FileUploader.OnUpLoadListener upLoadListener = new R_FileUploader.OnUpLoadListener() {
							@Override
							public void onResponse(ResponseMsg resp) {
								if (resp != null) {
									if (resp.code.equals("200")) {
										Log.i("CALL_BACK", "resp code = 200");
										if (R_CommonUtils.isEmpty(resp.msg)) {
											Log.i("CALL_BACK", "resp msg is null");
											t_progressArea.setVisibility(View.GONE);
											t_error.setVisibility(View.VISIBLE);
											list.get(position).setUploadState(6);
										}else{
											Log.i("CALL_BACK", "resp msg is not null");
											try {
												JSONObject jObject = new JSONObject(resp.msg);
												if (jObject.has("msgCode")) {
													Log.i("CALL_BACK", "has error msgCode = " + jObject.getString("msgCode"));
													Log.i("CALL_BACK", "has error message = " + jObject.getString("message"));
													t_progressArea.setVisibility(View.GONE);
													t_error.setVisibility(View.VISIBLE);
													list.get(position).setUploadState(6);
													Toast.makeText(context, jObject.getString("message"), Toast.LENGTH_SHORT).show();
												}else{
													t_progressArea.setVisibility(View.GONE);
													t_error.setVisibility(View.GONE);
													list.get(position).setUploadState(5);
												}
											} catch (JSONException e) {
												Log.i("CALL_BACK", "JSON exception");
												e.printStackTrace();
												t_progressArea.setVisibility(View.GONE);
												t_error.setVisibility(View.VISIBLE);
												list.get(position).setUploadState(6);
											}
										}
									}else{
										Log.i("CALL_BACK", "resp code is not 200");
										t_progressArea.setVisibility(View.GONE);
										t_error.setVisibility(View.VISIBLE);
										list.get(position).setUploadState(6);
									}
								}else{
									Log.i("CALL_BACK", "resp == null");
									t_progressArea.setVisibility(View.GONE);
									t_error.setVisibility(View.VISIBLE);
									list.get(position).setUploadState(6);
								}
							}
						};
						if (list.get(position).uploadStatus == 3) {
							t_progressArea.setVisibility(View.VISIBLE);
							list.get(position).setUploadState(4);
							fileUploader.upload(UrlPool.BASE_URL, "fileName[]", list.get(position).path, paramsMap, upLoadListener);
						}else{
							t_progressArea.setVisibility(View.GONE);
							t_error.setVisibility(View.VISIBLE);
						}
						
						t_error.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								t_progressArea.setVisibility(View.VISIBLE);
								t_error.setVisibility(View.GONE);
								fileUploader.upload(UrlPool.BASE_URL, "fileName[]", list.get(position).path, paramsMap, upLoadListener);
							}
						});
						
					}else if (list.get(position).uploadStatus == 4) {
						t_progressArea.setVisibility(View.VISIBLE);
						t_error.setVisibility(View.GONE);
					}else if (list.get(position).uploadStatus == 5) {
						t_progressArea.setVisibility(View.GONE);
						t_error.setVisibility(View.GONE);
					}
				}
					break;
				default:
					break;
			}
		}
		
		return convertView;
	}
	
	/**
	 * Maps a clip length to a bubble width in pixels. The width grows linearly from the 60-dip
	 * minimum at length 0 to the screen width less 130 dip at length 59, and keeps growing past
	 * 59.
	 */
	private int autoResizeWidth(int len) {
		// Lengths below 1 are treated as 1.
		if (len < 1) {len = 1;}
		
		
		int w = R_CommonUtils.dip2px(context, 130);
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		int wPixel = widthPixels - w;
		int minWidth = R_CommonUtils.dip2px(context, 60);
		// Worked case: widthPixels 720, with 130 dip converting to 260 px and 60 dip to 120 px,
		// gives wPixel 460. For len 10, (340 × 10) / 59 + 0.5 = 58.1, which truncates to 58, plus
		// 120 gives 178 px; for len 59 the result is exactly 460.
		int width = (int) (((wPixel - minWidth) * len) / 59f + 0.5f) + minWidth;
		// On screens where wPixel is below minWidth the product is negative, so the result is
		// raised back to minWidth.
		if (width < minWidth) {
			width = minWidth;
		}
		return width;
	}

	/**
	 * Plays the incoming clip at position and marks it played both in the database and in the
	 * entity. When playback finishes, it starts the next row if that row is an unplayed incoming
	 * voice clip, so a run of unheard clips plays in order. The view arguments may be null when
	 * the row is off screen.
	 */
	private void autoPlay(final ImageView f_imageView, final int position, final ImageView unPlayedMark) throws IOException {

		// The played state is recorded before playback starts, so a clip counts as heard even if
		// it is stopped early.
		DBManager.getInstance().setChatIsPlayed(list.get(position)._id, "1");
		currentPlayingView=f_imageView;
		currentPlayingIsComMsg = true;
		list.get(position).isPlayed = true;
		
		if (unPlayedMark != null) {
			unPlayedMark.setVisibility(View.INVISIBLE);
		}
		
		R_AudioPlayer.getInstance().playFile(list.get(position).path,f_imageView,new OnFinishCallback() {
			
			@Override
			public void onPlayFinish() {
				
				// Chained calls pass null views for rows that are off screen, so the icon reset is
				// skipped for them.
				if (f_imageView != null) {
					f_imageView.setBackgroundDrawable(null);
					f_imageView.setImageResource(R.drawable.chatfrom_voice_anim_01);
				}
				R_AudioPlayer.isPlaying = false;
				
				// Continue with the next incoming voice message if it has not been played yet
				if(listView.getCount() > position+1 && list.get(position+1).msgType == 3 && list.get(position+1).isComMsg && !list.get(position+1).isPlayed) {
					ImageView unPlayedMark = null;
					ImageView f_imageView = null;
					
					View view = null;
					// The next row's views can only be found while it is on screen; the child
					// index is relative to the first visible position. For example, next position
					// 12 with first visible 9 gives child 3.
					if (position+1 <= listView.getLastVisiblePosition()
							&& position+1 >= listView.getFirstVisiblePosition()) {
						view = listView.getChildAt(position+1 - listView.getFirstVisiblePosition());
					}
					
					if (view != null) {
						unPlayedMark = (ImageView) view.findViewById(R.id.unplay_mark);
						f_imageView = (ImageView) view.findViewById(R.id.f_chat_img);
					}
					
					try {
						// The next clip starts from inside this finish callback, so each step
						// begins only after the previous clip ends.
						autoPlay(f_imageView, position+1, unPlayedMark);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, true);
	}
	
	// Returns a time label for the first message and for messages sent more than a minute after the previous one
	private String getDate(long timestamp, int position) {
		// Callers pass the same message's _t in milliseconds as timestamp. Worked case: previous
		// _t 1000 and current _t 1061 differ by 61000 ms, which is over 60000, so a label is
		// returned; a current _t of 1060 gives exactly 60000 and returns null. Negative positions
		// also return null.
		if (position > 0) {
			long _t1 = list.get(position)._t * 1000L;
		    long _t2 = list.get(position -1)._t * 1000L;
			if (_t1-_t2 > 60 * 1000) {
				// Formats as year-month-day with 24-hour hours and minutes, using the device's
				// default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH"+":mm");
				return sdf.format(new Date(timestamp));
			}
		}else if (position == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH"+":mm");
			return sdf.format(new Date(timestamp));
		}
		return null;
	}
	
	/**
	 * Builds one small news row for sub_container: a full-width item showing the entry's title and
	 * picture, which opens the entry's link in the in-app browser when tapped.
	 */
	private View getOtherNews(final GameNewsEntity gameNews) {
		View view = LayoutInflater.from(context).inflate(R.layout.game_news_small_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.game_news_item_others_layout);
		RelativeLayout layoutClick = (RelativeLayout)view.findViewById(R.id.game_news_item_others_layout_click);
		TextView textView = (TextView)view.findViewById(R.id.game_news_item_small_image_dec_text);
		ImageView image = (ImageView)view.findViewById(R.id.game_news_item_image_small);
		
		textView.setText(gameNews._title);
		// Same uploader.getImage URL and "I" plus file id cache key as the main news picture.
		String urlString = UrlPool.BASE_URL+"&method=uploader.getImage&fid="+gameNews._pic+"&authCode="+UserCache.USER_DATA.authCode;
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(image, urlString, "I" + gameNews._pic, new ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				if (imageDrawable != null && !imageDrawable.isRecycled()) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
		}
		
		layoutClick.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Entries with an empty link do nothing on tap. Otherwise the link has its
				// backslashes removed and opens with the same fixed title as the main card.
				if (!R_CommonUtils.isEmpty(gameNews._link)) {
					Intent intent = new Intent();
					intent.putExtra("title", "Ai learning\u5b98\u65b9");
					intent.putExtra("url", gameNews._link.replace("\\",""));
					intent.setClass(context, WebBrowser2.class);
					context.startActivity(intent);
				}
			}
		});
		return view;
	}
	
	/**
	 * Shows a placeholder, then loads the server image with file id fid through the shared-image
	 * loader, caching it under fileName.
	 */
	public void downloadPic(ImageView image,final String fid,final String fileName){
		// The placeholder is set first so a recycled row never flashes the previous message's
		// picture while the load runs.
		image.setImageResource(R.drawable.upload_image_cache_bg);
		String urlString = UrlPool.BASE_URL+"&method=uploader.getImage&fid="+fid+"&authCode="+UserCache.USER_DATA.authCode;
		Bitmap bitmap = AsyncBitmapLoaderShare.getInstance().loadBitmap(image, urlString,fileName, new AsyncBitmapLoaderShare.ImageCallBackShare() {
			@Override
			public void imageLoad(ImageView imageView,Bitmap imageDrawable) {
				if (imageDrawable != null && !imageDrawable.isRecycled()) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		
		// Only a bitmap available immediately also resizes the view to a 100-dip square; a bitmap
		// delivered later through the callback keeps the view's current params.
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
			int binder = R_CommonUtils.dip2px(context, 100);
			RelativeLayout.LayoutParams f_layoutParams = new RelativeLayout.LayoutParams(binder,binder);
			image.setLayoutParams(f_layoutParams); 
		}
	}
	
	public void readAmrTime(String dir){
		int[] amr_frame_size = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0,	0, 0, 0, 0, 0, 0 };
		long file_size = dir.length();
		ByteArrayOutputStream out = null;
		try {
			// Copies the whole file into out in chunks of up to 1024 bytes until read returns -1,
			// then closes both streams.
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(dir));
			out = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte header_0 = out.toByteArray()[6];
		int index = 7 & 0x0f;
		int frame_color = amr_frame_size[index] + 1;
		long duration = ((file_size - 6) / frame_color) * 20;
	}
}

/*
 * Shows the details of one game circle, which is held in the static CURRENT_GAME_CIRCLE and must
 * be set by the launching screen, as GameCircleList.startGameCircle does along with IMG_URL.
 * onCreate binds the views, draws the icon from IMG_URL and shows join or chat buttons according
 * to hasJoined. It then fetches the circle from the server, replacing the static circle and
 * filling in member count, card count, description and icon. Joining posts a request, then marks
 * the user as joined, appends the circle to UserCache and GameCircleList.GAME_CIRCLE, and
 * resubscribes push. The static flags are reset in onDestroy so the next launch starts from
 * defaults.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddCircle;
import com.ralviren.app.client.net.request.API_GetCircleInfo;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleInfo_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.ImageUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 游戏圈详细信息
 */
public class GameCircleActivity extends ZDMBaseActivity implements View.OnClickListener {
	
	/**
	 * Broadcast action that makes this screen tell listeners to remove the current circle and then
	 * close itself.
	 */
	public static final String ACTION_QUIT_CIRCLE = "com.hyhd.circle.quit";
	/**
	 * Shared with other screens and dereferenced in init, so it must be non-null before this
	 * activity starts; getCircleDetails replaces it with the server copy.
	 */
	public static Circle CURRENT_GAME_CIRCLE = null;
	/**
	 * Picks the button set in refreshView; because onDestroy resets it to true, a caller wanting
	 * the join button must set it to false before each launch.
	 */
	public static boolean hasJoined = true; 
	/**
	 * When true, a successful join also closes the add-circle finder and this screen.
	 */
	public static boolean IS_FROM_ADDGAME = false;
	private ImageView gameIconImage;
	private ImageButton back;
	private TextView mumbers;
	private TextView title;
	private TextView cardCount;
	private Button circleSetting,begainChat,joinCicle;
	private RelativeLayout circleMumber,specilCard;
	private TextView gameDesc;
	private AsyncBitmapLoader asyncBitmapLoader;//异步图片加载
	private Context context;
	/**
	 * Icon URL read by downloadPic, where empty means the bundled default icon. It is overwritten
	 * by the first game's logo once details arrive.
	 */
	public static String IMG_URL = "";
	/**
	 * Broadcast action that only closes this screen.
	 */
	public static final String ACTION_FINISH = "game.circle.finish";
	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered here and unregistered only in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_QUIT_CIRCLE);
		filter.addAction(ACTION_FINISH);
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static values outlive this activity, so they are put back to defaults for the next
		// launch.
		IMG_URL = "";
		hasJoined = true;
		IS_FROM_ADDGAME = false;
		unregisterReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(ACTION_QUIT_CIRCLE)) {
        		//退出群，刷新界面，回到上一级页面
        		Intent in = new Intent();
        		in.setAction("com.hyhd.game.circle.remove.and.fresh");
        		// Listeners get the id of the circle to drop, so CURRENT_GAME_CIRCLE must still be
        		// non-null here.
        		in.putExtra("circle_id", CURRENT_GAME_CIRCLE.circle_id);
        		sendBroadcast(in);
        		finish();
        	} else if (intent.getAction().equals(ACTION_FINISH)) {
        		finish();
        	}
        }
    };
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.game_circle_details);
		context = this;
		if (asyncBitmapLoader == null) {
   		 	asyncBitmapLoader = AsyncBitmapLoader.getInstance();
        }
		init();
	}
	private void init() {
		gameIconImage = (ImageView) this.findViewById(R.id.game_icon);
		title = (TextView) this.findViewById(R.id.title);
		mumbers = (TextView) this.findViewById(R.id.mumber_count);
		gameDesc = (TextView) this.findViewById(R.id.game_desc);
		title = (TextView) this.findViewById(R.id.title);
		cardCount = (TextView) this.findViewById(R.id.card_count);
		title.setText(CURRENT_GAME_CIRCLE.circle_name);
		circleMumber = (RelativeLayout)this.findViewById(R.id.tab_circle_mumber);
		specilCard = (RelativeLayout) this.findViewById(R.id.tab_specil_card);
		begainChat = (Button)this.findViewById(R.id.join_to_chat);
		joinCicle= (Button) this.findViewById(R.id.join_to_circle);
		back = (ImageButton) this.findViewById(R.id.back);
		circleSetting = (Button) this.findViewById(R.id.settings);
		circleSetting.setOnClickListener(this);
		circleMumber.setOnClickListener(this);
		back.setOnClickListener(this);
		// Draw the icon from the caller's URL first, then set the buttons, then start the fetch,
		// which may redraw the icon.
		downloadPic();
		refreshView();
		getCircleDetails();
	}
	
	private void refreshView() {
		// Hidden buttons also lose their listener, so only the visible set can trigger onClick.
		if (hasJoined) {
			begainChat.setVisibility(View.VISIBLE);
			joinCicle.setVisibility(View.GONE);
			circleSetting.setVisibility(View.VISIBLE);
			begainChat.setOnClickListener(this);			
			circleSetting.setOnClickListener(this);		
			joinCicle.setOnClickListener(null);
		} else {
			begainChat.setVisibility(View.GONE);
			joinCicle.setVisibility(View.VISIBLE);
			circleSetting.setVisibility(View.GONE);
			circleSetting.setOnClickListener(null);		
			begainChat.setOnClickListener(null);			
			joinCicle.setOnClickListener(this);
		}
	}
	
	/**
	 * 获取游戏圈详情
	 */
	private void getCircleDetails() {
		API_GetCircleInfo api = new API_GetCircleInfo();
		api.circle_id = CURRENT_GAME_CIRCLE.circle_id;
		// onResult receives a GetCircleInfo_Result, and failures show the server's status text as
		// a toast.
		new NetworkAsyncTask(context, 533, api, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {}
			@Override
			public void onResult(Object obj) {
				GetCircleInfo_Result temp = (GetCircleInfo_Result) obj;
				if (temp.circle != null) {
					CURRENT_GAME_CIRCLE = temp.circle;
					mumbers.setText(CURRENT_GAME_CIRCLE.user_num + "人");
					// For example, a cardnum of "3" shows "3种" and makes the card row tappable. A
					// null, empty or "0" value shows the no-card text and attaches no listener to
					// the row.
					if (!R_CommonUtils.isEmpty(temp.circle.cardnum) && !temp.circle.cardnum.equals("0")) {
						cardCount.setText(temp.circle.cardnum + "种");
						specilCard.setOnClickListener(GameCircleActivity.this);
					} else {
						cardCount.setText("暂无特权卡");
					}
					if (CURRENT_GAME_CIRCLE.mGames != null && CURRENT_GAME_CIRCLE.mGames.size() > 0) {
						// The first game's logo becomes the icon URL and both cover fields of the
						// circle, and the icon is then redrawn with it.
						IMG_URL = CURRENT_GAME_CIRCLE.mGames.get(0).logo;
						CURRENT_GAME_CIRCLE.cover_large = IMG_URL;
						CURRENT_GAME_CIRCLE.cover_small = IMG_URL;
						downloadPic();
						gameDesc.setText(CURRENT_GAME_CIRCLE.mGames.get(0).game_introduce);
					}
				}
			}
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}
	
	public void downloadPic() {
		 if (!R_CommonUtils.isEmpty(IMG_URL)) {
			 //获取图片
			Bitmap mbitmap = asyncBitmapLoader.loadBitmap(gameIconImage, IMG_URL, "C"+CURRENT_GAME_CIRCLE.circle_id, new AsyncBitmapLoader.ImageCallBack() {
   			 	 @Override
   			 	 public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
   			 		 if (imageDrawable != null && !imageDrawable.isRecycled()) {
   			 			imageView.setImageBitmap(imageDrawable);
   			 		 }
   			 	 }
   		 	});
			// A non-null return means the bitmap was ready at once, and it is passed through
			// ImageUtil.compImg before display. The async callback shows its bitmap unchanged.
			if (mbitmap != null && !mbitmap.isRecycled()) {
				Bitmap bit = ImageUtil.compImg(mbitmap);
				gameIconImage.setImageBitmap(bit);
			}
        } else {
        	gameIconImage.setImageResource(R.drawable.game_icon);
        }
	}
	
	@Override
	public void onClick(View v) {
		// Each id gets this listener only in init, refreshView or the details callback, so a case
		// only fires in the state that attached it.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.settings:
			startGameCircleSettings();
			break;
		case R.id.tab_circle_mumber:
			showMumbers();
			break;
		case R.id.join_to_chat:
			startChat();
			break;
		case R.id.tab_specil_card:
			gotoSpecilCard();
			break;
		case R.id.join_to_circle:
			addCircle(CURRENT_GAME_CIRCLE);
			break;
		}
	}
	
	private void gotoSpecilCard() {
		// Only members open the card list. Others get a tip dialog whose button callback does
		// nothing.
		if (hasJoined) {
			SpecilCardList.CIRCLE = CURRENT_GAME_CIRCLE;
			Intent intent = new Intent();
			intent.setClass(context, SpecilCardList.class);
			startActivity(intent);
		} else {
			new AlertCustomDialog(context, getString(R.string.get_special_card_tip), 
					new AlertCustomDialog.PositiveListener() {
				public void onSureClick() {}
			}).show();
		}
	}

	private void startGameCircleSettings() {
		Intent in = new Intent();
		// The circle id is handed over through a static field, so it must be set before
		// startActivity.
		GameCircleSettings.CIRCLE_ID = CURRENT_GAME_CIRCLE.circle_id;
		in.setClass(context, GameCircleSettings.class);
		startActivity(in);
	}
	
	private void startChat() {
		ChatItem item=new ChatItem();
		// The chat opens by broadcast rather than by starting an activity. The item also goes into
		// TabChat.TEMP_CHAT_ITEM for the receiving side.
		item.itemID = "cirl"+CURRENT_GAME_CIRCLE.circle_id;
		item.toID = CURRENT_GAME_CIRCLE.circle_id;
		item.cate_id="2";
		item.belongAccount = UserCache.getUid();
		item.chatList =new ArrayList<>();
		item.userName =CURRENT_GAME_CIRCLE.circle_name;
		Intent mIntent = new Intent();
		mIntent.putExtra("item", item);
		TabChat.TEMP_CHAT_ITEM = item;
		mIntent.setAction("com.ralviren.app.client.chat.circle");
		sendBroadcast(mIntent);
	}
	
	/**
	 *显示成员列表
	 */
	public void showMumbers() {
		Intent intent = new Intent();
		// The member count is passed through a static field before the launch.
		GameCircleMumberList.mumberCount = CURRENT_GAME_CIRCLE.user_num;
		intent.setClass(context, GameCircleMumberList.class);
		context.startActivity(intent);
	}
	
	/**
	 * 加入游戏圈
	 * @param circle
	 */
	private void addCircle(final Circle circle) {
		final API_AddCircle api = new API_AddCircle();
		api.circle_id = circle.circle_id;
		new NetworkAsyncTask(context, 110, api, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {}
			@Override
			public void onResult(Object obj) {
				// On success the buttons switch to the member set. The circle is then appended to
				// the user cache and to the list screen's cache, and either list is created first
				// if it is null.
				hasJoined = true;
				refreshView();
				if (UserCache.USER_DATA.circles == null) {
					UserCache.USER_DATA.circles = new ArrayList<Circle>();
				}
				UserCache.USER_DATA.circles.add(circle);
				if (GameCircleList.GAME_CIRCLE == null) {
					GameCircleList.GAME_CIRCLE = new ArrayList<Circle>();
				}
				GameCircleList.GAME_CIRCLE.add(circle);
				//重新订阅推送
				PushService.actionResub(context);
				// In the add-game flow, this shows the server message, closes the finder screen
				// and closes this screen.
				if (IS_FROM_ADDGAME) {
					API_Result temp = (API_Result) obj;
					showShortToast(temp.statusDesc);
					sendBroadcast(new Intent("FindGameCirclesToAdd.finish"));
					finish();
				}
			}
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}
	
	/**
	 * Reloads the full profile (fetch_all "1") and replaces UserCache.USER_DATA, copying the old
	 * authCode into the new object first so it is kept.
	 */
	private void FreshUserDetails() {
		API_GetUserInfoByUid api = new API_GetUserInfoByUid();
		api.uid = UserCache.USER_DATA.uid;
		api.fetch_all = "1";
		new NetworkAsyncTask(context, 103, api,  new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {}
			@Override
			public void onResult(Object obj) {
				Login_Result temp = (Login_Result) obj;
				temp.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA = temp;
			}
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
  		}, getString(R.string.loading_doing), true).execute();
	}
}

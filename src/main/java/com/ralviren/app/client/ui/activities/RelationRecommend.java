/*
 * Shows a recommendation page with two suggested circles and a grid of suggested users. The data
 * is fetched once from the network when the screen is created. The result is stored in
 * andFriend_Result, and an ADD_SUBVIEWS handler message then fills the circle labels and inflates
 * one two-column row per pair of users. Every later click reads from that same stored result.
 * Adding a user goes through the handler: an open profile is added at once, while one that needs
 * approval first opens a note dialog whose reply comes back as another message. Network callbacks
 * report success by posting tagged messages, and the handler finds the matching button by that tag
 * and marks it done.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoader.ImageCallBack;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_AddCircle;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_GetRecommendMsg;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetRecommendCircleAndFriend_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * Serves as the click listener for the two circle icons, the two circle buttons and the return
 * button; each friend row gets its own anonymous listeners.
 */
public class RelationRecommend extends ZDMBaseActivity implements OnClickListener{
	
	private Context context;
	private ImageView group1Icon,group2Icon;
	private TextView group1Name,group2Name,group1Btn,group2Btn;
	private Button startMQ;
	private LinearLayout friendContainer;
	
	/**
	 * Null until the recommendation fetch succeeds, so the circle cases in onClick check it before
	 * use.
	 */
	private GetRecommendCircleAndFriend_Result andFriend_Result;
	
	/**
	 * Message codes read by handler. EDIT_MSG_BACK is passed to EditMsgDialog as the code its
	 * reply arrives with.
	 */
	private final int ADD_SUBVIEWS = 0;
	private final int ADD_FRIEND = 1;
	private final int ADD_FRIEND_FINISH = 2;
	private final int APPLY_MSG_SENDED = 3;
	private final int EDIT_MSG_BACK = 4;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relation_recommend);
		context = this;
	
		// Views must be looked up before the fetch starts, because the handler fills them as soon
		// as the result arrives.
		init();
		
		getRecommendInformations();
	}
	/**
	 * 该方法初始化方法，该方法有且仅需调用一次
	 */
	private void init() {
		group1Icon = (ImageView)findViewById(R.id.group1Icon);
		group2Icon = (ImageView)findViewById(R.id.group2Icon);
		
		group1Name= (TextView)findViewById(R.id.group1_name);
		group2Name= (TextView)findViewById(R.id.group2_name);
		
		group1Btn=(TextView)findViewById(R.id.group1_apply);
		group2Btn=(TextView)findViewById(R.id.group2_apply);
		
		startMQ=(Button)findViewById(R.id.return_to_MQ);
		
		friendContainer=(LinearLayout)findViewById(R.id.add_friend_container);
		
		startMQ.setOnClickListener(this);
		group1Btn.setOnClickListener(this);
		group2Btn.setOnClickListener(this);
		group1Icon.setOnClickListener(this);
		group2Icon.setOnClickListener(this);
	}
	/**
	 * 初始化推荐群组信息
	 */
	
	private void setCirclrData(){
		// Labels are filled only when there are exactly two circles; with one circle the handler
		// still calls this, but nothing changes here.
		if(andFriend_Result.circles.size()==2){
			group1Name.setText(andFriend_Result.circles.get(0).circle_name);
			group2Name.setText(andFriend_Result.circles.get(1).circle_name);
			
			// auth_enabled "0" shows the apply text and anything else shows the join text;
			// addCircle uses the same rule for the label it sets after success.
			if(andFriend_Result.circles.get(0).auth_enabled.equals("0")){
				group1Btn.setText(getString(R.string.apply));
			}else{
				group1Btn.setText(getString(R.string.join_msg));
			}
			
			if(andFriend_Result.circles.get(1).auth_enabled.equals("0")){
				group2Btn.setText(getString(R.string.apply));
			}else{
				group2Btn.setText(getString(R.string.join_msg));
			}
		}
		
	}
	
	private void addChildViews(){
		// Rows = ceil(size / 2), so 5 users give 5/2 + 1 = 3 rows, and the last row fills only its
		// left slot.
		int row;
		if(andFriend_Result.friends.size()%2 == 1){
			row = andFriend_Result.friends.size()/2 + 1;
		}else{
			row = andFriend_Result.friends.size()/2 ;
		}
		for (int i = 0; i <row; i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.friend_recommend_item, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			
			/**
			 * 好友个人信息
			 */		
			
			TextView nameLeft = (TextView)view.findViewById(R.id.name_left);
			TextView addLeft = (TextView)view.findViewById(R.id.add_left);
			TextView nameRight = (TextView)view.findViewById(R.id.name_right);
			TextView addRight = (TextView)view.findViewById(R.id.add_right);
			
			ImageView leftIcon=(ImageView)view.findViewById(R.id.left_icon);
			ImageView leftsex=(ImageView)view.findViewById(R.id.left_sex);
			ImageView rightIcon=(ImageView)view.findViewById(R.id.right_icon);
			ImageView rightSex=(ImageView)view.findViewById(R.id.right_sex);
			
			// Row i shows users i*2 on the left and i*2+1 on the right; for i = 2 these are users
			// 4 and 5.
			nameLeft.setText(andFriend_Result.friends.get(i*2).nickname);
			
			
			
			
			Log.i("AAA", "avatar_big="+andFriend_Result.friends.get(i*2).avatar_big);
			
			// Sex "1" selects the male default icon and badge; any other value selects the female
			// ones.
			if(andFriend_Result.friends.get(i*2).sex.equals("1")){
				leftIcon.setImageResource(R.drawable.default_man_icon);	
				leftsex.setImageResource(R.drawable.man);
			}else{
				leftIcon.setImageResource(R.drawable.default_woman_icon);	
				leftsex.setImageResource(R.drawable.woman);				
			}
			
			// A usable bitmap returned at once replaces the default icon now, and the callback
			// sets one that is delivered later; both paths skip null or recycled bitmaps.
			AsyncBitmapLoader loader = AsyncBitmapLoader.getInstance();
			Bitmap bm = loader.loadHeader(leftIcon, andFriend_Result.friends.get(i*2).avatar_big, "U"+andFriend_Result.friends.get(i*2).uid, new ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					if(imageDrawable!=null&&!imageDrawable.isRecycled()){
						imageView.setImageBitmap(imageDrawable);
					}
					
				}
			});
			
			// Final copy of i so the anonymous click listeners can compute their user positions.
			final int index = i;
			
			if(bm!=null&&!bm.isRecycled()){
				Log.i("AAA", "index = "+index*2+",bm = null");
				leftIcon.setImageBitmap(bm);
			}
			
			leftIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				GetUserDetails(andFriend_Result.friends.get(index*2).uid);
					
				}
			});
			
			// The tag is the user's list position as a string. ADD_FRIEND carries it, and the
			// later success messages use it with findViewWithTag to update this same button. Tags
			// stay distinct because positions do.
			addLeft.setTag(""+i*2);
			addLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("index", ""+addLeft.getTag());	
					Message message = new Message();
					message.what = ADD_FRIEND;
					message.setData(bundle);
					handler.sendMessage(message);				
				}
			});
			
			// The right slot is filled only when a partner user exists; otherwise it keeps its
			// inflated state and gets no listeners.
			if(i*2+1<andFriend_Result.friends.size()){
				nameRight.setText(andFriend_Result.friends.get(i*2+1).nickname);
				addRight.setTag(""+(i*2+1));
				addRight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("index", ""+addRight.getTag());
						
						Message message = new Message();
						message.what = ADD_FRIEND;
						message.setData(bundle);
						handler.sendMessage(message);				
						
					}
				});
				
				if(andFriend_Result.friends.get(i*2+1).sex.equals("1")){
					rightIcon.setImageResource(R.drawable.default_man_icon);	
					rightSex.setImageResource(R.drawable.man);						
				}else{
					rightIcon.setImageResource(R.drawable.default_woman_icon);	
					rightSex.setImageResource(R.drawable.woman);						
				}
				
				Bitmap bm2 = loader.loadHeader(rightIcon, andFriend_Result.friends.get(i*2+1).avatar_big, "U"+andFriend_Result.friends.get(i*2+1).uid, new ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						if(imageDrawable!=null&&!imageDrawable.isRecycled()){
							imageView.setImageBitmap(imageDrawable);
						}
						
					}
				});
				
				if(bm2!=null&&!bm2.isRecycled()){
					Log.i("AAA", "index = "+(index*2+1)+",bm2 = null");
					rightIcon.setImageBitmap(bm2);
				}
				
				rightIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("SSS", "--------->"+andFriend_Result.friends.get(index*2+1).sex);
						GetUserDetails(andFriend_Result.friends.get(index*2+1).uid);
						
					}
				});
			}
			// Rows are appended, never replaced, so this method relies on ADD_SUBVIEWS arriving
			// only once.
			friendContainer.addView(view);
		}
	
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
		case R.id.group1Icon:
			// The circle cases act only when exactly two circles are present, which matches the
			// condition setCirclrData uses to fill the labels.
			if(andFriend_Result!=null&&andFriend_Result.circles!=null&&andFriend_Result.circles.size()==2){
				// The target circle is handed over through a static field, which must be set
				// before the activity starts.
				InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE =  andFriend_Result.circles.get(0);
				InterestCircleDetailActivity.hasJoined=false;
				Intent intent = new Intent();
				intent.setClass(context, InterestCircleDetailActivity.class);
				context.startActivity(intent);
			}
			
			break;
		case R.id.group1_apply:
			if(andFriend_Result!=null&&andFriend_Result.circles!=null&&andFriend_Result.circles.size()==2){
				addCircle(andFriend_Result.circles.get(0),group1Btn.getId());
			}
			break;
		case R.id.group2Icon:
			if(andFriend_Result!=null&&andFriend_Result.circles!=null&&andFriend_Result.circles.size()==2){
				InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE =  andFriend_Result.circles.get(1);
				InterestCircleDetailActivity.hasJoined=false;
				Intent intent = new Intent();
				intent.setClass(context, InterestCircleDetailActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.group2_apply:
			if(andFriend_Result!=null&&andFriend_Result.circles!=null&&andFriend_Result.circles.size()==2){
				addCircle(andFriend_Result.circles.get(1),group2Btn.getId());
			}
			break;
		case R.id.return_to_MQ:
			// Clears shared data, opens ModuleGroup and closes this page.
			DBManager.getInstance().delShareData();
			Intent intent = new Intent();
			intent.setClass(context, ModuleGroup.class);
			startActivity(intent);
			
			finish();
			break;
		default:
			break;
		}

		
	}
	
	/**
	 * Requests user info with fetch_all "0". On success it stores the returned friend in
	 * FriendDetailInfoActivity's static field before starting that activity. Errors show the
	 * server status text, and a null result does nothing.
	 */
	private void GetUserDetails(String uid){
		API_GetUserInfoByUid req2= new API_GetUserInfoByUid();
		req2.uid=uid;
		req2.fetch_all="0";
	
		NetworkAsyncTask networkAsyncTask2 = new NetworkAsyncTask(context,
				567, req2, new OnNetworkResult() {
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onResult(Object result) {
			GetUserinfoByUid_Result reslt=(GetUserinfoByUid_Result)result;
				
			FriendDetailInfoActivity.mFriend = reslt.mFriend;	
			Intent intent = new Intent();
			intent.setClass(context, FriendDetailInfoActivity.class);
			
			Log.i("SSS", "=========>"+FriendDetailInfoActivity.mFriend.sex);
	
			startActivity(intent);
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
				
			}
		}, getString(R.string.loading_doing),true);
		networkAsyncTask2.execute();
	}
	
	
	
	/**
	 * Runs once from onCreate. On success it stores the result and posts ADD_SUBVIEWS, so the
	 * views are built in the handler. A null result does nothing and leaves the page unfilled.
	 */
	private void getRecommendInformations() {
		API_GetRecommendMsg req2= new API_GetRecommendMsg();
		
	
		NetworkAsyncTask networkAsyncTask2 = new NetworkAsyncTask(context,
				107, req2, new OnNetworkResult() {
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onResult(Object result) {
				andFriend_Result = (GetRecommendCircleAndFriend_Result)result;
				handler.sendEmptyMessage(ADD_SUBVIEWS);
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
				
			}
		}, getString(R.string.loading_doing),true);
		networkAsyncTask2.execute();

		
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what==ADD_SUBVIEWS){
				// The circle part and the friend part are each skipped when their list is null or
				// empty.
				if(andFriend_Result.circles!=null&&andFriend_Result.circles.size()>0){
					setCirclrData();
				}
				if(andFriend_Result.friends!=null&&andFriend_Result.friends.size()>0){
					addChildViews();
				}
			
			}
			
			if(msg.what==ADD_FRIEND){
				String index =msg.getData().getString("index");
				Log.i("AAA", "add friend index = "+index);
				// Parses the tag back into a position in friends and chooses between a direct add
				// and an apply note.
				if(!R_CommonUtils.isEmpty(index)){
					checkFriendAuth(andFriend_Result.friends.get(Integer.parseInt(index)),index);
				}
			
			}
			
			if(msg.what==ADD_FRIEND_FINISH){
				String tag =msg.getData().getString("tag");
				// Searches the friend rows for the button whose tag equals the user's position; if
				// it is not found, nothing changes and no toast is shown.
				TextView tv = (TextView)friendContainer.findViewWithTag(tag);
				if(tv!=null){
					showShortToast(R.string.add_success_tip);
					tv.setText(getString(R.string.friend_added));
					// Removing the listener stops a second tap from sending the request again.
					tv.setOnClickListener(null);
					tv.setBackgroundResource(R.drawable.orange_button_nor_bg);
				}
					
			}
			

			
			if(msg.what==APPLY_MSG_SENDED){
				String tag =msg.getData().getString("tag");
				TextView tv = (TextView)friendContainer.findViewWithTag(tag);
				if(tv!=null){
					tv.setText(getString(R.string.applying));
					tv.setOnClickListener(null);
					tv.setBackgroundResource(R.drawable.orange_button_nor_bg);
				}
					
			}
			
			
			// The dialog returns the position tag and the typed note, which becomes the apply
			// note. The toast appears as soon as the request starts, before the server answers.
			if(msg.what==EDIT_MSG_BACK){
				Bundle bundle = msg.getData();
				String tag = bundle.getString("tag");
				String content=bundle.getString("content");
				Friend friend = andFriend_Result.friends.get(Integer.parseInt(tag));
				sendApplyMsg(friend, content,tag);
				showShortToast("好友申请已成功发送，请耐心等待对方审核！");
			}
		}
		
	};
	
	private void checkFriendAuth(Friend friend,String tag){
		Log.i("AAA", "settings.setting_join_me = "+friend.settings.setting_join_me);
		
		// "NEED_AUTH" opens the note dialog and "OPENED" adds the user directly; any other setting
		// does nothing.
		if(friend.settings.setting_join_me.equals("NEED_AUTH")){
				EditMsgDialog dialog = new EditMsgDialog(context, handler, EDIT_MSG_BACK, tag);
				dialog.show();
		}
		
		if(friend.settings.setting_join_me.equals("OPENED")){
			addFriend(friend,tag);
		}
		
		
		
	}
	
	/**
	 * Sends the add request; on success it posts ADD_FRIEND_FINISH with the button tag, and on
	 * error it shows the server status text.
	 */
	private void addFriend(Friend friend,final String tag){
		API_AddFriend req2= new API_AddFriend();
		req2.friendUID=friend.uid;
		
	
		NetworkAsyncTask networkAsyncTask2 = new NetworkAsyncTask(context,
				108, req2, new OnNetworkResult() {
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onResult(Object result) {
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);				
				Message message = new Message();
				message.what = ADD_FRIEND_FINISH;
				message.setData(bundle);
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
				
			}
		}, getString(R.string.loading_doing),true);
		networkAsyncTask2.execute();

		
	}
	
	/**
	 * Sends the apply request with the note; on success it posts APPLY_MSG_SENDED so the button
	 * shows the applying state.
	 */
	private void sendApplyMsg(Friend friend,String note,final String tag){
		API_AddFriendApply req2= new API_AddFriendApply();
		req2.friendUID=friend.uid;
		req2.applynote=note;
		
	
		NetworkAsyncTask networkAsyncTask2 = new NetworkAsyncTask(context,
				109, req2, new OnNetworkResult() {
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onResult(Object result) {
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);				
				Message message = new Message();
				message.what = APPLY_MSG_SENDED;
				message.setData(bundle);
				handler.sendMessage(message);
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
				
			}
		}, getString(R.string.loading_doing),true);
		networkAsyncTask2.execute();

		
	}
	
	/**
	 * ViewId is the tapped circle button. On success that button gets the applied or joined label,
	 * chosen by auth_enabled, and loses its listener. The circle is then added to the cached
	 * user's circle list.
	 */
	private void addCircle(final Circle circle,final int ViewId){
		API_AddCircle req2= new API_AddCircle();
		req2.circle_id=circle.circle_id;
		
	
		NetworkAsyncTask networkAsyncTask2 = new NetworkAsyncTask(context,
				110, req2, new OnNetworkResult() {
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onResult(Object result) {
				TextView tv = (TextView)findViewById(ViewId);
				if(tv!=null){
					if(circle.auth_enabled.equals("0")){
						tv.setText(getString(R.string.applied_enjoy));
					}else{
						tv.setText(getString(R.string.joined_msg));
					}
					
					tv.setOnClickListener(null);
					tv.setBackgroundResource(R.drawable.orange_button_nor_bg);
				}
				
				// Creates the cached circle list on first use so that add cannot hit a null list.
				if(UserCache.USER_DATA.circles==null){
					UserCache.USER_DATA.circles =  new ArrayList<Circle>();
				}
				UserCache.USER_DATA.circles.add(circle);
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
				
			}
		}, getString(R.string.loading_doing),true);
		networkAsyncTask2.execute();
		
	}
}

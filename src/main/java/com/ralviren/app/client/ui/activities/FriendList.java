/*
 * Lets the user pick friends, or browse circles, and then start a chat with the picked friends.
 * One pick broadcasts a one-to-one chat; two or more create a group chat over the network and
 * broadcast that instead. Friends come from the current user's cached friends in the database, or
 * from a server request when that cache is empty. The static tempList holds the selection and is
 * shared with the list view through the handler. addToContainer, removeFromContainer and
 * resetContainer keep a strip of avatar thumbnails and a count label in step with that selection.
 * The statics FROM_CHAT_DETAILS and FRIEND_UID control preselection and are reset in onDestroy.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CreateGroupChat;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateGroupChat_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.ui.views.FriendListView;
import com.ralviren.app.client.ui.views.MyCirclesView;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FriendList extends ZDMBaseActivity implements View.OnClickListener {	
	private ImageButton back;
	private Button mFriendButton;
	private Button mCircleButton;
	private TextView mTitleView;
	private LinearLayout mContentContainer;
	private FriendListView mFriendListView;
	private MyCirclesView mCircleListView;
	/**
	 * Index of the tab last shown: 0 for friends, 1 for circles, and -1 until selectTab first
	 * runs.
	 */
	private static int CURRENT_TAB = -1;
	/**
	 * Friends picked so far, in the order they were picked; startChat and createGroupChat read it.
	 * Being static, it outlives the activity, so init clears it on each onCreate.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	private LinearLayout friendsContainer;
	/**
	 * Friends shown in the friend tab, with uids 1 to 4 left out and sorted by
	 * DataUtil.friendComparator. The index in each handler message points into this list.
	 */
	private ArrayList<Friend> list;
	private Context context;
	
	private TextView mPeopleNum;
	
	private ImageView startChat;
	
	public static final int ON_GROUP_NAME_BACK = 9999;
	/**
	 * When true, the close button is shown, FRIEND_UID is preselected after loading, and startChat
	 * first broadcasts the chat-details close action.
	 */
	public static boolean FROM_CHAT_DETAILS = false;
	
	/**
	 * Uid to preselect when FROM_CHAT_DETAILS is set; an empty value means no preselection.
	 */
	public static String FRIEND_UID = "";
	private Button close;
	/**
	 * Broadcast action that makes the receiver finish this activity.
	 */
	public static final String ACTION_FINISH = "friendlist.finish";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_invite_member_layout);
		context = this;
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ACTION_FINISH);
		registerReceiver(receiver, filter);
		// Rebuilds the thumbnail strip from the static tempList, so it matches the selection when
		// the screen comes back.
		resetContainer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Clears the statics so a later launch does not inherit this one's mode or preselected
		// uid.
		FROM_CHAT_DETAILS = false;
		FRIEND_UID = "";
	}

	private void init(){
		// Drops picks that an earlier instance left in the shared static list.
		tempList.clear();
		
		back = (ImageButton)findViewById(R.id.friend_recomment_back_button);
		close = (Button)findViewById(R.id.close_button);
		mFriendButton = (Button) findViewById(R.id.friend_button);
		mCircleButton = (Button) findViewById(R.id.circle_button);
		mTitleView = (TextView) findViewById(R.id.friend_recomment_title);
		mContentContainer = (LinearLayout) findViewById(R.id.container);
		friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
		mPeopleNum = (TextView)findViewById(R.id.people_num);
		startChat = (ImageView)findViewById(R.id.start_chat);
		list = new ArrayList<Friend>();
		
		if(FROM_CHAT_DETAILS){
			close.setVisibility(View.VISIBLE);
		}else{
			close.setVisibility(View.GONE);
		}
		mTitleView.setText(getString(R.string.create_chats));
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,"0"));
		startChat.setOnClickListener(this);
		mFriendButton.setOnClickListener(this);
		mCircleButton.setOnClickListener(this);
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		
		// The friend tab opens first, and this is what triggers the first friend load.
		selectTab(0);
	}
	
	/**
	 * Resets both tab buttons to grey, then highlights only the chosen one. Any value other than 0
	 * or 1 leaves both grey.
	 */
	private void resetTabsBG(int whichTab) {
		mCircleButton.setBackgroundResource(R.drawable.grey_right_item_normal);
		mFriendButton.setBackgroundResource(R.drawable.grey_left_item_normal);	
		
		mCircleButton.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));
		mFriendButton.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));

		switch (whichTab) {
			case 0:
				mFriendButton.setBackgroundResource(R.drawable.grey_left_item_pressed);
				mFriendButton.setTextColor(R_CommonUtils.getColor(context,R.color.white));
				break;
			case 1:
				mCircleButton.setBackgroundResource(R.drawable.grey_right_item_pressed);
				mCircleButton.setTextColor(R_CommonUtils.getColor(context,R.color.white));
				break;
		}
	}
	
	private void selectTab(int which) {
		// Emptied first so the container only ever holds one tab's view.
		mContentContainer.removeAllViews();
		switch (which) {
			case 0:
				resetTabsBG(0);
				CURRENT_TAB = 0;
				// Inflated once and reused, so the friend view keeps its data and ticks when the
				// user switches tabs.
				if (mFriendListView == null){
					mFriendListView = (FriendListView) LayoutInflater.from(context).inflate(R.layout.invite_friend_view_layout, null);
				}
				// Loads only while list is empty. Returning to this tab after a load adds nothing,
				// but if the server reported zero friends, each return asks again.
				if(list.size()==0){
					loadFriendList();
				}
				mContentContainer.addView(mFriendListView);
				break;
				
			case 1:
				resetTabsBG(1);
				CURRENT_TAB = 1;
				if (mCircleListView == null)
					mCircleListView = (MyCirclesView) LayoutInflater.from(context).inflate(R.layout.my_circle_view_layout, null);
				// Refreshed on every visit to the circles tab.
				mCircleListView.setData();
				mContentContainer.addView(mCircleListView);
				break;
		}
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.start_chat:
				startChat();
				break;
			// Broadcasts two close actions so other screens that listen for them can close too,
			// then finishes.
			case R.id.close_button:
				Intent intent = new Intent();
				  intent.setAction("com.ralviren.app.client.chatdetails.close");
				  sendBroadcast(intent);
				  
				  Intent intent2 = new Intent();
				  intent2.setAction("FriendCircleActivity.close");
				  sendBroadcast(intent2);
				finish();
				break;
			case R.id.friend_recomment_back_button:
				finish();
				break;
			case R.id.friend_button:
				selectTab(0);
				break;
			case R.id.circle_button:
				selectTab(1);
				break;
		}
	}
	
	private void startChat() {
		
		// Nothing picked gives a toast. One pick opens a direct chat; more than one creates a
		// group.
		if(tempList.size()==0){
			showShortToast(R.string.no_friends_select);
		}else{
			if(FROM_CHAT_DETAILS){
				Intent intent = new Intent();
				  intent.setAction("com.ralviren.app.client.chatdetails.close");
				  sendBroadcast(intent);
			}
			if(tempList.size()==1){
				// The chat item goes into TabChat.TEMP_CHAT_ITEM before the broadcast is sent, so
				// the chat is ready when the broadcast is received. Its itemID is "usr" followed
				// by the friend's uid.
				Intent intent = new Intent();
				intent.setAction("com.ralviren.app.client.chat.simple");
				ChatItem item = new ChatItem();
				item.header = tempList.get(0).avatar_big;
				item.itemID="usr"+tempList.get(0).uid;
				item.toID=tempList.get(0).uid;
				item.msg="";
				item.belongAccount=UserCache.getUid();
				item.time="";
				item.userName = tempList.get(0).nickname;
				item.chatList = new ArrayList<>();
				TabChat.TEMP_CHAT_ITEM = item;
				sendBroadcast(intent);
				finish();
			}
			// A separate check rather than an else; after the one-friend branch the size is still
			// 1, so this branch is skipped.
			if(tempList.size()>1){
				StringBuilder builder = new StringBuilder();
				for(int i=0;i<tempList.size();i++){
					builder.append(tempList.get(i).nickname+",");
				}
				String str = builder.toString();
				
				// Each nickname is appended followed by a comma. Text of 9 or more characters is
				// cut to its first 8 plus "..."; shorter text only loses its trailing comma. For
				// example, "Ann" and "Bo" give "Ann,Bo," (7 characters), which becomes "Ann,Bo".
				// "Alice" and "Bob" give "Alice,Bob," (10 characters), which becomes
				// "Alice,Bo...".
				if(str.length()>=9){
					str = str.substring(0, 8)+"...";
				}
				else{
					str = str.substring(0, str.length()-1);
				}
				createGroupChat(str);
			}
		}
	}
	
	private void loadFriendList(){
		// The database cache comes first; the server is asked only when this returns no friends.
		ArrayList<Friend> ff = DBManager.getInstance().getCacheFriends(UserCache.getUid());
				 
		 if(ff.size()!=0){
			 // leave out the built-in accounts (uids 1-4)
			 for(int i=0;i<ff.size();i++){
				 if (ff.get(i).uid.equals("3")
							|| ff.get(i).uid.equals("4")
							||ff.get(i).uid.equals("1")
							||ff.get(i).uid.equals("2")){
					 ff.remove(i);
					 // Steps back after a removal so the element shifted into slot i is also
					 // checked.
					 i--;
				 }
			 }
			 
			 list.addAll(ff);
			 
			Collections.sort(list,DataUtil.friendComparator);
			// Marks the preselected friend as selected and clickable and adds its thumbnail, so it
			// is already counted before the list view shows it.
			if(FROM_CHAT_DETAILS){
				if(!R_CommonUtils.isEmpty(FRIEND_UID)){
					for(int i=0;i<list.size();i++){
						if(list.get(i).uid.equals(FRIEND_UID)){
							list.get(i).isSelect=true;
							list.get(i).isCanClick=true;
							addToContainer(i);
						}
					}
				}
			}
			// The handler goes to the list view so ticks made there come back as messages with an
			// index into list.
			mFriendListView.setData(list,handler,FriendListView.FROM_CHAT_INVITE);
		}else{	
		 
		final API_GetFriendList reqFriendList = new API_GetFriendList ();
		
		// Runs the friend-list request in the background. onResult receives the parsed
		// GetFriendList_Result; onException receives the failure result.
		NetworkAsyncTask aSyncTask = new NetworkAsyncTask (context,516, 
				reqFriendList, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull(){}

			@Override
			public void onResult(Object result) {
				GetFriendList_Result friendList_Result =(GetFriendList_Result) result;
				
				// A total of "0" only shows a toast; list and the view stay as they were.
				if(friendList_Result.total.equals("0")){
					showShortToast(R_CommonUtils.getString(context, R.string.no_friends));
				}
				else{
					
					ArrayList<Friend> allList = new ArrayList<Friend>();
					ArrayList<Friend> publics = new ArrayList<Friend>();
					ArrayList<Friend> normalList = new ArrayList<Friend>();
					
					// Null entries are skipped. Uids 3 and 4 are marked as public accounts with
					// headerChar "0" and placed first. Every other friend gets its header
					// character from PinYinUtils and is sorted before being appended.
					for(int i=0;i<friendList_Result.friends.size();i++){					
						if(friendList_Result.friends.get(i)!=null){
							if (friendList_Result.friends.get(i).uid.equals("3")){
								friendList_Result.friends.get(i).is_pubaccount = 1;
								friendList_Result.friends.get(i).headerChar = "0";
								publics.add(friendList_Result.friends.get(i));
							}else if(friendList_Result.friends.get(i).uid.equals("4")){
								friendList_Result.friends.get(i).is_pubaccount = 1;
								friendList_Result.friends.get(i).headerChar = "0";
								publics.add(friendList_Result.friends.get(i));
							}else{
								friendList_Result.friends.get(i).is_pubaccount = 0;
								friendList_Result.friends.get(i).headerChar = PinYinUtils.getHasLetterToHeadChar(friendList_Result.friends.get(i).headerChar);
								normalList.add(friendList_Result.friends.get(i));
							}
						}
					}
					
					allList.addAll(publics);
					Collections.sort(normalList,DataUtil.friendComparator);
					allList.addAll(normalList);
					
					// The database and UserCache.CURFRIENDS both get the full list, public
					// accounts included, while the screen shows only the filtered list built
					// below.
					DBManager.getInstance().saveFriends(allList, UserCache.getUid());
					UserCache.CURFRIENDS.clear();
					UserCache.CURFRIENDS.addAll(allList);					
					
					// Builds the display list from the raw server order, leaving out uids 1 to 4,
					// and sorts it afterwards.
					for(int i=0;i<friendList_Result.friends.size();i++){
						if (!friendList_Result.friends.get(i).uid.equals("3")
								&& !friendList_Result.friends.get(i).uid.equals("4")
								&& !friendList_Result.friends.get(i).uid.equals("1")
								&& !friendList_Result.friends.get(i).uid.equals("2"))
							list.add(friendList_Result.friends.get(i));
					}
					
					Collections.sort(list,DataUtil.friendComparator);
					
					if(FROM_CHAT_DETAILS){
						if(!R_CommonUtils.isEmpty(FRIEND_UID)){
							for(int i=0;i<list.size();i++){
								if(list.get(i).uid.equals(FRIEND_UID)){
									list.get(i).isSelect=true;
									addToContainer(i);
								}
							}
						}
					}
					
					mFriendListView.setData(list,handler,FriendListView.FROM_CHAT_INVITE);
				}
				
			}
			@Override
			public void onException(API_Result obj)
			{
				// Shows the server's status text.
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing),false);
		aSyncTask.execute();
		}
	}
	
	/**
	 * Receives selection changes from the list view as message 1222. The bundle's "index" points
	 * into list, and its "type" is 1223 to add the friend or 1224 to remove it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {  
			switch(msg.what){
				case 1222:
					 Bundle bundle = msg.getData();
					 int index = bundle.getInt("index");
					 int type = bundle.getInt("type");
					 if(type==1223){
							addToContainer(index);
					 }else if(type==1224){
						 removeFromContainer(index);
					 }	
				break;
			}
		}
	};
	
	/**
	 * Registered in onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals(ACTION_FINISH)){
				finish();
			}
		}
	};
	
	/**
	 * Appends list[position] to the selection, updates the count, and adds a 40dp thumbnail. The
	 * thumbnail is tagged with the uid so removeFromContainer can find it with findViewWithTag.
	 */
	private void addToContainer(int position){
		Friend friend = list.get(position);
		tempList.add(friend);
		
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,""+tempList.size()));
		
		ImageView header = new ImageView(context);
		header.setTag(friend.uid);
		int bander = R_CommonUtils.dip2px(context, 40.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander,bander);
		params.setMargins(5, 5, 5, 5);
		header.setScaleType(ImageView.ScaleType.FIT_XY);
		header.setLayoutParams(params);
		
		// Loads the avatar when the avatar flag is "1" or avatar_big is set; otherwise a default
		// icon is chosen by sex, where "1" means the man icon and anything else the woman icon.
		if(friend.avatar.equals("1")||!R_CommonUtils.isEmpty(friend.avatar_big)){
			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header,friend.avatar_big,"U"+friend.uid, new AsyncBitmapLoader.ImageCallBack() {
				 @Override
				  public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					 if(imageDrawable!=null&&!imageDrawable.isRecycled()){
						 imageView.setImageBitmap(imageDrawable);
					 }
				  }
				 });
			  // loadHeader may return a cached bitmap at once; if not, the callback sets the image
			  // once it loads.
			  if (bitmap != null&&!bitmap.isRecycled()) {
				  header.setImageBitmap(bitmap);
			  }
		}else{
			if(friend.sex.equals("1")){
				header.setImageResource(R.drawable.default_man_icon);
			}else{
				header.setImageResource(R.drawable.default_woman_icon);
			}
		}
		
		// Tapping a thumbnail unselects that uid in both lists, refreshes the list view so its
		// tick clears, then rebuilds the whole strip.
		header.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String fuid = (String)v.getTag();
				for(int j=0;j<tempList.size();j++){
					if(tempList.get(j).uid.equals(fuid)){
						tempList.remove(j);
					}
				}
				for(int j=0;j<list.size();j++){
					if(list.get(j).uid.equals(fuid)){
						list.get(j).isSelect=false;
					}
				}
				if(mFriendListView!=null){
					mFriendListView.freshData();
				}
				resetContainer();
			}
		});
		
		friendsContainer.addView(header);
		
		// Scrolls the strip by its fading-edge length after each addition.
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}
	
	/**
	 * Rebuilds every thumbnail from tempList, using the same tagging, sizing and avatar rules as
	 * addToContainer, apart from the FIT_XY scale type.
	 */
	private void resetContainer(){
		friendsContainer.removeAllViews();
		
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,""+tempList.size()));
		
		for(int i=0;i<tempList.size();i++){
			Friend friend = tempList.get(i);
			ImageView header = new ImageView(context);
			header.setTag(friend.uid);
			int bander = R_CommonUtils.dip2px(context, 40.0F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander,bander);
			params.setMargins(5, 5, 5, 5);
			header.setLayoutParams(params);
			if(friend.avatar.equals("1")||!R_CommonUtils.isEmpty(friend.avatar_big)){
				Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header,friend.avatar_big,"U"+friend.uid, new AsyncBitmapLoader.ImageCallBack() {
					 @Override
					  public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
						 if(imageDrawable!=null&&!imageDrawable.isRecycled()){
							 imageView.setImageBitmap(imageDrawable);
						 }
					  }
					 });
				  if (bitmap != null&&!bitmap.isRecycled()) {
					  header.setImageBitmap(bitmap);
				  }
			}else{
				if(friend.sex.equals("1")){
					header.setImageResource(R.drawable.default_man_icon);
				}else{
					header.setImageResource(R.drawable.default_woman_icon);
				}
			}
			
			header.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String fuid = (String)v.getTag();
					for(int j=0;j<tempList.size();j++){
						if(tempList.get(j).uid.equals(fuid)){
							tempList.remove(j);
						}
					}
					for(int j=0;j<list.size();j++){
						if(list.get(j).uid.equals(fuid)){
							list.get(j).isSelect=false;
						}
					}
					if(mFriendListView!=null){
						mFriendListView.freshData();
					}
					resetContainer();
				}
			});
			
			friendsContainer.addView(header);
		}
		
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(len, 0);
	}
	
	private void removeFromContainer(int position){
		// Finds the thumbnail by the uid tag set when it was added; a null result means no
		// thumbnail exists, and the view removal is skipped.
		ImageView view = (ImageView)friendsContainer.findViewWithTag(list.get(position).uid);
		if(view!=null){
			friendsContainer.removeView(view);
		}
		// Drops the matching friend from the selection, then refreshes the count from the new
		// size.
		for(int i=0;i<tempList.size();i++){
			if(tempList.get(i).uid.equals(list.get(position).uid)){
				tempList.remove(i);
			}
		}

		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num,""+tempList.size()));
		
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}
	
	/**
	 * Sends the group name and the picked uids, in pick order, to the server. The current user's
	 * uid is not added here.
	 */
	private void createGroupChat(final String groupName){
		final API_CreateGroupChat createGroup = new API_CreateGroupChat ();
		createGroup.group_name = groupName;
		createGroup.user_ids = new ArrayList<String>();
		for(int i=0;i<tempList.size();i++){
			createGroup.user_ids.add(tempList.get(i).uid);
		}
		
		// The last argument differs from the friend-list request; the network task receives the
		// request object and the callbacks.
		NetworkAsyncTask aSyncTask = new NetworkAsyncTask (context,112, 
				createGroup, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull(){}

			@Override
			public void onResult(Object result) {
				CreateGroupChat_Result groupChat_Result = (CreateGroupChat_Result) result;
				
				Intent intent = new Intent();
				intent.setAction("com.ralviren.app.client.chat.group");
				ChatItem item = new ChatItem();
				// On success, the chat item uses "cht" plus the new group id and is stored for the
				// receiver. A ChatGroup with the current user as creator is added to the cached
				// groups before the broadcast and finish.
				item.itemID="cht"+groupChat_Result.group_id;
				item.toID=groupChat_Result.group_id;
				item.msg="";
				item.time="";
				item.userName = groupName;
				item.chatList = new ArrayList<>();
				TabChat.TEMP_CHAT_ITEM = item;
			
				ChatGroup chatGroup = new ChatGroup();
				
				chatGroup.creator_uid = UserCache.getUid();
				chatGroup.group_id=groupChat_Result.group_id;
				chatGroup.name = groupName;
				
				UserCache.getCacheGroups().add(chatGroup);
				
				sendBroadcast(intent);				
				finish();
			}
			@Override
			public void onException(API_Result obj)
			{
				// On failure the server's message is shown and the activity stays open with the
				// selection kept.
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing),true);
		aSyncTask.execute();
	}

}

/*
 * Shows a paged list of friends recommended from the user's communes, and lets the user open a
 * friend's details or add the friend. The first page loads once the view is inflated, and each
 * later page loads when scrolling stops with the last row visible. Network callbacks and the note
 * dialog post messages to the handler, which sends requests or changes flags on the friend at
 * mCommnuePosition and then refreshes the adapter. mCommnueFriends is the same list the adapter
 * draws, so items are appended to it in place and never replaced.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_GetSameCommuneRecommentFriends;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.adapters.ContactFriendsAdapter;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tapping a row opens FriendDetailInfoActivity for that friend; adding friends is driven by
 * ADD_FRIEND messages.
 */
public class SameCommuneView extends LinearLayout implements AdapterView.OnItemClickListener
{
	/** 一共有的成员人数 */
	public int mumberCount = -1;
	
	/** 以下是同公社好友 */
	private ArrayList<Friend> mCommnueFriends;
	/** 同公社推荐好友listview */
	private ListView mSameCommnueListView;
	private ContactFriendsAdapter adapterCommune;

	/** 同公社推荐好友获取列表时页码 */
	private int PAGE_INDEX = 1;
	
	private int firstItem; // 第一个可见项的索引

	/**
	 * Set to first visible index plus visible count. Example: rows 10 to 14 visible gives 15,
	 * which equals a list size of 15 and marks the bottom.
	 */
	private int lastItem; // 最后一个可见项的索引

	/**
	 * Row of the friend being added. It is set by an ADD_FRIEND message, and every later handler
	 * branch reads it, so they all act on the last row chosen.
	 */
	private int mCommnuePosition = -1;
	
	
	/** 添加子控件*/
    private final int ADD_SUBVIEWS = 0;
    /** 添加好友*/
    private final int ADD_FRIEND = 1; 
    /** 添加好友完成*/
    private final int ADD_FRIEND_FINISH = 2;
    /** 发送好友申请*/
    private final int APPLY_MSG_SENDED = 3;
    /** 用户编辑信息返回信息*/
    private final int EDIT_MSG_BACK = 4;
    /** 用户添加好友验证信息*/
    private final int ADD_FRIEND_AUTH = 5;

    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the list
     * and adapter are changed on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            if (msg.what == ADD_FRIEND)
            {
            	Bundle bundle = msg.getData();
            	// The sender must store an int under "index"; it becomes the row used by the later
            	// steps.
            	mCommnuePosition = bundle.getInt("index");
            	
                // 添加好友
            	String index = String.valueOf(mCommnuePosition);
            	Log.i("AAA", "add friend index = " + index);
            	if(!R_CommonUtils.isEmpty(index)){
            		// Friends with settings go through the auth check first; friends without
            		// settings are added at once.
            		if(mCommnueFriends.get(mCommnuePosition).settings != null){
                		checkFriendAuth(mCommnueFriends.get(mCommnuePosition), index);
                	}else{
                		addFriend(mCommnueFriends.get(mCommnuePosition), index);
                	}
            	}
            	
            }
            if (msg.what == ADD_FRIEND_FINISH)
            {
            	Bundle bundle = msg.getData();
            	String tag = bundle.getString("tag");
            	// 添加好友
            	Log.i("AAA", "add friend finish tag = " + tag);
            	// Marks the friend as added so the adapter redraws the row, then broadcasts
            	// "friends.refresh" so other receivers can reload.
            	mCommnueFriends.get(mCommnuePosition).hasBeAdded = true;
            	mCommnueFriends.get(mCommnuePosition).applied = true;
            	mCommnueFriends.get(mCommnuePosition).is_my_friend = true;
            	adapterCommune.notifyDataSetChanged();
            	context.sendBroadcast(new Intent("friends.refresh"));
            }
            if (msg.what == APPLY_MSG_SENDED)
            {
            	Bundle bundle = msg.getData();
            	String tag = bundle.getString("tag");
                // 发送好友申请完成
            	Log.i("AAA", "apply msg sended tag = " + tag);
            	mCommnueFriends.get(mCommnuePosition).hasBeInvited = true;
            	mCommnueFriends.get(mCommnuePosition).applied = true;
            	adapterCommune.notifyDataSetChanged();
            }
            
            if (msg.what == EDIT_MSG_BACK) {
				try {
					// Opens the SMS composer to the friend's my_phone; any exception is printed
					// and otherwise ignored.
					sendSmsMessage(mCommnueFriends.get(mCommnuePosition).my_phone, R_CommonUtils.getString(context, R.string.send_sms_content, "https://www.sample-site.example/download.html", UserCache.USER_DATA.nickname));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            
            // Posted by EditMsgDialog with the typed note under "content"; the note goes into the
            // friend request.
            if(msg.what == ADD_FRIEND_AUTH){
            	Bundle bundle = msg.getData();
            	String tag = bundle.getString("tag");
            	String content = bundle.getString("content");
            	// 添加好友验证发送
            	sendApplyMsg(mCommnueFriends.get(mCommnuePosition), content, tag);
            }
            
        }
    };
	
	public SameCommuneView(Context context)
	{
		super(context);
		// Kept for toasts, intents, string lookups and network tasks.
		this.context = context;
	}

	public SameCommuneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public SameCommuneView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Child views exist only after inflation, so init must run here for findViewById to find the
	 * list.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		init();
	}

	private Context context;
	
	private void init()
	{
		mCommnueFriends = new ArrayList<Friend>();
		
		mSameCommnueListView = (ListView) this.findViewById(R.id.same_commnue_recomment_listview);
		adapterCommune = new ContactFriendsAdapter(context, mCommnueFriends);
		mSameCommnueListView.setAdapter(adapterCommune);
		mSameCommnueListView.setOnItemClickListener(this);
		mSameCommnueListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Loads the next page only when scrolling has stopped and the last row is on
				// screen.
				if (lastItem == mCommnueFriends.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					loadSameCommnueFriends();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});
		// Requests the first page as soon as the list is set up.
		loadSameCommnueFriends();
	}
	
	public void refreshData(){
		adapterCommune.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		Intent intent = new Intent();
		// The chosen friend is passed through a static field, which must be set before the
		// activity starts.
		FriendDetailInfoActivity.mFriend = mCommnueFriends.get(position);
		intent.setClass(context, FriendDetailInfoActivity.class);
		context.startActivity(intent);
	
	}
	
	private void loadSameCommnueFriends()
	{
		if (mumberCount > 0 && mCommnueFriends.size() >= mumberCount)
		{
			return;
		}
		else
		{
			API_GetSameCommuneRecommentFriends findFriend = new API_GetSameCommuneRecommentFriends();
			// The request carries the comid of each commune in the cached user data; with no
			// communes a toast is shown and nothing is sent.
			if(UserCache.USER_DATA.communeinfos != null && UserCache.USER_DATA.communeinfos.size() > 0){
				findFriend.comids = new String[UserCache.USER_DATA.communeinfos.size()];
				for(int x =0; x< UserCache.USER_DATA.communeinfos.size(); x++){
					findFriend.comids[x] = UserCache.USER_DATA.communeinfos.get(x).comid;
				}
				findFriend.page = PAGE_INDEX + "";
			} else {
				Toast.makeText(context, R_CommonUtils.getString(context, R.string.no_data), Toast.LENGTH_SHORT).show();
				return;
			}
			
			new NetworkAsyncTask(context, 544, findFriend, new NetworkAsyncTask.OnNetworkResult()
			{

				@Override
				public void onResultNull()
				{

				}

				@Override
				public void onResult(Object result)
				{
					GetFriendList_Result friends = (GetFriendList_Result) result;
					// A total of "0" shows a toast but the reply is still processed; a blank total
					// counts as 0.
					if(friends.total.equals("0")){
						Toast.makeText(context, R_CommonUtils.getString(context, R.string.search_nothings), Toast.LENGTH_SHORT).show();
					}
					int total = 0;
					if(!R_CommonUtils.isEmpty(friends.total)){
						total = Integer.valueOf(friends.total.trim());
					}
					mumberCount = total;
					PAGE_INDEX++;
					// Each page is sorted on its own before it is appended, so the order holds
					// within a page but not across pages.
					Collections.sort(friends.friends, DataUtil.friendComparator);
					mCommnueFriends.addAll(friends.friends);
					adapterCommune.notifyDataSetChanged();

				}

				@Override
				public void onException(API_Result obj)
				{
					Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
				}
			}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
		}
	}
	
	/**
	 *  添加好友初始化请求
	 *  */
    private void doSendRequest()
    {
        if (mCommnueFriends.get(mCommnuePosition).settings != null)
        {
        	Bundle bundle = new Bundle();
    		bundle.putString("index", "1");
			
			Message message = new Message();
			message.what = ADD_FRIEND;
			message.setData(bundle);
			handler.sendMessage(message);
        }
    }
    
    /** 添加好友第一步检测:尝试*/
    private void checkFriendAuth(Friend friend, String tag){
    	Log.i("AAA", friend.settings.setting_join_me);
    	/** 需要验证*/
    	if(friend.settings.setting_join_me.equals("NEED_AUTH")){
    		EditMsgDialog dialog = new EditMsgDialog(context, handler, ADD_FRIEND_AUTH, tag);
			dialog.show();
    	}
    	/** 直接通过 */
    	if(friend.settings.setting_join_me.equals("OPENED")){
    		addFriend(friend, tag);
    	}
    }

    /** 直接添加好友*/
    private void addFriend(Friend friend, String tag){
    	API_AddFriend addFriend = new API_AddFriend();
		addFriend.friendUID = friend.uid;
		
		new NetworkAsyncTask(context, 108, addFriend, new NetworkAsyncTask.OnNetworkResult()
		{

			@Override
			public void onResultNull()
			{

			}

			@Override
			public void onResult(Object result)
			{
				
				// 添加好友成功后, 进行本地保存
				DBManager.getInstance().addFriend(friend, UserCache.getUid());
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				Message message = new Message();
				message.what = ADD_FRIEND_FINISH;
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public void onException(API_Result obj)
			{
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, context.getString(R.string.loading_doing), true).execute();
    }
    
    /**
	 * 发送申请
	 * @param note 申请说明
	 * @param tag 当前条目的标记
	 * */
	private void sendApplyMsg(Friend friend, String note, final String tag)
	{
		
		API_AddFriendApply addFriend = new API_AddFriendApply();
		addFriend.friendUID = friend.uid;
		addFriend.applynote = note;
		
		new NetworkAsyncTask(context, 109, addFriend, new NetworkAsyncTask.OnNetworkResult()
		{

			@Override
			public void onResultNull()
			{

			}

			@Override
			public void onResult(Object result)
			{
				
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				Message message = new Message();
				message.what = APPLY_MSG_SENDED;
				message.setData(bundle);
				handler.sendMessage(message);
				
			}

			@Override
			public void onException(API_Result obj)
			{
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, context.getString(R.string.loading_doing), true).execute();
	}
	
	/** 发送短信*/
    private void sendSmsMessage(String phone, String content) throws Exception
    {
        // ACTION_SENDTO with an smsto: address opens a composer for that number. The row is then
        // marked invited at once, whether or not a message is sent.
        Intent smsIntent = new Intent();
        smsIntent.setAction(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + phone));
        context.startActivity(smsIntent);
        
        Bundle bundle = new Bundle();
		bundle.putString("tag", "Send SMS");
		
		Message message = new Message();
		message.what = APPLY_MSG_SENDED;
		message.setData(bundle);
		handler.sendMessage(message);
    }
    
    /**
     * Fetches the full profile of the current user and replaces the cached user data with it.
     */
    private void FreshUserDetails()
	{
		API_GetUserInfoByUid getInfo = new API_GetUserInfoByUid();
		getInfo.uid = UserCache.USER_DATA.uid;
		getInfo.fetch_all = "1";

		new NetworkAsyncTask(context, 103, getInfo, new NetworkAsyncTask.OnNetworkResult()
		{

			@Override
			public void onResultNull()
			{

			}

			@Override
			public void onResult(Object result)
			{
				Login_Result freshData = (Login_Result) result;
				// The reply's authCode is overwritten with the cached one, so the stored auth code
				// carries over to the new object.
				freshData.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA = freshData;
			}

			@Override
			public void onException(API_Result obj)
			{
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();

	}
    
}

/*
 * Shows another user's profile (signature, place, commune, games) with a send-message button and
 * an add-friend button, all driven by the static friends held in FriendDetailInfoActivity and the
 * chat list in TabChat. A click on add-friend posts ADD_FRIEND to the handler, which either adds
 * directly, opens EditMsgDialog for an apply note, or does nothing, depending on the friend's join
 * setting. Network callbacks report back as ADD_FRIEND_FINISH or APPLY_MSG_SENDED messages, which
 * update the friend flags and swap the buttons. The caller must fill those static friends and call
 * setData only after inflation, because the child views are bound in onFinishInflate.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.activities.TabChat;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 
 * 新用户添加好友的详细信息页
 *
 */
public class PrivateInfoView extends LinearLayout
{
	/**
	 * Kept for toasts, string lookups, broadcasts and starting the SMS composer.
	 */
	private Context context;
	
	private TextView signName;
	private TextView city;
	private TextView commune;
	private TextView games;
	/**
	 * In every branch of setData at most one of these two is visible.
	 */
	private Button mSend, mAddFriend;
	/**
	 * Set by the caller before setData; when true, setData never shows the greyed "applied" state,
	 * only plain visibility.
	 */
	public boolean isCreator = false;
	
	/**
	 * Message codes for the handler below; ADD_FRIEND_AUTH is handed to EditMsgDialog so the
	 * dialog can answer with that code.
	 */
	public static final int ADD_FRIEND = 0X001;
	public static final int ADD_FRIEND_FINISH = 0X002;
	public static final int APPLY_MSG_SENDED = 0x003;
	public static final int EDIT_MSG_BACK = 0x004;
	public static final int ADD_FRIEND_AUTH = 0x005;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so each
	 * branch runs there and may touch the buttons.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == ADD_FRIEND){
				String index = msg.getData().getString("index");
				Log.i("AAA", "add friend index = " + index);
				// doSendRequest always puts "1" here; an empty index skips the add. With null
				// settings there is nothing to check, so the add request goes out directly.
				if(!R_CommonUtils.isEmpty(index)){
					if(FriendDetailInfoActivity.mTempFriend.settings==null){
						addFriend(FriendDetailInfoActivity.mTempFriend, index);
								}else{
								checkFriendAuth(FriendDetailInfoActivity.mTempFriend, index);
							}
				}
			}
			
			// Reached after API_AddFriend succeeded: marks the friend, swaps to the send button
			// and broadcasts "friends.refresh" so the contact list reloads.
			if(msg.what == ADD_FRIEND_FINISH){
				String tag = msg.getData().getString("tag");
				Log.i("AAA", "add friend finish tag = " + tag);
					FriendDetailInfoActivity.mFriend.is_my_friend = true;
				Toast.makeText(context, context.getString(R.string.add_success_tip), Toast.LENGTH_SHORT).show();
				mSend.setVisibility(View.VISIBLE);
				mAddFriend.setVisibility(View.GONE);
				
				//刷新通讯录好友列表
				context.sendBroadcast(new Intent("friends.refresh"));
			}
			
			// Also posted by sendSmsMessage with tag "Send SMS"; removing the listener makes
			// further clicks on the greyed button do nothing.
			if(msg.what == APPLY_MSG_SENDED){//添加好友申请已经发送出去
				String tag = msg.getData().getString("tag");
				Log.i("AAA", "apply msg sended tag = " + tag);
					FriendDetailInfoActivity.mFriend.hasBeInvited = true;
					FriendDetailInfoActivity.mFriend.applied = true;
				mSend.setVisibility(View.GONE);
				mAddFriend.setVisibility(View.VISIBLE);
				
				if(mAddFriend != null){
					mAddFriend.setText(context.getString(R.string.applied_enjoy));
					mAddFriend.setOnClickListener(null);
					mAddFriend.setBackgroundResource(R.drawable.main_botton_2);
				}
			}
			
			// Opens the SMS composer to mTempFriend.my_phone with an invite text holding the
			// current user's nickname; any exception is printed and swallowed.
			if(msg.what == EDIT_MSG_BACK){//编辑短信信息返回
				try {
					sendSmsMessage(FriendDetailInfoActivity.mTempFriend.my_phone, 
							R_CommonUtils.getString(context, R.string.send_sms_content, "https://www.download-site.example/download.html", UserCache.USER_DATA.nickname));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Sent back by EditMsgDialog; the typed content becomes the apply note.
			if(msg.what==ADD_FRIEND_AUTH){
				Bundle bundle=msg.getData();
				//添加好友
				String tag = bundle.getString("tag");
				String content = bundle.getString("content");
				sendApplyMsg(FriendDetailInfoActivity.mTempFriend, content, tag);
			}
		}
	};

	/**
	 * Child views do not exist yet in any constructor, so only the context is stored here.
	 */
	public PrivateInfoView(Context context)
	{
		super(context);
		this.context = context;
	}

	public PrivateInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public PrivateInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Children are bound here, the first point where findViewById can find them.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		init();
	}

	private void init()
	{
		signName=(TextView) findViewById(R.id.private_info_sign_text);
		city=(TextView) findViewById(R.id.private_info_place_text);
		commune=(TextView) findViewById(R.id.private_info_commune_text);
		games=(TextView) findViewById(R.id.private_info_games_text);
		mSend=(Button) findViewById(R.id.private_info_send_msg_button);
		mAddFriend=(Button) findViewById(R.id.private_info_add_friend_button);
		
		// If a chat item "usr"+uid exists it is moved to the front and reopened, e.g. [A, B,
		// usr42] with uid 42 becomes [usr42, A, B]; otherwise a new empty item is built and
		// opened; either way "finish" is broadcast.
		mSend.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				for(int i=0;i<TabChat.chatItems.size();i++){
					if(TabChat.chatItems.get(i).itemID.equals("usr"+FriendDetailInfoActivity.mFriend.uid)){
						ChatItem temItem=TabChat.chatItems.get(i);
						TabChat.chatItems.remove(i);
						TabChat.chatItems.add(0, temItem);
						context.sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
						Intent chatIntent=new Intent();
						chatIntent.setAction("com.ralviren.app.client.chat.simple");
						TabChat.TEMP_CHAT_ITEM=temItem;
						context.sendBroadcast(chatIntent);
						context.sendBroadcast(new Intent("finish"));
						return;
					}
				}
				ChatItem chatItem=new ChatItem();
				chatItem.itemID="usr"+FriendDetailInfoActivity.mFriend.uid;
				chatItem.toID=FriendDetailInfoActivity.mFriend.uid;
				chatItem.header=FriendDetailInfoActivity.mFriend.avatar_big;
				chatItem.msg="";
				chatItem.belongAccount=UserCache.getUid();
				chatItem.time="";
				chatItem.userName=FriendDetailInfoActivity.mFriend.nickname;
				chatItem.chatList=new ArrayList<>();
				Intent intent=new Intent();
				TabChat.TEMP_CHAT_ITEM=chatItem;
				intent.setAction("com.ralviren.app.client.chat.simple");
				context.sendBroadcast(intent);
				context.sendBroadcast(new Intent("finish"));
			}
		});
		
		// Does nothing once applied; NEED_AUTH and OPENED both go to doSendRequest, which checks
		// the setting again; any other value shows the reject toast, and null settings also send
		// the request.
		mAddFriend.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!FriendDetailInfoActivity.mTempFriend.applied){
					if(FriendDetailInfoActivity.mTempFriend.settings!=null){
						if(FriendDetailInfoActivity.mTempFriend.settings.setting_join_me.equals("NEED_AUTH")){
							doSendRequest();
							return;
						} else if(FriendDetailInfoActivity.mTempFriend.settings.setting_join_me.equals("OPENED")){
							doSendRequest();
							return;
						} else {
							Toast.makeText(context, context.getString(R.string.reject_add_tip), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					doSendRequest();
				}
				
			}
		});
	}
	
	/**
	 * Needs init to have run and both static friends set, since every field below is read from
	 * them.
	 */
	public void setData(){
		Log.i("MMM", "");
		//如果不是粉队主，则显示发、邀按钮;否则不显示
		if(!isCreator&&!FriendDetailInfoActivity.mFriend.uid.equals(UserCache.getUid())){//不是粉队主
			// Non-creator viewing someone else: friends get the send button, others get
			// add-friend, greyed and inert if already applied.
			if(FriendDetailInfoActivity.mTempFriend.is_my_friend){//已经是自己的好友
				Log.i("MMM", "is_my_friend=" + FriendDetailInfoActivity.mFriend.is_my_friend);
				mSend.setVisibility(View.VISIBLE);
				mAddFriend.setVisibility(View.GONE);
			} else{
				mSend.setVisibility(View.GONE);
				mAddFriend.setVisibility(View.VISIBLE);
				Log.i("MMM", "mFriend applied=" + FriendDetailInfoActivity.mFriend.applied);
				Log.i("MMM", "mTempFriend applied=" + FriendDetailInfoActivity.mTempFriend.applied);
				
				if(FriendDetailInfoActivity.mTempFriend.applied){
					mAddFriend.setOnClickListener(null);
					mAddFriend.setBackgroundResource(R.drawable.main_botton_2);
					mAddFriend.setText(R_CommonUtils.getString(context, R.string.applied_enjoy));
				}else{
					mAddFriend.setText(R_CommonUtils.getString(context, R.string.add_friend) );
				}
			}
		} else {//是粉队主
			//如果聊天对象是自己则全都不显示 ，如果不是自己，但属于一个粉队且已经是自己好友的话，则显示发邀按钮，否则全都不显示
			if(FriendDetailInfoActivity.mFriend.uid.equals(UserCache.getUid())){
				Log.i("MMM", "GONE");
				mSend.setVisibility(View.GONE);
				mAddFriend.setVisibility(View.GONE);
			} else if(FriendDetailInfoActivity.mTempFriend.is_my_friend){
				mSend.setVisibility(View.VISIBLE);
				mAddFriend.setVisibility(View.GONE);
			} else {
				mSend.setVisibility(View.GONE);
				mAddFriend.setVisibility(View.VISIBLE);
			}
		}
		
		// The signature is trimmed and passed through DataUtil.ToDBC, so signContent must not be
		// null.
		signName.setText(DataUtil.ToDBC(FriendDetailInfoActivity.mTempFriend.signContent.trim()));
		// Province and city are joined with one space, e.g. "P C".
		city.setText(FriendDetailInfoActivity.mTempFriend.resideprovince + " " + FriendDetailInfoActivity.mTempFriend.residecity);
		// Each pass overwrites the text, so the last entry's commune is shown; an empty list
		// leaves the text unchanged.
		if(FriendDetailInfoActivity.mTempFriend.communeinfos!=null){
			for(int i = 0;i < FriendDetailInfoActivity.mTempFriend.communeinfos.size(); i++){
				commune.setText(FriendDetailInfoActivity.mTempFriend.communeinfos.get(i).commune);
			}
		}else {
			commune.setText(FriendDetailInfoActivity.mTempFriend.commune_name);
			Log.i("AAA", "commune_name=" + FriendDetailInfoActivity.mTempFriend.commune_name);
		}
		Log.i("AAA", "games=" + FriendDetailInfoActivity.mTempFriend.games);
		// Names are joined with a trailing comma, which is then cut: ["X","Y"] gives "X,Y," then
		// "X,Y"; an empty list gives "", and like a lone "," it leaves the text unchanged.
		if(FriendDetailInfoActivity.mTempFriend.games!=null){
			Log.i("AAA", "games size=" + FriendDetailInfoActivity.mTempFriend.games.size());
			StringBuilder builder=new StringBuilder();
			for(int i=0;i<FriendDetailInfoActivity.mTempFriend.games.size();i++){
				builder.append(FriendDetailInfoActivity.mTempFriend.games.get(i).game_name+",");
			}
			String tex=builder.toString();
			if(tex.length()>1){
				games.setText(tex.substring(0,tex.length()-1));
			}
		}
	}
	
	/**
	 * 添加好友
	 */
	private void doSendRequest()
	{
		// Posting instead of calling lets the handler make the settings decision on its own
		// thread.
		Bundle bundle = new Bundle();
		bundle.putString("index", "1");
		
		Message message = new Message();
		message.what = ADD_FRIEND;
		message.setData(bundle);
		
		handler.sendMessage(message);
	}

	/**
	 * 检查是否需要验证
	 * @param friend
	 */
	private void checkFriendAuth(Friend friend, String tag)
	{
		Log.i("AAA", friend.settings.setting_join_me);
		if(friend.settings.setting_join_me.equals("NEED_AUTH")){
			EditMsgDialog dialog = new EditMsgDialog(context, handler, ADD_FRIEND_AUTH, tag);
			dialog.show();
		}
		if(friend.settings.setting_join_me.equals("OPENED")){
			addFriend(friend, tag);
		}
	}
	
	/**
	 * 发起添加好友请求
	 * @param tag
	 */
	private void addFriend(Friend friend, final String tag)
	{
		// Request code 108. On success mTempFriend is stored locally under the current uid before
		// ADD_FRIEND_FINISH is posted; errors toast statusDesc and a null result is ignored.
		API_AddFriend addFriend = new API_AddFriend();
		addFriend.friendUID = friend.uid;
		
		NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 108, addFriend, new NetworkAsyncTask.OnNetworkResult(){

			@Override
			public void onResultNull()  
			{
				
			}

			@Override
			public void onResult(Object result)
			{
				DBManager.getInstance().addFriend(FriendDetailInfoActivity.mTempFriend, UserCache.getUid());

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
			}}
				
			, context.getString(R.string.loading_doing), true); 
		networkAsyncTask.execute(new String[]{});
	}
	
	/**
	 * 发送好友申请
	 * @param friend
	 * @param note
	 * @param tag
	 */
	private void sendApplyMsg(Friend friend, String note, final String tag)
	{
		// Request code 109 carrying the dialog note; success only posts APPLY_MSG_SENDED, with no
		// local save since the friendship is not yet accepted.
		API_AddFriendApply addFriend = new API_AddFriendApply();
		addFriend.friendUID = friend.uid;
		addFriend.applynote = note;
		
		NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 109, addFriend, new NetworkAsyncTask.OnNetworkResult(){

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
			}}
				
			, context.getString(R.string.loading_doing), true); 
		networkAsyncTask.execute(new String[]{});
	}
	
	/**
	 * The "applied" message is posted right after the composer opens, without knowing whether the
	 * SMS was actually sent; exceptions go back to the EDIT_MSG_BACK branch.
	 */
	private void sendSmsMessage(String tgNumber, String content) throws Exception
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + tgNumber));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
		
		Bundle bundle = new Bundle();
		bundle.putString("tag", "Send SMS");
		
		Message message = new Message();
		message.what = APPLY_MSG_SENDED;
		message.setData(bundle);
		
		handler.sendMessage(message);
	}
	
	/**
	 * Fetches the current user's full profile (request code 103) and replaces the cached user
	 * data.
	 */
	private void FreshUserDetails()
	{
		final API_GetUserInfoByUid get_userinfo_request = new API_GetUserInfoByUid();
		get_userinfo_request.uid = UserCache.USER_DATA.uid;
		get_userinfo_request.fetch_all = "1";
		NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(context, 103, get_userinfo_request, new NetworkAsyncTask.OnNetworkResult()
		{

			@Override
			public void onResultNull()  
			{
			}

			@Override
			public void onResult(Object result)
			{
				Login_Result tempUser = (Login_Result) result;
				//每次请求userdetials都加上authcode
				tempUser.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA = tempUser;
			}

			@Override
			public void onException(API_Result obj)
			{
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}

		}, R_CommonUtils.getString(context, R.string.loading_doing), true);
		networkAsyncTask.execute(new String[] {});
	}

}

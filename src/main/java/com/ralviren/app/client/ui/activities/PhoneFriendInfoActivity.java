/*
 * Shows one phone contact's profile and offers the action that fits their state: an SMS invite, a
 * friend request, a direct add, or no action. The screen reads the static mFriend, which must be
 * set before launch; if it is null, only the back button is wired. Clicks and network callbacks
 * post Messages to a single Handler, which dispatches on msg.what. That Handler sends the add
 * request or the verification request, opens the SMS composer, and broadcasts a "getFriendState"
 * intent carrying the contact's phone so that other screens can update the matching row.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 好友添加好友 界面
 */
public class PhoneFriendInfoActivity extends ZDMBaseActivity implements
		View.OnClickListener {
	/**
	 * Empty unless the launching intent's action is "fromPhoneResult".
	 */
	private String fromAction = "";
	/**
	 * Static and shared across instances: the caller assigns it before starting the activity, and
	 * the handler mutates its hasBeAdded and hasBeInvited flags.
	 */
	public static Friend mFriend = null;
	private TextView mName;
	private TextView mPhoneNum;
	private TextView mIsMeTip;
	private TextView mTitle;
	private ImageView mHead;
	private Context context;
	private ImageButton mBackButton;
	private Button mSendInviteButton;
	private AsyncBitmapLoader asyncBitmapLoader;
	
	private final int ADD_SUBVIEWS = 0;
	private final int ADD_FRIEND = 1;              //添加好友
	private final int ADD_FRIEND_FINISH = 2;              //成功添加好友
	private final int APPLY_MSG_SENDED = 3;              //申请消息发送完成
	private final int EDIT_MSG_BACK = 4;              //调用系统发短信	
	private final int ADD_FRIEND_AUTH = 5;              //发申请验证消息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.phone_friend_info_layout);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("fromPhoneResult")) {
			fromAction = "fromPhoneResult";
		}

		mBackButton = (ImageButton) findViewById(R.id.phone_friend_info_back_button);
		mSendInviteButton = (Button) findViewById(R.id.phone_friend_send_button);
		mHead = (ImageView) findViewById(R.id.phone_friend_info_head);
		mName = (TextView) findViewById(R.id.phone_friend_info_name);
		mPhoneNum = (TextView) findViewById(R.id.phone_friend_info_phone_num);
		mIsMeTip = (TextView) findViewById(R.id.phone_friend_info_is_zudem);
		mTitle = (TextView) findViewById(R.id.phone_friend_info_title);
		// The default head image is used only when avatar is not "1" and avatar_big is empty.
		// Otherwise, for example with avatar "1" and uid 42, the big photo is fetched from
		// GET_FRIEND_PHOTO_URL with "42&size=big" under cache key "U42".
		if (mFriend != null) {
			asyncBitmapLoader = AsyncBitmapLoader.getInstance();
			if (!mFriend.avatar.equals("1")
					&& R_CommonUtils.isEmpty(mFriend.avatar_big)) {
				Log.i("AAA", "sex = "+mFriend);
				mHead.setImageResource(R.drawable.phone_head);
			} else {
				Bitmap headBitmap = asyncBitmapLoader.loadHeader(mHead,
						UrlPool.GET_FRIEND_PHOTO_URL + mFriend.uid + "&size=big",
						"U" + mFriend.uid,
						new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView,
									Bitmap imageDrawable) {
								imageView.setImageBitmap(imageDrawable);
							}
						});
				// loadHeader may return an already available bitmap synchronously; a later load
				// arrives through imageLoad instead.
				if (headBitmap != null && !headBitmap.isRecycled())
					mHead.setImageBitmap(headBitmap);
			}

			mName.setText(mFriend.nickname);
			// An empty my_phone hides the phone line entirely rather than showing the bare label.
			if (mFriend.my_phone.equals("")) {
				mPhoneNum.setVisibility(View.GONE);
			} else {
				mPhoneNum.setVisibility(View.VISIBLE);
				mPhoneNum.setText(R_CommonUtils.getString(context,
						R.string.settings_my_phone)
						+ mFriend.my_phone);
			}

			Log.i("BBB", "mFriend.isQUser=" + mFriend.isQUser);
			// Non-QUser contacts can only be invited, so the button later routes to the SMS path
			// in doSendRequest.
			if (!mFriend.isQUser) { // 不是QUser用户
				mIsMeTip.setText(mFriend.nickname
						+ R_CommonUtils.getString(context,
								R.string.not_open_qcircle));
				mSendInviteButton.setText(R_CommonUtils.getString(context,
						R.string.settings_invite_button));
				mTitle.setText(R_CommonUtils.getString(context,
						R.string.settings_invite));
				mSendInviteButton.setOnClickListener(this);

			} else {
				if (!mFriend.is_my_friend) { // 不是好友
					mIsMeTip.setVisibility(View.INVISIBLE);
					// An applied contact, and an existing friend, both get a null listener, so the
					// button becomes inert.
					if (mFriend.applied) {
						mTitle.setText(R_CommonUtils.getString(context,
								R.string.applied_enjoy));
						mSendInviteButton
								.setText(R_CommonUtils.getString(context,
										R.string.applied_enjoy));
						mSendInviteButton.setOnClickListener(null);
					} else if (mFriend.settings != null) {
						if (mFriend.settings.setting_join_me
								.equals("NEED_AUTH")) {
							mTitle.setText(R_CommonUtils.getString(context,
									R.string.add_friend));
							mSendInviteButton
									.setText(R_CommonUtils.getString(context,
											R.string.add_friend));
							mSendInviteButton.setOnClickListener(this);
						} else if (mFriend.settings.setting_join_me
								.equals("OPENED")) {
							mTitle.setText(R_CommonUtils.getString(context,
									R.string.add_btn));
							mSendInviteButton
									.setText(R_CommonUtils.getString(context,
											R.string.add_btn));
							mSendInviteButton.setOnClickListener(this);
						} else {
							mTitle.setText(R_CommonUtils.getString(context,
									R.string.add_btn));
							mSendInviteButton
									.setBackgroundResource(R.drawable.main_botton_2);
							mSendInviteButton
									.setText(R_CommonUtils.getString(context,
											R.string.add_friend));
							mSendInviteButton.setOnClickListener(this);
						}
					}
				} else { // 是好友
					mTitle.setText(R_CommonUtils.getString(context,
							R.string.friend_added));
					mSendInviteButton.setText(R_CommonUtils.getString(context,
							R.string.friend_added));
					mSendInviteButton.setOnClickListener(null);
				}

			}
		}
		mBackButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_friend_info_back_button:
			this.finish();
			break;
		case R.id.phone_friend_send_button:
			doSendRequest();
			break;
		default:
			break;
		}

	}
	
	private void doSendRequest(){
		// Both branches only post a Message with index "1"; the real work runs in handleMessage. A
		// QUser with null settings posts nothing.
		if(!mFriend.isQUser){
			Bundle bundle = new Bundle();
			bundle.putString("index", "1");
			Message msg = new Message();
			msg.what = EDIT_MSG_BACK;
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			if(mFriend.settings != null){
				Bundle bundle = new Bundle();
				bundle.putString("index", "1");
				Message msg = new Message();
				msg.what = ADD_FRIEND;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Created when the activity is constructed, so messages are handled on that thread's looper.
	 * Each branch tests msg.what independently, and each message carries its data in a Bundle.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ADD_FRIEND){
				String tag = msg.getData().getString("index");
				Log.i("AAA", "add friend index = "+tag);
				// An empty index tag stops the request. Null settings would fall through to a
				// direct add without any auth check.
				if(!R_CommonUtils.isEmpty(tag)){
					if(mFriend.settings != null){
						checkFriendAuth(mFriend, tag);
					} else {
						addFriend(mFriend, tag);
					}
				}
			}
			
			if(msg.what == ADD_FRIEND_FINISH){
				String tag = msg.getData().getString("tag");
				Log.i("AAA", "add friend finish tag = "+tag);
				
				// The broadcast carries the phone as the key plus the "add" flag. The button is
				// then locked and shows friend_added, so it cannot be pressed to add twice.
				mFriend.hasBeAdded = true;
				Intent intent = new Intent("getFriendState");
				intent.putExtra("phone", mFriend.my_phone);
				intent.putExtra("add", mFriend.hasBeAdded);
				sendBroadcast(intent);
				
				showShortToast(R.string.add_success_tip);
				if (mSendInviteButton != null) {
					mSendInviteButton.setText(getString(R.string.friend_added));
					mSendInviteButton.setOnClickListener(null);
					mSendInviteButton
							.setBackgroundResource(R.drawable.main_botton_2);
				}
			}
			
			if(msg.what == APPLY_MSG_SENDED){
				String tag = msg.getData().getString("tag");
				Log.i("AAA", "apply msg sended tag = "+tag);
				
				// Marks the contact as invited and broadcasts the "invite" flag. This branch is
				// reached both after a verification request succeeds and right after the SMS
				// composer is launched.
				mFriend.hasBeInvited = true;
				Intent intent = new Intent("getFriendState");
				intent.putExtra("phone", mFriend.my_phone);
				intent.putExtra("invite", mFriend.hasBeInvited);
				sendBroadcast(intent);
			}
			
			if(msg.what == EDIT_MSG_BACK){
				// The SMS body is built from the send_sms_content format with a download link and
				// the current user's nickname. A failure to launch the composer is caught and only
				// printed.
				try {
					sendSmsMessage(
							mFriend.my_phone,
							R_CommonUtils
									.getString(
											context,
											R.string.send_sms_content,
											"https://downloads.example/download.html",
											UserCache.USER_DATA.nickname));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(msg.what == ADD_FRIEND_AUTH){
				// The EditMsgDialog is expected to post this message with "tag" and "content"
				// entries, the content being the note the user typed.
				Bundle b = msg.getData();
				String tag = b.getString("tag");
				String content = b.getString("content");
				sendApplyMsg(mFriend, content, tag);
			}
		}
	};
	
	/**
	 * @Description：设置是否需要已认证，是抓发认证请求，不是就加好友
	 * @param friend
	 * @param tag
	 */
	private void checkFriendAuth(Friend friend, String tag){
		// The three checks are independent. A setting_join_me value other than NEED_AUTH, OPENED
		// or REJECT_ALL does nothing.
		Log.i("AAA", friend.settings.setting_join_me);
		if (friend.settings.setting_join_me.equals("NEED_AUTH")) {
			// The dialog receives the handler and ADD_FRIEND_AUTH, so its result flows back
			// through handleMessage into sendApplyMsg.
			EditMsgDialog dialog = new EditMsgDialog(context, handler,ADD_FRIEND_AUTH, tag);
			dialog.show();
		}
		
		if(friend.settings.setting_join_me.equals("OPENED")){
			addFriend(friend, tag);
		}
		
		if(friend.settings.setting_join_me.equals("REJECT_ALL")){
			showShortToast(R.string.reject_add_tip);
		}
	}
	
	/**
	 * @Description：加好友
	 * @param friend
	 * @param tag
	 */
	private void addFriend(final Friend friend, final String tag){
		API_AddFriend r = new API_AddFriend();
		r.friendUID = friend.uid;
		// Runs the add request with a loading message. On success the friend is stored locally
		// under the current uid before ADD_FRIEND_FINISH is posted, so the database is updated
		// before the UI. On a server error, statusDesc is shown as a toast, and an empty result is
		// ignored.
		NetworkAsyncTask t = new NetworkAsyncTask(context,
				108, r,
				new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object obj) {
				
				//更新数据库
				DBManager.getInstance().addFriend(friend,UserCache.getUid());
				
				Bundle b = new Bundle();
				b.putString("tag", tag);
				Message msg = new Message();
				msg.what = ADD_FRIEND_FINISH;
				msg.setData(b);
				handler.sendMessage(msg);

			}

			@Override
			public void onException(API_Result r) {
				showShortToast(r.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		t.execute();
	}
	
	/**
	 * @Description：发送验证消息
	 * @param friend
	 * @param content
	 * @param tag
	 */
	private void sendApplyMsg(Friend friend, String content, final String tag){
		API_AddFriendApply r = new API_AddFriendApply();
		r.friendUID = friend.uid;
		r.applynote = content;
		// Sends the verification note typed in the dialog. Only a successful send posts
		// APPLY_MSG_SENDED, which marks the contact invited; a failure only shows statusDesc.
		NetworkAsyncTask t = new NetworkAsyncTask(context,
				109, r,
				new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object obj) {
				Bundle b = new Bundle();
				b.putString("tag", tag);
				Message msg = new Message();
				msg.what = APPLY_MSG_SENDED;
				msg.setData(b);
				handler.sendMessage(msg);
			}

			@Override
			public void onException(API_Result r) {
				showShortToast(r.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		t.execute();
	}

	private void sendSmsMessage(String phoneNumber, String smsBody)
			throws Exception {
		Intent smsIntent = new Intent();
		// ACTION_SENDTO with an "smsto:" URI opens a messaging app with the number filled in, and
		// "sms_body" pre-fills the text. The invited state is posted as soon as the composer
		// starts, whether or not the user actually sends the message.
		smsIntent.setAction(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
		smsIntent.putExtra("sms_body", smsBody);
		startActivity(smsIntent);
		Bundle b = new Bundle();
		b.putString("tag", "Send SMS");

		Message msg = new Message();
		msg.what = APPLY_MSG_SENDED;
		msg.setData(b);
		handler.sendMessage(msg);

	}
}

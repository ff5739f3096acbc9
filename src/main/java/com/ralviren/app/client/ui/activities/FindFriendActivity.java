/*
 * The find-friends hub opens the recommended and search screens. For the address-book option, it
 * matches the phone's contacts against the server before opening ContactFriendList. On start it
 * loads the address book in the background into ContactFriendList.phoneFriends. The match request
 * sends every contact number as one comma-separated string and stores the server's matched friends
 * in ContactFriendList.aLL_FRIENDS. A broadcast of FINISH_ACTION lets other screens close this
 * one.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncLoadingTask;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetContactMatchList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetContactFriends_Result;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.GetPhoneAddress;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FindFriendActivity extends ZDMBaseActivity implements
		View.OnClickListener {

	/**
	 * The action string other screens broadcast to close this activity; the receiver below matches
	 * it exactly.
	 */
	public static String FINISH_ACTION = "finish.searchactivity";

	private ImageButton mBackButton;
	private RelativeLayout mRecommentLayout;
	private RelativeLayout mFriendsSearchLayout;
	private RelativeLayout mPhoneAddLayout;
	private Context context;
	private Intent intent = null;
	private View lineView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friend_layout);
		context = this;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ACTION);
		// Registered in onResume and removed in onDestroy, so the close broadcast is heard between
		// those two calls.
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FINISH_ACTION)) {
				finish();
			}
		}
	};

	private void init() {
		mBackButton = (ImageButton) findViewById(R.id.find_friend_back_button);
		mRecommentLayout = (RelativeLayout) findViewById(R.id.find_friend_recomment_button);
		mFriendsSearchLayout = (RelativeLayout) findViewById(R.id.find_friend_search_button);
		mPhoneAddLayout = (RelativeLayout) findViewById(R.id.find_friend_phone_address_add_button);
		lineView = findViewById(R.id.line_view);
		lineView.setVisibility(View.VISIBLE);
		mRecommentLayout.setVisibility(View.VISIBLE);

		mRecommentLayout.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mFriendsSearchLayout.setOnClickListener(this);
		mPhoneAddLayout.setOnClickListener(this);

		// The address book is read as soon as the screen opens, ahead of any tap on the phone
		// option.
		getPhoneContactList();
	}

	private void getPhoneContactList() {
		new AsyncLoadingTask<Void, Void, ArrayList<Friend>>(this,
				R.string.loading_getting) {

			@Override
			protected ArrayList<Friend> doInBackground(Void... params) {
				// Contacts are read off the main thread in doInBackground, and the result is
				// handed to onPostExecute on the main thread.
				return GetPhoneAddress.getAddressBook(context);
			}

			@Override
			protected void onPostExecute(ArrayList<Friend> result) {
				super.onPostExecute(result);
				ContactFriendList.phoneFriends = result;
				// Sorted in place with DataUtil.friendComparator, so ContactFriendList receives
				// the contacts already ordered.
				Collections.sort(ContactFriendList.phoneFriends,
						DataUtil.friendComparator);
				Log.v("PPP", ContactFriendList.phoneFriends.size() + "");
			}
		}.execute();
	}

	private void getContactFriends() {
		API_GetContactMatchList api_GetContactMatchList = new API_GetContactMatchList();
		api_GetContactMatchList.phones = getAllNumbers();
		new NetworkAsyncTask(context, 522, api_GetContactMatchList,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						GetContactFriends_Result contactFriends_Result = (GetContactFriends_Result) result;
						// Matched friends are passed to ContactFriendList through its static field
						// before that screen starts.
						ContactFriendList.aLL_FRIENDS = contactFriends_Result.friends;
						Intent intent = new Intent();
						intent.setClass(context, ContactFriendList.class);
						startActivity(intent);
						finish();

					}

					@Override
					public void onException(API_Result obj) {
						// On failure ContactFriendList still opens, with aLL_FRIENDS left at
						// whatever it held before, and this screen closes as it does on success.
						Intent intent = new Intent();
						intent.setClass(context, ContactFriendList.class);
						startActivity(intent);
						finish();
					}
				}, getString(R.string.loading_getting), true).execute();
	}

	// Comma-separated phone numbers of all contacts, without the +86 prefix, spaces and dashes
	private String getAllNumbers() {
		StringBuilder phones = new StringBuilder();
		ContentResolver resolver = context.getContentResolver();
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				int phoneColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

				// The comma is attached before cleaning, so "+86 138-0000 1111" becomes
				// "13800001111," with its separator already in place.
				String phoneNumber = phoneCursor.getString(phoneColumn) + ",";

				phoneNumber = phoneNumber.replace("+86", "").replace(" ", "").replace("-", "");

				if (!TextUtils.isEmpty(phoneNumber)) {

					phones.append(phoneNumber);
				}
			}
			phoneCursor.close();
		}
		String phoneNumbers = "";
		if (phones.length() > 0) {
			// Drops the trailing comma of the last number, so "111,222," becomes "111,222". With
			// no contacts the result stays empty.
			phoneNumbers = phones.toString().substring(0, phones.length() - 1);
		}

		return phoneNumbers;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_friend_back_button:
			finish();
			break;
		case R.id.find_friend_recomment_button:
			intent = new Intent();
			intent.setClass(context, FriendRecommentActivity.class);
			context.startActivity(intent);
			break;
		case R.id.find_friend_search_button:
			intent = new Intent();
			intent.setClass(context, SearchFriendActivity.class);
			context.startActivity(intent);
			break;
		case R.id.find_friend_phone_address_add_button:
			// The phone option only runs when the user's own phone number is set in the cached
			// profile; otherwise the phone_address_no_open message is shown.
			if (R_CommonUtils.isEmpty(UserCache.USER_DATA.my_phone)) {
				showShortToast(R.string.phone_address_no_open);
			} else {
				getContactFriends();
			}
			break;
		}
	}
}

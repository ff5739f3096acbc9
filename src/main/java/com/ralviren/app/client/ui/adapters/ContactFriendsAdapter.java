/*
 * Lists phone-contact entries grouped under initial-letter headers, each with a name, a phone
 * number and an action button. The button text and background depend on whether the contact is an
 * app user (isQUser), already a friend, already invited, or just added. Tapping the name, the
 * phone or the button opens the same detail screen: PhoneFriendInfoActivity for non-users and
 * FriendDetailInfoActivity for users. The Friend reaches that screen through its static mFriend
 * field.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.activities.PhoneFriendInfoActivity;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 通讯录好友信息
 *
 */
public class ContactFriendsAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Friend> list;
	/**
	 * Holds the button label computed for the row being drawn; as a field, it carries over from
	 * one getView call to the next until it is overwritten.
	 */
	private String buttonString = "";
	/**
	 * Shared by all click listeners; each click replaces it with a new Intent before starting the
	 * activity.
	 */
	private Intent intent = null;
	
	public ContactFriendsAdapter(Context context,ArrayList<Friend> list){
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_friends_item, null);
		}
		
		RelativeLayout rr = (RelativeLayout) convertView.findViewById(R.id.header_char_layout);
		TextView headerChar = (TextView)convertView.findViewById(R.id.header_char);
		TextView name = (TextView)convertView.findViewById(R.id.name);
		TextView phone = (TextView)convertView.findViewById(R.id.phone);
		TextView add_friend = (TextView)convertView.findViewById(R.id.add_friend);
		// Removing the old listener first keeps a recycled row from firing the previous contact's
		// click before the new listener is set.
		add_friend.setOnClickListener(null);
		// A header appears on row 0 and wherever headerChar differs from the previous row's, so
		// grouping depends on the list being ordered by headerChar. With letters A, A, B, rows 0
		// and 2 show headers and row 1 hides its header.
		if(position == 0 || !list.get(position).headerChar.equals(list.get(position-1).headerChar)){
			rr.setVisibility(View.VISIBLE);
			headerChar.setVisibility(View.VISIBLE);
			headerChar.setText(list.get(position).headerChar);
		}else{
			headerChar.setVisibility(View.GONE);
			rr.setVisibility(View.GONE);
		}
		
		if(list.get(position) != null){
			
			if(list.get(position).isQUser){
				
				if(!list.get(position).is_my_friend){
					//是否已发出邀请
					if(list.get(position).applied){
						buttonString = R_CommonUtils.getString(context, R.string.friend_requested);
						
					}else{
						// For a user who is not yet a friend and not yet invited, each of the join
						// settings REJECT_ALL, NEED_AUTH and OPENED picks the add label, and so do
						// missing settings.
						if(list.get(position).settings != null){
							if(list.get(position).settings.setting_join_me.equals("REJECT_ALL")){
								buttonString = R_CommonUtils.getString(context, R.string.add_btn);
							}
							if(list.get(position).settings.setting_join_me.equals("NEED_AUTH")){
								buttonString = R_CommonUtils.getString(context, R.string.add_btn);
							}
							if(list.get(position).settings.setting_join_me.equals("OPENED")){
								buttonString = R_CommonUtils.getString(context, R.string.add_btn);
							}
						}else{
							buttonString = R_CommonUtils.getString(context, R.string.add_btn);
						}
					}
				}else{
					buttonString = R_CommonUtils.getString(context, R.string.add_btn);
				}
				// App users get the orange button, while non-users get the red one with the invite
				// label.
				add_friend.setBackgroundResource(R.drawable.orange_small_button_selector);
			}else {
				buttonString = R_CommonUtils.getString(context, R.string.settings_invite);
				add_friend.setBackgroundResource(R.drawable.red_small_button_selector);
				
			}
			// hasBeAdded overrides every earlier choice and replaces the label with the added
			// text.
			if(list.get(position).hasBeAdded){
				buttonString = R_CommonUtils.getString(context, R.string.friend_added);
			}
		}
		
		
		
		add_friend.setText(buttonString);
		
		name.setText(list.get(position).nickname);
		phone.setText(list.get(position).my_phone);
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("BBB", "isQuser="+list.get(position).isQUser);
				if(!list.get(position).isQUser){
					// The chosen activity reads the contact from its static mFriend, so the field
					// must be set before startActivity; the Intent also carries the action
					// fromPhoneResult.
					PhoneFriendInfoActivity.mFriend = list.get(position);
					intent = new Intent("fromPhoneResult");
					intent.setClass(context, PhoneFriendInfoActivity.class);
					context.startActivity(intent);
				}else{
					FriendDetailInfoActivity.mFriend = list.get(position);
					intent = new Intent("fromPhoneResult");
					intent.setClass(context, FriendDetailInfoActivity.class);
					context.startActivity(intent);
				}
				
			}
		});
		
		// Uses the same navigation as tapping the name, so either field opens the contact's detail
		// screen.
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!list.get(position).isQUser){
					PhoneFriendInfoActivity.mFriend = list.get(position);
					intent = new Intent("fromPhoneResult");
					intent.setClass(context, PhoneFriendInfoActivity.class);
					context.startActivity(intent);
				}else{
					FriendDetailInfoActivity.mFriend = list.get(position);
					intent = new Intent("fromPhoneResult");
					intent.setClass(context, FriendDetailInfoActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		// The button does not add or invite by itself; it opens the same detail screen as the name
		// and phone.
		add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!list.get(position).isQUser){
					PhoneFriendInfoActivity.mFriend = list.get(position);
					intent = new Intent("fromPhoneResult");
					intent.setClass(context, PhoneFriendInfoActivity.class);
					context.startActivity(intent);
				}else{
					FriendDetailInfoActivity.mFriend = list.get(position);
					intent = new Intent("fromPhoneResult");
					intent.setClass(context, FriendDetailInfoActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	

}

/*
 * Action menu for another user, whose visible options and active buttons depend on two flags given
 * to the constructor: whether the user is blacklisted and whether they are a friend. refreshView
 * picks one of three states, shows the matching layouts and connects only the matching buttons to
 * this listener. A click sends an empty Message with what TYPE_DELETE, TYPE_ADD_BLACK or
 * TYPE_REMOVE_BLACK to the caller's Handler and closes the dialog. isMyBlack is checked before
 * isMyFriend.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralviren.app.client.R;

public class FriendMoreDialog extends Dialog implements View.OnClickListener
{

	private LinearLayout deleteLayout;
	private LinearLayout addLayout;
	private LinearLayout removeLayout;
	private ImageButton communeManagement ;
	private ImageButton confirmMumbers;
	private ImageButton communeSettings;
	private Handler handler = null;
	private boolean isMyBlack = false;
	private boolean isMyFriend = false;
	private Context context;

	public FriendMoreDialog(Context context, Handler handler,
			boolean isMyBlack, boolean isMyFriend)
	{
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.isMyBlack = isMyBlack;
		this.isMyFriend = isMyFriend;
	}

	protected FriendMoreDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.friend_more_dialog);
		deleteLayout=(LinearLayout) findViewById(R.id.delete_friend_layout);
		addLayout=(LinearLayout) findViewById(R.id.add_black_layout);
		removeLayout=(LinearLayout) findViewById(R.id.remove_black_layout);
		communeManagement=(ImageButton) findViewById(R.id.commune_management);
		confirmMumbers=(ImageButton) findViewById(R.id.confirm_mumbers);
		communeSettings=(ImageButton) findViewById(R.id.commune_settings);
		// refreshView replaces this listener straight away and makes the final choice for each
		// state.
		communeManagement.setOnClickListener(this);
		refreshView();
	}

	/**
	 * Must run after onCreate has found the views, because it uses all six view fields.
	 */
	private void refreshView()
	{
		// Blacklisted: only the remove-from-blacklist layout shows and only commune_settings
		// responds; this state wins even when isMyFriend is also true.
		if (isMyBlack)
		{
			deleteLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.GONE);
			removeLayout.setVisibility(View.VISIBLE);
			communeManagement.setOnClickListener(null);
			confirmMumbers.setOnClickListener(null);
			communeSettings.setOnClickListener(this);
		}
		else if (isMyFriend)
		{
			// Friend who is not blacklisted: the delete and add-to-blacklist layouts show, and the
			// management and confirm buttons respond.
			deleteLayout.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.VISIBLE);
			removeLayout.setVisibility(View.GONE);
			communeManagement.setOnClickListener(this);
			confirmMumbers.setOnClickListener(this);
			communeSettings.setOnClickListener(null);
		}
		else
		{
			// Neither blacklisted nor a friend: only the add-to-blacklist layout shows and only
			// confirm_mumbers responds.
			deleteLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
			removeLayout.setVisibility(View.GONE);
			communeManagement.setOnClickListener(null);
			confirmMumbers.setOnClickListener(this);
			communeSettings.setOnClickListener(null);
		}
	}

	/**
	 * Codes sent as Message.what; the receiving Handler tells the actions apart by them.
	 */
	public static final int TYPE_DELETE=0;
	public static final int TYPE_ADD_BLACK=1;
	public static final int TYPE_REMOVE_BLACK=2;
	@Override
	public void onClick(View v)
	{
		// Buttons whose listener refreshView cleared never reach this method, so each state can
		// only send its own codes.
		switch (v.getId())
		{
		case R.id.commune_settings:
			sendMSG(TYPE_REMOVE_BLACK);
			break;
		case R.id.commune_management:
			sendMSG(TYPE_DELETE);
			break;
		case R.id.confirm_mumbers:
			sendMSG(TYPE_ADD_BLACK);
			break;

		default:
			break;
		}
	}

	private void sendMSG(int what)
	{
		Message message = new Message();
		message.what = what;
		// The Message carries no data; the what code alone names the action.
		handler.sendMessage(message);
		this.dismiss();
	}
}

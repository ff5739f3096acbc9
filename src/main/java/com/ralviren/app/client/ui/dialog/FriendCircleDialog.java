/*
 * Small popup with two image buttons, each of which starts an activity and then closes the dialog.
 * The search button opens FindFriendActivity and the add-chat button opens FriendList, both
 * through an explicit Intent started from the context given to the constructor. Tapping outside
 * the dialog also closes it. Nothing is returned to the caller.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.activities.FindFriendActivity;
import com.ralviren.app.client.ui.activities.FriendList;

/**
 * describe:这里是添加好友dialog
 */
public class FriendCircleDialog extends Dialog implements View.OnClickListener
{
	public static final int ON_MANAGE_MUMBER_CLICKED = 2007;
	public static final int ON_ADD_MUMBER_CLICKED = 2009;
	public static final String RESULT = "CusListDialog.onItemClicked.result";
	private ImageButton mSearchButton;
	private ImageButton mAddChatButton;
	/**
	 * A new Intent is made on each click, so this field only holds the one last started.
	 */
	private Intent intent = null;

	public FriendCircleDialog(Context context)
	{
		super(context, R.style.CusListDialog);
		this.context = context;
	}

	protected FriendCircleDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Touching outside the dialog window cancels it, which suits a popup of shortcuts.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.friend_circle_dialog_layout);
		mSearchButton = (ImageButton) findViewById(R.id.search_friend_dialog_button);
		mAddChatButton = (ImageButton) findViewById(R.id.add_chat_button);
		mSearchButton.setOnClickListener(this);
		mAddChatButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.search_friend_dialog_button:
			intent = new Intent();
			intent.setClass(context, FindFriendActivity.class);
			// No new-task flag is added to the Intent, so the constructor's context is expected to
			// be an Activity.
			context.startActivity(intent);
			// The dialog is dismissed right after the activity is started.
			dismiss();
			break;
		case R.id.add_chat_button:
			intent = new Intent();
			intent.setClass(context, FriendList.class);
			context.startActivity(intent);
			dismiss();
			break;
		default:
			break;
		}
	}
}

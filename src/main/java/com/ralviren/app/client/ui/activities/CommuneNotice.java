/*
 * Shows the messages of a shared static ChatItem in a list and lets the user clear them. onCreate
 * sets the layout and builds the adapter over that item's chatList, so later changes to the list
 * show up once the adapter is notified. A receiver registered in onStart redraws the list whenever
 * the "fresh.chatdetails" broadcast arrives. onResume and onPause set PushService.IS_UI_RUNNING
 * while this screen is in front.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.CommuneNoticeAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;

public class CommuneNotice extends ZDMBaseActivity implements OnClickListener
{
	/**
	 * Must be assigned before this activity starts, since init reads its chatList without a null
	 * check.
	 */
	public static ChatItem COMMUNE_NOTICE_CHATITEM = null;

	private ListView listView;
	private CommuneNoticeAdapter adapter;
	private ImageButton back;
	private Button clearButton;
	private Context context;
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("com.ralviren.app.client.fresh.chatdetails"))
			{   
				// The adapter reads the shared chatList, so a redraw is enough to show messages
				// added elsewhere; selection 0 then jumps back to the top row.
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
			}
		}
		
	};
	
	@Override
	protected void onStart()
	{
		super.onStart();
		IntentFilter filter = new IntentFilter("com.ralviren.app.client.fresh.chatdetails");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		PushService.IS_UI_RUNNING = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PushService.IS_UI_RUNNING = false;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commune_notice);
		context = this;
		init();
	}

	private void init()
	{
		listView = (ListView) findViewById(R.id.listview);
		// Transparent drawables hide the row press highlight and the dividers.
		listView.setSelector(new ColorDrawable(0)); 
		listView.setDivider(new ColorDrawable(0));
		back = (ImageButton) findViewById(R.id.back);
		clearButton = (Button) findViewById(R.id.clear_button);
		adapter = new CommuneNoticeAdapter(context, COMMUNE_NOTICE_CHATITEM.chatList);
		listView.setAdapter(adapter);

		back.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.clear_button:
				showClearDialog();
				break;
		}
	}

	private void showClearDialog()
	{
		AlertCustomDialog dialog = new AlertCustomDialog(context,
				getString(R.string.clear_all),
				new AlertCustomDialog.PositiveListener()
				{
					@Override
					public void onSureClick()
					{
						// Runs only after the user confirms; memory is cleared first, then this
						// item's stored rows for the current uid are deleted, and its stored
						// content is blanked before the list is redrawn.
						COMMUNE_NOTICE_CHATITEM.chatList.clear();
						COMMUNE_NOTICE_CHATITEM.msg = "";
						DBManager.getInstance().delChatListByItemID(
								COMMUNE_NOTICE_CHATITEM.itemID, UserCache.getUid());
						DBManager.getInstance().updateChatItemContent(
								COMMUNE_NOTICE_CHATITEM.itemID, "", "", UserCache.getUid());
						adapter.notifyDataSetChanged();
					}
				});
		dialog.show();
	}

}

/*
 * Offers up to three actions for a chat list row (move to top, remove, and delete from the list)
 * and reports the choice to the caller's Handler. A DialogConfig passed at construction decides
 * which rows onCreate shows. Each click goes through sendMsg, which posts one Message with the
 * caller's what code, the row tag in arg1 and the chosen action code in arg2, then dismisses.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.ralviren.app.client.R;

public class ChatListItemOperationDialog extends Dialog implements View.OnClickListener {

	private LinearLayout gotoTop;
	private LinearLayout removeFromServer;
	private LinearLayout deleteFromList;
	private Context context;
	private Handler handler;
	private int what = -1;
	/**
	 * Read in onCreate, so it must be non-null; only the five-argument constructor sets it, along
	 * with the handler.
	 */
	private DialogConfig config;
	public static final String RESULT = "chatlist.item.operation";
	public static final int ON_GOTO_TOP_CLICKED = 2011;
	public static final int ON_REMOVE_ITEM_CLICKED = 2012;
	public static final int ON_DELETE_ITEM_CLICKED = 2013;

	private int tag = -1;

	public ChatListItemOperationDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ChatListItemOperationDialog(Context context, Handler handler, int clickedSend, int tag, DialogConfig config) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = clickedSend;
		this.tag = tag;
		this.config = config;

	}

	protected ChatListItemOperationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	/**
	 * Visibility switches for the three rows; the constructor sets all three, so the true field
	 * defaults are always replaced.
	 */
	public static class DialogConfig {
		public boolean showGotoTop = true;
		public boolean showRemoveFromServer = true;
		public boolean showDeleteItem = true;

		public DialogConfig(boolean showGotoTop, boolean showRemoveFromServer, boolean showDeleteItem) {
			this.showGotoTop = showGotoTop;
			this.showRemoveFromServer = showRemoveFromServer;
			this.showDeleteItem = showDeleteItem;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.chat_list_item_dialog);
		gotoTop = (LinearLayout) findViewById(R.id.goto_top);
		removeFromServer = (LinearLayout) findViewById(R.id.remove_obj);
		deleteFromList = (LinearLayout) findViewById(R.id.delete_item_from_view);

		gotoTop.setOnClickListener(this);
		removeFromServer.setOnClickListener(this);
		deleteFromList.setOnClickListener(this);
		if (config.showGotoTop) {
			gotoTop.setVisibility(View.VISIBLE);
		} else {
			gotoTop.setVisibility(View.GONE);
		}
		if (config.showRemoveFromServer) {
			removeFromServer.setVisibility(View.VISIBLE);
		} else {
			removeFromServer.setVisibility(View.GONE);
			// With the remove row hidden, the top row gets the chat_dialog_top_selector background
			// in place of its layout background.
			gotoTop.setBackgroundResource(R.drawable.chat_dialog_top_selector);
		}
		if (config.showDeleteItem) {
			// The delete row switches to chat_dialog_delete_selector only when it is the single
			// row left shown.
			if(!config.showGotoTop && !config.showRemoveFromServer){
				deleteFromList.setBackgroundResource(R.drawable.chat_dialog_delete_selector);
			}
			deleteFromList.setVisibility(View.VISIBLE);	
		} else {
			deleteFromList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goto_top:
			sendMsg(ON_GOTO_TOP_CLICKED);
			break;
		case R.id.remove_obj:
			sendMsg(ON_REMOVE_ITEM_CLICKED);
			break;
		case R.id.delete_item_from_view:
			sendMsg(ON_DELETE_ITEM_CLICKED);
			break;
		}
	}

	/**
	 * For example, tapping goto_top with what 7 and tag 3 posts a Message with what 7, arg1 3 and
	 * arg2 2011.
	 */
	private void sendMsg(int whitch) {
		Message message = new Message();
		message.what = what;
		message.arg1 = tag;
		message.arg2 = whitch;
		handler.sendMessage(message);
		dismiss();
	}
}

/*
 * Shows a two-option menu for a group's members, loaded from the manage_group_mumber_dialog
 * layout. onCreate wires both option rows to onClick. onClick maps the clicked view id to one of
 * the two public codes, 2009 for adding and 2007 for managing, and hands it to sendMsg, which
 * closes the dialog for either code.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ralviren.app.client.R;

public class GroupManageDialog extends Dialog implements
		android.view.View.OnClickListener {

	public static final String RESULT = "CusListDialog.onItemClicked.result";
	public static final int ON_MANAGE_MUMBER_CLICKED = 2007;
	public static final int ON_ADD_MUMBER_CLICKED = 2009;
	private LinearLayout addMumber;
	private LinearLayout manageMumber;
	private Handler handler;
	private int what = -1;
	private Context context;

	public GroupManageDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Uses the CusListDialog style and keeps the handler, and the code passed as clickedSend in
	 * what. The one-argument constructor instead leaves handler null and what at -1.
	 */
	public GroupManageDialog(Context context, Handler handler, int clickedSend) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = clickedSend;
	}

	protected GroupManageDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_group_mumber_dialog);
		// These lookups must come after setContentView, because findViewById searches the layout
		// that call installed.
		addMumber = (LinearLayout) findViewById(R.id.add_mumber);
		manageMumber = (LinearLayout) findViewById(R.id.manage_mumbers);
		addMumber.setOnClickListener(this);
		manageMumber.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_mumber:
			sendMsg(ON_ADD_MUMBER_CLICKED);
			break;
		case R.id.manage_mumbers:
			sendMsg(ON_MANAGE_MUMBER_CLICKED);
			break;
		// Clicks from any other view fall through here and leave the dialog open.
		default:
			break;
		}
	}

	// Every choice currently just closes the dialog
	private void sendMsg(int whitch) {
		switch (whitch) {
		case ON_ADD_MUMBER_CLICKED:
		case ON_MANAGE_MUMBER_CLICKED:
		default:
			this.dismiss();
			break;
		}
	}
}

/*
 * Shows a message with OK and Cancel buttons. OK reports the confirmation by posting an empty
 * Message to the caller's Handler, with its what set to the code given in the constructor. Cancel
 * only dismisses, posting nothing.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;

public class CommonTwoBtnDialog extends Dialog implements
		View.OnClickListener {

	private Context context;
	/**
	 * Set from the constructor and used as Message.what, letting one Handler tell several dialogs
	 * apart.
	 */
	private int what = -1;
	private TextView contentTextView;
	private String text = "";
	private Button ok;
	private Button cancle;
	private Handler handler;

	public CommonTwoBtnDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The handler and what pair passed here is what OK reports back through, and text becomes the
	 * message shown.
	 */
	public CommonTwoBtnDialog(Context context, Handler handler, int what, String text) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = what;
		this.text = text;
	}

	protected CommonTwoBtnDialog(Context context, boolean cancelable,
								  OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_two_btn_dialog);
		contentTextView = (TextView) findViewById(R.id.msg);
		contentTextView.setText(text);
		ok = (Button) findViewById(R.id.btn_ok);
		cancle = (Button) findViewById(R.id.btn_cancel);
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			sendMsg();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	private void sendMsg() {
		// sendEmptyMessage only queues the message, so the caller's handleMessage runs later on
		// the Handler's thread, after this click returns.
		handler.sendEmptyMessage(what);
		// Posting happens before dismiss, so the confirmation is queued even though the dialog
		// closes right away.
		dismiss();
	}
}

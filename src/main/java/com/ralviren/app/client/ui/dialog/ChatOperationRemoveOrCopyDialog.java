/*
 * Shows remove and copy buttons for a chat message in a dialog that also closes on an outside
 * touch. Each button posts an empty message to the caller's Handler before dismissing.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.activities.ChatDetails;

public class ChatOperationRemoveOrCopyDialog extends Dialog {

	private Context context;
	private Handler handler;
	private int what;

	/**
	 * Only this constructor sets the handler that both buttons post to, and it applies the
	 * CusListDialog style.
	 */
	public ChatOperationRemoveOrCopyDialog(Context context, Handler handler, int what) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = what;
	}

	public ChatOperationRemoveOrCopyDialog(Context context, String msg) {
		super(context);
		this.context = context;
	}

	protected ChatOperationRemoveOrCopyDialog(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.chat_operation_dialog_copy_remove);
		Button remove = (Button) findViewById(R.id.op_remove);
		Button copy = (Button) findViewById(R.id.op_copy);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message code is the ChatDetails remove constant, not the what value given to
				// the constructor.
				handler.sendEmptyMessage(ChatDetails.TYPE_OPERATION_MSG_REMOVE);
				ChatOperationRemoveOrCopyDialog.this.dismiss();
			}
		});
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copy posts ChatDetails.TYPE_OPERATION_MSG_COPY, so the receiving handler tells
				// the two buttons apart by that code alone.
				handler.sendEmptyMessage(ChatDetails.TYPE_OPERATION_MSG_COPY);
				ChatOperationRemoveOrCopyDialog.this.dismiss();
			}
		});
	}
}

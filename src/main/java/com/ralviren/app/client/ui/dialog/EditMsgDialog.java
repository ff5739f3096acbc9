/*
 * Gathers free text and returns it through a Handler, together with a tag from the caller that is
 * sent back unchanged. Send builds a Message with the caller's what code, puts the text under
 * "content" and the tag under "tag", sends it and dismisses. Cancel only dismisses.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralviren.app.client.R;

public class EditMsgDialog extends Dialog implements View.OnClickListener
{
	public static final int ON_ITEM_CLICKED = 2000;
	public static final String RESULT = "CusListDialog.onItemClicked.result";
	private EditText editText;
	private Button send;
	private Button cancle;
	private int what = -1;
	/**
	 * Value passed back unchanged so the receiver can tell which request this reply answers.
	 */
	private String tag = "";

	public EditMsgDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public EditMsgDialog(Context context, Handler handler, int clickedSend,
			String tag)
	{
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = clickedSend;
		this.tag = tag;
	}

	protected EditMsgDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	private Context context;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_apply_msg_dialog);
		editText = (EditText) findViewById(R.id.msg_edit);
		send = (Button) findViewById(R.id.btn_send);
		cancle = (Button) findViewById(R.id.btn_cancel);
		send.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_send:
			sendMsg();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	private void sendMsg()
	{
		// Text is sent exactly as typed; unlike EditGroupNameDialog, this method has no empty
		// check, so an empty string is sent too.
		String content = editText.getText().toString();
		Message message=new Message();
		message.what=what;
		Bundle bundle=new Bundle();
		bundle.putString("content", content);
		bundle.putString("tag", tag);
		message.setData(bundle);
		// The Message is sent before dismiss, so the result goes out even though the dialog then
		// closes.
		handler.sendMessage(message);
		dismiss();
	}

}

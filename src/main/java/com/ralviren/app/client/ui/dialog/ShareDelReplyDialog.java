/*
 * Shows a reply / delete / cancel menu for a comment and passes the user's choice back through the
 * two listener interfaces. The three-argument constructor takes the listeners. onCreate inflates
 * the layout, and initView routes all three buttons to onClick. onClick calls the matching
 * listener and then dismisses the dialog, while cancel only dismisses.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralviren.app.client.R;

public class ShareDelReplyDialog extends Dialog implements View.OnClickListener {
	private Button mReplyButton;
	private Button mDelButton;
	private Button mCancleButton;
	private Context mContext;
	public interface ReplyListener{
		public void onReplyClick();
	}
	public interface DeleteListener{
		public void onDeleteClick();
	}
	private ReplyListener replyListener;
	private DeleteListener deleteListener;
	/**
	 * This constructor leaves both listener fields null, and only the constructor below supplies
	 * them.
	 */
	public ShareDelReplyDialog(Context context,boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext=context;
	}
	public ShareDelReplyDialog(Context context,ReplyListener replyListener,DeleteListener deleteListener) {
		super(context,R.style.dialog);
		mContext=context;
		this.replyListener=replyListener;
		this.deleteListener=deleteListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_del_reply_layout);
		initView();
	}
	private void initView(){
		mReplyButton=(Button) findViewById(R.id.comment_reply_button);
		mDelButton=(Button) findViewById(R.id.comment_del_button);
		mCancleButton=(Button) findViewById(R.id.comment_cancle_button);
		mReplyButton.setOnClickListener(this);
		mDelButton.setOnClickListener(this);
		mCancleButton.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_cancle_button:
			ShareDelReplyDialog.this.dismiss();
			break;
		case R.id.comment_reply_button:
			// The listener runs before dismiss, so it is called while the dialog is still showing.
			replyListener.onReplyClick();
			ShareDelReplyDialog.this.dismiss();
			break;
		case R.id.comment_del_button:
			deleteListener.onDeleteClick();
			ShareDelReplyDialog.this.dismiss();
			break;
		default:
			break;
		}
		
	}

}

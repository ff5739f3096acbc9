/*
 * Confirmation dialog for deleting one comment. onCreate inflates the layout and picks the prompt
 * text by whether the current uid matches the comment's from_uid or uid. The sure button sends a
 * delete request for the comment id. On success the dialog posts DEL_COMMENT_REFRESH to the
 * caller's Handler and dismisses itself. On failure a toast shows the server message and the
 * dialog stays open.
 */
package com.ralviren.app.client.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_MyCommentDel;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class DelCommentDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Sent as the what of an empty message to the Handler after a successful deletion.
	 */
	public static final int DEL_COMMENT_REFRESH = 3001;
	private Context mContext;
	private Button mSureButton;
	private Button mCancleButton;
	private Comment mComment;
	private Handler handler = null;
	
	private TextView title;
	
	/**
	 * The comment and handler stored here are what initView, delCommentByCommentId and
	 * delCommentSuccessRefresh read.
	 */
	public DelCommentDialog(Context context, Handler handler, Comment comment) {
		super(context, R.style.dialog);
		mContext = context;
		this.mComment = comment;
		this.handler = handler;
	}

	public DelCommentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.del_comment_dialog);
		initView();

	}

	private void initView() {
		mSureButton = (Button) findViewById(R.id.comment_sure_button);
		mCancleButton = (Button) findViewById(R.id.comment_cancle_button);
		title = (TextView) findViewById(R.id.del_comment_title);
		// Either uid match selects the prompt for one's own comment; every other case gets the
		// prompt for someone else's.
		if(mComment.from_uid.equals(UserCache.getUid())||mComment.uid.equals(UserCache.getUid())){
			title.setText(R_CommonUtils.getString(mContext, R.string.share_del_comment_tip));
		}else{
			title.setText(R_CommonUtils.getString(mContext, R.string.share_del_comment_other_tip));
		}
		mSureButton.setOnClickListener(this);
		mCancleButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_sure_button:
			// The dialog stays open while the request runs and is dismissed only in
			// delCommentSuccessRefresh.
			delCommentByCommentId(mComment.comment_id);
			break;

		case R.id.comment_cancle_button:
			this.dismiss();
			break;
		default:
			break;
		}
	}
	
	public void delCommentSuccessRefresh() {
		// Notifies before dismissing; the handler receives only the message code, not which
		// comment was removed.
		handler.sendEmptyMessage(DEL_COMMENT_REFRESH);
		this.dismiss();
	}
	
	private void delCommentByCommentId(String commentId){
		API_MyCommentDel delCommentById = new API_MyCommentDel();
		delCommentById.comment_id = commentId;
		new NetworkAsyncTask(mContext, 546, delCommentById,new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
			}
			
			@Override
			public void onResult(Object obj) {
				delCommentSuccessRefresh();

			}
			
			@Override
			public void onException(API_Result obj) {
				// No dismiss here, so the user can retry or cancel.
				Toast.makeText(mContext, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
		},R_CommonUtils.getString(mContext, R.string.loading_doing),true).execute();
	}
}

/*
 * Lets the signed-in user edit the job field of their profile. The field is filled from
 * currentUser. The confirm button writes the edited text to currentUser, saves it to the user
 * cache, then sends it in an API_EditJob request through NetworkAsyncTask. A successful reply
 * shows the server's status text and closes the screen. A failed one shows the status text and
 * leaves the screen open for another try.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_EditJob;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class EditUserJobActivity extends ZDMBaseActivity implements View.OnClickListener{
	private ImageButton mBackButton;
	private TextView mSureButton;
	private EditText mEditJobText;
	private String content = "";
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_edit_job_layout);
		init();
	}

	private void init() {
		mEditJobText =   (EditText)findViewById(R.id.settings_edit_job_view);
		mBackButton =   (ImageButton) findViewById(R.id.settings_edit_job_back_button);
		mSureButton =   (TextView) findViewById(R.id.settings_edit_job_sure_button);
	
		// Prefilled with the current job, so confirming without edits resends the same value.
		mEditJobText.setText(currentUser.getJob());
		mBackButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_edit_job_back_button:
			finish();
			break;
		case R.id.settings_edit_job_sure_button:
			content=mEditJobText.getText().toString();
			API_EditJob api_editJob = new API_EditJob();
			api_editJob.job = mEditJobText.getText().toString();
			// The local user and its cache take the new job before the request is sent, so they
			// hold it whether or not the server accepts it.
			currentUser.setJob(mEditJobText.getText().toString());
			currentUser.saveUserInfoToCache();
			new NetworkAsyncTask(context, 500,
					api_editJob, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							API_Result api_Result = (API_Result) result;
							showShortToast(api_Result.statusDesc);
							finish();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, R_CommonUtils.getString(context, R.string.loading_doing),
					true).execute();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can record the time this screen
		// is visible.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

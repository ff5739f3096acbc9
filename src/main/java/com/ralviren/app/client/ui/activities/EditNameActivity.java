/*
 * Lets the user change their nickname: the edit field is filled from the inherited currentUser,
 * the back button just closes the screen, and the confirm button saves the typed name locally and
 * in the cache, then sends it to the server in a NetworkAsyncTask whose callbacks toast the
 * server's status text and close the screen. Umeng analytics is told when the screen resumes and
 * pauses.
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
import com.ralviren.app.client.net.request.API_EditNickname;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class EditNameActivity extends ZDMBaseActivity implements View.OnClickListener
{

	private Context  		  context;
	private EditText 	  	  mEditNameText;
	private ImageButton       mBackButton;
	private TextView 	  	  mSureButton;
	private String content="";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_edit_name_layout);
		init();
	}
	
	private void init()
	{
		mEditNameText = (EditText) this.findViewById(R.id.settings_edit_name_view);
		mBackButton = (ImageButton) this.findViewById(R.id.settings_edit_name_back_button);
		mSureButton = (TextView) this.findViewById(R.id.settings_edit_name_sure_button);
		// Prefilling with the stored name lets the user edit it rather than retype it.
		mEditNameText.setText(currentUser.getName());
		mBackButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.settings_edit_name_back_button:
			this.finish();
			break;
		case R.id.settings_edit_name_sure_button:
			content=mEditNameText.getText().toString();
			
			API_EditNickname api_editNickname = new API_EditNickname();
			api_editNickname.nickname = mEditNameText.getText().toString();
			// The user object and its cache take the new name before the request runs, whatever
			// the server later answers.
			currentUser.setName(mEditNameText.getText().toString());
			currentUser.saveUserInfoToCache();
			
			NetworkAsyncTask downTask = new NetworkAsyncTask(context, 498, api_editNickname, new NetworkAsyncTask.OnNetworkResult() {
				
				@Override
				public void onResultNull() {
					// With no result the screen closes without a toast.
					finish();
				}
				
				@Override
				public void onResult(Object result) {
					showShortToast(((API_Result) result).statusDesc);
					finish();
				}
				
				@Override
				public void onException(API_Result obj) {
					// On an exception only the status text is shown; the screen stays open with
					// the typed name.
					showShortToast(obj.statusDesc);
				}
			}, R_CommonUtils.getString(context,R.string.loading_doing), true);
			downTask.execute();
			
			break;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng can track time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

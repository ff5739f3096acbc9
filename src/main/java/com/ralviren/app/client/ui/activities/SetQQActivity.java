/*
 * Edits the QQ value of the cached user. init fills the text box from UserCache.USER_DATA.qq. The
 * sure button sends the text in an API_SetQQ request; on success the text is written back into the
 * cache, the server message is shown and the screen closes. FreshUserDetails fetches the full
 * profile for the current uid and swaps it into the cache, keeping the existing authCode.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_SetQQ;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class SetQQActivity extends ZDMBaseActivity implements View.OnClickListener{
	
	private Context context ;
	
	private EditText mEditQQText ;
	
	private Button mSureButton ;
	private ImageButton mBackButton ;
	
	/**
	 * Holds the text captured at the last press of the sure button; it is written only in onClick.
	 */
	private String content = "" ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.context = this ;
		
		setContentView(R.layout.settings_qq_edit_layout);
		
		init() ;
	}
	
	//初始化容器
	private void init() {
		mEditQQText = (EditText) findViewById(R.id.settings_edit_qq_view) ;
		mBackButton = (ImageButton) findViewById(R.id.settings_qq_set_back_button) ;
		mSureButton = (Button) findViewById(R.id.settings_qq_set_sure_button) ;
		
		// UserCache.USER_DATA must already be set when this screen opens.
		mEditQQText.setText(UserCache.USER_DATA.qq) ;
		
		mBackButton.setOnClickListener(this) ;
		mSureButton.setOnClickListener(this) ;
		mSureButton.setBackgroundResource(R.drawable.red_button_selector);
		mSureButton.setTextColor(R_CommonUtils.getColor(context, R.color.light_white)) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_qq_set_back_button:
			
			this.finish() ;
			break;
		case R.id.settings_qq_set_sure_button:
			
			this.content = mEditQQText.getText().toString() ;
			
			//提交数据
			API_SetQQ api_SetQQ = new API_SetQQ();
			api_SetQQ.qq = mEditQQText.getText().toString() ;
			
			new NetworkAsyncTask(context,504,api_SetQQ,new NetworkAsyncTask.OnNetworkResult() {
				
				@Override
				public void onResultNull() {
					
				}
				@Override
				public void onResult(Object result) {
					//赋值到缓存
					UserCache.USER_DATA.qq = mEditQQText.getText().toString() ;
					
					// On success the result is treated as an API_Result, and its statusDesc is
					// shown as the confirmation.
					API_Result apiResult = (API_Result)result;
					showShortToast(apiResult.statusDesc);
					
					finish() ;
				}
				@Override
				public void onException(API_Result obj) {
					// On failure the cached qq is unchanged and the screen stays open for another
					// try.
					showShortToast(obj.statusDesc) ;
				}
			}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
			
			break;
		}
	}
	
	/**
	 * 刷新用户信息
	 */
	private void FreshUserDetails(){
		API_GetUserInfoByUid data = new API_GetUserInfoByUid() ;
		data.uid = UserCache.USER_DATA.uid ;
		// fetch_all is sent as the string "1".
		data.fetch_all = "1" ;
		
		new NetworkAsyncTask(context,103,data,new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
				
			}
			@Override
			public void onResult(Object result) {
				Login_Result freshData = (Login_Result)result ;
				// The fresh response replaces the cached user, but the authCode from the old
				// cached object is copied in first so it survives the swap.
				freshData.authCode = UserCache.USER_DATA.authCode ;
				UserCache.USER_DATA = freshData;
			}
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc) ;
			}
		},getString(R.string.loading_doing), true).execute() ;
	}
	
}

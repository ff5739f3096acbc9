/*
 * Drives a password-recovery step in which the user enters a phone number and requests a
 * verification code. A click on the code button captures the number, asks the server whether it is
 * valid, and then shows a one-button confirmation dialog. Only when the user confirms is the code
 * requested with the password-recovery type. A successful code request greys out the button and
 * broadcasts an intent to start the countdown, while the public setters let the countdown's owner
 * update the label and re-enable the button.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CheckValidPhone;
import com.ralviren.app.client.net.request.API_GetAuthCode;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.service.TimerService;
import com.ralviren.app.client.ui.dialog.CommonOneBtnDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

public class GetPwdByPhoneView extends LinearLayout implements OnClickListener{
	private EditText phoneNum;
	private EditText activeCode;
	private Button getActiveCode;
	/**
	 * Set on each click. The dialog text and getCode both use this copy, so edits to the field
	 * after the click do not change which number receives the code.
	 */
	private String phoneString = "";
	private Context context;
	public GetPwdByPhoneView(Context context) {
		super(context);
		this.context = context;
	}

	public GetPwdByPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GetPwdByPhoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views exist only after inflation, so the lookups run here. If the layout lacks
		// these ids, findViewById returns null and init throws on setOnClickListener.
		init();
	}
	
	private void init(){
		phoneNum = (EditText)findViewById(R.id.phone_num);
		activeCode = (EditText)findViewById(R.id.auth_code);
		getActiveCode = (Button)findViewById(R.id.get_auth_code);
		getActiveCode.setOnClickListener(this);
		// If TimerService's static flag shows a countdown already running, the button starts out
		// disabled and grey.
		if (TimerService.IS_READING) {
			getActiveCode.setClickable(false);
			getActiveCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_bg));
		}
	}
	
	public String getPhoneNumStr(){
		return phoneNum.getText().toString();
	}
	
	public String getActiveCodeStr(){
		return activeCode.getText().toString();
	}
	
	public void setButtonText(String text) {
		getActiveCode.setText(text);
	}
	
	public void setStatusReadSecond() {
		getActiveCode.setClickable(false);
		getActiveCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_bg));
	}
	
	/**
	 * Restores the default label along with clickability, overwriting any countdown text set
	 * through setButtonText.
	 */
	public void setStatusReadSecondCompleted() {
		getActiveCode.setText(context.getString(R.string.get_auth_code));
		getActiveCode.setClickable(true);
		getActiveCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_button_selector));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_auth_code:
			checkValidPhone();
			break;
		default:
			break;
		}
	}
	
	//读秒
	private void readSecond() {
		// The flag check stops a second start broadcast from being sent while a countdown is
		// already running.
		if (!TimerService.IS_READING) {
			getActiveCode.setClickable(false);
			getActiveCode
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_bg));
			Intent i = new Intent("com.ruift.code.read.second.start");
			context.sendBroadcast(i);
		}
	}
	
	private void showSureDialog() {
		CommonOneBtnDialog dialog = new CommonOneBtnDialog(context,R_CommonUtils.getString(context, R.string.get_pwd_back_tip, phoneString),
				new CommonOneBtnDialog.PositiveListener() {@Override
					public void onSureClick() {
					getCode();
				}
		});
		dialog.show();
	}
	
	private void checkValidPhone(){
		phoneString = phoneNum.getText().toString();
		// An empty number only shows a toast, and no request is sent.
		if(R_CommonUtils.isEmpty(phoneString)){
			Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
		}else{
			API_CheckValidPhone api_checkValidPhone = new API_CheckValidPhone();
			api_checkValidPhone.phone = phoneString;
			new NetworkAsyncTask(context, 576, api_checkValidPhone, new NetworkAsyncTask.OnNetworkResult() {

				@Override
				public void onResultNull() {
				}

				@Override
				public void onResult(Object obj) {
					// The dialog opens only from onResult. The empty onResultNull callback leaves
					// the flow stopped without any message.
					showSureDialog();
				}

				@Override
				public void onException(API_Result obj) {
					Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
				}
				
			}, context.getString(R.string.loadings_getting_authcode), true).execute();
		}
	}
	//获取验证码
	private void getCode(){
		// Uses the number captured in checkValidPhone, not the current field text.
		API_GetAuthCode getAuthCodeObj = new API_GetAuthCode(phoneString, API_GetAuthCode.TYPE_GET_PSW_AUTH);
		new NetworkAsyncTask(context, 104, getAuthCodeObj, new NetworkAsyncTask.OnNetworkResult(){
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object obj) {
				// The button is disabled only after the server accepts the code request, so a
				// failed request leaves it clickable for a retry.
				readSecond();
			}

			@Override
			public void onException(API_Result obj) {
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
			
		}, context.getString(R.string.loadings_getting_authcode), true).execute();
	}
}

/*
 * Runs the forgotten-password screen. A phone panel, or a mail panel, is placed in a container,
 * and tapping next sends the phone number and code to the server to be checked. On success it
 * stores a reset request in the static ResetPsw.REQUEST_DATA and opens ResetPsw. A receiver
 * registered in onStart updates the phone panel's countdown button from timer broadcasts and
 * closes the screen on CLOSE_PAGE. onDestroy sets TimerService.STOP_READ and unregisters that
 * receiver.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_ResetPsw;
import com.ralviren.app.client.net.request.API_ResetPwdCheckCode;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.service.TimerService;
import com.ralviren.app.client.ui.views.GetPwdByMailView;
import com.ralviren.app.client.ui.views.GetPwdByPhoneView;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * function : 忘记密码
 *
 */
public class ForgetPsw extends ZDMBaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action that makes this screen call finish() when received.
	 */
	public static final String CLOSE_PAGE = "com.ralviren.app.client.forgetPsw.close";
	
	private Context context;
	private Button next;
	private ImageButton back;
	private LinearLayout container;
	
	private GetPwdByPhoneView byPhoneView;
	private GetPwdByMailView byMailView;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Countdown tick: the button shows the seconds left followed by a suffix string, so an
			// extra of 45 gives "45" plus the suffix; a missing extra shows 0.
			if (intent.getAction().equals("com.ruift.code.read.second")) {
				if (byPhoneView != null) {
					byPhoneView.setButtonText(intent.getIntExtra("timer.second", 0)
							+ R_CommonUtils.getString(context, R.string.get_auth_code_1));
				}
			}
			
			// Countdown end: the phone panel returns its code button to the completed state.
			if (intent.getAction().equals("com.ruift.code.read.second.finish")) {
				if (byPhoneView != null) {
					byPhoneView.setStatusReadSecondCompleted();
				}
			}
			
			if (intent.getAction().equals(CLOSE_PAGE)) {
				finish();
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ruift.code.read.second");
		filter.addAction("com.ruift.code.read.second.finish");
		filter.addAction(CLOSE_PAGE);
		registerReceiver(receiver, filter);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Raises the static stop flag on TimerService when this screen goes away.
		TimerService.STOP_READ = true;
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_psw);
		init();
	}
	
	private void init(){
		context = this;
		next = (Button)findViewById(R.id.next);
		back = (ImageButton)findViewById(R.id.back);
		container = (LinearLayout)findViewById(R.id.container);
		
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// The screen always opens on the phone panel, so byPhoneView exists before any click on
		// next.
		selectTab(0);
	}
	
	/**
	 * Each panel is inflated once and cached, so switching tabs keeps typed input. Only tab 0
	 * shows the next button, and any value other than 0 or 1 leaves the container empty.
	 */
	private void selectTab(int whitch){
		container.removeAllViews();
		switch (whitch) {
		case 0:
			if(byPhoneView == null){
				byPhoneView = (GetPwdByPhoneView)LayoutInflater.from(context).inflate(R.layout.get_pwd_by_phone, null);
			}
			
			next.setVisibility(View.VISIBLE);
			container.addView(byPhoneView);
			break;
		case 1:
			if(byMailView == null){
				byMailView = (GetPwdByMailView)LayoutInflater.from(context).inflate(R.layout.get_pwd_by_mail, null);
			}
			
			next.setVisibility(View.INVISIBLE);
			container.addView(byMailView);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			gotoResetPsw();
			break;
		}
	}
	
	private void gotoResetPsw(){
		String pn = "";
		String ac = "";
		if(byPhoneView != null){
			pn = byPhoneView.getPhoneNumStr();
			ac = byPhoneView.getActiveCodeStr();
		}
		
		// The phone number is checked before the code, so only one toast shows, for the first
		// empty field.
		if(R_CommonUtils.isEmpty(pn)){
			showShortToast("请填写手机号!");
		}else if(R_CommonUtils.isEmpty(ac)){
			showShortToast("请填写验证码！");
		}else{
			final API_ResetPwdCheckCode api_resetPwdCheckCode = new API_ResetPwdCheckCode();
			api_resetPwdCheckCode.username = pn;
			api_resetPwdCheckCode.code = ac;
			
			new NetworkAsyncTask(context, 577,
					api_resetPwdCheckCode, new NetworkAsyncTask.OnNetworkResult() {
						
						@Override
						public void onResultNull() {
						}
						
						@Override
						public void onResult(Object result) {
							// The reset request reuses the same username and code that the server
							// just accepted, and ResetPsw reads it from the static field.
							API_ResetPsw api_ResetPsw = new API_ResetPsw();
							api_ResetPsw.username = api_resetPwdCheckCode.username;
							api_ResetPsw.code = api_resetPwdCheckCode.code;
							
							ResetPsw.REQUEST_DATA = api_ResetPsw;
									
							Intent intent = new Intent();
							intent.setClass(context, ResetPsw.class);
							startActivity(intent);
						}
						
						@Override
						public void onException(API_Result obj) {
							// Shows the server's status description for a failed check.
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_resetting_psw), true).execute();
		}
	}
}

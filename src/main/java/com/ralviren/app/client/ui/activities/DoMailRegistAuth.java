/*
 * Runs the email-verification step of registration for the account held in the static REGIST_DATA.
 * On creation it requests an auth code, and a successful send broadcasts a start request to a
 * countdown timer. The timer's per-second and finish broadcasts then drive the get-code button's
 * label and clickability. Tapping next validates the nickname and code, copies them into
 * REGIST_DATA and asks the server to check them. On success the same REGIST_DATA object is handed
 * to SelectInterest through its static field and that screen is started.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CheckUsername;
import com.ralviren.app.client.net.request.API_GetEmailAuthCode;
import com.ralviren.app.client.net.request.API_Regist;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.service.TimerService;
import com.ralviren.app.client.utils.R_CommonUtils;

public class DoMailRegistAuth extends ZDMBaseActivity implements View.OnClickListener{

	/**
	 * Registration payload shared across screens through a static field; it must be assigned by
	 * the launching screen before this activity is created, because init dereferences it.
	 */
	public static API_Regist REGIST_DATA = null;
	
	private EditText phone_num;
	private EditText edtActiveCode;
	private EditText edtNickname;
	private Button getActiveCode;
	private Button next;
	private ImageButton backButton;
	private Context context;
	
	/**
	 * Countdown listener: each tick shows the remaining seconds from the timer.second extra (0 if
	 * absent) in parentheses after the label, e.g. label(42); the finish broadcast restores the
	 * plain label and makes the button clickable again.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.ruift.code.read.second")){
				getActiveCode.setText(getString(R.string.get_auth_code)+"("+intent.getIntExtra("timer.second", 0)+")");
			}
			if(intent.getAction().equals("com.ruift.code.read.second.finish")){
				getActiveCode.setText(getString(R.string.get_auth_code));
				getActiveCode.setClickable(true);
				getActiveCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_button_selector));
			}
		}
		
	};
	
	/**
	 * Starts a countdown only when TimerService is not already counting, so a second successful
	 * code request during a running countdown does not restart it; the button stays disabled until
	 * the finish broadcast arrives.
	 */
	private void readSecond(){
		if(!TimerService.IS_READING){
			getActiveCode.setClickable(false);
			getActiveCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_bg));
			Intent i = new Intent("com.ruift.code.read.second.start");
			context.sendBroadcast(i);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ruift.code.read.second");
		filter.addAction("com.ruift.code.read.second.finish");
		// Registered in onStart and released only in onDestroy, so ticks keep updating the button
		// while the activity is stopped.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets TimerService's static STOP_READ flag as the screen goes away; the receiver is then
		// unregistered so no tick reaches the destroyed views.
		TimerService.STOP_READ = true;
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_regist_auth);
		
		init();
		// A code is requested on entry without a tap. The IS_READING check below runs before that
		// asynchronous request returns, so it only catches a countdown already running from
		// earlier, and its drawable replaces the plain gray set in init.
		getCode();
		if(TimerService.IS_READING){
			getActiveCode.setClickable(false);
			getActiveCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_bg));
		}
	}
	
	private void init(){
		context = this;
		phone_num = (EditText)findViewById(R.id.phone_num);
		// The account name shown here is also what getCode sends to the server.
		phone_num.setText(REGIST_DATA.userName);
		
		edtActiveCode = (EditText)findViewById(R.id.auth_code);
		edtNickname = (EditText)findViewById(R.id.nick_name);
		
		getActiveCode = (Button)findViewById(R.id.get_auth_code);
		next = (Button)findViewById(R.id.next);
		
		backButton = (ImageButton)findViewById(R.id.back);
		
		if(TimerService.IS_READING){
			getActiveCode.setClickable(false);
			getActiveCode.setBackgroundColor(Color.GRAY);
		}
		
		getActiveCode.setOnClickListener(this);
		next.setOnClickListener(this);
		backButton.setOnClickListener(this);		
	}
	
	//收起軟鍵盤
	public void  collapseSoftInputMethod(){
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    View focus = getCurrentFocus();
	    if(focus != null){
	    	imm.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	@Override
	public void onClick(View v) {
		
		collapseSoftInputMethod();
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.get_auth_code:
				getCode();
				break;
			case R.id.next:
				checkUserData();
				break;
			default:
				break;
		}
		
	}

	private void checkUserData() {
		String nickName = edtNickname.getText().toString();
		if(R_CommonUtils.isEmpty(nickName)){
			showShortToast("请填写昵称!");
		}else if(nickName.getBytes().length>15){
			showShortToast("用户昵称最多为5个汉字或10个字符！");
		}else{
			String code=edtActiveCode.getText().toString();
			if(R_CommonUtils.isEmpty(code)){
				showShortToast(R.string.input_auth_code);
			}else{
				
				// REGIST_DATA is updated before the server check, so it keeps these values even if
				// the check fails.
				REGIST_DATA.code_enable = "1";
				REGIST_DATA.code = code;
				REGIST_DATA.nickname = nickName;
				
				// The third argument is the fixed string 1; DoRegistAuth passes 2 in the same
				// place.
				API_CheckUsername checkUsername=new API_CheckUsername(nickName, REGIST_DATA.userName, "1",code);
				
				NetworkAsyncTask downTask = new NetworkAsyncTask(context, 105, 
						checkUsername, new NetworkAsyncTask.OnNetworkResult() {
							
							@Override
							public void onResultNull() {

							}
							
							@Override
							public void onResult(Object result) {
								// Hands the same REGIST_DATA object to the next screen via its
								// static field before starting it; this screen is not finished, so
								// back returns here.
								SelectInterest.REGIST_DATA = REGIST_DATA;
								Intent intent=new Intent();
								intent.setClass(context, SelectInterest.class);
								startActivity(intent);
							}
							
							@Override
							public void onException(API_Result obj) {
								Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
							}
						},context.getString(R.string.loadings_check_regist_informations), true);
				downTask.execute();
			}
		}
	}
	
	private void getCode(){
		String nickName = phone_num.getText().toString();
		// The value sent is the text of phone_num, which init filled from REGIST_DATA.userName,
		// not the nickname field.
		API_GetEmailAuthCode getAuthCodeObj = new API_GetEmailAuthCode(nickName, API_GetEmailAuthCode.TYPE_REGIST_AUTH);
		NetworkAsyncTask downTask = new NetworkAsyncTask(context, 104, 
				getAuthCodeObj, new NetworkAsyncTask.OnNetworkResult() {
					
					@Override
					public void onResultNull() {
						
					}
					
					@Override
					public void onResult(Object result) {
							// Only a successful send starts the countdown; on failure the button
							// stays usable and the server's status text is shown.
							readSecond();
							showShortToast("验证码已发送至该邮箱！");
					}
					
					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				},getString(R.string.loadings_getting_authcode), true);
		downTask.execute();
	}
	
}

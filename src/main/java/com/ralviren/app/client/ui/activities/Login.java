/*
 * Phone-number login screen: the user types a mobile number, asks for an SMS code and submits that
 * code as the password. A successful login is stored in UserCache, then a second request fetches
 * the user's groups, and only when that also succeeds does it save the account name, open
 * ModuleGroup and finish. A BroadcastReceiver registered in onStart drives the code button from
 * timer tick, finish and page-close broadcasts, while readSecond starts the timer by broadcast.
 * The static OFF_LINE flag is reset in onDestroy and read in onResume.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CheckRegistUsername;
import com.ralviren.app.client.net.request.API_GetAllGroupsOfMe;
import com.ralviren.app.client.net.request.API_GetAuthCode;
import com.ralviren.app.client.net.request.API_Login;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetAllGroupOfMe_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.TimerService;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.OffLineDialog;
import com.ralviren.app.client.utils.AccountSaveUtils;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 登录
 */
public class Login extends ZDMBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	
	/** 当前程序是否是离线状态 */
	public static boolean OFF_LINE = false;
	
	/** 输入的用户账号 */
	public static String usernameString = "";
	
	/** 输入的用户密码 */
	public static String passwordString = "";

	private EditText edtUsername;
	private EditText edtPsw;
	private ImageView clearStr;
	private Button btnLogin;
	private ImageButton backButton;
	private ImageView userNameIcon, userPasswordIcon, showPsw;
	private Context context;
	private Button sendSecurityCodeButton;
	private TextView loginTermServiceText;
	private Button forgetPsw;

	private TextView joinCoach; 
	
	private AccountSaveUtils accountSaveUtils;
	String username;
	
	/**
	 * Keeps the code button in step with the countdown: a tick prefixes the remaining seconds
	 * (extra "timer.second", default 0) to the label, finish restores the label, clickability and
	 * red background that readSecond changed, and page-close finishes this screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.ruift.code.read.second")){
				//倒计时进行
				sendSecurityCodeButton.setText((intent.getIntExtra("timer.second", 0)+getString(R.string.get_auth_code_1)));
			}
			if(intent.getAction().equals("com.ruift.code.read.second.finish")){
				//倒计时完成
				sendSecurityCodeButton.setText(getString(R.string.get_auth_code));
				sendSecurityCodeButton.setClickable(true);	
				sendSecurityCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_big_button_selector));
			}
			if(intent.getAction().equals("com.ralviren.app.client.page.close")){
				finish();
			}
		}};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		init();
	}
	
	/**
	 * Looks up the views and attaches listeners; the clear icon starts hidden and only appears
	 * once the username field has text.
	 */
	private void init(){
		btnLogin = (Button) this.findViewById(R.id.btn_login);
		edtUsername = (EditText) findViewById(R.id.edt_username);
		edtPsw = (EditText) findViewById(R.id.edt_psw);
		clearStr = (ImageView) findViewById(R.id.clear_text);
		backButton = (ImageButton) findViewById(R.id.back);
		userNameIcon = (ImageView) findViewById(R.id.user_icon);
		userPasswordIcon = (ImageView) findViewById(R.id.password_icon);
		sendSecurityCodeButton = (Button) findViewById(R.id.sendSecurityCodeButton);
		loginTermServiceText = (TextView) this.findViewById(R.id.loginTermServiceText);
		joinCoach = (TextView) findViewById(R.id.joinCoach);
		btnLogin.setOnClickListener(this);
		clearStr.setOnClickListener(this);
		sendSecurityCodeButton.setOnClickListener(this);
		clearStr.setVisibility(View.INVISIBLE);
		loginTermServiceText.setOnClickListener(this);
		joinCoach.setOnClickListener(this);
		backButton.setOnClickListener(this);
		edtUsername.setOnFocusChangeListener(this);
		edtPsw.setOnFocusChangeListener(this);
		
		//输入框有内容时显示清除按钮
		edtUsername.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field itself rather than s; both hold the same text here. An empty
				// field hides the clear icon, any other text shows it.
				if (edtUsername.getText().toString().equals("")) {
					clearStr.setVisibility(View.INVISIBLE);
				} else {
					clearStr.setVisibility(View.VISIBLE);
				}
			}
		});
		// Runs after the watcher is attached, so a prefilled account fires afterTextChanged and
		// the clear icon becomes visible at once.
		getLoginCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset on destroy so a later Login instance does not start out in the offline state.
		OFF_LINE = false;
		try{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch swallows any exception here.
			unregisterReceiver(receiver);
		}catch(Exception e){
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The offline dialog is shown only when both flags are true; OFF_LINE_FROM_UID is not
		// declared in this class.
		if(OFF_LINE && OFF_LINE_FROM_UID){
			OffLineDialog dialog = new OffLineDialog(this,"");
			dialog.show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The hasFocus flag is not checked, so focus gained and focus lost on a field set the same
		// pair of icons: the field's own icon in its pressed or red form and the other field's
		// icon back to normal.
		switch (v.getId()) {
		case R.id.edt_username:
			userNameIcon.setImageResource(R.drawable.user_icon_press);
			userPasswordIcon.setImageResource(R.drawable.unlock);
			break;
		case R.id.edt_psw:
			userPasswordIcon.setImageResource(R.drawable.unlock_red);
			userNameIcon.setImageResource(R.drawable.user);
			break;
		default:
			break;
		}
	}

	/**
	 * Also stores the trimmed number in the username field, which the code dialog, doLogin and
	 * loadAllGroups read later. Returns true only for a non-empty number matching the phone
	 * pattern; otherwise it shows a toast and returns false.
	 */
	public boolean checkForm(){
		boolean ret  = false;
		username = edtUsername.getText().toString().trim();
		String potowString = edtPsw.getText().toString().trim();
		if(R_CommonUtils.isEmpty(username)){
			edtUsername.requestFocus();
			showShortToast("请输入手机号码");
		}else{
			// Eleven digits: a 1, then one of 4, 6, 9, 3, 5, 7 or 8, then nine more. "13812345678"
			// passes, "12812345678" fails on the second digit, and because matches() needs the
			// whole string, a twelve-digit number fails too.
			String telRegex = "[1][4693578]\\d{9}";
			if(!username.matches(telRegex)){
				showShortToast("手机号格式有误");
			}else{
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.clear_text:
			edtUsername.setText("");
			break;
		case R.id.sendSecurityCodeButton:
			// The code is requested only after the number passes validation, and only after the
			// user confirms it in the dialog.
			if(checkForm()){
				showSendMessageDialog();
			}
			break;
		case R.id.loginTermServiceText:
			Intent intent = new Intent();
			intent.putExtra("url", "https://www.sample-host.example/?method=index.getSourceFromKey&key=policies");
			intent.putExtra("title", "隐私政策");
			intent.setClass(this, WebBrowser.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.joinCoach:
			intent = new Intent();
			intent.putExtra("url", "https://www.sample-host.example/?method=user.coachRegister");
			intent.putExtra("title", "教练招募");
			intent.setClass(this, WebBrowser.class);
			startActivity(intent);
			break;
		case R.id.show_psw:
			showPsw();
			break;
		default:
			break;
		}
	}

	private void showSendMessageDialog(){
		// On confirm, sends a TYPE_REGIST_AUTH code request for the number as task 104. Success
		// starts the countdown and shows a toast; an exception shows the server's statusDesc.
		AlertCustomDialog dialog = new AlertCustomDialog(context,
				context.getString(R.string.confirm_phone_namber),
				String.format(context.getString(R.string.send_msg_content), username),
				context.getString(R.string.cancel_btn),
				context.getString(R.string.share_del_comment_sure),
				new AlertCustomDialog.PositiveListener() {
			
					@Override
					public void onSureClick() {
						API_CheckRegistUsername usernameEnable = new API_CheckRegistUsername();
						usernameEnable.registerway = "2";
						usernameEnable.username = username;
						final String nickName = username;
						API_GetAuthCode getAuthCodeObj = new API_GetAuthCode(nickName, API_GetAuthCode.TYPE_REGIST_AUTH);
						
						new NetworkAsyncTask(context, 104, 
								getAuthCodeObj,new NetworkAsyncTask.OnNetworkResult() {
									@Override
									public void onResultNull() {
									}
									
									@Override
									public void onResult(Object result) {
										readSecond();
										showShortToast(R.string.authcode_has_send);
									}
									
									@Override
									public void onException(API_Result obj) {
										showShortToast(obj.statusDesc);
									}
								},
								getString(R.string.loadings_getting_authcode),
								true).execute();
					}
				}, null);
		dialog.show();
	}
	
	private void doLogin() {
		// Validates the number first, then requires a non-empty code. The code is sent in the
		// request's password field along with the number, as task 100.
		if(checkForm()){
			String securityCode = edtPsw.getText().toString().trim();
			if(R_CommonUtils.isEmpty(securityCode)){
				showShortToast("请输入验证码");
			}else{
				API_Login api_Login = new API_Login();
				api_Login.password = securityCode;
				api_Login.userName = username;
				new NetworkAsyncTask(context, 100, api_Login, 
						new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						//登录成功
						UserCache.USER_DATA = (Login_Result)result;

						// A null result casts to null, so user info is saved, the analytics
						// sign-in is recorded and groups are loaded only when the login returned
						// data.
						if (UserCache.USER_DATA != null){
							UserInfo userInfo = UserInfo.loadUserInfoFromLoginResult(UserCache.USER_DATA);
							userInfo.saveUserInfoToCache();
							MobclickAgent.onProfileSignIn(String.valueOf(userInfo.getUid()));
							loadAllGroups();
						}
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				},getString(R.string.loadings_login),true).execute();

			}
		}
	}
	
	private void loadAllGroups(){
		API_GetAllGroupsOfMe get_groups = new API_GetAllGroupsOfMe();
		// Depends on doLogin having filled UserCache.USER_DATA, because its authCode authorizes
		// this request.
		get_groups.authCode = UserCache.USER_DATA.authCode;
		new NetworkAsyncTask(context, 115, get_groups, new NetworkAsyncTask.OnNetworkResult(){

			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				//缓存当前用户的登录名
				accountSaveUtils.writeSharedPreference("account", username);
				GetAllGroupOfMe_Result r = (GetAllGroupOfMe_Result)result;
				UserCache.saveGroups(r.groups);
				Intent intent = new Intent();
				intent.setClass(context, ModuleGroup.class);
				context.startActivity(intent);
				// Other screens listening for this action close; this activity's own receiver gets
				// it too, and finish() below closes it regardless.
				context.sendBroadcast(new Intent("com.ralviren.app.client.page.close"));
				DataUtil.clearDataFromXml(context, "selectcircle");
				finish();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}

		},getString(R.string.loadings_login),true).execute();
	
	}
	
	private void showPsw(){
		// The tag is read as a string: "1" switches to visible text and sets the tag to "0", and
		// "0" does the reverse. A null tag becomes "null", which matches neither branch, so
		// nothing changes.
		String showpsw = showPsw.getTag()+"";
		if (showpsw.equals("1")) {
			edtPsw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			CharSequence text = edtPsw.getText();
			// Puts the cursor back at the end of the text after the input type changes.
			edtPsw.setSelection(text.toString().length());
			showPsw.setImageResource(R.drawable.view);
			showPsw.setTag("0");
		} else if (showpsw.equals("0")) {
			edtPsw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			CharSequence text = edtPsw.getText();
			edtPsw.setSelection(text.toString().length());
			showPsw.setImageResource(R.drawable.view_off);
			showPsw.setTag("1");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ruift.code.read.second");
		filter.addAction("com.ruift.code.read.second.finish");
		filter.addAction("com.ralviren.app.client.page.close");
		// Registered on every start and unregistered only in onDestroy.
		registerReceiver(receiver, filter);
	}

	private void forgetPsw() {
		Intent intent = new Intent();
		intent.setClass(context, ForgetPsw.class);
		startActivity(intent);
	}
	
	//装载登录缓存
	private void getLoginCache(){
		// Must run during init, because loadAllGroups writes the account through this same
		// instance. A non-empty saved account fills the field and places the cursor after it.
		accountSaveUtils = AccountSaveUtils.getInstance(context);
		String acc = accountSaveUtils.getSharedPreference("account");
		if (!acc.equals("")) {
			edtUsername.setText(acc);
			edtUsername.setSelection(acc.length());
		}
	}
	
	/**
	 * 开始验证码倒计时
	 */
	private void readSecond(){
		// Skips everything while the timer is already running. Otherwise it disables the button
		// and greys it, then broadcasts the start action; the receiver's finish branch undoes
		// both.
		if(!TimerService.IS_READING){
			sendSecurityCodeButton.setClickable(false);	
			sendSecurityCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_botton_2_touch));
			Intent i = new Intent("com.ruift.code.read.second.start");
			context.sendBroadcast(i);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics session covers only the
		// time this screen is visible.
		MobclickAgent.onPause(this);
	}
}

/*
 * Collects a phone number and password for phone-based registration and checks them locally. After
 * the user confirms in a dialog, it sends a username check request. On success it stores a
 * prepared registration payload in the static DoRegistAuth.REGIST_DATA and opens that activity.
 * Child views are looked up only in onFinishInflate, so click and focus callbacks depend on
 * inflation having run first. All clicks and focus changes go through one switch on view id in
 * onClick and onFocusChange.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CheckRegistUsername;
import com.ralviren.app.client.net.request.API_Regist;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.ui.activities.DoRegistAuth;
import com.ralviren.app.client.ui.activities.WebBrowser;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 手机注册
 */
public class RegistByPhoneView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
	private ImageView userNameIcon, userPasswordIcon;
	private Button btnNextStep;
	private EditText phoneNum, psw;
	private ImageView showPsw;
	private String username;
	private String pwd;
	private CheckBox checkBox;
	private TextView protocal;
	/**
	 * Kept from whichever constructor ran and used for toasts, string lookups and starting
	 * activities.
	 */
	private Context context;

	public RegistByPhoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public RegistByPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RegistByPhoneView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		// Child views only exist once inflation finishes, so the lookups happen here rather than
		// in the constructors.
		super.onFinishInflate();
		init();
	}

	private void init() {
		phoneNum = (EditText) findViewById(R.id.edt_phone);
		psw = (EditText) findViewById(R.id.input_psw);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		checkBox = (CheckBox) findViewById(R.id.agree_protocal);
		// The agreement box starts checked, so the last check in doNext passes unless the user
		// unticks it.
		checkBox.setChecked(true);
		protocal = (TextView) findViewById(R.id.zdm_protocal);
		showPsw = (ImageView) findViewById(R.id.show_psw);
		showPsw.setImageResource(R.drawable.show_psw_show);
		userNameIcon = (ImageView) findViewById(R.id.user_icon);
		userPasswordIcon = (ImageView) findViewById(R.id.password_icon);
		btnNextStep.setOnClickListener(this);
		protocal.setOnClickListener(this);
		showPsw.setOnClickListener(this);
		phoneNum.setOnFocusChangeListener(this);
		psw.setOnFocusChangeListener(this);
	}

	public String getPhoneNumStr() {
		return phoneNum.getText().toString();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is not read, so the icons switch whenever a field gains or loses focus, and the
		// latest event decides the highlight.
		switch (v.getId()) {
		case R.id.edt_phone:
			userNameIcon.setImageResource(R.drawable.user_red);
			userPasswordIcon.setImageResource(R.drawable.unlock);
			break;
		case R.id.input_psw:
			userPasswordIcon.setImageResource(R.drawable.unlock_red);
			userNameIcon.setImageResource(R.drawable.user);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_text:
			phoneNum.setText("");
			break;
		case R.id.show_psw:
			showPsw();
			break;
		case R.id.zdm_protocal:
			loadProtocal();
			break;
		case R.id.btn_next_step:
			doNext();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到协议内容
	 */
	private void loadProtocal() {
		// An explicit intent with no extras; what the protocol page shows is decided inside
		// WebBrowser.
		Intent intent = new Intent();
		intent.setClass(context, WebBrowser.class);
		context.startActivity(intent);

	}

	/**
	 * The checks run in order and stop at the first failure with a toast: empty phone, empty
	 * password, length outside 6 to 16 inclusive, then agreement unchecked. For example, a
	 * 5-character password fails, a 16-character one passes and a 17-character one fails. The
	 * values are also stored in fields because the dialog's asynchronous callback reads them
	 * later.
	 */
	private void doNext() {
		// 效验手机号码
		username = phoneNum.getText().toString();
		pwd = psw.getText().toString();
		if (R_CommonUtils.isEmpty(username)) {
			Toast.makeText(context, "请填写电话号码!", Toast.LENGTH_SHORT).show();
			return;
		} else if (R_CommonUtils.isEmpty(pwd)) {
			Toast.makeText(context, "请填写密码!", Toast.LENGTH_SHORT).show();
			return;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(context, "密码长度为6-16位，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		} else if (!checkBox.isChecked()) {
			Toast.makeText(context, R.string.need_read_protocal, Toast.LENGTH_SHORT).show();
			return;
		}
		// 发请求短信
		showSendMessageDialog();
	}

	private void showSendMessageDialog() {
		// The message is the send_msg_content format filled with the entered phone number; only
		// the positive button has a listener.
		AlertCustomDialog dialog = new AlertCustomDialog(context, context.getString(R.string.confirm_phone_namber), String.format(context.getString(R.string.send_msg_content), username), context.getString(R.string.cancel_btn), context.getString(R.string.share_del_comment_sure),
				new AlertCustomDialog.PositiveListener() {

					@Override
					public void onSureClick() {
						// 先判读username是否可用
						API_CheckRegistUsername usernameEnable = new API_CheckRegistUsername();
						// Uses the same registerway value as the API_Regist payload built below,
						// so both requests describe the same registration way.
						usernameEnable.registerway = "2";
						usernameEnable.username = username;
						// The callback runs when the check finishes: onResultNull takes no action,
						// an exception shows the server text, and any other result continues to
						// the code screen.
						NetworkAsyncTask enableName = new NetworkAsyncTask(context, 132, usernameEnable, new NetworkAsyncTask.OnNetworkResult() {

							@Override
							public void onResultNull() {
							}

							@Override
							public void onResult(Object result) {
								// 直接设置注册数据到DoRegistAuth，并跳转到DoRegistAuth进行发送短信验证码
								API_Regist api_Regist = new API_Regist();
								api_Regist.password = pwd;
								api_Regist.userName = username;
								api_Regist.nickname = "";
								api_Regist.commune_ids = "";
								api_Regist.registerway = "2";
								api_Regist.game_ids = new String[] {};
								// The payload is passed through a static field rather than intent
								// extras, so DoRegistAuth reads it after starting, and the next
								// attempt overwrites it.
								DoRegistAuth.REGIST_DATA = api_Regist;
								Intent intent = new Intent();
								intent.setClass(context, DoRegistAuth.class);
								context.startActivity(intent);
							}

							@Override
							public void onException(API_Result obj) {

								Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
							}
						}, context.getString(R.string.loading_doing), true);
						enableName.execute();
					}
				}, null);
		dialog.show();

	}

	private void showPsw() {
		// Concatenating with "" turns a null tag into "null", which matches neither branch, so the
		// toggle only acts once the tag holds "0" or "1". Tag "1" reveals the password and stores
		// "0"; tag "0" hides it and stores "1".
		String str = "" + showPsw.getTag();
		if (str.equals("1")) {
			// 显示密码

			psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			showPsw.setImageResource(R.drawable.view);
			showPsw.setTag("" + 0);

		} else if (str.equals("0")) {
			// 隐藏密码

			psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			showPsw.setImageResource(R.drawable.view_off);
			showPsw.setTag("" + 1);
		}
	}

}

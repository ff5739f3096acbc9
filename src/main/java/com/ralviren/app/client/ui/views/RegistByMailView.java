/*
 * Collects an email and a password for mail registration, validates them, asks the user to confirm
 * the address, checks with the server that the name can be registered, and then hands the
 * registration data to DoMailRegistAuth. Child views are looked up only after inflation, so the
 * view must be built from a layout containing those ids. The email and psw fields carry the input
 * from the button click through the dialog to the network callback.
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
import com.ralviren.app.client.ui.activities.DoMailRegistAuth;
import com.ralviren.app.client.ui.activities.WebBrowser;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

public class RegistByMailView extends LinearLayout implements
		View.OnClickListener {
	private Context context;

	private EditText edtEmail;
	private EditText edtPsw;
	private Button button;
	private CheckBox checkBox;
	private TextView protocal;
	private ImageView showPsw;

	/**
	 * Filled by sendMail on each register click, so the confirmation dialog and the later request
	 * use the values captured at that click, not whatever the fields hold afterwards.
	 */
	private String email = "";
	private String psw = "";

	public RegistByMailView(Context context) {
		super(context);
		this.context = context;
	}

	public RegistByMailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public RegistByMailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViewById only finds the children once inflation is done, so setup has to wait until
		// this point rather than run in the constructors.
		init();
	}

	private void init() {
		edtEmail = (EditText) findViewById(R.id.edt_mail);
		edtPsw = (EditText) findViewById(R.id.input_psw);
		button = (Button) findViewById(R.id.btn_regist);
		checkBox = (CheckBox) findViewById(R.id.agree_protocal);
		// The agreement box starts checked, so sendMail's agreement check only blocks the user
		// after they clear it.
		checkBox.setChecked(true);
		protocal = (TextView) findViewById(R.id.zdm_protocal);
		showPsw = (ImageView) findViewById(R.id.show_psw);
		// This icon goes with the hidden-password state, which showPsw pairs with tag "1".
		showPsw.setImageResource(R.drawable.show_psw_show);

		button.setOnClickListener(this);
		showPsw.setOnClickListener(this);
		protocal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			sendMail();
			break;
		case R.id.show_psw:
			showPsw();
			break;
		case R.id.zdm_protocal:
			loadProtocal();
		default:
			break;
		}
	}

	private void loadProtocal() {
		Intent intent = new Intent();
		intent.setClass(context, WebBrowser.class);
		context.startActivity(intent);
	}

	private void showSureDialog() {
		// The message formats the entered email into the string resource. Only the confirm button
		// has a listener, so cancelling just closes the dialog and sends nothing.
		AlertCustomDialog dialog = new AlertCustomDialog(context, context.getString(R.string.confirm_mail_number), String.format(context.getString(R.string.send_msg_content_mail), email), context.getString(R.string.cancel_btn), context.getString(R.string.share_del_comment_sure)
				, new AlertCustomDialog.PositiveListener() {

					@Override
					public void onSureClick() {
						checkRegistUser();
					}
				}, null);
		dialog.show();
	}

	/**
	 * 验证用户名是否能注册
	 */
	private void checkRegistUser() {
		API_CheckRegistUsername request = new API_CheckRegistUsername();
		request.registerway = "1";
		request.username = email;
		NetworkAsyncTask async = new NetworkAsyncTask(context, 132, request,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						// The name check succeeded, so the full registration request is built with
						// the same email, password and registerway "1". It is passed through the
						// static REGIST_DATA field rather than the Intent, so DoMailRegistAuth
						// must read it from there.
						API_Regist regist = new API_Regist();
						regist.password = psw;
						regist.userName = email;
						regist.nickname = "";
						regist.commune_ids = "";
						regist.registerway = "1";
						regist.game_ids = new String[]{};
						DoMailRegistAuth.REGIST_DATA = regist;
						Intent intent = new Intent();
						intent.setClass(context, DoMailRegistAuth.class);
						context.startActivity(intent);
					}

					@Override
					public void onException(API_Result obj) {
						// A failed check shows the server's statusDesc as a toast and does not go
						// on to registration.
						Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
					}

				}, context.getString(R.string.loading_doing), true);
		async.execute(new String[]{});
	}

	/**
	 * 发送邮箱
	 */
	private void sendMail() {		
		email = edtEmail.getText().toString();
		psw = edtPsw.getText().toString();

		if (R_CommonUtils.isEmpty(email)) {
			Toast.makeText(context, "请填写邮箱!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (R_CommonUtils.isEmpty(psw)) {
			Toast.makeText(context, "请填写密码!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Lengths 6 through 16 pass. For example, a 5-character or 17-character password is
		// rejected here.
		if (psw.length() < 6 || psw.length() > 16) {
			Toast.makeText(context, "密码输入错误，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!checkBox.isChecked()) {
			Toast.makeText(context, R.string.need_read_protocal,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The checks run in order and stop at the first one that fails, so the dialog only opens
		// when every check passes.
		showSureDialog();
	}

	/**
	 * 切换密码显示隐藏
	 */
	private void showPsw() {
		// Appending "" turns the tag into a string, so a null tag becomes "null". That matches
		// neither branch and does nothing, so the toggle relies on the layout giving an initial
		// tag of "1" or "0".
		String tag = showPsw.getTag() + "";

		if (tag.equals("1")) {
			// Tag "1" means the password is hidden: this makes it visible, swaps the icon, and
			// sets the tag to "0" so the next tap hides it again.
			edtPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			showPsw.setImageResource(R.drawable.show_psw_unshow);
			showPsw.setTag("0");
		} else if (tag.equals("0")) {
			edtPsw.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			showPsw.setImageResource(R.drawable.show_psw_show);
			showPsw.setTag("1");
		}
	}
}

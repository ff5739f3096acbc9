/*
 * Second step of signing up by mail, where the user picks a nickname. The email and password come
 * in through the static fields, which an earlier step must set before this screen opens. The email
 * is shown in its field when the screen is built. When the nickname passes local checks, a server
 * check runs through NetworkAsyncTask. On success, the sign-up data is built and handed to
 * SelectInterest through its static REGIST_DATA field, and that screen is then started.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CheckUsername;
import com.ralviren.app.client.net.request.API_Regist;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

// Step 2 of registration by mail: enter the nickname
public class MailRegistStep2 extends ZDMBaseActivity implements View.OnClickListener {

	private ImageButton back;
	private Button next;
	private Context context;
	private EditText editMail, editNickname;
	/**
	 * Read only when the screen is built and when the sign-up data is made, so edits in the email
	 * field have no effect on what is sent.
	 */
	public static String email = "";
	public static String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_by_mail_step2);
		context = this;
		init();
	}

	private void init(){
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		editMail = (EditText) findViewById(R.id.edt_mail);
		editMail.setText(email);
		editNickname = (EditText) findViewById(R.id.edit_nickname);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			chechNext();
			break;
		default:
			break;
		}

	}

	private void chechNext(){
		// Declared final so the anonymous callback below can put it into the sign-up data.
		final String nn = editNickname.getText().toString();
		if (R_CommonUtils.isEmpty(nn)) {
			showShortToast("请填写昵称!");
		}else if(nn.getBytes().length > 15){
			showShortToast("用户昵称最多为5个汉字或10个字符！");
		}else {
			API_CheckUsername checkUsername = new API_CheckUsername(nn,email,"1","");
			new NetworkAsyncTask(context, 105,
					checkUsername, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object result) {
							// Runs only after the server accepts the nickname; nothing is
							// registered here, the data just moves on to the next screen.
							API_Regist api_Regist = new API_Regist();
							api_Regist.userName = email;
							api_Regist.password =  password;
							api_Regist.nickname = nn;
							api_Regist.code_enable = "0";
							api_Regist.registerway = "1";
							SelectInterest.REGIST_DATA = api_Regist;
							Intent intent = new Intent();
							intent.setClass(context, SelectInterest.class);
							startActivity(intent);
						}

						@Override
						public void onException(API_Result obj) {
							// Shows the server's own status text for a rejected name or a failed
							// request.
							Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
						}
					}, context.getString(R.string.loadings_check_regist_informations), true).execute();
		}
	}
}

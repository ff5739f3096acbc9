/*
 * Form that asks the server to reset a password by email. init wires the reset button, and a tap
 * reads the email field. An empty value only shows a prompt toast. Otherwise an API_ResetPswByMail
 * request is sent and its outcome is reported by toast, using the server's statusDesc on failure.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_ResetPswByMail;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class GetPwdByMailView extends LinearLayout implements OnClickListener{
	private EditText editText;
	private Button button;
	private Context context;
	public GetPwdByMailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public GetPwdByMailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GetPwdByMailView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	
	/**
	 * Runs from onFinishInflate, since the email field and reset button come from the inflated
	 * layout.
	 */
	private void init(){
		editText = (EditText)findViewById(R.id.email);
		button = (Button)findViewById(R.id.reset);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset:
			sendMail();
			break;
		default:
			break;
		}
	}
	
	private void sendMail(){
		// The text is not trimmed before the empty check or before being sent.
		String mail =editText.getText().toString();
		if(R_CommonUtils.isEmpty(mail)){
			Toast.makeText(context, "请输入邮箱地址！", Toast.LENGTH_SHORT).show();
		}else{
			API_ResetPswByMail pswByMail = new API_ResetPswByMail();
			pswByMail.email = mail;
			// Nothing in the form is cleared or disabled afterwards, so another tap sends another
			// request.
			new NetworkAsyncTask(context, 133,pswByMail , new NetworkAsyncTask.OnNetworkResult(){
				@Override
				public void onResultNull() {
				}

				@Override
				public void onResult(Object obj) {
					Toast.makeText(context, "新密码已发送到您的邮箱！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onException(API_Result obj) {
					// Shows the server's statusDesc on failure; onResultNull shows nothing.
					Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
				}
			
			},context.getString(R.string.loading_doing), true).execute();
		}
	}
}

/*
 * Lets the user enter a new password twice and submits it using the request object held in the
 * static REQUEST_DATA, which is prepared elsewhere. onClick first hides the soft keyboard, then
 * handles back, the two visibility toggles, or submit. A successful reset sends a close broadcast,
 * stores the new credentials in Login's static fields and finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_ResetPsw;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 重置密码页面
 */

public class ResetPsw extends ZDMBaseActivity implements OnClickListener {

	/**
	 * Must be assigned before the confirm button is pressed; resetPsw writes only newpassword and
	 * reads username from it.
	 */
	public static API_ResetPsw REQUEST_DATA = null;
	
	
	private Context context;

	private EditText newPsw, affirmPsw;
	private ImageView showPsw1,showPsw2;
	private Button btnOk;
	private ImageButton back;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_psw);

		context = this;
		init();
	}

	/**
	 * 该方法初始化方法，该方法有且仅需调用一次
	 */
	private void init() {

		newPsw = (EditText)findViewById(R.id.new_psw);
		affirmPsw = (EditText)findViewById(R.id.affirm_psw);
		
		btnOk = (Button) findViewById(R.id.btn_ok);
		back = (ImageButton)findViewById(R.id.back);
		
		showPsw1 = (ImageView)findViewById(R.id.show_psw1);
		showPsw2 = (ImageView)findViewById(R.id.show_psw2);
		
		showPsw1.setOnClickListener(this);
		showPsw2.setOnClickListener(this);
		
		btnOk.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	/**
	 * 当输入密码的时候软键盘有时候不会收起来，调用此方法可以强制收起软键盘
	 */
	public void collapseSoftInputMethod() {
         InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		 imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	/**
	 * 主要是控制按钮的功能
	 */
	@Override
	public void onClick(View v) {
		
		// Runs for every click before dispatch, so the keyboard closes even when only a visibility
		// toggle is tapped.
		collapseSoftInputMethod();
		
		switch (v.getId()) {
		case R.id.back: 
			finish();
			break;
		case R.id.show_psw1: 
			showPsw(newPsw, showPsw1);
			break;	
		case R.id.show_psw2: 
			showPsw(affirmPsw, showPsw2);
			break;	
		case R.id.btn_ok:
			resetPsw();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示密码
	 * @param targetEditText
	 * @param whitchShowPsw
	 */
	private void showPsw(EditText targetEditText,ImageView whitchShowPsw){
		// Tag "1" switches the field to visible text and "0" switches it back to masked. Any other
		// tag, including a null tag that becomes "null", does nothing.
		String tag = ""+whitchShowPsw.getTag() ;		
		if(tag.equals("1")){
			targetEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
			// Places the cursor at the end of the text after the input type changes.
			targetEditText.setSelection(targetEditText.getText().toString().length());
			
			whitchShowPsw.setImageResource(R.drawable.show_psw_unshow);
			whitchShowPsw.setTag("0");
		}else if(tag.equals("0")){
			targetEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
			targetEditText.setSelection(targetEditText.getText().toString().length());
			
			whitchShowPsw.setImageResource(R.drawable.show_psw_show);
			whitchShowPsw.setTag("1");
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPsw() {		
		final String nStr = newPsw.getText().toString();
		
		String  nStr2 = affirmPsw.getText().toString();
		

		// Checks run in order (new password empty, confirmation empty, mismatch), so only the
		// first failure shows a toast and no request is sent.
		if (R_CommonUtils.isEmpty(nStr)) {
			showShortToast(R.string.input_new_psw);
		} else if (R_CommonUtils.isEmpty(nStr2)) {
			showShortToast(R.string.input_affirm_psw);
		}else if (!nStr.equals(nStr2)){
			showShortToast(R.string.input_psw_twice_not_match);
		}else{
			REQUEST_DATA.newpassword = nStr;

			NetworkAsyncTask networkAsyncTask2 = new NetworkAsyncTask(context,
					106, REQUEST_DATA, new OnNetworkResult() {
						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							// Sends the close action as a broadcast so any screen listening for it
							// can react to the successful reset.
							context.sendBroadcast(new Intent("com.ralviren.app.client.forgetPsw.close"));
							
							showShortToast(R.string.psw_reset_success);
							
							// Copies the new password and the request's username into Login's
							// static fields before this page finishes.
							Login.passwordString= nStr;
							Login.usernameString =REQUEST_DATA.username;
							
							finish();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);

						}
					}, getString(R.string.loading_resetting_psw), true);
			networkAsyncTask2.execute();
		}
	}
}

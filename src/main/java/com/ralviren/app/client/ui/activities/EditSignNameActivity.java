/*
 * Lets the user edit a signature of at most mTextNumMax characters. A counter beside the field
 * shows how many characters remain and updates as the user types. A watcher trims input that goes
 * past the limit, and Enter key events are swallowed. Confirming stores the signature on
 * currentUser and in its cache, then posts it through a NetworkAsyncTask whose result toasts the
 * server status and closes the screen. Umeng analytics is told when the screen resumes and pauses.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_SignName;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class EditSignNameActivity extends ZDMBaseActivity implements View.OnClickListener
{

	private Context  		  context;
	private EditText 	  	  mEditSignNameText;
	private TextView 		  mTextNumTextView;
	private ImageButton       mBackButton;
	private TextView 	  	  mSureButton;
	/**
	 * Limit used by both the counter and the trimming watcher; the counter shows mTextNumMax minus
	 * the length, e.g. a 12-character signature shows 18.
	 */
	private int mTextNumMax = 30;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_edit_sign_name_layout);
		// Keeps the soft keyboard open as soon as the screen appears, since the field is focused
		// below.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		init();
	}
	
	private void init()
	{
	    mTextNumTextView = (TextView) this.findViewById(R.id.settings_sign_name_tip_num);
		mEditSignNameText = (EditText) this.findViewById(R.id.settings_sign_name_edit_view);
		mBackButton = (ImageButton) this.findViewById(R.id.settings_sign_name_back_button);
		mSureButton = (TextView) this.findViewById(R.id.settings_sign_name_sure_button);
		
		// When R_CommonUtils.isEmpty reports no stored signature, the counter starts at the full
		// 30.
		if (! R_CommonUtils.isEmpty(currentUser.getSignContent())) 
			mTextNumTextView.setText("" + (mTextNumMax - currentUser.getSignContent().length()) );
		else
			mTextNumTextView.setText("" + mTextNumMax);
		
		mEditSignNameText.setText(currentUser.getSignContent());
		mEditSignNameText.requestFocus();
		// Puts the cursor after the existing text so typing appends.
		mEditSignNameText.setSelection(mEditSignNameText.getText().toString().length());
		mEditSignNameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                // Only key events whose key code is Enter are consumed; IME actions that arrive
                // with a null event return false and get default handling.
                if ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
                    return true;  
                }  
                return false;  
            }  
        }); // 用于取消换行键 
		
		mEditSignNameText.addTextChangedListener(new TextWatcher() {
            // Text reference captured before each edit and checked in afterTextChanged.
            private CharSequence temp;
            private int editStart ;
            private int editEnd ; 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// This can briefly read -1 at 31 characters; the trim in afterTextChanged resets
            	// the text, which fires this again with the corrected count.
            	mTextNumTextView.setText("" + (mTextNumMax - s.length()));
            }
            public void afterTextChanged(Editable s) {
                editStart = mEditSignNameText.getSelectionStart();
                editEnd = mEditSignNameText.getSelectionEnd();
                // Past the limit the one character before the cursor is removed, e.g. with the
                // cursor at 31 the range 30 to 31 is deleted, and a warning toast is shown.
                if (temp.length() > mTextNumMax ) {
                    Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    s.delete(editStart-1, editEnd);
                    int tempSelection = editStart;
                    mEditSignNameText.setText(s);
                    mEditSignNameText.setSelection(tempSelection);
                }
            }
        });
		
		mBackButton.setOnClickListener(this);
		mSureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.settings_sign_name_back_button:
			this.finish();
			break;
		case R.id.settings_sign_name_sure_button:
			
			API_SignName api_SignName = new API_SignName();
			// The server gets the trimmed text, while the line below stores the untrimmed text
			// locally.
			api_SignName.content = mEditSignNameText.getText().toString().trim();
			currentUser.setSignContent(mEditSignNameText.getText().toString());
			currentUser.saveUserInfoToCache();
			
			NetworkAsyncTask downTask = new NetworkAsyncTask(context, 505, api_SignName, new NetworkAsyncTask.OnNetworkResult() {
				
				@Override
				public void onResultNull() {
				}
				
				@Override
				public void onResult(Object result) {
					showShortToast(((API_Result) result).statusDesc);
					// Success shows the server's status text and closes the screen.
					finish();
				}
				
				@Override
				public void onException(API_Result obj) {
					// Failure shows the status text but keeps the screen open with the edited
					// text.
					showShortToast(obj.statusDesc);
				}
			}, R_CommonUtils.getString(context,R.string.loading_doing), true);
			downTask.execute();
			
			break;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for Umeng session tracking.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Lets the user edit an interest circle's name with a live counter of remaining characters and the
 * soft keyboard kept open. onCreate sets the layout, then init wires the views, a TextWatcher that
 * enforces the limit, and click handling. Confirm passes the text to two other activities through
 * their static CIRCLE_NAME fields, which act as shared state, then closes; back closes without
 * writing.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;

/**
 * 兴趣圈-名称编辑
 */
public class InterestCircleNameEditActivity extends ZDMBaseActivity implements View.OnClickListener{
	/**
	 * Held for the Toast shown from inside the anonymous TextWatcher.
	 */
	private Context context;
	private ImageButton mBackButton;
	private Button mSureButton;  //保存
    private EditText mEditSignNameText;
    private TextView mTextNumTextView;
    /**
     * Limit on the name length; also the counter's starting value.
     */
    private int mTextNumMax = 10;

	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        context = this;
        setContentView(R.layout.interest_circle_name_edit_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 

        init();
	}
	
	/**
	 * 初始化组件
	 */
 	private void init() {
 		mTextNumTextView = (TextView)findViewById(R.id.circle_desc_tip_num);
        mEditSignNameText = (EditText)findViewById(R.id.circle_desc_edit_view);
        mBackButton = (ImageButton)findViewById(R.id.circle_desc_back_button);
        mSureButton = (Button)findViewById(R.id.circle_desc_sure_button);
        
        mEditSignNameText.requestFocus();
        mEditSignNameText.setSelection(0);
        
        // Counter shows remaining characters, so it starts at the full limit.
        mTextNumTextView.setText(""+mTextNumMax);
 		mEditSignNameText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;  //监听前的文本   
            private int editStart ;  //光标开始位置  
            private int editEnd ;  //光标结束位置  
            
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
                 temp = s;   
             }
            
             @Override
             public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            	 // Remaining count is the limit minus the current length: 4 characters shows 6,
            	 // and 12 would show -2 until afterTextChanged trims.
            	 mTextNumTextView.setText(""+(mTextNumMax-charSequence.length()));
             }
            
             @Override
             public void afterTextChanged(Editable s) { 
                 editStart = mEditSignNameText.getSelectionStart();
                 editEnd = mEditSignNameText.getSelectionEnd();
                  // Checks the sequence captured in beforeTextChanged; when it is over the limit,
                  // the character just before the cursor is removed and the cursor is put back at
                  // its earlier start.
                  if (temp.length() > mTextNumMax) {   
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_desc_back_button:
			finish();
			break;
		case R.id.circle_desc_sure_button:
			// Written before finish() so whichever of these screens is shown next can read the new
			// name.
			InterestCircleSetActivity.CIRCLE_NAME = mEditSignNameText.getText().toString();
			InterestCircleCreatorSetActivity.CIRCLE_NAME= mEditSignNameText.getText().toString();
			finish();
			break;
		}
	}
}

package com.ralviren.app.client.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralviren.app.client.R;

/**
 * 兴趣圈-圈子亮点编辑：修改当前圈子的亮点，并通知详情页提交(circle.editCircle)
 */
public class CircleTopicActivity extends ZDMBaseActivity implements View.OnClickListener {
	public static boolean isFromCircleDetail = false;
	private EditText mEditTopicText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_desc_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mEditTopicText = (EditText) findViewById(R.id.circle_desc_edit_view);
		ImageButton backButton = (ImageButton) findViewById(R.id.circle_desc_back_button);
		Button sureButton = (Button) findViewById(R.id.circle_desc_sure_button);
		mEditTopicText.setText(InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.subject);
		mEditTopicText.requestFocus();
		mEditTopicText.setSelection(mEditTopicText.getText().length());
		backButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFromCircleDetail = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_desc_back_button:
			finish();
			break;
		case R.id.circle_desc_sure_button:
			if (isFromCircleDetail) {
				InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.subject = mEditTopicText.getText().toString();
				sendBroadcast(new Intent(InterestCircleDetailActivity.ACTION_EDIT_TOPIC));
			}
			finish();
			break;
		}
	}
}

/*
 * Edits a circle's description. Where the text comes from and goes depends on the static
 * isFromCircleDetail flag, which the caller sets before starting the screen. text supplies the
 * starting text, and save writes the result either into the circle shown on the detail screen,
 * followed by a broadcast, or into the create screen's draft field. onDestroy resets the flag
 * through clearFrom, which subclasses override to reset their own flag.
 */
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
 * 兴趣圈-圈子描述编辑：创建圈子时写回CreateInterestCircleActivity.mDescContent；
 * 从圈子详情进入时修改当前圈子的描述，并通知详情页提交(circle.editCircle)
 */
public class CircleDescActivity extends ZDMBaseActivity implements View.OnClickListener {
	public static boolean isFromCircleDetail = false;
	private EditText mEditDescText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_desc_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mEditDescText = (EditText) findViewById(R.id.circle_desc_edit_view);
		ImageButton backButton = (ImageButton) findViewById(R.id.circle_desc_back_button);
		Button sureButton = (Button) findViewById(R.id.circle_desc_sure_button);
		mEditDescText.setText(text());
		mEditDescText.requestFocus();
		// Puts the cursor after the existing text, so typing adds to the end.
		mEditDescText.setSelection(mEditDescText.getText().length());
		backButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	/** 编辑前的文字 */
	String text() {
		return isFromCircleDetail ? InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.note : CreateInterestCircleActivity.mDescContent;
	}

	/** 确定：写回编辑后的文字 */
	void save(String desc) {
		if (isFromCircleDetail) {
			InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.note = desc;
			sendBroadcast(new Intent(InterestCircleDetailActivity.ACTION_EDIT_DESC));
		} else {
			CreateInterestCircleActivity.mDescContent = desc;
		}
	}

	/** 离开时清掉入口标记 */
	void clearFrom() {
		isFromCircleDetail = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearFrom();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_desc_back_button:
			finish();
			break;
		case R.id.circle_desc_sure_button:
			// Only the confirm button saves; back leaves the source text unchanged.
			save(mEditDescText.getText().toString());
			finish();
			break;
		}
	}
}

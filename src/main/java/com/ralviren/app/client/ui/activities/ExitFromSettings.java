/*
 * Shows a confirm-exit dialog opened from settings. The exit button broadcasts the module close
 * action and finishes. The cancel button, or any touch the buttons don't handle, simply finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ralviren.app.client.R;

public class ExitFromSettings extends ZDMBaseActivity implements
		View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.exit_dialog_from_settings);
		mExit = (Button) findViewById(R.id.exitBtn0);
		mCancle = (Button) findViewById(R.id.exitBtn1);
		mExit.setOnClickListener(this);
		mCancle.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no child view consumed, so tapping
		// outside the buttons dismisses the dialog.
		finish();
		return true;
	}

	private Button mCancle;
	private Button mExit;
	private Context context;

	public void exitbutton1() {
		finish();
	}

	public void exitbutton0() {

		// Sent as a plain action with no extras, so each receiver registered for it decides what
		// closing means.
		sendBroadcast(new Intent("com.ralviren.app.client.module.close"));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exitBtn0:
			exitbutton0();
			break;
		case R.id.exitBtn1:
			exitbutton1();
			break;
		default:
			break;
		}
	}
}

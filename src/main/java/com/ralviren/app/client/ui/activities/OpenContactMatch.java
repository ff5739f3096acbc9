/*
 * Shows a screen explaining phone contact matching and lets the user go on to the contact
 * authorisation screen. The back button closes the screen, and the start button opens a
 * confirmation dialog. Confirming the dialog starts DoContactAuth and closes this activity, so
 * pressing back from there does not return here.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 开启手机通讯录匹配界面
 */
public class OpenContactMatch extends ZDMBaseActivity implements
		View.OnClickListener {

	/**
	 * Holds this activity so the anonymous dialog listener can build its intent without qualifying
	 * the outer class.
	 */
	private Context context;
	private TextView mTextView;
	private ImageButton mBackButton;
	private Button mOpenButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_phone_address_layout);
		init();
	}

	private void init() {
		mTextView = (TextView) findViewById(R.id.settings_phone_address_tip);
		mBackButton = (ImageButton) findViewById(R.id.settings_phone_address_back_button);
		mOpenButton = (Button) findViewById(R.id.settings_phone_address_start_button);
		// The tip string is run through DataUtil.ToDBC before display; the views must already be
		// found, because setContentView ran in onCreate before init.
		mTextView.setText(DataUtil.ToDBC(R_CommonUtils.getString(context,
				R.string.settings_phone_address_tips)));
		mBackButton.setOnClickListener(this);
		mOpenButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_phone_address_back_button:
			finish();
			break;
		case R.id.settings_phone_address_start_button:
			openDialog();
			break;
		}
	}

	private void openDialog() {
		AlertCustomDialog alertCustomDialog = new AlertCustomDialog(context,
				getString(R.string.open_contact_tip),
				new AlertCustomDialog.PositiveListener() {
					@Override
					public void onSureClick() {
						Intent intent = new Intent();
						intent.setClass(context, DoContactAuth.class);
						startActivity(intent);
						// Finishing right after startActivity removes this screen from the back
						// stack once the user has confirmed.
						OpenContactMatch.this.finish();
					}
				});
		alertCustomDialog.show();
	}
}

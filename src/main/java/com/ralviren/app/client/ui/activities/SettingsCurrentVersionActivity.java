/*
 * Shows the installed version name and, depending on three static fields filled in before this
 * screen opens, either the newer version with an update button or an up-to-date message. The
 * update button hands downloadURL to whichever app handles a VIEW intent for it.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;

/**
 * 设置--当前版本/版本更新 (AboutActivity 检查版本后设置静态字段)
 */
public class SettingsCurrentVersionActivity extends ZDMBaseActivity implements View.OnClickListener {

	/**
	 * These fields are read only once, in init, so values changed after onCreate show only when
	 * the screen is opened again.
	 */
	public static boolean isNewVersion = false;
	public static String newVersion = "";
	public static String downloadURL = "";

	private ImageButton mBackButton;
	private TextView mCurrentVersionText;
	private TextView mNewVersionText;
	private Button mUpdateButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_current_version_layout);
		init();
	}

	private void init() {
		mBackButton = (ImageButton) findViewById(R.id.settings_current_version_back_button);
		mCurrentVersionText = (TextView) findViewById(R.id.settings_current_version_text);
		mNewVersionText = (TextView) findViewById(R.id.settings_new_version_text);
		mUpdateButton = (Button) findViewById(R.id.settings_update_button);
		mBackButton.setOnClickListener(this);
		mUpdateButton.setOnClickListener(this);
		try {
			// If the package lookup throws, the label keeps the text from its layout.
			mCurrentVersionText.setText("当前版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (isNewVersion) {
			mNewVersionText.setText("最新版本：" + newVersion);
			mUpdateButton.setVisibility(View.VISIBLE);
		} else {
			mNewVersionText.setText("已是最新版本");
			// GONE rather than INVISIBLE, so the button takes no space when no update exists.
			mUpdateButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_current_version_back_button:
			finish();
			break;
		case R.id.settings_update_button:
			// 浏览器打开下载地址
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// downloadURL is used only from this button, which is visible only when isNewVersion
			// was true at init.
			intent.setData(Uri.parse(downloadURL));
			startActivity(intent);
			break;
		}
	}
}

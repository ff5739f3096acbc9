/*
 * Shows the About screen, with two rows that open web pages and a version row, and checks for an
 * update when the screen is created. onCreate inflates the layout, and init wires the click
 * handlers and then calls checkVersion. checkVersion parses the installed versionName as a float,
 * sends it through NetworkAsyncTask, and compares the reply's lastestVersion with it. The outcome
 * is written into static fields of SettingsCurrentVersionActivity, which the version row opens,
 * and onDestroy clears those fields.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_CheckVersion;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CheckVersion_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

public class AboutActivity extends ZDMBaseActivity implements View.OnClickListener {
	private RelativeLayout mAboutUsLayout, mServiceLayout, mVersionLayout;
	private Context context;
	private TextView version;
	private ImageButton mBackButton;
	private Intent intent;
	/**
	 * Installed version as a float, kept in a field so the network callback can compare against
	 * it.
	 */
	float versionCode = 0;
	private ImageView versionIcon, arrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_about_layout);
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the update state that the check callback wrote, so other code reading these
		// statics sees no pending update until a new check sets them.
		SettingsCurrentVersionActivity.isNewVersion = false;
		SettingsCurrentVersionActivity.newVersion = "";
		SettingsCurrentVersionActivity.downloadURL = "";
	}

	private void init() {
		mBackButton = (ImageButton) findViewById(R.id.settings_about_back_button);
		version = (TextView) findViewById(R.id.settings_about_version_text);
		versionIcon = (ImageView) findViewById(R.id.new_version_icon);
		arrow = (ImageView) findViewById(R.id.arrow_right);

		mServiceLayout = (RelativeLayout) findViewById(R.id.settings_about_service_layout);
		mVersionLayout = (RelativeLayout) findViewById(R.id.settings_about_version_layout);
		mAboutUsLayout = (RelativeLayout) findViewById(R.id.settings_about_us_layout);

		mBackButton.setOnClickListener(this);
		mServiceLayout.setOnClickListener(this);
		mVersionLayout.setOnClickListener(this);
		mAboutUsLayout.setOnClickListener(this);
		// If the package is not found, no check runs and the version text keeps its layout
		// default.
		try {
			checkVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void checkVersion() throws PackageManager.NameNotFoundException {
		PackageInfo pinfo = getPackageManager().getPackageInfo(
				"com.ralviren.app.client", PackageManager.GET_CONFIGURATIONS);
		String versionName = pinfo.versionName;
		// versionName must be a plain decimal such as "2.5"; a name like "2.5.1" throws
		// NumberFormatException, which is not caught here. Versions compare as decimals, so "1.10"
		// (1.1) ranks below "1.9".
		versionCode = Float.parseFloat(versionName);
		UrlPool.version = versionName;
		// The float is sent in its Java string form, for example "2" becomes "2.0".
		API_CheckVersion cv = new API_CheckVersion(versionCode + "");
		new NetworkAsyncTask(context, 136,
				cv, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						CheckVersion_Result version_Result = (CheckVersion_Result) result;
						float lastestVersionFloat = Float.parseFloat(version_Result.lastestVersion);
						// Only a strictly greater server version counts as new; an equal version
						// falls to the else branch.
						if (lastestVersionFloat > versionCode) {
							SettingsCurrentVersionActivity.isNewVersion = true;
							SettingsCurrentVersionActivity.newVersion = version_Result.lastestVersion;
							SettingsCurrentVersionActivity.downloadURL = version_Result.downloadURL;

							version.setText(R_CommonUtils.getString(
									AboutActivity.this, R.string.settings_new_version));
							versionIcon.setVisibility(View.VISIBLE);
							arrow.setVisibility(View.GONE);
						} else {
							SettingsCurrentVersionActivity.isNewVersion = false;
							SettingsCurrentVersionActivity.newVersion = "";
							SettingsCurrentVersionActivity.downloadURL = "";

							// Shows the raw installed name, not the float form.
							version.setText(versionName);
							versionIcon.setVisibility(View.GONE);
							arrow.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onException(API_Result error) {
						// On error only a toast is shown; the static update fields keep their
						// previous values.
						showShortToast(error.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_about_back_button:
			finish();
			break;
		case R.id.settings_about_us_layout:
		{
			intent = new Intent();
			intent.putExtra("url", "https://www.app.example/?method=index.getSourceFromKey&key=about_us");
			intent.putExtra("title", "\u5173\u4e8e\u6211\u4eec");
			intent.setClass(context, WebBrowser.class);
			startActivity(intent);
			break;
		}
		case R.id.settings_about_service_layout:
		{
			intent = new Intent();
			intent.putExtra("url", "https://www.app.example/?method=index.getSourceFromKey&key=terms");
			intent.putExtra("title", "\u6761\u6b3e\u58f0\u660e");
			intent.setClass(context, WebBrowser.class);
			startActivity(intent);
			break;
		}
		// Whatever the check stored in SettingsCurrentVersionActivity's static fields is already
		// in place when this screen opens.
		case R.id.settings_about_version_layout:
			intent = new Intent();
			intent.setClass(context, SettingsCurrentVersionActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume to the analytics agent; it is paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

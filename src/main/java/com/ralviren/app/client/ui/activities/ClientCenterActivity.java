/*
 * Customer-service screen with a phone row, a mail row and an address label, plus Umeng session
 * timing. Tapping the phone row dials the displayed number directly, but only when the number is
 * non-empty and CALL_PHONE is granted. Tapping the mail row or the address label opens a mail
 * composer addressed to the label's text.
 */
package com.ralviren.app.client.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;

public class ClientCenterActivity extends ZDMBaseActivity implements View.OnClickListener{
	private ImageButton mBackButton;// 返回键 
	private Context context;
	private RelativeLayout mLayout;//客服电话布局
	private RelativeLayout mMailLayout;
	private TextView mPhoneNum;
	private TextView mWebSite;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_client_center_layout);
		init();
	}

	private void init()
	{
		mLayout = (RelativeLayout) findViewById(R.id.settings_client_center_layout);
		mMailLayout = (RelativeLayout) findViewById(R.id.settings_client_mail_layout);
		mBackButton = (ImageButton) findViewById(R.id.settings_client_center_back_button);
		mPhoneNum = (TextView) findViewById(R.id.settings_client_center_phone_text);
		mWebSite = (TextView) findViewById(R.id.settings_client_center_web_text);
		mLayout.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mWebSite.setOnClickListener(this);
		mMailLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_client_center_layout:
			// 有拨号权限时才拨打
			String string=mPhoneNum.getText().toString();
			string=string.trim();
			// An empty or whitespace-only number ends the tap without any call.
			if (string==null|| string.equals("")) {
				return;
			}
			Intent intent= new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+string));
			// Without CALL_PHONE the tap is ignored silently; nothing requests the permission or
			// tells the user.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			startActivity(intent);
			break;
		case R.id.settings_client_center_back_button:
			finish();
			break;
		// Both views fall through to the same mail action, so the address is always read from
		// mWebSite.
		case R.id.settings_client_mail_layout:
		case R.id.settings_client_center_web_text:
			try {
				Intent entData = new Intent(Intent.ACTION_SENDTO);
				// Subject and body are blank, so the composer opens with only the recipient filled
				// in.
				entData.setData(Uri.parse("mailto:"+mWebSite.getText().toString()));
				entData.putExtra(Intent.EXTRA_SUBJECT, "");
				entData.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(entData);
				
			} catch (Exception e) {
				// Starting the activity throws when no app handles mailto, and the toast asks the
				// user to set up a mail account by hand.
				showShortToast("请手动设置邮箱账户");
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		//统计时长
		MobclickAgent.onResume(this);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		//统计时长
		MobclickAgent.onPause(this);
	}
}

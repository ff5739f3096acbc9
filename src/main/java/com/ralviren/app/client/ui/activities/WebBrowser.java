/*
 * Loads one URL from the intent into a WebView with JavaScript on, optionally hiding the title bar
 * and showing a progress dialog that the page-finished callback dismisses. When reload is set,
 * coming back to this activity after it was stopped reloads the page.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.dialog.ZDMProgressDialog;

/**
 * 内置浏览器
 * extras: url, title, showTitle(显示标题栏), showDialog(显示加载框), reload(返回本页时刷新)
 */
public class WebBrowser extends ZDMBaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private ImageButton mBackButton;
	private TextView mTitleText;
	private ZDMProgressDialog progressDialog;
	/**
	 * Read from the "reload" extra in init and checked in onRestart.
	 */
	private boolean reload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		reload = intent.getBooleanExtra("reload", false);
		mBackButton = (ImageButton) findViewById(R.id.web_back_button);
		mTitleText = (TextView) findViewById(R.id.web_title);
		mWebView = (WebView) findViewById(R.id.web_view);
		mBackButton.setOnClickListener(this);
		mTitleText.setText(intent.getStringExtra("title"));
		// showTitle defaults to true, so the bar is hidden only when the extra is explicitly
		// false.
		if (!intent.getBooleanExtra("showTitle", true)) {
			findViewById(R.id.web_title_layout).setVisibility(View.GONE);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once, for example on redirects, so the dialog
				// is dismissed only while it is showing.
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The dialog is shown before loadUrl, so it is already up when the first onPageFinished
		// arrives.
		if (intent.getBooleanExtra("showDialog", false)) {
			progressDialog = ZDMProgressDialog.createDialog(this);
			progressDialog.setMessage("页面加载中，请稍后..");
			progressDialog.show();
		}
		mWebView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart follows only onStop, so being briefly covered by a dialog does not reload the
		// page.
		if (reload) {
			mWebView.reload();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back_button:
			finish();
			break;
		}
	}
}

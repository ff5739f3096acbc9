/*
 * Opens the url extra in a WebView with JavaScript on and shows the title extra in the header,
 * reusing the web_browser layout without a progress dialog or reload handling. The plain
 * WebViewClient keeps link navigation inside this view.
 */
package com.ralviren.app.client.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;

/**
 * 新闻链接浏览 extras: url, title
 */
public class WebBrowser2 extends ZDMBaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private ImageButton mBackButton;
	private TextView mTitleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		mBackButton = (ImageButton) findViewById(R.id.web_back_button);
		mTitleText = (TextView) findViewById(R.id.web_title);
		mWebView = (WebView) findViewById(R.id.web_view);
		mBackButton.setOnClickListener(this);
		mTitleText.setText(getIntent().getStringExtra("title"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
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

/*
 * Shows a web page in a WebView with JavaScript enabled and covers the load with a progress
 * dialog. loadUrl starts the load and shows the dialog, and the WebViewClient's onPageFinished
 * dismisses it. The back button closes the screen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.dialog.ZDMProgressDialog;

public class SelectTimeActivity extends ZDMBaseActivity implements View.OnClickListener {
	
	private WebView coachSelectTime;
	private ImageButton back;
	private ZDMProgressDialog progressDialog;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coach_select_time);
		context = this;
		init();
	}
	
	private void init() {
		back = (ImageButton) findViewById(R.id.search_friend_result_back_button);
		back.setOnClickListener(this);
		coachSelectTime = (WebView) findViewById(R.id.selectTimeWebView);
		WebSettings webSettings = coachSelectTime.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		if (coachSelectTime != null ) {
			// The client is installed before the first loadUrl call so that onPageFinished also
			// fires for that first page.
			coachSelectTime.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// The guard skips the case where no dialog exists or it is already hidden. Any
					// exception from dismiss is printed and ignored.
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			loadUrl("http://www.coachapp.example/?from=web&method=coach.selectTime&car_id=8");
		}
	}
	
	public void loadUrl(String url) {
		if (coachSelectTime != null) {
			coachSelectTime.loadUrl(url);
			// The dialog is shown right after the load starts on the same thread, so it is already
			// visible before onPageFinished can run and dismiss it.
			progressDialog = ZDMProgressDialog.createDialog(context);
			progressDialog.setMessage("页面加载中，请稍后..");
			progressDialog.show();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_friend_result_back_button:
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Starts a WeChat payment for the order in the intent extras and reports the outcome as a toast.
 * onCreate builds WechatPay on the main thread, then runs pay with the user's auth code on a
 * worker thread. Setup errors, a false return from pay and the result in onResp all end in
 * showResult, which closes the activity.
 */
package com.ralviren.app.client.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.beans.WechatPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付：按订单(extra "order"、"hc")向微信发起支付，并接收支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "order" extra yields 0 and a missing "hc" yields null, and both are passed on
		// unchanged.
		final int orderId = getIntent().getIntExtra("order", 0);
		final String orderHC = getIntent().getStringExtra("hc");
		final WechatPay wechatPay;
		try {
			wechatPay = new WechatPay(this);
		} catch (Exception e) {
			showResult(e.getMessage());
			return;
		}
		// 取支付参数要联网，放到子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!wechatPay.pay(orderId, orderHC, UserInfo.getInstance().getAuthCode())) {
						showResult("支付参数错误");
					}
				} catch (Exception e) {
					showResult(e.getMessage());
				}
			}
		}).start();
	}

	private void showResult(final String msg) {
		// showResult is called from the worker thread, so the toast and finish are posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WXPayEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every code other than ERR_OK, a cancel included, is reported as unfinished.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			showResult("支付成功");
		} else {
			showResult("支付未完成");
		}
	}
}

/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk), which no package registry serves.
 * There is no WeChat app here, so nothing is ever paid: every request sent is answered, on the main thread,
 * to the handler last given to handleIntent, with a PayResp "user cancelled" (ERR_USER_CANCEL).
 * Only a test's own call to setNextPayPaid(true) makes the next answer "paid" (ERR_OK), once.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** WeChat version the stand-in reports (one that supports pay) */
	private static final int SUPPORT_API = 0x22000001;

	private static boolean nextPayPaid = false;

	/** for tests only: the next answer says paid */
	public static synchronized void setNextPayPaid(boolean paid) {
		nextPayPaid = paid;
	}

	private static synchronized boolean takeNextPayPaid() {
		boolean paid = nextPayPaid;
		nextPayPaid = false;
		return paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				this.handler = handler;
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				final IWXAPIEventHandler target = handler;
				final PayResp resp = new PayResp();
				resp.errCode = takeNextPayPaid() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				if (target != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							target.onResp(resp);
						}
					});
				}
				return true;
			}
		};
	}
}

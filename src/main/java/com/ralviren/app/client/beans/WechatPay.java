/*
 * Starts a WeChat payment from the app. The constructor binds an IWXAPI to the WXPayEntryActivity,
 * registers the app id, rejects clients whose supported API level is below a fixed minimum, and
 * passes the activity's intent to the API. pay then fetches payment parameters for an order from
 * the shop server, builds a PayReq from the JSON and sends it through that same API. Failures in
 * registration, the version check, the request or a server error reply surface as exceptions
 * carrying the message.
 */
package com.ralviren.app.client.beans;

import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralviren.app.client.utils.NetUtil;
import com.ralviren.app.client.wxapi.WXPayEntryActivity;

import org.json.JSONObject;

/**
 * 微信支付类
 */

public class WechatPay {

	private IWXAPI api;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * If registration or the version check fails, the exception is thrown before handleIntent
	 * runs.
	 */
	public WechatPay (WXPayEntryActivity content) throws Exception {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(content, APP_ID);				// 将该app注册到微信
		if (!api.registerApp(APP_ID)) {
			throw new Exception("微信授权失败");
		}
		// 期望支持的版本
		if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			throw new Exception("当前微信版本不支持支付");
		}
		api.handleIntent(content.getIntent(), content);
	}
	
	/**
	 * 支持支付的最低微信版本
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * @param orderId 订单id
	 * @param orderHC 订单hc
	 * @param authCode 用户authcode
	 * @return 是否已向微信发起支付请求
	 * @throws Exception
	 */
	public boolean pay(int orderId, String orderHC, String authCode) throws Exception {
		// The base address comes from the "shop.address" system property when set, otherwise the
		// default; order id, hc and authCode are appended to the query as given.
		String url = System.getProperty("shop.address", "https://www.shop.example/") + "payment/getWechatParams/?order=" + orderId + "&hc=" + orderHC + "&from=android&authCode=" + authCode;
		try {
			byte[] buf = NetUtil.httpGet(url);
			// A null or empty body is treated as a server failure and thrown.
			if (buf != null && buf.length > 0) {
				String content = new String(buf);
				Log.d("get server pay params:", content);
				JSONObject json = new JSONObject(content);
				// A reply containing "retcode" is an error reply; its retmsg becomes the exception
				// message.
				if(null == json || json.has("retcode")){
					Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
					throw new Exception(json.getString("retmsg"));
				}else{
					PayReq req = new PayReq();
					req.appId			= json.getString("appid");
					// partnerid is read as an int and turned back into a string, so a non-numeric
					// value throws JSONException.
					req.partnerId		= String.valueOf(json.getInt("partnerid"));
					req.prepayId		= json.getString("prepayid");
					req.nonceStr		= json.getString("noncestr");
					req.timeStamp		= json.getString("timestamp");
					req.packageValue	= json.getString("package");
					req.sign			= json.getString("sign");
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
					if (req.checkArgs()) {
						api.registerApp(APP_ID);
						boolean result = api.sendReq(req);
						return result;
					}
				}
			} else {
				Log.d("PAY_GET", "服务器请求错误");
				throw new Exception ("服务器请求错误");
			}
		} catch (Exception e) {
			// The exception is logged and rethrown unchanged, so callers receive the original
			// exception type.
			Log.e("PAY_GET", "异常：" + e.getMessage());
			throw e;
		}
		return false;
	}
}

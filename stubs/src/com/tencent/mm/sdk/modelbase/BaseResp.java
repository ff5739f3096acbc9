/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk), which no package registry serves.
 * Only what the app uses: the response IWXAPIEventHandler.onResp receives and its error code.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Only two codes here; the SDK's ErrCode also defines others, such as ERR_COMM (-1) and
	 * ERR_AUTH_DENIED (-4).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}

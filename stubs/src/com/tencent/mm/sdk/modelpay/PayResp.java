/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk), which no package registry serves.
 * The answer to a PayReq.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}

/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk), which no package registry serves.
 * Only what the app uses: the request type IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Declares neither getType() nor checkArgs(), unlike the SDK's BaseReq, which makes both abstract.
 */
public abstract class BaseReq {
}

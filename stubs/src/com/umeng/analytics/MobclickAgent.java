/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent). The served com.umeng.umsdk:analytics:8.0.0
 * cannot run under Robolectric (its common module in a matching version is not served), and an analytics service is
 * not rebuilt here: the calls the app makes are written to the log and nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onProfileSignIn(String uid) {
		Log.i(TAG, "sign in " + uid);
	}
}

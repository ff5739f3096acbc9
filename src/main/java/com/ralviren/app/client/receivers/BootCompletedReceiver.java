/*
 * Starts the push service when a broadcast arrives, using the application-wide context rather than
 * the one passed to onReceive.
 */
package com.ralviren.app.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.service.PushService;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushService.actionStart(UPL_Application.context);
	}

}

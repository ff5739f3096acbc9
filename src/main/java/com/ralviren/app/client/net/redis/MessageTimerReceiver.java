/*
 * Each broadcast hands the oldest entry in the shared static list to MessageBackClass.MessageBack,
 * so messages go out one per broadcast, in order.
 */
package com.ralviren.app.client.net.redis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MessageTimerReceiver extends BroadcastReceiver {
	public static List<MessageReceiverList> messageList = new ArrayList<MessageReceiverList>();
	@Override
	public void onReceive(Context context, Intent intent) {
		if(messageList.size() > 0){
			MessageReceiverList messageReceiverList = messageList.get(0);
			MessageBackClass.MessageBack(messageReceiverList.message, context, messageReceiverList.pushService, messageReceiverList.key);
			// The entry is removed only after delivery, so if MessageBack throws, it stays at the
			// head of the list.
			messageList.remove(0);
		}
	}

}

/*
 * Data holder for a message plus the context, push service and key used to deliver it.
 */
package com.ralviren.app.client.net.redis;

import android.content.Context;

import com.ralviren.app.client.service.PushService;

public class MessageReceiverList {

    public String message;
    public Context context;
    public PushService pushService;
    public String key;
}

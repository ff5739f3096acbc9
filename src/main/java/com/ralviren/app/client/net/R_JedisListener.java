/*
 * Jedis pub/sub listener that only writes each callback to the log under tag "AAA". Message
 * callbacks log the channel, any pattern and the text; subscribe and unsubscribe callbacks log the
 * channel or pattern with the subscription count Jedis passes in.
 */
package com.ralviren.app.client.net;

import android.util.Log;

import redis.clients.jedis.JedisPubSub;

public class R_JedisListener extends JedisPubSub{


	@Override
	public void onMessage(String channel, String message) {
		 // Channel and message are joined with a newline into a single log entry.
		 Log.i("AAA", "onMessage channel = "+channel+"\n message = "+message);
	}

	@Override
	public void onPMessage(String pattern, String channel, String message) {
		 Log.i("AAA", "onPMessage pattern = "+pattern+"\n channel = "+channel+"\n message = "+message);
	}

	@Override
	public void onPSubscribe(String pattern, int subscribedChannels) {
		 Log.i("AAA", "onPSubscribe pattern = "+pattern+"\n subscribedChannels = "+subscribedChannels);
	}

	@Override
	public void onPUnsubscribe(String pattern, int subscribedChannels) {
		 Log.i("AAA", "onPUnsubscribe pattern = "+pattern+"\n subscribedChannels = "+subscribedChannels);
	}

	@Override
	public void onSubscribe(String channel, int subscribedChannels) {
		 Log.i("AAA", "onSubscribe channel = "+channel+"\n subscribedChannels = "+subscribedChannels);
	}

	@Override
	public void onUnsubscribe(String channel, int subscribedChannels) {
		 Log.i("AAA", "onUnsubscribe channel = "+channel+"\n subscribedChannels = "+subscribedChannels);
	}

}

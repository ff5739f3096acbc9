/*
 * Runs Redis work on new threads with a fresh Jedis connection for each call. runJedis subscribes
 * an R_JedisListener to CHANNEL, and sendMsg publishes one message through R_JedisPublisher.
 * REDIS_HOST and REDIS_PORT must be set before either call.
 */
package com.ralviren.app.client.net;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class R_RedisManager {
	public static int MAX_ACTIVE = 5;
	public static String REDIS_HOST = "";
	public static String CHANNEL = "";
	private static JedisPoolConfig poolConfig;
	private static JedisPool jedisPool;
	public static int REDIS_PORT = -1;

	// connects with the configured REDIS_HOST, REDIS_PORT and CHANNEL fields
	public static void runJedis(String host, final int port, String channel) {
		final Jedis jedis = new Jedis(REDIS_HOST, REDIS_PORT);
		final R_JedisListener jedisListener = new R_JedisListener();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// subscribe blocks for as long as the subscription lasts, which is why it runs on
				// its own thread.
				jedis.subscribe(jedisListener, CHANNEL);
			}
		});
		t.start();

	}

	public static void sendMsg(final String message, final String channel) {
		final Jedis jedis = new Jedis(REDIS_HOST, REDIS_PORT);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					R_JedisPublisher jp = new R_JedisPublisher(jedis, channel,
							message);
					jp.sendMsg();
				} finally {
					if (jedisPool != null) {
						jedisPool.returnResource(jedis);
					} else {
						jedis.disconnect();
					}
				}
			}
		});
		t.start();
	}

}

/*
 * Keeps a Jedis connection, channel and message fixed at construction; each sendMsg call publishes
 * that same message to that channel.
 */
package com.ralviren.app.client.net;

import redis.clients.jedis.Jedis;

public class R_JedisPublisher {
	private Jedis publisherJedis;
	private String msg;
	private String channel;
	public R_JedisPublisher(Jedis publisherJedis,String channel,String msg)
	{
		this.publisherJedis = publisherJedis;
		this.channel = channel;
		this.msg = msg;
		
	}
	
	
	public void sendMsg()
	{
		publisherJedis.publish(channel, msg);
	}
	
	
}

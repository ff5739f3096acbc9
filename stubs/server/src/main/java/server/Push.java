package server;

import org.json.JSONObject;

import redis.clients.jedis.Jedis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Redis side (server-api.md §6). The app connects to the Redis that connect.subscribeChatHost names, sends
 * `AUTH auth_pass <authCode>` and SUBSCRIBEs to usr<uid>, cht<gid>, cirl<cid>, comm<comid>; the server PUBLISHes there.
 * Redis is found from the system properties redis.host / redis.port (default 127.0.0.1:6379).
 */
final class Push {

	static final String HOST = System.getProperty("redis.host", "127.0.0.1");
	static final int PORT = Integer.getInteger("redis.port", 6379);

	/** Messages that reached no subscriber, by channel: sent again on notice.sendMissedNotice. */
	private static final Map<String, List<String>> missed = new HashMap<>();

	/** Lets Redis accept `AUTH auth_pass <authCode>`: one more password of the ACL user, the others stay valid. */
	static void allow(String authCode) {
		try (Jedis j = new Jedis(HOST, PORT)) {
			j.aclSetUser("auth_pass", "on", ">" + authCode, "allchannels", "-@all",
					"+subscribe", "+unsubscribe", "+psubscribe", "+punsubscribe", "+ping");
		} catch (Exception e) {
			System.err.println("redis: cannot allow an authCode: " + e);
		}
	}

	/** Redis no longer accepts that authCode (logout, or the account logged in on another device). */
	static void revoke(String authCode) {
		try (Jedis j = new Jedis(HOST, PORT)) {
			j.aclSetUser("auth_pass", "<" + authCode);
		} catch (Exception e) {
			System.err.println("redis: cannot revoke an authCode: " + e);
		}
	}

	/**
	 * A push message as MessageBackClass.parseMsg reads it: `_tp` type, `uid` + `nickname` of the sender, `_m` payload
	 * (a JSONObject is sent as its text; `_tp` 1 takes plain text). `_t`, `_id` and `_sid` are added by publish.
	 */
	static JSONObject message(int tp, String uid, String nickname, Object m) {
		return new JSONObject().put("_tp", String.valueOf(tp)).put("uid", uid).put("nickname", nickname)
				.put("_m", m.toString());
	}

	/** PUBLISHes msg on channel, filling `_t` (seconds), `_id` and `_sid` (= channel) when they are missing. */
	static JSONObject publish(String channel, JSONObject msg) {
		if (!msg.has("_t")) msg.put("_t", String.valueOf(Store.now()));
		if (!msg.has("_id")) msg.put("_id", Store.nextId("msg"));
		if (!msg.has("_sid")) msg.put("_sid", channel);
		if (msg.opt("_m") instanceof JSONObject) msg.put("_m", msg.get("_m").toString());
		send(channel, msg.toString());
		return msg;
	}

	private static void send(String channel, String text) {
		long receivers = 0;
		try (Jedis j = new Jedis(HOST, PORT)) {
			receivers = j.publish(channel, text);
		} catch (Exception e) {
			System.err.println("redis: cannot publish on " + channel + ": " + e);
		}
		// a kick (android_global<device>) is not kept: a device that was away learns it from sendMissedNotice (1389)
		if (receivers == 0 && !channel.startsWith("android_global")) missed.computeIfAbsent(channel, x -> new ArrayList<>()).add(text);
	}

	/** Sends again what reached nobody on these channels (notice.sendMissedNotice). */
	static void replay(List<String> channels) {
		for (String channel : channels) {
			List<String> texts = missed.remove(channel);
			if (texts == null) continue;
			for (String text : texts) send(channel, text);
		}
	}
}

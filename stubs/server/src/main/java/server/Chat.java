package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat: one-to-one, group, circle and guild messages and chat groups (chat.*), guild notices. Parameters as the app's API_* request classes send them, replies as R_JsonParser reads them.
 * Every message is published to the channel of its receivers (server-api.md §6): `_tp` 2 on usr<to_uid>, cht<group_id>
 * or cirl<circle_id> (a guild's chat is its guild circle), `_tp` 6 (guild notice) on comm<comid>; group changes reach
 * the users concerned on usr<uid> (`_tp` 23 added, 24 removed, 25 group dismissed). Image and voice messages come as
 * multipart uploads (file part fileImage[] or fileName[]); the file is kept and its fid is the message content.
 * Subject news (data/news.json, written by an editorial office the app cannot reach) go as `_tp` 5 from uid 2 on
 * usr<uid> to the players of the news' subject, once each, when their push service asks for missed messages.
 */
final class Chat {

	/** A chat group (cht<group_id>). */
	static final class Group {
		String group_id, name, creator_uid;
		long create_time = Store.now();
		Set<String> members = new LinkedHashSet<>(); // uids
	}

	static final Map<String, Group> groups = new LinkedHashMap<>(); // group_id →

	private static final List<JSONObject> news = new ArrayList<>(); // data/news.json: {game_id, _id, chat_time, msg_type, content[]}
	private static final Map<String, Set<String>> newsSent = new HashMap<>(); // uid → news _ids

	static void register(Map<String, Server.Handler> m) throws Exception {
		Path file = Paths.get(System.getProperty("data.dir", "data"), "news.json");
		if (Files.exists(file)) {
			JSONArray all = new JSONArray(Files.readString(file, StandardCharsets.UTF_8));
			for (int i = 0; i < all.length(); i++) news.add(all.getJSONObject(i));
		}
		m.put("chat.getMyChatGroupList", Chat::getMyChatGroupList);
		m.put("chat.createChatGroup", Chat::createChatGroup);
		m.put("chat.listGroupUsers", Chat::listGroupUsers);
		m.put("chat.addUserToChatGroup", Chat::addUserToChatGroup);
		m.put("chat.removeUserFromChatGroup", Chat::removeUserFromChatGroup);
		m.put("chat.removeChatGroup", Chat::removeChatGroup);
		m.put("chat.setChatGroupName", Chat::setChatGroupName);
		m.put("chat.sendMessageToFriend", Chat::sendMessageToFriend);
		m.put("chat.sendMessageToGroup", Chat::sendMessageToGroup);
		m.put("chat.sendMessageToCirlce", Chat::sendMessageToCircle);
		m.put("chat.sendMessageToCommune", Chat::sendMessageToCommune);
		m.put("commune.sendNoticeToCommune", Chat::sendNoticeToCommune);
		m.put("circle.getThreeListCircle", Chat::getThreeListCircle);
	}

	// ---- chat groups

	/** [115] size: a top-level array of my groups {group_id, name, create_time, creator_uid, user_num}. */
	static Object getMyChatGroupList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray out = new JSONArray();
		for (Group g : groups.values()) {
			if (!g.members.contains(me.uid)) continue;
			out.put(new JSONObject().put("group_id", g.group_id).put("name", g.name)
					.put("create_time", String.valueOf(g.create_time)).put("creator_uid", g.creator_uid)
					.put("user_num", String.valueOf(g.members.size())));
		}
		return out;
	}

	/** [112] group_name, user_ids[]: a group of me and them; each of them is told (`_tp` 23). Answers {group_id}. */
	static Object createChatGroup(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (req.p("group_name").isEmpty()) return Store.error("400", "请输入群名称");
		Group g = new Group();
		g.group_id = Store.nextId("group");
		g.name = req.p("group_name");
		g.creator_uid = me.uid;
		g.members.add(me.uid);
		groups.put(g.group_id, g);
		add(g, me, req.list("user_ids"));
		return new JSONObject().put("group_id", g.group_id);
	}

	/** [114] group_id, page (1-based), size: {total, list} of the members. */
	static Object listGroupUsers(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Group g = groups.get(req.p("group_id"));
		if (g == null || !g.members.contains(me.uid)) return Store.error("404", "该群不存在");
		int size = req.p("size").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(req.p("size"));
		int page = req.p("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(req.p("page")));
		List<String> all = new ArrayList<>(g.members);
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < all.size() && i < (long) page * size; i++) {
			Store.User u = Store.users.get(all.get(i));
			list.put(new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("sex", u.sex)
					.put("avatar_small", ""));
		}
		return new JSONObject().put("total", String.valueOf(all.size())).put("list", list);
	}

	/** [116] group_id, user_ids[]: a member adds users; each is told (`_tp` 23). */
	static Object addUserToChatGroup(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Group g = groups.get(req.p("group_id"));
		if (g == null || !g.members.contains(me.uid)) return Store.error("404", "该群不存在");
		if (req.list("user_ids").isEmpty()) return Store.error("400", "请选择好友");
		add(g, me, req.list("user_ids"));
		return Store.ok("添加成功");
	}

	private static void add(Group g, Store.User by, List<String> uids) {
		for (String uid : uids) {
			if (!Store.users.containsKey(uid) || !g.members.add(uid)) continue;
			Push.publish("usr" + uid, Push.message(23, by.uid, by.nickname,
					new JSONObject().put("group_id", g.group_id).put("group_name", g.name)));
		}
	}

	/** [118] group_id, user_ids[]: the creator removes members, or a member removes himself (leaves); each is told (24). */
	static Object removeUserFromChatGroup(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Group g = groups.get(req.p("group_id"));
		if (g == null || !g.members.contains(me.uid)) return Store.error("404", "该群不存在");
		List<String> uids = req.list("user_ids");
		if (!g.creator_uid.equals(me.uid) && !uids.equals(List.of(me.uid))) return Store.error("403", "只有群主可以移除成员");
		for (String uid : uids) {
			if (!g.members.remove(uid) || uid.equals(me.uid)) continue;
			Push.publish("usr" + uid, Push.message(24, me.uid, me.nickname, new JSONObject().put("group_id", g.group_id)));
		}
		if (g.members.isEmpty()) groups.remove(g.group_id);
		return Store.ok("已移除");
	}

	/** [119] group_id: the creator dismisses the group; the other members are told (`_tp` 25). */
	static Object removeChatGroup(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Group g = groups.get(req.p("group_id"));
		if (g == null || !g.members.contains(me.uid)) return Store.error("404", "该群不存在");
		if (!g.creator_uid.equals(me.uid)) return Store.error("403", "只有群主可以解散该群");
		groups.remove(g.group_id);
		for (String uid : g.members) {
			if (uid.equals(me.uid)) continue;
			Push.publish("usr" + uid, Push.message(25, me.uid, me.nickname, new JSONObject().put("group_id", g.group_id)));
		}
		return Store.ok("该群已解散");
	}

	/** [134] group_id, group_name. */
	static Object setChatGroupName(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Group g = groups.get(req.p("group_id"));
		if (g == null || !g.members.contains(me.uid)) return Store.error("404", "该群不存在");
		if (req.p("group_name").isEmpty()) return Store.error("400", "请输入群名称");
		g.name = req.p("group_name");
		return Store.ok("修改成功");
	}

	// ---- messages [111, 113, 120]: success is {_id, _t} without msgCode

	/** to_uid, msg_type, content (or a file): published on usr<to_uid>. */
	static Object sendMessageToFriend(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.User to = Store.users.get(req.p("to_uid"));
		if (to == null) return Store.error("404", "用户不存在");
		if (to.blacklist.contains(me.uid)) return Store.error("403", "对方已将您加入黑名单");
		JSONObject m = body(req, me);
		if (m == null) return Store.error("400", "消息内容不能为空");
		return sent(Push.publish("usr" + to.uid, Push.message(2, me.uid, me.nickname, m.put("to_uid", to.uid))));
	}

	/** group_id, msg_type, content (or a file): published on cht<group_id>. */
	static Object sendMessageToGroup(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Group g = groups.get(req.p("group_id"));
		if (g == null || !g.members.contains(me.uid)) return Store.error("403", "您已不在该群中");
		JSONObject m = body(req, me);
		if (m == null) return Store.error("400", "消息内容不能为空");
		m.put("group_id", g.group_id).put("from_group_name", g.name);
		return sent(Push.publish("cht" + g.group_id, Push.message(2, me.uid, me.nickname, m)));
	}

	/** circle_id, cate_id, msg_type, content (or a file): a member's message, published on cirl<circle_id>. */
	static Object sendMessageToCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		return toCircle(req, me, Store.circles.get(req.p("circle_id")));
	}

	/** circle_id, cate_id 1, comid, msg_type, content (or a file): a guild member's message in the guild circle. */
	static Object sendMessageToCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = Store.communes.get(req.p("comid"));
		if (c == null || !c.members.containsKey(me.uid)) return Store.error("403", "您不是该公会成员");
		return toCircle(req, me, Store.circles.get(c.circle_id));
	}

	private static Object toCircle(Server.Request req, Store.User me, Store.Circle c) {
		if (c == null || !c.members.contains(me.uid)) return Store.error("403", "您不是该圈子成员");
		JSONObject m = body(req, me);
		if (m == null) return Store.error("400", "消息内容不能为空");
		m.put("cate_id", c.cate_id).put("key_id", c.circle_id).put("from_group_name", c.circle_name);
		return sent(Push.publish("cirl" + c.circle_id, Push.message(2, me.uid, me.nickname, m)));
	}

	/** [563] comid, msg_type, content (or a file): the leader's or a vice-leader's notice, published on comm<comid>. */
	static Object sendNoticeToCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = Store.communes.get(req.p("comid"));
		String rank = c == null ? null : c.members.get(me.uid);
		if (rank == null) return Store.error("403", "您不是该公会成员");
		if (!rank.equals("6") && !rank.equals("5")) return Store.error("403", "只有会长和副会长可以发布公会通知");
		JSONObject m = body(req, me);
		if (m == null) return Store.error("400", "通知内容不能为空");
		m.put("from_uid", me.uid).put("group_id", rank).put("comid", c.comid).put("comm_name", c.name);
		Push.publish("comm" + c.comid, Push.message(6, me.uid, me.nickname, m));
		return Store.ok("通知已发布");
	}

	/** The `_m` of a message: msg_type, the sender, content (text, or the fid of the uploaded image or voice). */
	private static JSONObject body(Server.Request req, Store.User me) {
		String type = req.p("msg_type"), content = req.p("content");
		List<Store.Upload> files = req.files(type.equals("3") ? "fileName" : "fileImage");
		if (!type.equals("1")) {
			if (files.isEmpty()) return null;
			content = Store.nextId("fid");
			Store.files.put(content, files.get(0));
		} else if (content.trim().isEmpty()) {
			return null;
		}
		return new JSONObject().put("msg_type", type).put("content", content).put("from_nickname", me.nickname)
				.put("from_avatar", "http://127.0.0.1:" + System.getProperty("port", "18080")
						+ "/rest.php?method=user.getAvatar&size=big&uid=" + me.uid);
	}

	private static JSONObject sent(JSONObject msg) {
		return new JSONObject().put("_id", msg.getString("_id")).put("_t", msg.getString("_t"));
	}

	// ---- circles whose chats a user hears

	/**
	 * [540] {arrCommuneCircle, arrGameCircles, arrJoyCircles}: my guild, game and interest circles. The parser has no
	 * error path: an ended session gets three empty lists, and the push service goes on to notice.sendMissedNotice,
	 * which tells it that the session ended.
	 */
	static Object getThreeListCircle(Server.Request req) {
		Store.User me = Store.me(req);
		JSONArray communes = new JSONArray(), games = new JSONArray(), joys = new JSONArray();
		for (Store.Circle c : Store.circles.values()) {
			if (me == null || !c.members.contains(me.uid)) continue;
			JSONObject o = new JSONObject().put("circle_id", c.circle_id).put("circle_name", c.circle_name)
					.put("number", String.valueOf(c.members.size()))
					.put("view_disabled", c.viewDisabled.contains(me.uid) ? "1" : "0");
			if (c.cate_id.equals("1")) communes.put(o.put("source_id", c.source_id));
			else if (c.cate_id.equals("2")) games.put(o);
			else joys.put(o);
		}
		return new JSONObject().put("arrCommuneCircle", communes).put("arrGameCircles", games).put("arrJoyCircles", joys);
	}

	// ---- subject news

	/** Sends uid the news of the subjects he plays that he has not had yet (called by notice.sendMissedNotice). */
	static void news(String uid) {
		Store.User u = Store.users.get(uid);
		Set<String> sent = newsSent.computeIfAbsent(uid, x -> new LinkedHashSet<>());
		for (JSONObject n : news) {
			if (!u.games.contains(n.getString("game_id")) || !sent.add(n.getString("_id"))) continue;
			JSONObject m = new JSONObject(n.toString());
			m.remove("game_id");
			Push.publish("usr" + uid, Push.message(5, "2", "学科新闻", m));
		}
	}
}

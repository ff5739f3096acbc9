package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Friends, recommendations and the blacklist: friend.*, recommender.getCircleAndFriends. Parameters as the app's API_*
 * request classes send them, replies as R_JsonParser reads them (cmd in brackets). A friendship is kept on both sides in
 * Store.User.friends; an application waits here until the other side confirms or rejects it. Requests and new friendships
 * reach the other user as pushes on usr<uid>: `_tp` 3 (friend application, shown in InvateMsg) and `_tp` 263 (added as
 * a friend, a system message).
 */
final class Friends {

	/** The service accounts every user has in the friend list: 3 = customer service, 4 = the official account. */
	static final List<String> SERVICE = Arrays.asList("3", "4");

	/** Open friend applications: uid of the one asked → (uid of the applicant → note). */
	private static final Map<String, Map<String, String>> applications = new HashMap<>();

	static void register(Map<String, Server.Handler> m) {
		service("3", "Ai learning客服");
		service("4", "Ai learning官方");
		m.put("friend.getMyFriends", Friends::getMyFriends);
		m.put("friend.addFriend", Friends::addFriend);
		m.put("friend.applyToAddFriend", Friends::applyToAddFriend);
		m.put("friend.confirmFriend", Friends::confirmFriend);
		m.put("friend.rejectFriend", Friends::rejectFriend);
		m.put("friend.removeFriend", Friends::removeFriend);
		m.put("friend.addFriendToMyBlacklist", Friends::addFriendToMyBlacklist);
		m.put("friend.addBlackListByNickname", Friends::addBlackListByNickname);
		m.put("friend.removeFriendFromBlackList", Friends::removeFriendFromBlackList);
		m.put("friend.findFriendInPhoneEnabled", Friends::findFriendInPhoneEnabled);
		m.put("friend.findFriendBySameGame", Friends::findFriendBySameGame);
		m.put("friend.findFriendBySameCommune", Friends::findFriendBySameCommune);
		m.put("friend.findFriendBySameCity", Friends::findFriendBySameCity);
		m.put("friend.findUserByTime", Friends::findUserByTime);
		m.put("recommender.getCircleAndFriends", Friends::getCircleAndFriends);
	}

	private static void service(String uid, String nickname) {
		Store.User u = new Store.User();
		u.uid = uid;
		u.username = "service" + uid;
		u.nickname = nickname;
		u.setting_join_me = "REJECT_ALL";
		Store.users.put(uid, u);
	}

	/** Makes a and b friends of each other; b learns it by a `_tp` 263 push. */
	private static void befriend(Store.User a, Store.User b) {
		a.friends.add(b.uid);
		b.friends.add(a.uid);
		Map<String, String> open = applications.get(a.uid);
		if (open != null) open.remove(b.uid);
		open = applications.get(b.uid);
		if (open != null) open.remove(a.uid);
		Push.publish("usr" + b.uid, Push.message(263, a.uid, a.nickname,
				new JSONObject().put("msg", a.nickname + " 已添加您为好友").put("nickname", a.nickname)));
	}

	private static void unfriend(Store.User a, String uid) {
		a.friends.remove(uid);
		Store.User b = Store.users.get(uid);
		if (b != null) b.friends.remove(a.uid);
	}

	/** Why me may not ask u to be a friend, or null. */
	private static Object refusal(Store.User me, Store.User u) {
		if (u == null) return Store.error("404", "用户不存在");
		if (u == me) return Store.error("400", "不能添加自己为好友");
		if (me.friends.contains(u.uid)) return Store.error("409", "对方已经是您的好友");
		if (u.blacklist.contains(me.uid) || u.setting_join_me.equals("REJECT_ALL")) {
			return Store.error("403", "对方拒绝添加好友");
		}
		return null;
	}

	// ---- my friends

	/** [516] {total, list}: the service accounts, then my friends, each as the user info. */
	static Object getMyFriends(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray list = new JSONArray();
		for (String uid : SERVICE) list.put(Store.userInfo(Store.users.get(uid), me, null));
		for (String uid : me.friends) list.put(Store.userInfo(Store.users.get(uid), me, null));
		return new JSONObject().put("total", String.valueOf(list.length())).put("list", list);
	}

	/** [108] fuid: adds a user who lets anyone in (setting_join_me OPENED) directly. */
	static Object addFriend(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.User u = Store.users.get(req.p("fuid"));
		Object no = refusal(me, u);
		if (no != null) return no;
		if (!u.setting_join_me.equals("OPENED")) return Store.error("403", "对方需要验证，请发送好友申请");
		befriend(me, u);
		return Store.ok("添加成功");
	}

	/** [109] fuid, applynote: asks fuid; the application is pushed to usr<fuid> (`_tp` 3). */
	static Object applyToAddFriend(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.User u = Store.users.get(req.p("fuid"));
		Object no = refusal(me, u);
		if (no != null) return no;
		applications.computeIfAbsent(u.uid, x -> new LinkedHashMap<>()).put(me.uid, req.p("applynote"));
		JSONObject m = new JSONObject().put("from_uid", me.uid).put("from_nickname", me.nickname)
				.put("from_content", req.p("applynote")).put("from_avatar", "")
				.put("content", me.nickname + " 请求添加您为好友");
		Push.publish("usr" + u.uid, Push.message(3, me.uid, me.nickname, m));
		return Store.ok("好友申请已发送");
	}

	/** [117] fuid[]: accepts the applications of these users. */
	static Object confirmFriend(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Map<String, String> open = applications.getOrDefault(me.uid, Collections.emptyMap());
		List<String> uids = req.list("fuid");
		for (String uid : uids) {
			if (!open.containsKey(uid) || Store.users.get(uid) == null) return Store.error("404", "该好友申请已失效");
		}
		for (String uid : uids) befriend(me, Store.users.get(uid));
		return Store.ok("已同意");
	}

	/** [568] fuid[]: turns these applications down. */
	static Object rejectFriend(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Map<String, String> open = applications.getOrDefault(me.uid, Collections.emptyMap());
		for (String uid : req.list("fuid")) open.remove(uid);
		return Store.ok("已忽略");
	}

	/** [565] fuid: ends the friendship on both sides. */
	static Object removeFriend(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (!me.friends.contains(req.p("fuid"))) return Store.error("404", "对方不是您的好友");
		unfriend(me, req.p("fuid"));
		return Store.ok("删除成功");
	}

	// ---- blacklist (read by user.getBlackList)

	/** [517] buids "uid1,uid2": blacklists them, which also ends the friendships. */
	static Object addFriendToMyBlacklist(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<String> uids = new ArrayList<>();
		for (String uid : req.p("buids").split(",")) {
			if (!uid.trim().isEmpty()) uids.add(uid.trim());
		}
		if (uids.isEmpty()) return Store.error("400", "请选择用户");
		for (String uid : uids) {
			if (Store.users.get(uid) == null || uid.equals(me.uid)) return Store.error("404", "用户不存在");
		}
		for (String uid : uids) {
			unfriend(me, uid);
			me.blacklist.add(uid);
		}
		return Store.ok("已加入黑名单");
	}

	/** [572] nickname: blacklists the user with that nickname; answers {userinfo:{uid}} (no msgCode). */
	static Object addBlackListByNickname(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.User u = Store.byNickname(req.p("nickname"));
		if (u == null || u == me) return Store.error("404", "该用户不存在");
		unfriend(me, u.uid);
		me.blacklist.add(u.uid);
		return new JSONObject().put("userinfo", new JSONObject().put("uid", u.uid).put("nickname", u.nickname));
	}

	/** [518] buid. */
	static Object removeFriendFromBlackList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (!me.blacklist.remove(req.p("buid"))) return Store.error("404", "该用户不在黑名单中");
		return Store.ok("已移出黑名单");
	}

	// ---- finding people

	/** [522] my_phone "p1,p2,…,": the users who bound one of these phones (user.setMyPhone); a top-level array. */
	static Object findFriendInPhoneEnabled(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<String> phones = Arrays.asList(req.p("my_phone").split(","));
		JSONArray out = new JSONArray();
		for (Store.User u : Store.users.values()) {
			if (u == me || u.my_phone.isEmpty() || !phones.contains(u.my_phone)) continue;
			out.put(new JSONObject().put("uid", u.uid).put("username", u.username).put("nickname", u.nickname)
					.put("my_phone", u.my_phone).put("is_my_friend", me.friends.contains(u.uid))
					.put("settings", new JSONObject().put("setting_join_me", u.setting_join_me)
							.put("setting_view_my_share", u.setting_view_my_share)));
		}
		return out;
	}

	/** [543] page, size, game_ids[] (default: the games I play). */
	static Object findFriendBySameGame(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<String> ids = req.hasList("game_ids") ? req.list("game_ids") : me.games;
		return page(req, me, u -> !Collections.disjoint(u.games, ids));
	}

	/** [544] page, size, comids[] (default: my guilds). */
	static Object findFriendBySameCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<String> ids = req.list("comids");
		if (!req.hasList("comids")) {
			for (Store.Commune c : Store.communes.values()) {
				if (c.members.containsKey(me.uid)) ids.add(c.comid);
			}
		}
		return page(req, me, u -> {
			for (String comid : ids) {
				Store.Commune c = Store.communes.get(comid);
				if (c != null && c.members.containsKey(u.uid)) return true;
			}
			return false;
		});
	}

	/** [545] page, size, resideprovince, residecity. */
	static Object findFriendBySameCity(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String province = req.p("resideprovince"), city = req.p("residecity");
		return page(req, me, u -> !city.isEmpty() && u.residecity.equals(city) && u.resideprovince.equals(province));
	}

	/** [545] page, size: everybody, the latest to log in first. */
	static Object findUserByTime(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		return page(req, me, u -> true);
	}

	/** People I may add (not me, no friend, no service account, no blacklist either way), latest login (then sign-up) first. */
	private static List<Store.User> strangers(Store.User me, Predicate<Store.User> match) {
		List<Store.User> out = new ArrayList<>();
		for (Store.User u : Store.users.values()) {
			if (u == me || SERVICE.contains(u.uid) || me.friends.contains(u.uid) || me.blacklist.contains(u.uid)
					|| u.blacklist.contains(me.uid) || !match.test(u)) continue;
			out.add(u);
		}
		out.sort((a, b) -> a.logintime != b.logintime ? Long.compare(b.logintime, a.logintime)
				: Long.compare(Long.parseLong(b.uid), Long.parseLong(a.uid)));
		return out;
	}

	/** getFriendSettingsList (542-545): {total, list} of one page of the matches. */
	private static Object page(Server.Request req, Store.User me, Predicate<Store.User> match) {
		List<Store.User> all = strangers(me, match);
		int size = req.p("size").isEmpty() ? 20 : Integer.parseInt(req.p("size"));
		int page = req.p("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(req.p("page")));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.put(Store.userInfo(all.get(i), me, null));
		}
		return new JSONObject().put("total", String.valueOf(all.size())).put("list", list);
	}

	// ---- first-run recommendations

	/**
	 * [107] {friends, circles}: up to 10 people who play one of my games or share a guild with me; two public interest
	 * circles (cate_id 3) I am not in: those about my games or with such people in them first, the newest first.
	 */
	static Object getCircleAndFriends(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Predicate<Store.User> near = u -> !Collections.disjoint(u.games, me.games) || sameCommune(me, u);
		JSONArray friends = new JSONArray();
		for (Store.User u : strangers(me, near)) {
			if (friends.length() == 10) break;
			friends.put(new JSONObject().put("_id", u.uid).put("uid", u.uid).put("nickname", u.nickname)
					.put("username", u.username).put("avatar", u.avatarFid == null ? "0" : "1").put("sex", u.sex)
					.put("settings", new JSONObject().put("setting_join_me", u.setting_join_me)
							.put("setting_view_my_share", u.setting_view_my_share)));
		}
		List<Store.Circle> open = new ArrayList<>();
		for (Store.Circle c : Store.circles.values()) {
			if (c.cate_id.equals("3") && c.type.equals("1") && !c.members.contains(me.uid)) open.add(0, c);
		}
		List<Store.Circle> mine = new ArrayList<>(), others = new ArrayList<>();
		for (Store.Circle c : open) {
			boolean related = !Collections.disjoint(c.games, me.games);
			for (String uid : c.members) related |= Store.users.get(uid) != null && near.test(Store.users.get(uid));
			(related ? mine : others).add(c);
		}
		mine.addAll(others);
		JSONArray circles = new JSONArray();
		for (Store.Circle c : mine.subList(0, Math.min(2, mine.size()))) {
			circles.put(new JSONObject().put("circle_id", c.circle_id).put("circle_name", c.circle_name)
					.put("cate_id", c.cate_id).put("auth_enabled", c.auth_enabled));
		}
		return new JSONObject().put("friends", friends).put("circles", circles);
	}

	private static boolean sameCommune(Store.User a, Store.User b) {
		for (Store.Commune c : Store.communes.values()) {
			if (c.members.containsKey(a.uid) && c.members.containsKey(b.uid)) return true;
		}
		return false;
	}
}

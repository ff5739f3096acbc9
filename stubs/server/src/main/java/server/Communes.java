package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Guilds (communes): commune.*, recommender.getHotCommune, guild dismissal (circle.circleDismiss …). Parameters as the app's API_* request classes send them, replies as R_JsonParser reads them.
 * A user is in one guild at most. Roles (Store.Commune.members): "6" chairman, "5" vice-chairman (3 at most), "2" member.
 * Applications are pushed to the chairman and vice-chairmen (`_tp` 4), invitations to the invited (`_tp` 7).
 */
final class Communes {

	/** Member cap of a new guild (circle.findCircleSet, cate_id 1); a full guild may apply to become a "super guild". */
	static final String GUILD_LIMIT = "30";
	/** A dismissed guild is dissolved this long after its chairman dismissed it, unless he cancels. */
	static final long DISMISS_SECONDS = 3 * 24 * 3600;

	/** An application to join a guild. */
	static final class Application {
		String id, reason;
		long dateline;
	}

	private static final Map<String, Map<String, Application>> applications = new HashMap<>(); // comid → uid →
	private static final Map<String, Set<String>> invited = new HashMap<>(); // comid → uids invited
	private static final Map<String, Set<String>> voice = new HashMap<>(); // comid → uids who may talk in the guild chat

	static void register(Map<String, Server.Handler> m) {
		m.put("recommender.getHotCommune", Communes::getHotCommune);
		m.put("commune.findCommune", Communes::findCommune);
		m.put("commune.getCommuneById", Communes::getCommuneById);
		m.put("commune.findCommuneUser", Communes::findCommuneUser);
		m.put("commune.createCommune", Communes::createCommune);
		m.put("commune.editCommune", Communes::editCommune);
		m.put("commune.join", Communes::join);
		m.put("commune.getCheckPendingUserListForCommune", Communes::getCheckPendingUserList);
		m.put("commune.confirmJoin", Communes::confirmJoin);
		m.put("commune.ignoreJoin", Communes::ignoreJoin);
		m.put("commune.cancelCommune", Communes::cancelCommune);
		m.put("commune.removeUser", Communes::removeUser);
		m.put("commune.assignLeader", Communes::assignLeader);
		m.put("commune.sendVoiceToCommune", Communes::sendVoiceToCommune);
		m.put("circle.findCircleSet", Communes::findCircleSet);
		m.put("circle.circleDismiss", Communes::circleDismiss);
		m.put("circle.CircleDismissCountDown", Communes::circleDismissCountDown);
		m.put("circle.cancelCircleDismiss", Communes::cancelCircleDismiss);
	}

	// ---- finding guilds

	/** [131] {total, list}: up to 10 guilds I am not in, the fullest first. */
	static Object getHotCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<Store.Commune> all = new ArrayList<>();
		for (Store.Commune c : guilds()) {
			if (!c.members.containsKey(me.uid)) all.add(c);
		}
		all.sort((a, b) -> b.members.size() - a.members.size());
		JSONArray list = new JSONArray();
		for (Store.Commune c : all.subList(0, Math.min(10, all.size()))) list.put(Store.communeJson(c));
		return new JSONObject().put("total", String.valueOf(list.length())).put("list", list);
	}

	/**
	 * [130] name (part of the guild name, may be empty), game_id "1,2" (guilds that play one of them; may be empty),
	 * page, size: {total, list}; items carry the keys of both parsers (getComuneList, and findCommunes of cmd 561).
	 */
	static Object findCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String name = req.p("name").trim().toLowerCase();
		List<String> ids = new ArrayList<>();
		for (String id : req.p("game_id").split(",")) {
			if (!id.trim().isEmpty()) ids.add(id.trim());
		}
		List<Store.Commune> found = new ArrayList<>();
		for (Store.Commune c : guilds()) {
			if (!c.name.toLowerCase().contains(name)) continue;
			if (!ids.isEmpty() && c.games.stream().noneMatch(ids::contains)) continue;
			found.add(c);
		}
		JSONArray list = new JSONArray();
		for (Store.Commune c : page(found, req)) {
			JSONObject o = Store.communeJson(c);
			String[] games = o.getString("inGame").split(",");
			list.put(o.put("primarygame", games[0]).put("level", c.circle_limit)
					.put("title", c.members.getOrDefault(me.uid, "")));
		}
		return new JSONObject().put("total", String.valueOf(found.size())).put("list", list);
	}

	/** [550] comid: the guild with its chairman and vice-chairmen (leaders) and the members who may talk (hasVoiceUids). */
	static Object getCommuneById(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		JSONObject o = Store.communeJson(c);
		o.put("circle", new JSONObject().put("circle_id", c.circle_id).put("circle_limit", c.circle_limit));
		JSONArray leaders = new JSONArray(), talkers = new JSONArray();
		for (Map.Entry<String, String> m : c.members.entrySet()) {
			if (!m.getValue().equals("2")) leaders.put(member(c, m.getKey()));
		}
		for (String uid : voice(c)) talkers.put(member(c, uid));
		return o.put("leaders", leaders).put("hasVoiceUids", talkers);
	}

	/** [562] comid, page, size, name (part of the nickname, may be empty): {list, total}, the chairman first. */
	static Object findCommuneUser(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		List<String> found = new ArrayList<>();
		for (String role : Arrays.asList("6", "5", "2")) {
			for (Map.Entry<String, String> m : c.members.entrySet()) {
				if (m.getValue().equals(role) && Store.users.get(m.getKey()).nickname.contains(req.p("name").trim())) {
					found.add(m.getKey());
				}
			}
		}
		JSONArray list = new JSONArray();
		for (String uid : page(found, req)) {
			list.put(member(c, uid).put("comid", c.comid).put("sex", Store.users.get(uid).sex));
		}
		return new JSONObject().put("list", list).put("total", String.valueOf(found.size()));
	}

	// ---- creating and editing

	/** [547] name, game_id[]: a new guild with me as chairman, and its guild circle; answers {id} (the comid). */
	static Object createCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String name = req.p("name").trim();
		if (name.isEmpty()) return Store.error("400", "请输入公会名称");
		if (myGuild(me) != null) return Store.error("409", "您已加入公会，不能再创建公会");
		for (Store.Commune c : guilds()) {
			if (c.name.equals(name)) return Store.error("409", "该公会名称已被使用");
		}
		Store.Commune c = new Store.Commune();
		c.comid = Store.nextId("comid");
		c.name = name;
		c.circle_limit = GUILD_LIMIT;
		for (String id : req.list("game_id")) {
			if (Store.games.containsKey(id) && !c.games.contains(id)) c.games.add(id);
		}
		c.circle_id = Store.newCircle(name, "1", c.comid, me.uid).circle_id;
		Store.communes.put(c.comid, c);
		enter(c, me.uid, "6");
		return new JSONObject().put("id", c.comid);
	}

	/** [548] comid, name, announcement (empty = unchanged), game_id[] (absent = games unchanged): chairman or vice-chairman. */
	static Object editCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!isLeader(c, me)) return Store.error("403", "只有会长和副会长可以修改公会");
		String name = req.p("name").trim();
		if (!name.isEmpty()) {
			c.name = name;
			Store.circles.get(c.circle_id).circle_name = name;
		}
		if (!req.p("announcement").isEmpty()) c.announcement = req.p("announcement");
		if (req.hasList("game_id")) {
			c.games.clear();
			for (String id : req.list("game_id")) {
				if (Store.games.containsKey(id) && !c.games.contains(id)) c.games.add(id);
			}
		}
		return Store.ok("修改成功");
	}

	// ---- joining: applications and invitations

	/**
	 * [556] comid, reason, invite_uid. Without invite_uid: I apply to the guild; the application is pushed to its chairman
	 * and vice-chairmen (`_tp` 4). With invite_uid "u1,u2" (a leader of the guild): these users are invited, each gets a
	 * `_tp` 7 push.
	 */
	static Object join(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!req.p("invite_uid").isEmpty()) {
			if (!isLeader(c, me)) return Store.error("403", "只有会长和副会长可以邀请成员");
			for (String uid : req.p("invite_uid").split(",")) {
				Store.User u = Store.users.get(uid.trim());
				if (u == null || c.members.containsKey(u.uid)) continue;
				invited.computeIfAbsent(c.comid, x -> new LinkedHashSet<>()).add(u.uid);
				JSONObject m = new JSONObject().put("comid", c.comid).put("comname", c.name).put("from_uid", me.uid)
						.put("to_uid", u.uid).put("from_avatar", "").put("from_nickname", me.nickname)
						.put("msg", me.nickname + " 邀请您加入公会" + c.name);
				Push.publish("usr" + u.uid, Push.message(7, me.uid, me.nickname, m));
			}
			return Store.ok("邀请已发送");
		}
		if (c.members.containsKey(me.uid)) return Store.error("409", "您已是该公会成员");
		if (myGuild(me) != null) return Store.error("409", "您已加入公会，不能再申请加入其他公会");
		if (full(c)) return Store.error("403", "该公会人数已满");
		Application a = new Application();
		a.id = Store.nextId("application");
		a.reason = req.p("reason");
		a.dateline = Store.now();
		applications.computeIfAbsent(c.comid, x -> new LinkedHashMap<>()).put(me.uid, a);
		for (Map.Entry<String, String> l : c.members.entrySet()) {
			if (l.getValue().equals("2")) continue;
			JSONObject m = new JSONObject().put("comid", c.comid).put("comname", c.name).put("from_uid", me.uid)
					.put("to_uid", l.getKey()).put("from_avatar", "")
					.put("msg", me.nickname + " 申请加入公会" + c.name + (a.reason.isEmpty() ? "" : "：" + a.reason));
			Push.publish("usr" + l.getKey(), Push.message(4, me.uid, me.nickname, m));
		}
		return Store.ok("申请已发送");
	}

	/** [549] comid, page, size: the open applications (chairman and vice-chairmen); {list, total}. */
	static Object getCheckPendingUserList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!isLeader(c, me)) return Store.error("403", "只有会长和副会长可以审核");
		List<Map.Entry<String, Application>> open = new ArrayList<>(applications(c).entrySet());
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Application> e : page(open, req)) {
			Application a = e.getValue();
			list.put(new JSONObject().put("id", a.id).put("uid", e.getKey()).put("nickname", Store.users.get(e.getKey()).nickname)
					.put("avatar_small", "").put("comid", c.comid).put("dateline", String.valueOf(a.dateline))
					.put("reason", a.reason));
		}
		return new JSONObject().put("list", list).put("total", String.valueOf(open.size()));
	}

	/**
	 * [557] comid, uid, flag "1", join_auto: a leader lets applicant uid in; or uid is me and I accept the guild's
	 * invitation. The new member is told by a `_tp` 36 push (the app then subscribes to the guild's channels).
	 */
	static Object confirmJoin(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		Store.User u = Store.users.get(req.p("uid"));
		boolean accepted = u == me && invited.getOrDefault(c.comid, new LinkedHashSet<>()).contains(me.uid);
		if (!accepted && (u == null || !isLeader(c, me) || !applications(c).containsKey(u.uid))) {
			return Store.error("404", "该申请已失效");
		}
		if (myGuild(u) != null) return Store.error("409", u == me ? "您已加入公会" : "对方已加入其他公会");
		if (full(c)) return Store.error("403", "该公会人数已满");
		enter(c, u.uid, "2");
		JSONObject m = new JSONObject().put("msg", "您已加入公会" + c.name).put("circle_id", c.circle_id);
		Push.publish("usr" + u.uid, Push.message(36, me.uid, me.nickname, m));
		return Store.ok("已同意");
	}

	/** [557 with flag ≠ "1"] comid, uid: a leader turns the application of uid down. */
	static Object ignoreJoin(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!isLeader(c, me) || applications(c).remove(req.p("uid")) == null) return Store.error("404", "该申请已失效");
		return Store.ok("已忽略");
	}

	/** [574] comid, uid (me): I turn the guild's invitation down. */
	static Object cancelCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Set<String> mine = invited.get(req.p("comid"));
		if (mine == null || !mine.remove(me.uid)) return Store.error("404", "该邀请已失效");
		return Store.ok("已忽略");
	}

	// ---- members and roles

	/**
	 * [129] comId, delId, flag: "1" I leave the guild (the chairman can't: he dismisses it); "0" a leader removes delId,
	 * whose role is below his; the removed user is told by a `_tp` 33 push.
	 */
	static Object removeUser(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comId"));
		if (c == null) return Store.error("404", "公会不存在");
		String del = req.p("delId");
		if (!c.members.containsKey(del)) return Store.error("404", "该用户不是公会成员");
		if (req.p("flag").equals("1")) {
			if (!del.equals(me.uid)) return Store.error("403", "只能自己退出公会");
			if (c.members.get(del).equals("6")) return Store.error("403", "会长不能退出公会，请解散公会");
		} else {
			if (!isLeader(c, me) || Integer.parseInt(c.members.get(del)) >= Integer.parseInt(c.members.get(me.uid))) {
				return Store.error("403", "您没有权限移除该成员");
			}
			JSONObject m = new JSONObject().put("del_uid", del).put("msg", "您已被移出公会" + c.name).put("circle_id", c.circle_id);
			Push.publish("usr" + del, Push.message(33, me.uid, me.nickname, m));
		}
		leave(c, del);
		return Store.ok(req.p("flag").equals("1") ? "已退出公会" : "已移除");
	}

	/**
	 * [566] comid, group_id, uids[] (chairman): "5" the vice-chairmen are exactly these members (3 at most; the others
	 * become members again); "2" these vice-chairmen become members.
	 */
	static Object assignLeader(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!"6".equals(c.members.get(me.uid))) return Store.error("403", "只有会长可以任命副会长");
		List<String> uids = req.list("uids");
		for (String uid : uids) {
			if (!c.members.containsKey(uid) || uid.equals(me.uid)) return Store.error("404", "该用户不是公会成员");
		}
		if (req.p("group_id").equals("5")) {
			if (uids.size() > 3) return Store.error("403", "最多只能设定3个副会长");
			for (Map.Entry<String, String> m : c.members.entrySet()) {
				if (m.getValue().equals("5")) m.setValue("2");
			}
			for (String uid : uids) c.members.put(uid, "5");
		} else if (req.p("group_id").equals("2")) {
			for (String uid : uids) c.members.put(uid, "2");
		} else {
			return Store.error("400", "无效的职位");
		}
		return Store.ok("设置成功");
	}

	/** [566] comid, uids "u1,u2" (chairman): exactly these members (6 at most) may talk in the guild chat. */
	static Object sendVoiceToCommune(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = guild(req.p("comid"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!"6".equals(c.members.get(me.uid))) return Store.error("403", "只有会长可以分配语音权限");
		Set<String> uids = new LinkedHashSet<>();
		for (String uid : req.p("uids").split(",")) {
			if (uid.trim().isEmpty()) continue;
			if (!c.members.containsKey(uid.trim())) return Store.error("404", "该用户不是公会成员");
			uids.add(uid.trim());
		}
		if (uids.size() > 6) return Store.error("403", "最多只能设定6个发音会员");
		voice.put(c.comid, uids);
		return Store.ok("设置成功");
	}

	// ---- limits and dismissal

	/** [704] the member cap of each kind of circle users create: guild circles (cate_id 1) and interest circles (3). */
	static Object findCircleSet(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		return new JSONArray().put(new JSONObject().put("cate_id", "1").put("cate_name", "公会圈").put("circle_limit", GUILD_LIMIT))
				.put(new JSONObject().put("cate_id", "3").put("cate_name", "兴趣圈").put("circle_limit", Circles.CIRCLE_LIMIT));
	}

	/** [705] circle_id (the guild circle), delId, flag (chairman): the guild will be dissolved in DISMISS_SECONDS. */
	static Object circleDismiss(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = byCircle(req.p("circle_id"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!"6".equals(c.members.get(me.uid))) return Store.error("403", "只有会长可以解散公会");
		if (c.dismiss_time == 0) c.dismiss_time = Store.now() + DISMISS_SECONDS;
		return countDown(c);
	}

	/** [705] circle_id: {CountDown (hours left), del_time, circle_id} of a guild being dismissed. */
	static Object circleDismissCountDown(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = byCircle(req.p("circle_id"));
		if (c == null) return Store.error("404", "公会不存在");
		if (c.dismiss_time == 0) return Store.error("404", "公会未在解散中");
		return countDown(c);
	}

	/** [706] circle_id (chairman): the guild stays. */
	static Object cancelCircleDismiss(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Commune c = byCircle(req.p("circle_id"));
		if (c == null) return Store.error("404", "公会不存在");
		if (!"6".equals(c.members.get(me.uid))) return Store.error("403", "只有会长可以取消解散");
		c.dismiss_time = 0;
		return Store.ok("已取消解散");
	}

	private static JSONObject countDown(Store.Commune c) {
		long hours = (c.dismiss_time - Store.now() + 3599) / 3600;
		return new JSONObject().put("CountDown", String.valueOf(hours)).put("del_time", String.valueOf(c.dismiss_time))
				.put("circle_id", c.circle_id);
	}

	// ---- helpers

	/** All guilds; those whose dismissal time has come are dissolved first. */
	static List<Store.Commune> guilds() {
		for (Store.Commune c : new ArrayList<>(Store.communes.values())) {
			if (c.dismiss_time != 0 && c.dismiss_time <= Store.now()) {
				Store.communes.remove(c.comid);
				Store.circles.remove(c.circle_id);
				applications.remove(c.comid);
				invited.remove(c.comid);
				voice.remove(c.comid);
			}
		}
		return new ArrayList<>(Store.communes.values());
	}

	static Store.Commune guild(String comid) {
		guilds();
		return Store.communes.get(comid);
	}

	private static Store.Commune byCircle(String circleId) {
		for (Store.Commune c : guilds()) {
			if (c.circle_id.equals(circleId)) return c;
		}
		return null;
	}

	private static Store.Commune myGuild(Store.User u) {
		for (Store.Commune c : guilds()) {
			if (c.members.containsKey(u.uid)) return c;
		}
		return null;
	}

	private static boolean isLeader(Store.Commune c, Store.User u) {
		String role = c.members.get(u.uid);
		return "6".equals(role) || "5".equals(role);
	}

	private static boolean full(Store.Commune c) {
		return !c.circle_limit.isEmpty() && c.members.size() >= Integer.parseInt(c.circle_limit);
	}

	private static Map<String, Application> applications(Store.Commune c) {
		return applications.computeIfAbsent(c.comid, x -> new LinkedHashMap<>());
	}

	private static Set<String> voice(Store.Commune c) {
		return voice.getOrDefault(c.comid, new LinkedHashSet<>());
	}

	/** uid joins c with that role, and its guild circle; his open applications and invitations end. */
	private static void enter(Store.Commune c, String uid, String role) {
		c.members.put(uid, role);
		Store.circles.get(c.circle_id).members.add(uid);
		for (Set<String> s : invited.values()) s.remove(uid);
		for (Map<String, Application> a : applications.values()) a.remove(uid);
	}

	private static void leave(Store.Commune c, String uid) {
		c.members.remove(uid);
		Store.circles.get(c.circle_id).members.remove(uid);
		voice(c).remove(uid);
	}

	/** A member as getCommuneDetails and getCommuneMembers read it, with the nickname he uses in the guild circle. */
	private static JSONObject member(Store.Commune c, String uid) {
		Store.Circle circle = Store.circles.get(c.circle_id);
		return new JSONObject().put("uid", uid).put("nickname", Store.users.get(uid).nickname)
				.put("group_id", c.members.get(uid)).put("circle_nickname", circle.nicknames.getOrDefault(uid, ""))
				.put("circle_nickname_enabled", circle.nicknameHidden.contains(uid) ? "1" : "0");
	}

	/** The page (1-based, "" = 1) of size (default 30) asked for. */
	private static <T> List<T> page(List<T> all, Server.Request req) {
		int size = req.p("size").isEmpty() || req.p("size").startsWith("-") ? 30 : Integer.parseInt(req.p("size"));
		int page = req.p("page").isEmpty() || req.p("page").startsWith("-") ? 1 : Math.max(1, Integer.parseInt(req.p("page")));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}
}

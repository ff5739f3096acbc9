package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interest and game circles and special cards: circle.*, codeCard.*, recommender.getInterestCircles, notice blocks. Parameters as the app's API_* request classes send them, replies as R_JsonParser reads them.
 * Circles and their members live in Store.circles; invitations and join requests are pushed to usr<uid> (`_tp` 39 and 40)
 * and answered with circle.confirmAdd / circle.rejectAdd. Special cards are read from data/cards.json.
 */
final class Circles {

	/** Members an interest circle takes. */
	static final String CIRCLE_LIMIT = "100";

	/** circle_id → uid → apply text: join requests waiting for the creator. */
	private static final Map<String, Map<String, String>> applied = new HashMap<>();
	/** circle_id → uids invited by a member. */
	private static final Map<String, Set<String>> invited = new HashMap<>();

	/** A special card (game perk) with its codes; ended cards are shown but can no longer be claimed. */
	static final class Card {
		String id, game_id, card_title, card_introduce = "", card_logo = "", dateline = "";
		boolean ended;
		int total;
		List<String> codes = new ArrayList<>(); // not yet claimed
	}

	/** A claimed card: {id, user_id, card_id, card_num_content, add_time}. */
	static final Map<String, Card> cards = new LinkedHashMap<>(); // id →
	private static final List<JSONObject> claims = new ArrayList<>();

	static void register(Map<String, Server.Handler> m) throws Exception {
		m.put("circle.addUserToCircle", Circles::addUserToCircle);
		m.put("circle.getMyCircle", Circles::getMyCircle);
		m.put("circle.setCircleType", Circles::setCircleType);
		m.put("circle.getMyAllCircle", Circles::getMyAllCircle);
		m.put("circle.listCircle", Circles::listCircle);
		m.put("circle.getAllCircleByUid", Circles::getAllCircleByUid);
		m.put("circle.getCircleInfo", Circles::getCircleInfo);
		m.put("circle.getCircleUsers", Circles::getCircleUsers);
		m.put("circle.findCircle", Circles::findCircle);
		m.put("recommender.getInterestCircles", Circles::getInterestCircles);
		m.put("circle.createCircle", Circles::createCircle);
		m.put("circle.editCircle", Circles::editCircle);
		m.put("circle.delCircle", Circles::delCircle);
		m.put("circle.applyToJoinCircle", Circles::applyToJoinCircle);
		m.put("circle.inviteJoinCircle", Circles::inviteJoinCircle);
		m.put("circle.confirmAdd", Circles::confirmAdd);
		m.put("circle.rejectAdd", Circles::rejectAdd);
		m.put("circle.confirmAddAll", Circles::confirmAddAll);
		m.put("circle.removeUserFromCircle", Circles::removeUserFromCircle);
		m.put("circle.getSettingByCircle", Circles::getSettingByCircle);
		m.put("circle.updateCircleNickname", Circles::updateCircleNickname);
		m.put("circle.updateNicknameEnabled", Circles::updateNicknameEnabled);
		m.put("circle.updateViewDisabled", Circles::updateViewDisabled);
		m.put("user.setNoticeBlocked", Circles::setNoticeBlocked);
		m.put("user.cancelNoticeBlock", Circles::cancelNoticeBlock);
		m.put("user.getNoticeBlockedColl", Circles::getNoticeBlockedColl);
		m.put("codeCard.getCodeCardList", Circles::getCodeCardList);
		m.put("codeCard.getCodeCardById", Circles::getCodeCardById);
		m.put("codeCard.getMyCodeCardList", Circles::getMyCodeCardList);
		loadCards();
	}

	// ---- membership

	/** Puts u in c; a game circle's game becomes one of u's games. Invitations and requests for c are done with. */
	static void join(Store.Circle c, Store.User u) {
		c.members.add(u.uid);
		if (c.cate_id.equals("2") && !u.games.contains(c.source_id)) u.games.add(c.source_id);
		pending(applied, c.circle_id).remove(u.uid);
		pendingSet(c.circle_id).remove(u.uid);
	}

	static void leave(Store.Circle c, String uid) {
		c.members.remove(uid);
		c.nicknames.remove(uid);
		c.nicknameHidden.remove(uid);
		c.viewDisabled.remove(uid);
		c.noticeBlocked.remove(uid);
		Store.User u = Store.users.get(uid);
		if (c.cate_id.equals("2") && u != null) u.games.remove(c.source_id);
	}

	private static Map<String, String> pending(Map<String, Map<String, String>> map, String cid) {
		return map.computeIfAbsent(cid, x -> new LinkedHashMap<>());
	}

	private static Set<String> pendingSet(String cid) {
		return invited.computeIfAbsent(cid, x -> new LinkedHashSet<>());
	}

	/** Joins me to c if I may (game circle, open circle, or invited); else records a request to the creator (`_tp` 40). */
	private static Object joinOrApply(Store.Circle c, Store.User me, String content) {
		if (c.members.contains(me.uid)) return Store.error("409", "你已经在该圈子中了");
		if (c.cate_id.equals("1")) return Store.error("403", "请通过公会加入");
		if (c.cate_id.equals("3") && c.members.size() >= Integer.parseInt(CIRCLE_LIMIT)) return Store.error("403", "圈子人数已满");
		if (c.cate_id.equals("2") || c.auth_enabled.equals("1") || pendingSet(c.circle_id).contains(me.uid)) {
			join(c, me);
			return Store.ok("加入成功");
		}
		pending(applied, c.circle_id).put(me.uid, content);
		JSONObject m = new JSONObject().put("uid", me.uid).put("circle_id", c.circle_id).put("nickname", me.nickname)
				.put("msg", me.nickname + " 申请加入圈子 " + c.circle_name).put("content", content);
		Push.publish("usr" + c.creator_uid, Push.message(40, me.uid, me.nickname, m));
		return Store.ok("申请已发送，请等待圈主审核");
	}

	/** [110] circle_id: join a circle myself (a circle that needs the creator's consent gets a request instead). */
	static Object addUserToCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		return joinOrApply(c, me, "");
	}

	/** [538] circle_id, content: ask the creator to let me in (an open circle lets me in at once). */
	static Object applyToJoinCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		return joinOrApply(c, me, req.p("content"));
	}

	/** [537] circle_id, friend_uid[]: a member invites users; each gets a `_tp` 39 push and may then join. */
	static Object inviteJoinCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		if (!c.members.contains(me.uid)) return Store.error("403", "你不是该圈子的成员");
		if (!me.uid.equals(c.creator_uid) && (c.auth_opened.equals("1") || c.type.equals("2"))) {
			return Store.error("403", "圈主不允许成员邀请");
		}
		List<String> uids = req.list("friend_uid");
		if (uids.isEmpty()) return Store.error("400", "请选择好友");
		for (String uid : uids) {
			if (!Store.users.containsKey(uid) || c.members.contains(uid)) continue;
			pendingSet(c.circle_id).add(uid);
			JSONObject m = new JSONObject().put("msg", me.nickname + " 邀请你加入圈子 " + c.circle_name)
					.put("circle_id", c.circle_id).put("nickname", me.nickname).put("user_avatar", "");
			Push.publish("usr" + uid, Push.message(39, me.uid, me.nickname, m));
		}
		return Store.ok("邀请已发送");
	}

	/** [524] uid, circle_id: the invited uid (me) accepts, or the creator lets the applicant uid in. */
	static Object confirmAdd(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		Store.User u = Store.users.get(req.p("uid"));
		if (c == null || u == null) return Store.error("404", "圈子不存在");
		if (!confirm(c, me, u)) return Store.error("404", "该申请已失效");
		return Store.ok("已加入圈子");
	}

	private static boolean confirm(Store.Circle c, Store.User me, Store.User u) {
		boolean ok = u == me ? pendingSet(c.circle_id).contains(u.uid)
				: me.uid.equals(c.creator_uid) && pending(applied, c.circle_id).containsKey(u.uid);
		if (ok) join(c, u);
		return ok;
	}

	/** [525] uid, circle_id: the invitation or request is dropped. */
	static Object rejectAdd(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		pendingSet(req.p("circle_id")).remove(me.uid);
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c != null && me.uid.equals(c.creator_uid)) pending(applied, c.circle_id).remove(req.p("uid"));
		return Store.ok("已忽略");
	}

	/** [526] uid[], circle_id[]: each uid into each circle — myself where I may join, applicants where I am the creator. */
	static Object confirmAddAll(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		for (String cid : req.list("circle_id")) {
			Store.Circle c = Store.circles.get(cid);
			if (c == null) continue;
			for (String uid : req.list("uid")) {
				Store.User u = Store.users.get(uid);
				if (u == null || c.members.contains(uid)) continue;
				if (u == me && (c.cate_id.equals("2") || c.cate_id.equals("3") && c.auth_enabled.equals("1"))) {
					join(c, me);
				} else {
					confirm(c, me, u);
				}
			}
		}
		return Store.ok("保存成功");
	}

	/** [528] circle_id, uid: uid = me leaves; the creator removes another member. The creator cannot leave. */
	static Object removeUserFromCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		String uid = req.p("uid");
		if (!c.members.contains(uid)) return Store.error("404", "该用户不在圈子中");
		if (c.cate_id.equals("1")) return Store.error("403", "请通过公会退出");
		if (uid.equals(c.creator_uid)) return Store.error("403", "圈主不能退出圈子，请删除圈子");
		if (!uid.equals(me.uid) && !me.uid.equals(c.creator_uid)) return Store.error("403", "只有圈主可以移除成员");
		leave(c, uid);
		return Store.ok(uid.equals(me.uid) ? "已退出圈子" : "已移除该成员");
	}

	// ---- lists

	/** A circle with every key the circle parsers read (each reads its own subset). */
	static JSONObject circleJson(Store.Circle c, Store.User viewer) {
		Store.User creator = Store.users.get(c.creator_uid);
		JSONObject o = new JSONObject().put("circle_id", c.circle_id).put("circle_name", c.circle_name)
				.put("cate_id", c.cate_id).put("type", c.type).put("source_id", c.source_id)
				.put("user_num", String.valueOf(c.members.size())).put("number", String.valueOf(c.members.size()))
				.put("note", c.note).put("subject", c.subject).put("creator_uid", c.creator_uid)
				.put("createor_uid", c.creator_uid).put("creator_name", creator == null ? "" : creator.nickname)
				.put("auth_enabled", c.auth_enabled).put("auth_opened", c.auth_opened)
				.put("circle_limit", c.cate_id.equals("3") ? CIRCLE_LIMIT : "")
				.put("join_circle", viewer != null && c.members.contains(viewer.uid) ? "1" : "0")
				.put("view_disabled", viewer != null && c.viewDisabled.contains(viewer.uid) ? "1" : "0");
		List<String> ids = c.cate_id.equals("2") ? Collections.singletonList(c.source_id) : c.games;
		JSONArray gs = new JSONArray();
		for (String id : ids) {
			Store.Game g = Store.games.get(id);
			if (g == null) continue;
			gs.put(new JSONObject().put("game_id", g.game_id).put("game_name", g.game_name).put("game_logo", g.game_logo)
					.put("logo", g.game_logo).put("game_introduce", ""));
		}
		o.put("games", gs).put("joy_game", ids.isEmpty() ? "" : ids.get(0));
		if (c.cate_id.equals("2")) {
			int n = 0;
			for (Card card : cards.values()) {
				if (card.game_id.equals(c.source_id)) n++;
			}
			o.put("cardnum", String.valueOf(n));
		}
		return o;
	}

	/** Interest circles (cate_id 3) u is in, its own first. */
	private static List<Store.Circle> myInterestCircles(Store.User u) {
		List<Store.Circle> out = new ArrayList<>();
		for (Store.Circle c : Store.circles.values()) {
			if (c.cate_id.equals("3") && c.members.contains(u.uid)) {
				if (u.uid.equals(c.creator_uid)) out.add(0, c);
				else out.add(c);
			}
		}
		return out;
	}

	/** [509] cate_id: a top-level array of my circles of that category (all when cate_id is empty or "0"). */
	static Object getMyCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String cate = req.p("cate_id");
		JSONArray out = new JSONArray();
		for (Store.Circle c : Store.circles.values()) {
			if (c.members.contains(me.uid) && (cate.isEmpty() || cate.equals("0") || c.cate_id.equals(cate))) {
				out.put(circleJson(c, me));
			}
		}
		return out;
	}

	/** [539] cate_id (3): a top-level array of my interest circles. */
	static Object getMyAllCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray out = new JSONArray();
		for (Store.Circle c : myInterestCircles(me)) out.put(circleJson(c, me));
		return out;
	}

	/** [531] circle_ids[], type[] (parallel): the creator makes circles public ("1") or private ("2"). */
	static Object setCircleType(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<String> ids = req.list("circle_ids"), types = req.list("type");
		if (ids.isEmpty() || ids.size() != types.size()) return Store.error("400", "参数错误");
		for (int i = 0; i < ids.size(); i++) {
			Store.Circle c = Store.circles.get(ids.get(i));
			if (c == null) return Store.error("404", "圈子不存在");
			if (!me.uid.equals(c.creator_uid)) return Store.error("403", "只有圈主可以设置");
			if (!types.get(i).equals("1") && !types.get(i).equals("2")) return Store.error("400", "参数错误");
		}
		for (int i = 0; i < ids.size(); i++) {
			Store.Circle c = Store.circles.get(ids.get(i));
			c.type = types.get(i);
		}
		return Store.ok("设置成功");
	}

	/** [532] cate_id, size: {list, total} of all circles of the category. */
	static Object listCircle(Server.Request req) {
		Store.User me = Store.me(req);
		JSONArray list = new JSONArray();
		for (Store.Circle c : Store.circles.values()) {
			if (c.cate_id.equals(req.p("cate_id")) && (!c.cate_id.equals("3") || c.type.equals("1"))) {
				list.put(circleJson(c, me));
			}
		}
		return new JSONObject().put("list", list).put("total", String.valueOf(list.length()));
	}

	/** [570] uid, page, size: {list, total} of the circles uid is in. */
	static Object getAllCircleByUid(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<JSONObject> all = new ArrayList<>();
		for (Store.Circle c : Store.circles.values()) {
			if (c.members.contains(req.p("uid"))) all.add(circleJson(c, me));
		}
		return new JSONObject().put("list", new JSONArray(page(all, req))).put("total", String.valueOf(all.size()));
	}

	/** The page (1-based, "" = 1) of size (default 30) items. */
	private static <T> List<T> page(List<T> all, Server.Request req) {
		int size = req.p("size").isEmpty() ? 30 : Integer.parseInt(req.p("size"));
		int page = req.p("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(req.p("page")));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** [533] circle_id: the circle. */
	static Object getCircleInfo(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		return circleJson(c, me);
	}

	/** [534] circle_id, page, size: {list, total} of the members. */
	static Object getCircleUsers(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		List<JSONObject> all = new ArrayList<>();
		for (String uid : c.members) {
			Store.User u = Store.users.get(uid);
			all.add(new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("sex", u.sex)
					.put("signContent", u.signContent).put("circle_nickname", c.nicknames.getOrDefault(uid, ""))
					.put("circle_nickname_enabled", c.nicknameHidden.contains(uid) ? "1" : "0")
					.put("settings", new JSONObject().put("setting_join_me", u.setting_join_me)
							.put("setting_view_my_share", u.setting_view_my_share)));
		}
		return new JSONObject().put("list", new JSONArray(page(all, req))).put("total", String.valueOf(all.size()));
	}

	/** Public interest circles (type 1), the fullest first. */
	private static List<Store.Circle> publicInterestCircles() {
		List<Store.Circle> out = new ArrayList<>();
		for (Store.Circle c : Store.circles.values()) {
			if (c.cate_id.equals("3") && c.type.equals("1")) out.add(c);
		}
		out.sort((a, b) -> b.members.size() - a.members.size());
		return out;
	}

	/** [536] keyword (in the name or note), game_id[] (any of), cate_id 3, page, size: {total, list} of public circles. */
	static Object findCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String key = req.p("keyword").trim().toLowerCase();
		List<String> games = req.list("game_id");
		List<JSONObject> all = new ArrayList<>();
		for (Store.Circle c : publicInterestCircles()) {
			if (!key.isEmpty() && !c.circle_name.toLowerCase().contains(key) && !c.note.toLowerCase().contains(key)) continue;
			if (!games.isEmpty() && Collections.disjoint(games, c.games)) continue;
			all.add(circleJson(c, me));
		}
		return new JSONObject().put("total", String.valueOf(all.size())).put("list", new JSONArray(page(all, req)));
	}

	/** [569] a top-level array: up to 10 public interest circles I am not in, the fullest first. */
	static Object getInterestCircles(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray out = new JSONArray();
		for (Store.Circle c : publicInterestCircles()) {
			if (out.length() == 10) break;
			if (!c.members.contains(me.uid)) out.put(circleJson(c, me));
		}
		return out;
	}

	// ---- interest circles: create, edit, delete

	/** [523] circle_name, cate_id 3, type, game_id[], note: {circle_id}; the creator is its first member. */
	static Object createCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String name = req.p("circle_name").trim();
		if (name.isEmpty()) return Store.error("400", "圈子名称不能为空");
		for (Store.Circle c : Store.circles.values()) {
			if (c.cate_id.equals("3") && c.circle_name.equals(name)) return Store.error("409", "该圈子名称已存在");
		}
		Store.Circle c = Store.newCircle(name, "3", "", me.uid);
		c.type = req.p("type").equals("2") ? "2" : "1";
		c.note = req.p("note");
		c.games = games(req.list("game_id"));
		c.members.add(me.uid);
		return new JSONObject().put("circle_id", c.circle_id);
	}

	private static List<String> games(List<String> ids) {
		List<String> out = new ArrayList<>();
		for (String id : ids) {
			if (Store.games.containsKey(id) && !out.contains(id)) out.add(id);
		}
		return out;
	}

	/**
	 * [530] circle_id, circle_name, type, game_id[], note, subject, auth_enabled, auth_opened (the creator). Empty values
	 * leave a field as it is. The app sends one empty game_id[] with every edit: it clears the games only when the
	 * request changes nothing else (the games screen with no game selected).
	 */
	static Object editCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		if (!me.uid.equals(c.creator_uid)) return Store.error("403", "只有圈主可以修改圈子");
		String name = req.p("circle_name").trim();
		boolean other = req.has("note") || req.has("subject") || !req.p("auth_enabled").isEmpty()
				|| !req.p("auth_opened").isEmpty() || !name.isEmpty() && !name.equals(c.circle_name);
		if (!name.isEmpty()) c.circle_name = name;
		if (req.p("type").equals("1") || req.p("type").equals("2")) c.type = req.p("type");
		if (req.has("note")) c.note = req.p("note");
		if (req.has("subject")) c.subject = req.p("subject");
		if (!req.p("auth_enabled").isEmpty()) c.auth_enabled = req.p("auth_enabled");
		if (!req.p("auth_opened").isEmpty()) c.auth_opened = req.p("auth_opened");
		List<String> games = games(req.list("game_id"));
		if (!games.isEmpty() || req.hasList("game_id") && !other) c.games = games;
		return Store.ok("修改成功");
	}

	/** [529] circle_id: the creator deletes the circle. */
	static Object delCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = Store.circles.get(req.p("circle_id"));
		if (c == null) return Store.error("404", "圈子不存在");
		if (!c.cate_id.equals("3") || !me.uid.equals(c.creator_uid)) return Store.error("403", "只有圈主可以删除圈子");
		Store.circles.remove(c.circle_id);
		applied.remove(c.circle_id);
		invited.remove(c.circle_id);
		return Store.ok("圈子已删除");
	}

	// ---- my settings in a circle

	private static Store.Circle myCircle(Store.User me, String cid) {
		Store.Circle c = Store.circles.get(cid);
		return c != null && c.members.contains(me.uid) ? c : null;
	}

	/** [122] circle_id: my settings there, with the circle's own. */
	static Object getSettingByCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = myCircle(me, req.p("circle_id"));
		if (c == null) return Store.error("404", "你不在该圈子中");
		Store.Commune guild = c.cate_id.equals("1") ? Store.communes.get(c.source_id) : null;
		return new JSONObject().put("circle_id", c.circle_id).put("circle_nickname", c.nicknames.getOrDefault(me.uid, ""))
				.put("view_disabled", c.viewDisabled.contains(me.uid) ? "1" : "0")
				.put("circle_nickname_enabled", c.nicknameHidden.contains(me.uid) ? "1" : "0")
				.put("auth_enabled", c.auth_enabled).put("auth_opened", c.auth_opened).put("type", c.type)
				.put("dismiss", guild != null && guild.dismiss_time > 0 ? "1" : "0");
	}

	/** [121] circle_id, circle_nickname ("no" = none). */
	static Object updateCircleNickname(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = myCircle(me, req.p("circle_id"));
		if (c == null) return Store.error("404", "你不在该圈子中");
		String name = req.p("circle_nickname").trim();
		if (name.isEmpty() || name.equals("no")) c.nicknames.remove(me.uid);
		else c.nicknames.put(me.uid, name);
		return Store.ok("设置成功");
	}

	/** [123] circle_id, circle_nickname_enabled ("0" shown, "1" hidden). */
	static Object updateNicknameEnabled(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = myCircle(me, req.p("circle_id"));
		if (c == null) return Store.error("404", "你不在该圈子中");
		if (req.p("circle_nickname_enabled").equals("1")) c.nicknameHidden.add(me.uid);
		else c.nicknameHidden.remove(me.uid);
		return Store.ok("设置成功");
	}

	/** [124] circle_id, view_disabled ("1" = the circle's messages are not pushed to me). */
	static Object updateViewDisabled(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.Circle c = myCircle(me, req.p("circle_id"));
		if (c == null) return Store.error("404", "你不在该圈子中");
		if (req.p("view_disabled").equals("1")) c.viewDisabled.add(me.uid);
		else c.viewDisabled.remove(me.uid);
		return Store.ok("设置成功");
	}

	/** [124] key_id = circle id, type CIRCLE: no notices for the circle's new messages. */
	static Object setNoticeBlocked(Server.Request req) {
		return noticeBlock(req, true);
	}

	/** [124] key_id, type CIRCLE: notices again. */
	static Object cancelNoticeBlock(Server.Request req) {
		return noticeBlock(req, false);
	}

	private static Object noticeBlock(Server.Request req, boolean block) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (!req.p("type").equals("CIRCLE")) return Store.error("400", "参数错误");
		Store.Circle c = myCircle(me, req.p("key_id"));
		if (c == null) return Store.error("404", "你不在该圈子中");
		if (block) c.noticeBlocked.add(me.uid);
		else c.noticeBlocked.remove(me.uid);
		return Store.ok("设置成功");
	}

	/** [703] {CIRCLE: [circle ids whose notices I blocked]}. */
	static Object getNoticeBlockedColl(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray ids = new JSONArray();
		for (Store.Circle c : Store.circles.values()) {
			if (c.noticeBlocked.contains(me.uid)) ids.put(c.circle_id);
		}
		return new JSONObject().put("CIRCLE", ids);
	}

	// ---- special cards

	/** data/cards.json: [{id, game_id, card_title, card_introduce, dateline, ended, codes: [...]}]. */
	private static void loadCards() throws Exception {
		JSONArray a = new JSONArray(Files.readString(Paths.get(System.getProperty("data.dir", Store.defaultDataDir()))
				.resolve("cards.json"), StandardCharsets.UTF_8));
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Card c = new Card();
			c.id = o.getString("id");
			c.game_id = o.getString("game_id");
			c.card_title = o.getString("card_title");
			c.card_introduce = o.optString("card_introduce");
			c.card_logo = o.optString("card_logo");
			c.dateline = o.optString("dateline");
			c.ended = o.optBoolean("ended");
			JSONArray codes = o.getJSONArray("codes");
			for (int j = 0; j < codes.length(); j++) c.codes.add(codes.getString(j));
			c.total = c.codes.size();
			cards.put(c.id, c);
		}
	}

	private static int myClaims(Store.User me, Card c) {
		int n = 0;
		for (JSONObject o : claims) {
			if (o.getString("user_id").equals(me.uid) && o.getString("card_id").equals(c.id)) n++;
		}
		return n;
	}

	/** Card keys of 125 and 126; all_fetch_flag = I may still claim it (one each), single_fetch_flag = none left. */
	private static JSONObject cardJson(Card c, Store.User me) {
		int mine = myClaims(me, c);
		Store.Game g = Store.games.get(c.game_id);
		return new JSONObject().put("id", c.id).put("card_title", c.card_title).put("card_introduce", c.card_introduce)
				.put("card_total_num", String.valueOf(c.total)).put("card_remain_num", String.valueOf(c.codes.size()))
				.put("game_id", c.game_id).put("game_name", g == null ? "" : g.game_name).put("card_logo", c.card_logo)
				.put("dateline", c.dateline).put("mycardnums", String.valueOf(mine)).put("got_it", mine > 0)
				.put("single_fetch_flag", c.codes.isEmpty()).put("all_fetch_flag", !c.ended && mine == 0 && !c.codes.isEmpty());
	}

	/** [125] game_id: {list: {newCard: [...], delnewCard: [ended cards]}}. */
	static Object getCodeCardList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray open = new JSONArray(), ended = new JSONArray();
		for (Card c : cards.values()) {
			if (c.game_id.equals(req.p("game_id"))) (c.ended ? ended : open).put(cardJson(c, me));
		}
		return new JSONObject().put("list", new JSONObject().put("newCard", open).put("delnewCard", ended));
	}

	/** [126] id: the card. */
	static Object getCodeCardById(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Card c = cards.get(req.p("id"));
		if (c == null) return Store.error("404", "该卡不存在");
		return cardJson(c, me);
	}

	/**
	 * [127, notice.getNotice with a card id (Coach.getNotice hands it over)] id: claims one code of the card for me
	 * (members of its game circle, one each); the claim shows in getMyCodeCardList.
	 */
	static Object fetchCodeCard(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Card c = cards.get(req.p("id"));
		if (c == null) return Store.error("404", "该卡不存在");
		Store.Game g = Store.games.get(c.game_id);
		if (g == null || !Store.circles.get(g.circle_id).members.contains(me.uid)) return Store.error("403", "加入该学科圈后才能领取");
		if (c.ended) return Store.error("403", "该活动已结束");
		if (myClaims(me, c) > 0) return Store.error("409", "你已经领取过了");
		if (c.codes.isEmpty()) return Store.error("410", "该卡已领完");
		JSONObject claim = new JSONObject().put("id", Store.nextId("claim")).put("user_id", me.uid).put("card_id", c.id)
				.put("card_num_content", c.codes.remove(0)).put("add_time", String.valueOf(Store.now()))
				.put("card_title", c.card_title);
		claims.add(claim);
		return Store.ok("领取成功");
	}

	/** [128] page, size: {list} of the cards I claimed, the newest first. */
	static Object getMyCodeCardList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject o : claims) {
			if (o.getString("user_id").equals(me.uid)) mine.add(0, o);
		}
		return new JSONObject().put("list", new JSONArray(mine));
	}
}

package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shared in-memory data of the stand-in server, with the helpers every area uses (current user from `authCode`, the
 * user-info JSON as the app's parsers read it, error and ok replies). Requests are served one at a time (Server), so the
 * maps need no locks.
 */
final class Store {

	static final class User {
		String uid, username = "", phone = "", email = "", password = "";
		String nickname = "", sex = "0", job = "", title = "", qq = "", signContent = "";
		String resideprovince = "", residecity = "", my_phone = "";
		String money = "0", credit = "0";
		long regdate, logintime;
		String deviceType = "", deviceId = "";
		String avatarFid; // user.avatarFromApp
		List<String> games = new ArrayList<>(); // game_ids played
		String setting_join_me = "NEED_AUTH", setting_view_my_share = "OPENED";
		Set<String> friends = new LinkedHashSet<>(), blacklist = new LinkedHashSet<>(); // uids
	}

	static final class Session {
		final String uid;
		String deviceId;
		boolean kicked; // the account logged in on another device (notice.sendMissedNotice answers 1389)

		Session(String uid, String deviceId) {
			this.uid = uid;
			this.deviceId = deviceId;
		}
	}

	/** An uploaded file (uploader.uploadImage, chat media, avatars). */
	static final class Upload {
		final String name, type;
		final byte[] data;

		Upload(String name, String type, byte[] data) {
			this.name = name;
			this.type = type;
			this.data = data;
		}
	}

	/** A game (subject) of the catalogue; each has its game circle (cate_id 2). */
	static final class Game {
		String game_id, game_name, game_logo = "", circle_id;
	}

	/** A circle: cate_id 1 = guild circle, 2 = game circle, 3 = user-made interest circle. */
	static final class Circle {
		String circle_id, circle_name, cate_id, source_id = "", creator_uid = "";
		long create_time = System.currentTimeMillis() / 1000;
		Set<String> members = new LinkedHashSet<>(); // uids
		// interest circles (Circles): type "1" public / "2" private (not found by search), auth_enabled "1" = anyone may
		// join, "0" = joining needs the creator's consent; auth_opened "1" = members may not invite; games = game_ids
		String type = "1", note = "", subject = "", auth_enabled = "1", auth_opened = "0";
		List<String> games = new ArrayList<>();
		// per member: uid → circle nickname; uids who hide it (circle_nickname_enabled "1"), who hide the circle's
		// messages (view_disabled "1", not subscribed), who blocked its notices (user.setNoticeBlocked)
		Map<String, String> nicknames = new HashMap<>();
		Set<String> nicknameHidden = new LinkedHashSet<>(), viewDisabled = new LinkedHashSet<>(),
				noticeBlocked = new LinkedHashSet<>();
	}

	/** A guild; members map uid → group_id ("6" leader, "5" vice-leader, "2" member). */
	static final class Commune {
		String comid, name, pic = "", announcement = "", circle_limit = "", circle_id;
		List<String> games = new ArrayList<>();
		Map<String, String> members = new LinkedHashMap<>();
		long dismiss_time; // circle.circleDismiss: when the guild is dissolved (seconds; 0 = not being dismissed)
	}

	static final Map<String, User> users = new LinkedHashMap<>(); // uid →
	static final Map<String, User> byPhone = new HashMap<>();
	static final Map<String, User> byEmail = new HashMap<>();
	static final Map<String, Session> sessions = new HashMap<>(); // authCode →
	static final Map<String, Upload> files = new HashMap<>(); // fid →
	static final Map<String, Game> games = new LinkedHashMap<>(); // game_id → (data/games.json)
	static final Map<String, Commune> communes = new LinkedHashMap<>(); // comid → (data/communes.json, then created ones)
	static final Map<String, Circle> circles = new LinkedHashMap<>(); // circle_id →
	static final Map<String, String> codes = new HashMap<>(); // phone or e-mail → last code sent there
	private static final Map<String, Long> counters = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A new id of the given kind ("uid", "fid", "circle", "msg" ...), counting from 10001. */
	static String nextId(String kind) {
		long n = counters.getOrDefault(kind, 10000L) + 1;
		counters.put(kind, n);
		return String.valueOf(n);
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Reads the game catalogue and guild list from the data folder (-Ddata.dir, default stubs/server/data). */
	static void load() throws Exception {
		Path dir = Paths.get(System.getProperty("data.dir", defaultDataDir()));
		JSONArray gs = new JSONArray(Files.readString(dir.resolve("games.json"), StandardCharsets.UTF_8));
		for (int i = 0; i < gs.length(); i++) {
			JSONObject o = gs.getJSONObject(i);
			Game g = new Game();
			g.game_id = o.getString("game_id");
			g.game_name = o.getString("game_name");
			g.game_logo = o.optString("game_logo");
			g.circle_id = newCircle(g.game_name, "2", g.game_id, "").circle_id;
			games.put(g.game_id, g);
		}
		JSONArray cs = new JSONArray(Files.readString(dir.resolve("communes.json"), StandardCharsets.UTF_8));
		for (int i = 0; i < cs.length(); i++) {
			JSONObject o = cs.getJSONObject(i);
			Commune c = new Commune();
			c.comid = o.getString("comid");
			c.name = o.getString("name");
			c.pic = o.optString("pic");
			c.announcement = o.optString("announcement");
			c.circle_limit = o.optString("circle_limit");
			JSONArray ids = o.optJSONArray("games");
			for (int j = 0; ids != null && j < ids.length(); j++) c.games.add(ids.getString(j));
			c.circle_id = newCircle(c.name, "1", c.comid, "").circle_id;
			communes.put(c.comid, c);
		}
	}

	static String defaultDataDir() throws URISyntaxException {
		// target/classes or target/server.jar → stubs/server/data
		Path here = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return here.getParent().getParent().resolve("data").toString();
	}

	static Circle newCircle(String name, String cateId, String sourceId, String creatorUid) {
		Circle c = new Circle();
		c.circle_id = nextId("circle");
		c.circle_name = name;
		c.cate_id = cateId;
		c.source_id = sourceId;
		c.creator_uid = creatorUid;
		circles.put(c.circle_id, c);
		return c;
	}

	// ---- replies

	static JSONObject error(String code, String message) {
		return new JSONObject().put("msgCode", code).put("message", message);
	}

	static JSONObject ok(String message) {
		return new JSONObject().put("msgCode", "0").put("message", message);
	}

	static JSONObject notLoggedIn() {
		return error("401", "请先登录");
	}

	// ---- sessions and accounts

	/** The user whose `authCode` the request carries, or null. */
	static User me(Server.Request req) {
		Session s = sessions.get(req.p("authCode"));
		return s == null || s.kicked ? null : users.get(s.uid);
	}

	/** A new authCode for u on that device; Redis accepts it from now on. */
	static String newSession(User u, String deviceId) {
		String code = randomHex(16);
		sessions.put(code, new Session(u.uid, deviceId));
		Push.allow(code);
		return code;
	}

	/** The account whose login name (phone, e-mail or user name) is name, or null. */
	static User findAccount(String name) {
		if (name.isEmpty()) return null;
		User u = byPhone.containsKey(name) ? byPhone.get(name) : byEmail.get(name);
		if (u != null) return u;
		for (User x : users.values()) {
			if (x.username.equals(name)) return x;
		}
		return null;
	}

	static User byNickname(String nickname) {
		for (User x : users.values()) {
			if (x.nickname.equals(nickname)) return x;
		}
		return null;
	}

	/** A new account with login name `username` (a phone number, an e-mail, or a plain user name). */
	static User newUser(String username, String password, String nickname) {
		User u = new User();
		u.uid = nextId("uid");
		u.username = username;
		u.password = password;
		u.nickname = nickname.isEmpty() ? "用户" + u.uid : nickname; // the app needs a non-empty nickname
		u.regdate = now();
		if (username.contains("@")) {
			u.email = username;
			byEmail.put(username, u);
		} else if (username.matches("\\d+")) {
			u.phone = username;
			byPhone.put(username, u);
		}
		users.put(u.uid, u);
		return u;
	}

	// ---- the sign-in gateway (SMS and e-mail): a plain stand-in that records what it would send

	static String sendCode(String to) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		send(to, code);
		return code;
	}

	static void send(String to, String code) {
		codes.put(to, code);
		System.out.println("CODE " + to + " " + code);
	}

	static boolean codeOk(String to, String code) {
		return !code.isEmpty() && code.equals(codes.get(to));
	}

	// ---- games

	/** Sets the games u plays and puts u in exactly their game circles. */
	static void setGames(User u, List<String> gameIds) {
		for (String old : u.games) {
			Game g = games.get(old);
			if (g != null) circles.get(g.circle_id).members.remove(u.uid);
		}
		u.games = new ArrayList<>();
		for (String id : gameIds) {
			Game g = games.get(id);
			if (g != null && !u.games.contains(id)) {
				u.games.add(id);
				circles.get(g.circle_id).members.add(u.uid);
			}
		}
	}

	// ---- guilds

	/** A guild as getComuneList (cmd 101, 130, 131) reads it. */
	static JSONObject communeJson(Commune c) {
		JSONArray gs = new JSONArray();
		List<String> names = new ArrayList<>();
		for (String id : c.games) {
			Game g = games.get(id);
			if (g == null) continue;
			gs.put(new JSONObject().put("game_id", g.game_id).put("game_name", g.game_name));
			names.add(g.game_name);
		}
		JSONObject o = new JSONObject().put("comid", c.comid).put("name", c.name).put("pic", c.pic)
				.put("announcement", c.announcement).put("memberNum", String.valueOf(c.members.size()))
				.put("circle_limit", c.circle_limit).put("games", gs).put("inGame", String.join(",", names));
		for (Map.Entry<String, String> m : c.members.entrySet()) {
			if (m.getValue().equals("6")) o.put("leader_nickname", users.get(m.getKey()).nickname);
		}
		return o;
	}

	// ---- user info (user.login, user.register, user.getUserInfoByUid)

	/**
	 * The user-info object read by checkLogin (cmd 100/103) and getUserDetailsByUid (cmd 567): no msgCode, scalars as
	 * strings, `_id` + `uid`, `money`; `authCode` only when the viewer is the user (authCode may be null then).
	 */
	static JSONObject userInfo(User u, User viewer, String authCode) {
		JSONObject o = new JSONObject();
		o.put("_id", u.uid).put("id", u.uid).put("uid", u.uid);
		o.put("username", u.username).put("nickname", u.nickname).put("name", u.nickname);
		o.put("account_type", "0");
		o.put("avatar", u.avatarFid == null ? "0" : "1");
		// empty → the app uses rest.php?method=user.getAvatar&uid=...
		o.put("avatar_small", "").put("avatar_middle", "").put("avatar_big", "");
		o.put("sex", u.sex).put("job", u.job).put("title", u.title).put("qq", u.qq);
		o.put("signContent", u.signContent).put("checkSignContent", u.signContent);
		o.put("resideprovince", u.resideprovince).put("residecity", u.residecity);
		o.put("money", u.money).put("credit", u.credit);
		o.put("my_phone", u.my_phone).put("bindphone", u.my_phone.isEmpty() ? "0" : "1");
		o.put("regdate", String.valueOf(u.regdate)).put("logintime", String.valueOf(u.logintime));
		if (viewer == u && authCode != null) o.put("authCode", authCode);

		JSONArray gs = new JSONArray();
		for (String id : u.games) {
			Game g = games.get(id);
			gs.put(new JSONObject().put("game_id", g.game_id).put("game_name", g.game_name));
		}
		o.put("games", gs);

		JSONArray cs = new JSONArray();
		for (Circle c : circles.values()) {
			if (!c.members.contains(u.uid)) continue;
			JSONObject co = new JSONObject().put("circle_id", c.circle_id).put("circle_name", c.circle_name)
					.put("cate_id", c.cate_id).put("c_game_id", c.cate_id.equals("2") ? c.source_id : "")
					.put("create_time", String.valueOf(c.create_time)).put("createor_uid", c.creator_uid);
			User creator = users.get(c.creator_uid);
			if (creator != null) co.put("createor_nickname", creator.nickname).put("createor_username", creator.username);
			if (c.cate_id.equals("2")) {
				String logo = games.get(c.source_id).game_logo;
				if (!logo.isEmpty()) co.put("game_logo", logo);
			}
			cs.put(co);
		}
		o.put("circles", cs);

		JSONArray cis = new JSONArray();
		for (Commune c : communes.values()) {
			String group = c.members.get(u.uid);
			if (group == null) continue;
			JSONObject ci = new JSONObject().put("comid", c.comid).put("commune", c.name).put("group_id", group);
			for (Map.Entry<String, String> m : c.members.entrySet()) {
				if (m.getValue().equals("6")) {
					ci.put("chairmanUid", m.getKey()).put("chairmanNickname", users.get(m.getKey()).nickname);
				}
			}
			if (cis.length() == 0) o.put("comid", c.comid).put("commune_name", c.name);
			cis.put(ci);
		}
		o.put("communeinfos", cis);

		o.put("settings", new JSONObject().put("setting_join_me", u.setting_join_me)
				.put("setting_view_my_share", u.setting_view_my_share));
		o.put("is_my_friend", viewer != null && viewer.friends.contains(u.uid) ? "true" : "false");
		o.put("in_my_blacklist", viewer != null && viewer.blacklist.contains(u.uid) ? "true" : "false");
		return o;
	}
}

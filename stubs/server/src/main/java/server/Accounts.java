package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts and session: sign-in codes, login, registration, passwords, profile and settings, the Redis host, missed
 * pushes, uploads and images, the game catalogue and the guild list. Parameters as the app's API_* request classes send
 * them, replies as R_JsonParser reads them (cmd in brackets).
 */
final class Accounts {

	/** Login names whose reset code was checked (user.resetPasswordCode) and that may now set a new password. */
	private static final Set<String> resetAllowed = new HashSet<>();

	static void register(Map<String, Server.Handler> m) {
		m.put("user.sendIphoneCode", Accounts::sendIphoneCode);
		m.put("user.sendEmailCode", Accounts::sendEmailCode);
		m.put("user.login", Accounts::login);
		m.put("user.register", Accounts::register);
		m.put("user.checkRegister", Accounts::checkRegister);
		m.put("user.checkRegisterUsername", Accounts::checkRegisterUsername);
		m.put("user.checkRegisterNickname", Accounts::checkRegisterNickname);
		m.put("user.checkUserValidPhone", Accounts::checkUserValidPhone);
		m.put("user.resetPasswordCode", Accounts::resetPasswordCode);
		m.put("user.resetPassword", Accounts::resetPassword);
		m.put("user.resetPasswordByEmail", Accounts::resetPasswordByEmail);
		m.put("user.updatePassword", Accounts::updatePassword);
		m.put("user.getUserInfoByUid", Accounts::getUserInfoByUid);
		m.put("user.setDeviceId", Accounts::setDeviceId);
		m.put("user.editProfile", Accounts::editProfile);
		m.put("user.rewriteSignature", Accounts::rewriteSignature);
		m.put("user.settingForMyAccount", Accounts::settingForMyAccount);
		m.put("user.setMyPhone", Accounts::setMyPhone);
		m.put("user.unSetMyPhone", Accounts::unSetMyPhone);
		m.put("connect.subscribeChatHost", Accounts::subscribeChatHost);
		m.put("connect.getUserClientVersion", Accounts::getUserClientVersion);
		m.put("notice.sendMissedNotice", Accounts::sendMissedNotice);
		m.put("uploader.uploadImage", Accounts::uploadImage);
		m.put("uploader.getImage", Accounts::getImage);
		m.put("user.getAvatar", Accounts::getAvatar);
		m.put("user.avatarFromApp", Accounts::avatarFromApp);
		m.put("game.getGameList", Accounts::getGameList);
		m.put("commune.getCommuneList", Accounts::getCommuneList);
	}

	// ---- codes

	/** [104] phone; ctype is always "1". */
	static Object sendIphoneCode(Server.Request req) {
		if (req.p("phone").isEmpty()) return Store.error("400", "请输入手机号");
		Store.sendCode(req.p("phone"));
		return Store.ok("验证码已发送");
	}

	/** [104] username = e-mail, ctype. */
	static Object sendEmailCode(Server.Request req) {
		if (req.p("username").isEmpty()) return Store.error("400", "请输入邮箱");
		Store.sendCode(req.p("username"));
		return Store.ok("验证码已发送至该邮箱");
	}

	// ---- login and registration

	/**
	 * [100] username = phone, password = the SMS code (or the password of an account that has one), device_type,
	 * device_id. The first login with a phone's code creates its account. Sessions of the account on another device are
	 * ended: that device gets `_tp` 4096 on android_global<its device_id> now, or its next notice.sendMissedNotice answers
	 * 1389.
	 */
	static Object login(Server.Request req) {
		String name = req.p("username"), pass = req.p("password");
		Store.User u = Store.findAccount(name);
		if (Store.codeOk(name, pass)) {
			Store.codes.remove(name);
			if (u == null) u = Store.newUser(name, "", "");
		} else if (u == null || u.password.isEmpty() || !u.password.equals(pass)) {
			return Store.error("403", "验证码错误");
		}
		u.logintime = Store.now();
		u.deviceType = req.p("device_type");
		u.deviceId = req.p("device_id");
		for (Map.Entry<String, Store.Session> s : Store.sessions.entrySet()) {
			Store.Session old = s.getValue();
			if (old.uid.equals(u.uid) && !old.kicked && !old.deviceId.isEmpty() && !u.deviceId.isEmpty()
					&& !old.deviceId.equals(u.deviceId)) {
				old.kicked = true;
				Push.publish("android_global" + old.deviceId, Push.message(4096, u.uid, u.nickname, "您的账号已在其他设备登录"));
			}
		}
		String code = Store.newSession(u, u.deviceId);
		return Store.userInfo(u, u, code);
	}

	/**
	 * [103] username (phone, e-mail or user name), password, code (checked unless it is empty and code_enable is not "1"),
	 * nickname, device_id, commune_ids[] (joined as member), game_ids[] (played). Answers like login.
	 */
	static Object register(Server.Request req) {
		String name = req.p("username"), nickname = req.p("nickname"), code = req.p("code");
		if (name.isEmpty()) return Store.error("400", "请输入账号");
		if (Store.findAccount(name) != null) return Store.error("409", "该账号已注册");
		if (!nickname.isEmpty() && Store.byNickname(nickname) != null) return Store.error("409", "该昵称已被使用");
		if (!code.isEmpty() || req.p("code_enable").equals("1")) {
			if (!Store.codeOk(name, code)) return Store.error("403", "验证码错误");
			Store.codes.remove(name);
		}
		Store.User u = Store.newUser(name, req.p("password"), nickname);
		Store.setGames(u, req.list("game_ids"));
		for (String comid : req.list("commune_ids")) {
			Store.Commune c = Store.communes.get(comid);
			if (c == null) continue;
			c.members.putIfAbsent(u.uid, "2");
			Store.circles.get(c.circle_id).members.add(u.uid);
		}
		u.logintime = Store.now();
		u.deviceType = req.p("device_type");
		u.deviceId = req.p("device_id");
		return Store.userInfo(u, u, Store.newSession(u, u.deviceId));
	}

	/** [105] nickname, registerway, username, code (checked, not used up, when sent): can this account be registered? */
	static Object checkRegister(Server.Request req) {
		String name = req.p("username"), nickname = req.p("nickname"), code = req.p("code");
		if (Store.findAccount(name) != null) return Store.error("409", "该账号已注册");
		if (!nickname.isEmpty() && Store.byNickname(nickname) != null) return Store.error("409", "该昵称已被使用");
		if (!code.isEmpty() && !Store.codeOk(name, code)) return Store.error("403", "验证码错误");
		return Store.ok("可以注册");
	}

	/** [132] username, registerway. */
	static Object checkRegisterUsername(Server.Request req) {
		if (Store.findAccount(req.p("username")) != null) return Store.error("409", "该账号已注册");
		return Store.ok("可以注册");
	}

	/** [571] nickname: another user has it → {} (no msgCode, the app then blacklists by nickname); else msgCode 0. */
	static Object checkRegisterNickname(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.User u = Store.byNickname(req.p("nickname"));
		if (u != null && u != me) return new JSONObject();
		return Store.ok("该用户不存在");
	}

	// ---- passwords

	/** [576] phone: is there an account with this phone? */
	static Object checkUserValidPhone(Server.Request req) {
		if (Store.byPhone.get(req.p("phone")) == null) return Store.error("404", "该手机号未注册");
		return Store.ok("ok");
	}

	/** [577] username (phone), code: checks the reset code; the next user.resetPassword for username may go. */
	static Object resetPasswordCode(Server.Request req) {
		String name = req.p("username");
		if (Store.findAccount(name) == null) return Store.error("404", "该账号未注册");
		if (!Store.codeOk(name, req.p("code"))) return Store.error("403", "验证码错误");
		Store.codes.remove(name);
		resetAllowed.add(name);
		return Store.ok("验证成功");
	}

	/** [106] username, newpassword (no code: it was checked by user.resetPasswordCode). */
	static Object resetPassword(Server.Request req) {
		String name = req.p("username");
		Store.User u = Store.findAccount(name);
		if (u == null || !resetAllowed.contains(name)) return Store.error("403", "请先验证手机号");
		if (req.p("newpassword").isEmpty()) return Store.error("400", "请输入新密码");
		resetAllowed.remove(name);
		u.password = req.p("newpassword");
		return Store.ok("密码已重置");
	}

	/** [133] email: a new password is set and mailed (recorded by the gateway like a code). */
	static Object resetPasswordByEmail(Server.Request req) {
		Store.User u = Store.byEmail.get(req.p("email"));
		if (u == null) return Store.error("404", "该邮箱未注册");
		u.password = Store.randomHex(4);
		Store.send(u.email, u.password);
		return Store.ok("新密码已发送到您的邮箱");
	}

	/** [510] oldpassword (an account made by SMS login has none yet), newpassword. */
	static Object updatePassword(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (!me.password.isEmpty() && !me.password.equals(req.p("oldpassword"))) return Store.error("403", "原密码错误");
		if (req.p("newpassword").isEmpty()) return Store.error("400", "请输入新密码");
		me.password = req.p("newpassword");
		return Store.ok("密码修改成功");
	}

	// ---- profile

	/** [103 and 567] uid, fetch_all, flush: one object read by both parsers; authCode only for oneself. */
	static Object getUserInfoByUid(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Store.User u = req.p("uid").isEmpty() ? me : Store.users.get(req.p("uid"));
		if (u == null) return Store.error("404", "用户不存在");
		return Store.userInfo(u, me, req.p("authCode"));
	}

	/** [135] device_type, device_id; device_id "0" is a logout (API_Logout): the authCode ends. */
	static Object setDeviceId(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (req.p("device_id").equals("0")) {
			Store.sessions.remove(req.p("authCode"));
			Push.revoke(req.p("authCode"));
			return Store.ok("已退出");
		}
		me.deviceType = req.p("device_type");
		me.deviceId = req.p("device_id");
		Store.sessions.get(req.p("authCode")).deviceId = me.deviceId;
		return Store.ok("ok");
	}

	/**
	 * [498 name, 499 title, 500 job, 502 sex, 503 resideprovince + residecity, 504 qq; unused API_EditUserProfile:
	 * signature_content, game_ids "1,2"] → ok object. [506] game_ids[] (one empty value = none) sets the games played
	 * and answers the array of their game circles.
	 */
	static Object editProfile(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (req.has("name")) {
			String n = req.p("name");
			if (n.isEmpty()) return Store.error("400", "昵称不能为空");
			Store.User other = Store.byNickname(n);
			if (other != null && other != me) return Store.error("409", "该昵称已被使用");
			me.nickname = n;
		}
		if (req.has("title")) me.title = req.p("title");
		if (req.has("job")) me.job = req.p("job");
		if (req.has("sex")) me.sex = req.p("sex");
		if (req.has("qq")) me.qq = req.p("qq");
		if (req.has("resideprovince")) me.resideprovince = req.p("resideprovince");
		if (req.has("residecity")) me.residecity = req.p("residecity");
		if (req.has("signature_content")) me.signContent = req.p("signature_content");
		if (req.has("game_ids")) {
			List<String> ids = new ArrayList<>();
			for (String id : req.p("game_ids").split(",")) {
				if (!id.trim().isEmpty()) ids.add(id.trim());
			}
			Store.setGames(me, ids);
		}
		if (!req.hasList("game_ids")) return Store.ok("修改成功");
		Store.setGames(me, req.list("game_ids"));
		JSONArray out = new JSONArray();
		for (String id : me.games) {
			Store.Game g = Store.games.get(id);
			JSONObject c = new JSONObject().put("circle_id", g.circle_id).put("circle_name", g.game_name).put("cate_id", "2");
			if (!g.game_logo.isEmpty()) c.put("game_logo", g.game_logo);
			out.put(c);
		}
		return out;
	}

	/** [505] content = the signature. */
	static Object rewriteSignature(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		me.signContent = req.p("content");
		return Store.ok("修改成功");
	}

	/** [507] setting_join_me (OPENED / NEED_AUTH / REJECT_ALL), [508] setting_view_my_share (OPENED / ONLY_MY_FRIEND). */
	static Object settingForMyAccount(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (req.has("setting_join_me")) me.setting_join_me = req.p("setting_join_me");
		if (req.has("setting_view_my_share")) me.setting_view_my_share = req.p("setting_view_my_share");
		return Store.ok("设置成功");
	}

	/** [520] my_phone, code (sent to my_phone), code_enable: friends may find me by this phone. */
	static Object setMyPhone(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String phone = req.p("my_phone");
		if (!Store.codeOk(phone, req.p("code"))) return Store.error("403", "验证码错误");
		Store.codes.remove(phone);
		me.my_phone = phone;
		return Store.ok("绑定成功");
	}

	/** [521] my_phone. */
	static Object unSetMyPhone(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		me.my_phone = "";
		return Store.ok("已解除绑定");
	}

	// ---- connection, push

	/** UserCache.getHostCfg: S host, S port of the Redis (no msgCode handling). */
	static Object subscribeChatHost(Server.Request req) {
		return new JSONObject().put("host", Push.HOST).put("port", String.valueOf(Push.PORT));
	}

	/** [136] from, android (versionCode): S versionName, S downloadURL of the newest client (settings). */
	static Object getUserClientVersion(Server.Request req) {
		String url = "http://127.0.0.1:" + System.getProperty("port", "18080") + "/download.html";
		return new JSONObject().put("versionName", System.getProperty("client.version", "1"))
				.put("downloadURL", System.getProperty("client.url", url));
	}

	/** PushService: sid = the subscribed channels "a,b,c"; re-publishes what reached nobody; 1389 = logged in elsewhere. */
	static Object sendMissedNotice(Server.Request req) {
		Store.Session s = Store.sessions.get(req.p("authCode"));
		if (s == null) return Store.notLoggedIn();
		if (s.kicked) {
			Push.revoke(req.p("authCode"));
			return Store.error("1389", "您的账号已在其他设备登录");
		}
		Push.replay(Arrays.asList(req.p("sid").split(",")));
		Chat.news(s.uid);
		return Store.ok("ok");
	}

	// ---- files

	/** Multipart, files fileImage[] (or fileName[]): answers [{"fid":"…"},…]. */
	static Object uploadImage(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray out = new JSONArray();
		List<Store.Upload> all = new ArrayList<>(req.files("fileImage"));
		all.addAll(req.files("fileName"));
		for (Store.Upload f : all) {
			String fid = Store.nextId("fid");
			Store.files.put(fid, f);
			out.put(new JSONObject().put("fid", fid));
		}
		return out;
	}

	/** GET …&method=uploader.getImage&fid=: the file's bytes. */
	static Object getImage(Server.Request req) {
		return file(Store.files.get(req.p("fid")));
	}

	/** GET rest.php?method=user.getAvatar&uid=&size=: the user's avatar, 404 when there is none. */
	static Object getAvatar(Server.Request req) {
		Store.User u = Store.users.get(req.p("uid"));
		return file(u == null || u.avatarFid == null ? null : Store.files.get(u.avatarFid));
	}

	/** rest.php?method=user.avatarFromApp (multipart, authCode, file fileImage[]): sets my avatar. */
	static Object avatarFromApp(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (req.files("fileImage").isEmpty()) return Store.error("400", "请选择图片");
		String fid = Store.nextId("fid");
		Store.files.put(fid, req.files("fileImage").get(0));
		me.avatarFid = fid;
		return Store.ok("头像已更新");
	}

	private static Object file(Store.Upload f) {
		if (f == null) {
			return new Server.Reply(404, "application/json; charset=utf-8",
					Store.error("404", "文件不存在").toString().getBytes(StandardCharsets.UTF_8));
		}
		return new Server.Reply(200, f.type, f.data);
	}

	// ---- catalogue

	/** [102] page (1-based, "" = 1), size: a top-level array of {game_id, game_name}. */
	static Object getGameList(Server.Request req) {
		List<Store.Game> all = new ArrayList<>(Store.games.values());
		int size = req.p("size").isEmpty() ? all.size() : Integer.parseInt(req.p("size"));
		int page = req.p("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(req.p("page")));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			Store.Game g = all.get(i);
			JSONObject o = new JSONObject().put("game_id", g.game_id).put("game_name", g.game_name);
			if (!g.game_logo.isEmpty()) o.put("game_logo", g.game_logo);
			out.put(o);
		}
		return out;
	}

	/** [101] size: {total, list} of all guilds. */
	static Object getCommuneList(Server.Request req) {
		int size = req.p("size").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(req.p("size"));
		JSONArray list = new JSONArray();
		for (Store.Commune c : Store.communes.values()) {
			if (list.length() >= size) break;
			list.put(Store.communeJson(c));
		}
		return new JSONObject().put("total", String.valueOf(Store.communes.size())).put("list", list);
	}
}

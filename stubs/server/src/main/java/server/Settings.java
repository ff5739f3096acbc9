package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings: blacklist reading, feedback. Parameters as the app's API_* request classes send them, replies as R_JsonParser reads them.
 */
final class Settings {

	/** A feedback as sent: by whom, flag ("0" user feedback, "2" from a guild's management screen), content. */
	static final class Feedback {
		final String uid, flag, content;

		Feedback(String uid, String flag, String content) {
			this.uid = uid;
			this.flag = flag;
			this.content = content;
		}
	}

	static final List<Feedback> feedbacks = new ArrayList<>();

	static void register(Map<String, Server.Handler> m) {
		m.put("user.getBlackList", Settings::getBlackList);
		m.put("feedback.saveUserFeedBack", Settings::saveUserFeedBack);
	}

	/** [515] the users I blacklisted: {list:[{uid, nickname, avatar_small, settings}], total} (the parser has no error path). */
	static Object getBlackList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONArray list = new JSONArray();
		for (String uid : me.blacklist) {
			Store.User u = Store.users.get(uid);
			list.put(new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("avatar_small", "")
					.put("settings", new JSONObject().put("setting_join_me", u.setting_join_me)
							.put("setting_view_my_share", u.setting_view_my_share)));
		}
		return new JSONObject().put("list", list).put("total", String.valueOf(list.length()));
	}

	/** [514] content, flag: keeps the feedback. */
	static Object saveUserFeedBack(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (req.p("content").trim().isEmpty()) return Store.error("400", "请输入反馈内容");
		feedbacks.add(new Feedback(me.uid, req.p("flag"), req.p("content")));
		return Store.ok("感谢您的反馈");
	}
}

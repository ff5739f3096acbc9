package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Photo shares and comments: share.*, comment.*. Parameters as the app's API_* request classes send them, replies as
 * R_JsonParser reads them (cmd in brackets). A share goes to circles: "1" is the friends circle (the poster and the
 * poster's friends), the others are Store.circles (guild, game, interest), seen by their members. The pictures are fids of
 * uploader.uploadImage (Accounts). A new share is pushed as `_tp` 49 to the users it concerns, a new comment as `_tp` 50 to
 * the share's owner and to the user it answers, each on usr<uid>.
 */
final class Shares {

	static final class Share {
		String share_id, uid, content = "";
		String pictures = ""; // as the app sent it: "fid1,fid2," or ""
		long share_time;
		List<String> circle_ids = new ArrayList<>();
		Set<String> likes = new LinkedHashSet<>(); // uids, in order of liking
		List<Comment> comments = new ArrayList<>(); // oldest first
	}

	static final class Comment {
		String comment_id, share_id, uid, content, reply_id = "", to_uid = "";
		long comment_time;
	}

	/** The friends circle (circle_ids[] "1"). */
	static final String FRIENDS = "1";
	/** Comments shown with a share in the lists; the rest is read page by page (comment.getCommentListByShareId). */
	static final int LIST_COMMENTS = 10;

	static final Map<String, Share> shares = new LinkedHashMap<>(); // share_id →, oldest first

	static void register(Map<String, Server.Handler> m) {
		m.put("share.shareToCircle", Shares::shareToCircle);
		m.put("share.getMyFriendShareList", Shares::getMyFriendShareList);
		m.put("share.getShareListFromCircle", Shares::getShareListFromCircle);
		m.put("share.getMyShareList", Shares::getMyShareList);
		m.put("share.getShareListByUserId", Shares::getShareListByUserId);
		m.put("share.getShareListById", Shares::getShareListById);
		m.put("share.deleteShare", Shares::deleteShare);
		m.put("share.like", Shares::like);
		m.put("share.dislike", Shares::dislike);
		m.put("comment.writeShareComment", Shares::writeShareComment);
		m.put("comment.removeShareComment", Shares::removeShareComment);
		m.put("comment.getCommentListByShareId", Shares::getCommentListByShareId);
	}

	// ---- posting

	/**
	 * [700] content, circle_ids[], " pictures" = "fid1,fid2," (key trimmed by Server). Answers [{share_id, share_time}]
	 * (the parser reads an array and has no error path: an error object ends as the app's "102").
	 */
	static Object shareToCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		String pictures = req.p("pictures");
		if (req.p("content").trim().isEmpty() && pictures.replace(",", "").isEmpty()) {
			return Store.error("400", "分享内容不能为空");
		}
		List<String> circleIds = req.list("circle_ids");
		if (circleIds.isEmpty()) return Store.error("400", "请选择分享的圈子");
		Share s = new Share();
		s.share_id = Store.nextId("share");
		s.uid = me.uid;
		s.content = req.p("content");
		s.pictures = pictures;
		s.share_time = Store.now();
		s.circle_ids = circleIds;
		shares.put(s.share_id, s);

		// _tp 49 to everyone who sees it: friends (friends circle) and the members of its circles
		Set<String> to = new LinkedHashSet<>();
		for (String cid : circleIds) {
			if (cid.equals(FRIENDS)) to.addAll(me.friends);
			Store.Circle c = Store.circles.get(cid);
			if (c != null) to.addAll(c.members);
		}
		to.remove(me.uid);
		JSONObject m = new JSONObject().put("share_id", s.share_id).put("circle_ids", new JSONArray(circleIds));
		for (String uid : to) Push.publish("usr" + uid, Push.message(49, me.uid, me.nickname, m));

		return new JSONArray().put(new JSONObject().put("share_id", s.share_id)
				.put("share_time", String.valueOf(s.share_time)));
	}

	/** [546] share_id: the owner removes the share with its comments. */
	static Object deleteShare(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Share s = shares.get(req.p("share_id"));
		if (s == null) return Store.error("404", "该分享已被删除");
		if (!s.uid.equals(me.uid)) return Store.error("403", "只能删除自己的分享");
		shares.remove(s.share_id);
		return Store.ok("删除成功");
	}

	// ---- lists [541/575]: {list, total}, newest first, page (from 1) and size

	/** share.getMyFriendShareList: page, size. My and my friends' shares in the friends circle. */
	static Object getMyFriendShareList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		return list(req, me, s -> s.circle_ids.contains(FRIENDS) && (s.uid.equals(me.uid) || me.friends.contains(s.uid)));
	}

	/** share.getShareListFromCircle: circle_id[] ("-9999" = none), uid ("" = anyone), dateline, page, size. */
	static Object getShareListFromCircle(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		List<String> ids = req.list("circle_id");
		String uid = req.p("uid");
		return list(req, me, s -> !Collections.disjoint(s.circle_ids, ids) && (uid.isEmpty() || s.uid.equals(uid)));
	}

	/** share.getMyShareList: page, size. */
	static Object getMyShareList(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		return list(req, me, s -> s.uid.equals(me.uid));
	}

	/** share.getShareListByUserId: uid, page, size. */
	static Object getShareListByUserId(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		if (!Store.users.containsKey(req.p("uid"))) return Store.error("404", "该用户不存在");
		return list(req, me, s -> s.uid.equals(req.p("uid")));
	}

	private static JSONObject list(Server.Request req, Store.User me, Predicate<Share> which) {
		List<Share> all = new ArrayList<>();
		for (Share s : shares.values()) {
			if (which.test(s)) all.add(0, s);
		}
		JSONArray out = new JSONArray();
		for (Share s : page(all, req)) out.put(shareJson(s, me));
		return new JSONObject().put("list", out).put("total", String.valueOf(all.size()));
	}

	private static <T> List<T> page(List<T> all, Server.Request req) {
		int page = Math.max(1, toInt(req.p("page"), 1)), size = Math.max(1, toInt(req.p("size"), 20));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** [702] share_id (page, size): a top-level array holding the share (the parser has no error path). */
	static Object getShareListById(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Share s = shares.get(req.p("share_id"));
		if (s == null) return Store.error("404", "该分享已被删除");
		return new JSONArray().put(shareJson(s, me));
	}

	/**
	 * A share as getShareListByUserID (541) and getShareOneByShareID (702) read it. `avatar` is a string holding a JSON
	 * object (its empty values make the app use user.getAvatar).
	 */
	private static JSONObject shareJson(Share s, Store.User me) {
		Store.User u = Store.users.get(s.uid);
		JSONArray likeUsers = new JSONArray();
		for (String uid : s.likes) {
			likeUsers.put(new JSONObject().put("uid", uid).put("nickname", nickname(uid)));
		}
		JSONArray comments = new JSONArray();
		for (int i = s.comments.size() - 1; i >= 0 && comments.length() < LIST_COMMENTS; i--) {
			Comment c = s.comments.get(i);
			comments.put(new JSONObject().put("comment_id", c.comment_id).put("content", c.content).put("uid", c.uid)
					.put("user_nickname", nickname(c.uid)).put("to_uid", c.to_uid)
					.put("to_user_nickname", c.to_uid.isEmpty() ? "" : nickname(c.to_uid))
					.put("share_id", c.share_id).put("reply_id", c.reply_id));
		}
		return new JSONObject().put("share_id", s.share_id).put("uid", s.uid).put("nickname", u.nickname)
				.put("avatar", new JSONObject().put("avatar_big", "").put("avatar_middle", "").put("avatar_small", "")
						.toString())
				.put("content", s.content).put("liked", String.valueOf(s.likes.contains(me.uid)))
				.put("like_total", String.valueOf(s.likes.size())).put("like_users", likeUsers)
				.put("circle_ids", new JSONArray(s.circle_ids)).put("share_time", String.valueOf(s.share_time))
				.put("pictures", new JSONArray(fids(s))).put("comment_total", String.valueOf(s.comments.size()))
				.put("comments", comments);
	}

	private static List<String> fids(Share s) {
		List<String> out = new ArrayList<>();
		for (String f : s.pictures.split(",")) {
			if (!f.trim().isEmpty()) out.add(f.trim());
		}
		return out;
	}

	private static String nickname(String uid) {
		Store.User u = Store.users.get(uid);
		return u == null ? "" : u.nickname;
	}

	// ---- likes [546]: share_id (content, reply_id, to_uid unused)

	static Object like(Server.Request req) {
		return setLiked(req, true);
	}

	static Object dislike(Server.Request req) {
		return setLiked(req, false);
	}

	private static Object setLiked(Server.Request req, boolean liked) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Share s = shares.get(req.p("share_id"));
		if (s == null) return Store.error("404", "该分享已被删除");
		if (liked) s.likes.add(me.uid);
		else s.likes.remove(me.uid);
		return Store.ok(liked ? "已赞" : "已取消赞");
	}

	// ---- comments

	/**
	 * [546] share_id, content, reply_id (the comment answered, or ""), to_uid (its author, or ""). Answers
	 * {comment_id, comment_time}; the share's owner and the user answered get a `_tp` 50 push.
	 */
	static Object writeShareComment(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Share s = shares.get(req.p("share_id"));
		if (s == null) return Store.error("404", "该分享已被删除");
		if (req.p("content").trim().isEmpty()) return Store.error("400", "评论内容不能为空");
		Comment c = new Comment();
		c.comment_id = Store.nextId("comment");
		c.share_id = s.share_id;
		c.uid = me.uid;
		c.content = req.p("content");
		c.reply_id = req.p("reply_id");
		c.to_uid = Store.users.containsKey(req.p("to_uid")) ? req.p("to_uid") : "";
		c.comment_time = Store.now();
		s.comments.add(c);

		// the share as ChatMsgHelper reads it: `pictures` is the list the app's "fid1,fid2," splits into (it ends
		// with an empty entry, which ShareMesssActivity drops), `likes` "true" only for a like notice
		JSONObject share = new JSONObject().put("share_id", s.share_id).put("uid", s.uid).put("content", s.content)
				.put("share_time", String.valueOf(s.share_time)).put("circle_id", String.join(",", s.circle_ids))
				.put("pictures", new JSONArray(Arrays.asList(s.pictures.split(",", -1)))).put("likes", "false")
				.put("comment_num", String.valueOf(s.comments.size()));
		JSONObject comment = new JSONObject().put("comment_id", c.comment_id).put("uid", c.uid)
				.put("share_id", c.share_id).put("reply_id", c.reply_id).put("content", c.content)
				.put("to_uid", c.to_uid).put("comment_time", String.valueOf(c.comment_time));
		Set<String> to = new LinkedHashSet<>(Arrays.asList(s.uid, c.to_uid));
		to.remove(me.uid);
		to.remove("");
		for (String uid : to) {
			Push.publish("usr" + uid, Push.message(50, me.uid, me.nickname,
					new JSONObject().put("share", share).put("comment", comment)));
		}
		return new JSONObject().put("comment_id", c.comment_id).put("comment_time", String.valueOf(c.comment_time));
	}

	/** [546] comment_id: removed by its author or by the share's owner. */
	static Object removeShareComment(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		for (Share s : shares.values()) {
			for (Comment c : s.comments) {
				if (!c.comment_id.equals(req.p("comment_id"))) continue;
				if (!c.uid.equals(me.uid) && !s.uid.equals(me.uid)) return Store.error("403", "不能删除别人的评论");
				s.comments.remove(c);
				return Store.ok("删除成功");
			}
		}
		return Store.error("404", "该评论已被删除");
	}

	/** [701] share_ids (one share_id), page, size: {list, total}, newest first. */
	static Object getCommentListByShareId(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		Share s = shares.get(req.p("share_ids"));
		if (s == null) return Store.error("404", "该分享已被删除");
		List<Comment> all = new ArrayList<>(s.comments);
		Collections.reverse(all);
		JSONArray out = new JSONArray();
		for (Comment c : page(all, req)) {
			out.put(new JSONObject().put("comment_id", c.comment_id).put("content", c.content)
					.put("share_id", c.share_id).put("from_uid", c.uid).put("from_user", nickname(c.uid))
					.put("to_uid", c.to_uid).put("to_user", c.to_uid.isEmpty() ? "" : nickname(c.to_uid))
					.put("comment_time", String.valueOf(c.comment_time)).put("reply_id", c.reply_id));
		}
		return new JSONObject().put("list", out).put("total", String.valueOf(all.size()));
	}
}

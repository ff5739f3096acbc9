package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Coaches: search.index, notices and location (notice.getNotice, notice.pushLocation), usage log, WeChat pay parameters. Parameters as the app's API_* request classes send them, replies as R_JsonParser reads them.
 * The coaches, their cars and their orders are data the app cannot create (data/coaches.json, booked on the web pages of
 * another host): a coach is the user whose phone is the coach's `phone`; `orders` status "new" (not yet confirmed), "paid"
 * (waiting for the ride) or "arrange" (waiting to be scheduled).
 */
final class Coach {

	/** The coach entries: the keys search.index sends, plus phone, city_code, balance and orders (kept to ourselves). */
	static final List<JSONObject> coaches = new ArrayList<>();
	/** user.appRemainTimeLog records: {uid, run_time, flag, page, device_type, device_id}. */
	static final JSONArray usage = new JSONArray();

	/** The merchant of the pay parameters: app id (the app's placeholder), partner id and signing key. */
	static final String APP_ID = "YOUR_WECHAT_APP_ID", PARTNER_ID = "1900000109", PAY_KEY = "b5e1c0d7a9f24e63b8c2d4f6a1e3c5d7";

	static void register(Map<String, Server.Handler> m) throws Exception {
		String dir = System.getProperty("data.dir", Store.defaultDataDir());
		JSONArray cs = new JSONArray(Files.readString(Paths.get(dir, "coaches.json"), StandardCharsets.UTF_8));
		for (int i = 0; i < cs.length(); i++) coaches.add(cs.getJSONObject(i));
		m.put("search.index", Coach::search);
		m.put("notice.getNotice", Coach::getNotice);
		m.put("notice.pushLocation", Coach::pushLocation);
		m.put("user.appRemainTimeLog", Coach::appRemainTimeLog);
		m.put("/payment/getWechatParams/", Coach::wechatParams); // GET on the shop's address (WechatPay)
		m.put("/usage", req -> usage); // test-only peek at the usage log, like /codes
	}

	/** The coach whose phone u logs in with, or null. */
	static JSONObject coachOf(Store.User u) {
		for (JSONObject c : coaches) {
			if (u != null && !u.phone.isEmpty() && c.getString("phone").equals(u.phone)) return c;
		}
		return null;
	}

	/**
	 * [1000] page (from 1), size; filters: valid_only (verified cars only), city_code (AMap's city code, or the city's name
	 * as the search form picks it), gear_type[], price_range "min-max", date (free that day), coordinate "lng,lat" (nearest
	 * first). Answers {list, total}.
	 */
	static Object search(Server.Request req) {
		List<JSONObject> found = new ArrayList<>();
		String city = req.p("city_code"), range = req.p("price_range");
		for (JSONObject c : coaches) {
			if ((req.p("valid_only").equals("true") || req.p("valid_only").equals("1")) && c.getInt("car_status") != 1) continue;
			if (!city.isEmpty() && !city.equals(c.getString("city_code")) && !city.equals(c.getString("city"))) continue;
			if (!req.list("gear_type").isEmpty() && !req.list("gear_type").contains(c.getString("gears"))) continue;
			if (range.contains("-")) {
				String[] mm = range.split("-");
				if (c.getDouble("price") < Double.parseDouble(mm[0]) || c.getDouble("price") > Double.parseDouble(mm[1])) continue;
			}
			if (!req.p("date").isEmpty() && c.optJSONArray("busy_dates") != null && c.getJSONArray("busy_dates").toList().contains(req.p("date"))) continue;
			found.add(c);
		}
		if (req.p("coordinate").contains(",")) {
			String[] ll = req.p("coordinate").split(",");
			double lng = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
			found.sort(Comparator.comparingDouble(c -> Math.hypot(c.getDouble("latitude") - lat, c.getDouble("longitude") - lng)));
		}
		int size = req.p("size").isEmpty() ? 50 : Integer.parseInt(req.p("size"));
		int page = req.p("page").isEmpty() ? 1 : Integer.parseInt(req.p("page"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
			JSONObject o = new JSONObject(found.get(i).toString());
			o.remove("phone");
			o.remove("orders");
			o.remove("balance");
			list.put(o);
		}
		return new JSONObject().put("list", list).put("total", String.valueOf(found.size()));
	}

	/**
	 * [127] The signed-in coach's counters: newOrderCount, orderCount (paid, waiting for the ride), arrangeCount, balance;
	 * newOrderRing = new orders not yet announced (each is announced once). A user who is no coach has none.
	 * With a card id it is the special-card claim (SpecilCardDetails, GameSpecilCardAdapter): Circles.fetchCodeCard.
	 */
	static Object getNotice(Server.Request req) {
		if (!req.p("id").isEmpty()) return Circles.fetchCodeCard(req);
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONObject c = coachOf(me);
		int fresh = 0, paid = 0, arrange = 0, ring = 0;
		for (int i = 0; c != null && i < c.getJSONArray("orders").length(); i++) {
			JSONObject o = c.getJSONArray("orders").getJSONObject(i);
			switch (o.getString("status")) {
			case "new":
				fresh++;
				if (!o.optBoolean("rung")) ring++;
				o.put("rung", true);
				break;
			case "paid":
				paid++;
				break;
			case "arrange":
				arrange++;
				break;
			}
		}
		return new JSONObject().put("newOrderCount", String.valueOf(fresh)).put("newOrderRing", String.valueOf(ring))
				.put("orderCount", String.valueOf(paid)).put("arrangeCount", String.valueOf(arrange))
				.put("balance", c == null ? me.money : c.getString("balance"));
	}

	/** [127] latitude, longitude, city_code: where the signed-in coach's car is now (search.index shows it there). */
	static Object pushLocation(Server.Request req) {
		Store.User me = Store.me(req);
		if (me == null) return Store.notLoggedIn();
		JSONObject c = coachOf(me);
		if (c != null) {
			c.put("latitude", req.p("latitude")).put("longitude", req.p("longitude"));
			if (!req.p("city_code").isEmpty() && !req.p("city_code").equals("null")) c.put("city_code", req.p("city_code"));
		}
		return Store.ok("ok");
	}

	/** [800] run_time (ms), flag (0 begin, 1 pause, 2 resume, 3 stop), page, device_type, device_id: kept in the usage log. */
	static Object appRemainTimeLog(Server.Request req) {
		Store.User me = Store.me(req);
		usage.put(new JSONObject().put("uid", me == null ? "" : me.uid).put("run_time", req.p("run_time"))
				.put("flag", req.p("flag")).put("page", req.p("page")).put("device_type", req.p("device_type"))
				.put("device_id", req.p("device_id")));
		return Store.ok("ok");
	}

	/**
	 * GET payment/getWechatParams/?order=&hc=&from=android&authCode=: a new prepay of a known order (hc is its check code)
	 * for the signed-in user, signed as WeChat wants it; errors as {retcode, retmsg}.
	 */
	static Object wechatParams(Server.Request req) throws Exception {
		if (Store.me(req) == null) return new JSONObject().put("retcode", "-1").put("retmsg", "请先登录");
		JSONObject order = null;
		for (JSONObject c : coaches) {
			for (int i = 0; i < c.getJSONArray("orders").length(); i++) {
				JSONObject o = c.getJSONArray("orders").getJSONObject(i);
				if (o.getString("id").equals(req.p("order")) && o.getString("hc").equals(req.p("hc"))) order = o;
			}
		}
		if (order == null) return new JSONObject().put("retcode", "-2").put("retmsg", "订单不存在");
		String prepay = "wx" + Store.randomHex(14), nonce = Store.randomHex(16), time = String.valueOf(Store.now());
		order.put("prepayid", prepay);
		String signed = "appid=" + APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID
				+ "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + PAY_KEY;
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02X", b));
		return new JSONObject().put("appid", APP_ID).put("partnerid", PARTNER_ID).put("prepayid", prepay)
				.put("noncestr", nonce).put("timestamp", time).put("package", "Sign=WXPay").put("sign", sign.toString());
	}
}

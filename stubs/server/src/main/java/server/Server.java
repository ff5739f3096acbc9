/*
 * Stand-in for the app's REST server (which can't be had): a small HTTP server that speaks the wire contract of
 * ../shared/reference/server-api.md so the app can run against it. Every call is a form POST (url-encoded or
 * multipart) to rest.php?from=android&v= whose `method` parameter names the call; the reply is the JSON that the app's
 * parser for that call reads (R_JsonParser, by cmd). Data lives in memory only (Store): accounts, sessions, uploaded files,
 * plus the game catalogue and guild list read from stubs/server/data. Pushes go through a real Redis (Push): at login the
 * user's authCode becomes a password of the Redis ACL user `auth_pass`, and the server PUBLISHes to usr<uid>, cht<gid>,
 * cirl<cid>, comm<comid>. SMS and e-mail codes are not sent anywhere: each is printed as `CODE <to> <code>` and served back on
 * GET /codes?to=<phone-or-email> (test-only peek). Start it with stubs/server/run.sh (PORT, REDIS_HOST, REDIS_PORT) or
 * `java -Dport=18080 -Dredis.host=127.0.0.1 -Dredis.port=6379 -jar stubs/server/target/server.jar`; the app finds it
 * through its system property server.address (http://127.0.0.1:<port>/).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Server {

	/** One call of the API: takes the request, returns a String, JSONObject, JSONArray or Reply. */
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** A raw reply (images, plain text) with its content type and HTTP status. */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Parameters of one request: query string and body together; `k[]` keys go to lists, file parts to files. */
	public static final class Request {
		final Map<String, String> params = new HashMap<>();
		final Map<String, List<String>> lists = new HashMap<>();
		final Map<String, List<Store.Upload>> files = new HashMap<>();

		/** The value of k, "" when it was not sent. */
		public String p(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		public boolean has(String k) {
			return params.containsKey(k);
		}

		/** Was k[] sent at all (even as one empty value)? */
		public boolean hasList(String k) {
			return lists.containsKey(k);
		}

		/** The non-empty values sent as k[]. */
		public List<String> list(String k) {
			List<String> out = new ArrayList<>();
			for (String v : lists.getOrDefault(k, Collections.emptyList())) {
				if (!v.isEmpty()) out.add(v);
			}
			return out;
		}

		/** The files sent in parts named k[] (or k). */
		public List<Store.Upload> files(String k) {
			return files.getOrDefault(k, Collections.emptyList());
		}

		void put(String key, String value) {
			key = key.trim(); // " pictures" (leading space) is sent by the app; PHP drops it
			if (key.endsWith("[]")) {
				lists.computeIfAbsent(key.substring(0, key.length() - 2), x -> new ArrayList<>()).add(value);
			} else {
				params.put(key, value);
			}
		}
	}

	static final Map<String, Handler> METHODS = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("port", 18080);
		Store.load();
		// the areas of the API, each registers its methods
		Accounts.register(METHODS);
		Friends.register(METHODS);
		Chat.register(METHODS);
		Circles.register(METHODS);
		Communes.register(METHODS);
		Shares.register(METHODS);
		Coach.register(METHODS);
		Settings.register(METHODS);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", Server::serve);
		http.setExecutor(null); // one request at a time on the dispatcher thread: the in-memory data needs no locks
		http.start();
		System.out.println("listening on http://127.0.0.1:" + port + "/");
	}

	private static void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			if (ex.getRequestURI().getPath().equals("/codes")) {
				out = codes(ex);
			} else {
				Request req = read(ex);
				// a few calls are paths of their own (Coach: the WeChat pay parameters); the rest are `method`s of rest.php
				Handler h = METHODS.getOrDefault(ex.getRequestURI().getPath(), METHODS.get(req.p("method")));
				out = h == null ? Store.error("404", "unknown method") : h.handle(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Reply(500, "application/json; charset=utf-8",
					Store.error("500", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		}
		Reply r = out instanceof Reply ? (Reply) out
				: new Reply(200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
	}

	/** GET /codes?to=<phone-or-email>: the last code the sign-in gateway "sent" there (test-only peek). */
	private static Reply codes(HttpExchange ex) {
		Request req = new Request();
		form(req, ex.getRequestURI().getRawQuery());
		String code = Store.codes.get(req.p("to"));
		return code == null ? new Reply(404, "text/plain; charset=utf-8", "no code".getBytes(StandardCharsets.UTF_8))
				: new Reply(200, "text/plain; charset=utf-8", code.getBytes(StandardCharsets.UTF_8));
	}

	private static Request read(HttpExchange ex) throws IOException {
		Request req = new Request();
		form(req, ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(req, body, param(type, "boundary"));
		} else if (body.length > 0) {
			form(req, new String(body, StandardCharsets.ISO_8859_1));
		}
		return req;
	}

	/** application/x-www-form-urlencoded (UTF-8); a bare key counts as "". */
	private static void form(Request req, String s) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			req.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts (UTF-8, or GBK as R_MultiHeaderUploader sends them) and file parts. */
	private static void multipart(Request req, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next - 2; // CRLF before the next delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) break;
			String disposition = "", partType = null;
			for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) continue;
				String name = line.substring(0, colon).trim().toLowerCase();
				if (name.equals("content-disposition")) disposition = line.substring(colon + 1);
				if (name.equals("content-type")) partType = line.substring(colon + 1).trim();
			}
			byte[] data = new byte[end - (headEnd + 4)];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = param(disposition, "name");
			String filename = param(disposition, "filename");
			if (name != null) {
				if (filename != null) {
					String key = name.trim();
					if (key.endsWith("[]")) key = key.substring(0, key.length() - 2);
					req.files.computeIfAbsent(key, x -> new ArrayList<>())
							.add(new Store.Upload(filename, partType == null ? "application/octet-stream" : partType, data));
				} else {
					String cs = partType == null ? null : param(partType, "charset");
					req.put(name, text(data, cs));
				}
			}
			pos = next;
		}
	}

	private static String text(byte[] data, String charset) {
		if (charset != null) return new String(data, Charset.forName(charset));
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, Charset.forName("GBK"));
		}
	}

	/** The value of `key=...` in a header like `form-data; name="x"; filename="y"`. */
	private static String param(String header, String key) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			if (t.toLowerCase().startsWith(key + "=")) {
				String v = t.substring(key.length() + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}

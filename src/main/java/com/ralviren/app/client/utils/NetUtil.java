/*
 * Fetches a URL with a plain HTTP GET and returns the whole response body as bytes, or null when
 * the status is not 200 or anything throws. Failures are only logged, so callers must check for
 * null.
 */
package com.ralviren.app.client.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	private static final String TAG = "NetUtil";

	/**
	 * GET 请求
	 * @param url 地址
	 * @return 返回的内容；失败时返回null
	 */
	public static byte[] httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 15 s to connect and up to 30 s for each read. Hitting either limit
			// throws, and the catch turns that into null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "httpGet fail, status code = " + conn.getResponseCode() + ", url = " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// The body is collected fully in memory in 4 KB chunks until read returns -1 at end of
			// stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "httpGet exception, url = " + url + ", e = " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

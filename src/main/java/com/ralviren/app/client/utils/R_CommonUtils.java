/*
 * Stateless static helpers for Android resources, blank and JSON checks, screen sizes, relative
 * time text, the clipboard, file deletion and services. Each method stands alone.
 */
package com.ralviren.app.client.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class R_CommonUtils {

	public static String getString(Context c, int id) {
		return c.getString(id);
	}

	public static String getString(Context c, int id, String a) {
		return c.getString(id, a);
	}

	public static String getString(Context c, int id, String a, String b) {
		return c.getString(id, a, b);
	}

	public static String getString(Context c, int id, int a) {
		return c.getString(id, a);
	}

	public static int getColor(Context c, int id) {
		return c.getResources().getColor(id);
	}

	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty too.
		return s == null || s.trim().length() == 0;
	}

	/** 返回内容是否为 JSON 数组 */
	public static boolean isJsonArray(String s) {
		try {
			return new JSONTokener(s).nextValue() instanceof JSONArray;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean isJsonArray(JSONObject o, String key) {
		// optJSONArray yields null both when the key is missing and when its value is not an
		// array, so either case gives false.
		return o.optJSONArray(key) != null;
	}

	public static int dip2px(Context c, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes: 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 取出字符串中的数字，如语音长度 59" → 59；没有数字返回 -1 */
	public static int cutCharToNumber(String s) {
		// All digits are joined wherever they stand, so "1分2秒" gives 12. More digits than an int
		// can hold make parseInt throw NumberFormatException.
		String n = s == null ? "" : s.replaceAll("[^0-9]", "");
		return n.length() == 0 ? -1 : Integer.parseInt(n);
	}

	public static String subStr(String s, int n) {
		if (s == null || s.length() <= n) {
			return s;
		}
		// The result is n characters plus "...", so it can be up to n + 3 long. A negative n makes
		// substring throw.
		return s.substring(0, n) + "...";
	}

	/** 秒级时间戳 */
	public static String formatTime(long t) {
		// Multiplies by 1000 because Date takes milliseconds.
		return getTimeFormatText(new Date(t * 1000));
	}

	public static String getTimeFormatText(Date d) {
		// Age in whole seconds. A date in the future gives a negative diff and so also shows "刚刚".
		// Examples: 150 s gives "2分钟前", and 7200 s gives "2小时前".
		long diff = (System.currentTimeMillis() - d.getTime()) / 1000;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		if (diff < 86400) {
			return diff / 3600 + "小时前";
		}
		// From one day on, the absolute time is shown, without the year.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(d);
	}

	public static void copy(String text, Context c) {
		ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void deleteFoder(File f) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File child : files) {
					// Children are removed first because File.delete fails on a directory that
					// still holds entries. Failed deletions are not reported.
					deleteFoder(child);
				}
			}
		}
		f.delete();
	}

	public static boolean isServiceRunning(Context c, String cls) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : list) {
			// cls must be the full class name as the service component holds it.
			if (info.service.getClassName().equals(cls)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Static helpers that read and write single values in named private SharedPreferences files and
 * convert full-width characters to half-width. It also holds comparators that sort contacts,
 * circles, games, communes and blacklist entries by header letter, and chat messages by time.
 */
package com.ralviren.app.client.utils;

import java.util.Comparator;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;

public class DataUtil {

	public static void saveStringToXml(Context c, String file, String key, String v) {
		// commit writes synchronously and returns once the value is saved.
		c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, v).commit();
	}

	public static String getStringXmlData(Context c, String file, String key) {
		// A missing key reads as "", so an absent value and a stored empty string look the same;
		// getIntXmlData does the same with 0.
		return c.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveIntToXml(Context c, String file, String key, int v) {
		c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, v).commit();
	}

	public static int getIntXmlData(Context c, String file, String key) {
		return c.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void clearDataFromXml(Context c, String file) {
		SharedPreferences sp = c.getSharedPreferences(file, Context.MODE_PRIVATE);
		// Removes every key in that preferences file, not only keys written through this class.
		sp.edit().clear().commit();
	}

	/** 全角转半角（DBC） */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 becomes 32, and codes 65281 to 65374 shift down by 65248 to 33 to 126; for
			// example, 65313 becomes 65.
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 按首字母排序，"#" 排最后 */
	private static int compareHead(String a, String b) {
		// Equal headers give 0 before the "#" checks, so two "#" entries tie. Otherwise "#" sorts
		// after everything and the rest compare ignoring case, so "b" sorts before "C".
		if (a.equals(b)) {
			return 0;
		}
		if ("#".equals(a)) {
			return 1;
		}
		if ("#".equals(b)) {
			return -1;
		}
		return a.compareToIgnoreCase(b);
	}

	public static Comparator<Friend> friendComparator = new Comparator<Friend>() {
		@Override
		public int compare(Friend f1, Friend f2) {
			return compareHead(f1.headerChar, f2.headerChar);
		}
	};

	public static Comparator<Circle> circleComparator = new Comparator<Circle>() {
		@Override
		public int compare(Circle c1, Circle c2) {
			return compareHead(c1.headerChar, c2.headerChar);
		}
	};

	public static Comparator<Game> gameComparator = new Comparator<Game>() {
		@Override
		public int compare(Game g1, Game g2) {
			return compareHead(g1.headerChar, g2.headerChar);
		}
	};

	public static Comparator<Commune> comnueComparator = new Comparator<Commune>() {
		@Override
		public int compare(Commune c1, Commune c2) {
			return compareHead(c1.headChar, c2.headChar);
		}
	};

	public static Comparator<BlackListMember> BlackListComparator = new Comparator<BlackListMember>() {
		@Override
		public int compare(BlackListMember b1, BlackListMember b2) {
			return compareHead(b1.headerChar, b2.headerChar);
		}
	};

	/** 按时间先后 */
	public static Comparator<ChatMsgEntity> timeComparator = new Comparator<ChatMsgEntity>() {
		@Override
		public int compare(ChatMsgEntity m1, ChatMsgEntity m2) {
			// Ascending order: older messages first.
			return Long.compare(m1._t, m2._t);
		}
	};
}

/*
 * Maps each Chinese character in a string to the lowercase first letter of its pinyin. It does
 * this by encoding the character in GB2312, turning the two bytes into a four-digit area code and
 * finding the AREA_CODE interval that holds it. ASCII and unmatched characters pass through
 * unchanged.
 */
package com.ralviren.app.client.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母（GB2312 一级汉字按拼音排序，按区位码区间查首字母）
 */
public class PinYinUtils {

	/**
	 * AREA_CODE holds one more entry than LETTERS, so AREA_CODE[i + 1] always exists. A code in
	 * [AREA_CODE[i], AREA_CODE[i + 1]) maps to LETTERS[i].
	 */
	private static final int[] AREA_CODE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
			3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
			'r', 's', 't', 'w', 'x', 'y', 'z' };

	/** 每个汉字换成拼音首字母，其它字符照旧 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			sb.append(headChar(c));
		}
		return sb.toString();
	}

	private static char headChar(char c) {
		if (c < 0x80) {
			return c;
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length < 2) {
				return c;
			}
			// Example: bytes 0xB0 0xA1 give 16 * 100 + 1 = 1601, which is the first interval, so
			// the result is 'a'. Codes below 1601 or from 5590 up match no interval, and the
			// character is returned as is.
			int code = ((b[0] & 0xff) - 0xa0) * 100 + ((b[1] & 0xff) - 0xa0);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= AREA_CODE[i] && code < AREA_CODE[i + 1]) {
					return LETTERS[i];
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return c;
	}

	/** 字母原样返回，其它归到 "#" */
	public static String getHasLetterToHeadChar(String headChar) {
		// matches needs the whole string to match, so only a single ASCII letter passes. "ab", ""
		// and null all give "#".
		if (headChar != null && headChar.matches("[A-Za-z]")) {
			return headChar;
		}
		return "#";
	}
}

/*
 * Builds the emoji table from a fixed drawable array, pairing each resource with a code made from
 * its index, and slices the table into pages of 21 for the panel.
 */
package com.ralviren.app.client.utils;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Expression;

import java.util.ArrayList;

/**
 * 表情表：每个表情的图片资源 f000~f041，替换码为 "[图片名]"，如 "[f000]"；
 * 表情面板按页显示，每页 PAGE_SIZE 个
 */
public class ExpressionFactory {

	public static final int PAGE_SIZE = 21;

	private static final int[] RES = { R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
			R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009,
			R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
			R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021,
			R.drawable.f022, R.drawable.f023, R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027,
			R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033,
			R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039,
			R.drawable.f040, R.drawable.f041 };

	/** 全部表情，ExpressionUtil 解析文字时使用 */
	public static ArrayList<Expression> EXS = null;

	public static ArrayList<Expression> getAllExpressions() {
		ArrayList<Expression> list = new ArrayList<Expression>();
		for (int i = 0; i < RES.length; i++) {
			// Example: index 7 yields "[f007]". Codes follow the array index, so the array order
			// must match the drawable names.
			list.add(new Expression(RES[i], String.format("[f%03d]", i)));
		}
		return list;
	}

	/** 第 page 页（从 0 开始）的表情 */
	public static ArrayList<Expression> getExpressionList(int page) {
		ArrayList<Expression> all = getAllExpressions();
		// With 42 entries, page 0 covers 0 to 20 and page 1 covers 21 to 41. Page 2 or later
		// yields an empty list because both bounds clamp to the size.
		int start = Math.min(page * PAGE_SIZE, all.size());
		int end = Math.min(start + PAGE_SIZE, all.size());
		// The slice is copied into a new list, and the full table is rebuilt on every call.
		return new ArrayList<Expression>(all.subList(start, end));
	}
}

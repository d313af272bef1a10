package com.veldania.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型转换与字符串工具
 */
public class Convert {

	/**
	 * null or text that is no number gives 0.
	 */
	public static int getint(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getlong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float getfloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "true", "yes" and "1" are true; anything else, null included, is false.
	 */
	public static boolean getboolean(String s) {
		if (s == null)
			return false;
		s = s.trim();
		return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "1".equals(s);
	}

	/**
	 * Splits on any of the characters in delims and leaves out empty parts; null gives null.
	 */
	public static String[] split(String s, String delims) {
		if (s == null)
			return null;
		List parts = new ArrayList();
		int b = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || delims.indexOf(s.charAt(i)) != -1) {
				if (i > b)
					parts.add(s.substring(b, i));
				b = i + 1;
			}
		}
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	public static String replace(String s, String from, String to) {
		if (s == null || from == null || from.length() == 0)
			return s;
		return s.replace(from, to);
	}

	/**
	 * Drops every <...> tag and keeps the text between.
	 */
	public static String removeTag(String s) {
		if (s == null)
			return null;
		return s.replaceAll("<[^>]*>", "");
	}

	/**
	 * Drops every character of chars from s.
	 */
	public static String removeInvalidChar(String s, String chars) {
		if (s == null)
			return null;
		StringBuffer strb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) == -1)
				strb.append(s.charAt(i));
		}
		return strb.toString();
	}

	/**
	 * Like String.trim, also taking the full-width space and &nbsp; off both ends.
	 */
	public static String trim(String s) {
		if (s == null)
			return null;
		int b = 0, e = s.length();
		while (b < e && isBlank(s.charAt(b)))
			b++;
		while (e > b && isBlank(s.charAt(e - 1)))
			e--;
		return s.substring(b, e);
	}

	private static boolean isBlank(char c) {
		return c <= ' ' || c == '　' || c == '\u00a0';
	}
}

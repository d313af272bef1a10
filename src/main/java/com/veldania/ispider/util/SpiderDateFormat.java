/*
 * Parses dates taken from text with a SimpleDateFormat pattern, after first recognising relative
 * Chinese phrases for today, days ago and weeks ago. The constructor records whether the pattern
 * names year, month and day, and parseDate uses those flags to fill any missing field from the
 * current date. Input and pattern are cleaned of full-width spaces and line breaks before parsing.
 */
package com.veldania.ispider.util;

import com.veldania.common.util.Convert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SpiderDateFormat {
	String pattern;

	boolean hasY;

	boolean hasM;

	boolean hasD;

	public SpiderDateFormat(String pattern) {
		this.pattern = pattern;
		hasY = checkchar(pattern, 'y');
		hasM = checkchar(pattern, 'M');
		hasD = checkchar(pattern, 'd');
	}

	private boolean checkchar(String text, char ch) {
		if (text == null)
			return false;

		// Letters inside single quotes are literal text in SimpleDateFormat patterns, so they are
		// skipped.
		boolean inquot = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!inquot && c == ch)
				return true;

			if (c == '\'') {
				inquot = !inquot;
			}
		}

		return false;
	}

	public Date parse(String s) {
		if (s == null)
			return null;

		s = Convert.trim(s);

		// Any input containing the today, yesterday or day-before word returns the current time
		// shifted by whole days, whatever else it holds, so "昨天 6:30" gives now minus 24 hours.
		if (s.indexOf("天") != -1) {
			if ("今天".equals(s) || -1 != s.indexOf("今天")) {
				return new Date(System.currentTimeMillis());
			} else if ("昨天".equals(s) || -1 != s.indexOf("昨天")) {
				return new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
			} else if ("前天".equals(s) || -1 != s.indexOf("前天")) {
				return new Date(System.currentTimeMillis() - 48 * 60 * 60 * 1000);
			}

			else if ("一天前".equals(s)) {
				return new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
			} else if ("2天前".equals(s)) {
				return new Date(System.currentTimeMillis() - 2 * 24 * 60 * 60
						* 1000);
			}

			else if ("3天前".equals(s)) {
				return new Date(System.currentTimeMillis() - 3 * 24 * 60 * 60
						* 1000);
			}

			else if ("4天前".equals(s)) {
				return new Date(System.currentTimeMillis() - 4 * 24 * 60 * 60
						* 1000);
			}

			else if ("5天前".equals(s)) {
				return new Date(System.currentTimeMillis() - 5 * 24 * 60 * 60
						* 1000);
			}

			else if ("6天前".equals(s)) {
				return new Date(System.currentTimeMillis() - 6 * 24 * 60 * 60
						* 1000);
			}
		}

		// Hours-ago and minutes-ago phrases give the current time, and other strings containing
		// that character fall through to the pattern.
		if (s.indexOf("前") != -1) {
			if ("一周前".equals(s)) {
				return new Date(System.currentTimeMillis() - 7 * 24 * 60 * 60
						* 1000);
			}

			else if ("2周前".equals(s)) {
				return new Date(System.currentTimeMillis() - 2 * 7 * 24 * 60
						* 60 * 1000);
			} else if ("3周前".equals(s)) {
				return new Date(System.currentTimeMillis() - 3 * 7 * 24 * 60
						* 60 * 1000);
			} else if ("4周前".equals(s)) {
				return new Date(System.currentTimeMillis() - 4 * 7 * 24 * 60
						* 60 * 1000L);
			}

			else if (-1 != s.indexOf("小时前")) {
				// 无法识别具体的日期，都是今天
				return new Date(System.currentTimeMillis());
			} else if (-1 != s.indexOf("分钟前")) {
				// 无法识别具体的日期，都是今天
				return new Date(System.currentTimeMillis());
			}
		}

		return parseDate(s);
	}

	public Date parseChinese(String s, String inv) {
		s = Convert.trim(s);

		Date date = this.parseDate(s);
		if (date != null) {
			// Shifts the parsed date back by one or two days when inv contains the yesterday or
			// day-before word.
			if (-1 != inv.indexOf("昨天")) {
				return new Date(date.getTime() - 24 * 60 * 60 * 1000);
			} else if (-1 != inv.indexOf("前天")) {
				return new Date(date.getTime() - 48 * 60 * 60 * 1000);
			}
		}
		return date;
	}

	private SimpleDateFormat getTimeFormat(String str, String pattern) {
		if (str == null)
			return new SimpleDateFormat(pattern, Locale.ENGLISH);

		// The Chinese locale lets an am/pm field in the pattern read Chinese morning and afternoon
		// text, and English is used otherwise.
		if (str.indexOf("午") != -1)
			return new SimpleDateFormat(pattern, Locale.CHINESE);
		else
			return new SimpleDateFormat(pattern, Locale.ENGLISH);
	}

	private Date parseDate(String s, String pattern) {
		if (s == null)
			return null;
		s = skip(Convert.replace(s, "　", " "));
		pattern = skip(Convert.replace(pattern, "　", " "));
		SimpleDateFormat df = getTimeFormat(s, pattern);
		Date d = null;
		try {
			d = df.parse(s);
		} catch (ParseException ex) {
			return null;
		}
		if (hasY && hasM && hasD)
			return d;

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		long now = c.getTime().getTime();

		c.setTime(d);
		// A month or day that the pattern lacks comes from today.
		if (!hasM)
			c.set(Calendar.MONTH, month);
		if (!hasD)
			c.set(Calendar.DATE, day);

		// Without a year, the date is placed in the current year, or in the previous one if that
		// would be in the future; with pattern "MM-dd" in March, "12-30" becomes December 30 of
		// last year.
		if (!hasY) {
			c.set(Calendar.YEAR, year);
			if (now >= c.getTime().getTime())
				return c.getTime();
			else
				c.set(Calendar.YEAR, year - 1);
		}

		return c.getTime();
	}

	private Date parseDate(String s) {
		return parseDate(s, this.pattern);
	}

	private String skip(String str) {
		if (str == null)
			return null;

		StringBuffer sb = new StringBuffer(16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Drops newline, tab and carriage return characters, while other whitespace stays.
			if('\n' == c || '\t' == c || '\r' == c){
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static void main(String[] argv) throws ParseException {
		SpiderDateFormat df = new SpiderDateFormat("dd hh:mm");
		System.out.println(df.parse("昨天 6:30"));
	}

}

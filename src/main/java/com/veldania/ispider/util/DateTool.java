/*
 * Finds the first date or time mentioned in free text and returns it as a Date, or null. findDate
 * first tries findDate_en, which anchors on an English month word and takes the year (above 1900)
 * and day (below 32) from nearby numbers. If that yields null, or a number there overflows int,
 * findDate_cn takes up to six digit runs joined by short separators and builds a SpiderDateFormat
 * pattern from them. Both paths share the digit and non-digit scanners.
 */
package com.veldania.ispider.util;

import java.util.Calendar;
import java.util.Date;

public class DateTool {
	/**
	 * A NumberFormatException from the English path counts as no match, so the numeric path still
	 * runs.
	 */
	public static Date findDate(String text) {
		if (text == null) return null;

		Date d;
		try {
			d = findDate_en(text);
		} catch (NumberFormatException e) {
			d = null; // a digit run too long for a date
		}
		if (d != null) return d;
		return findDate_cn(text);
	}

	public static Date findDate_cn(String text) {
		if (text == null) return null;
		int start = 0;

		// g[2k] is where the k-th digit run starts and g[2k+1] is where the non-digit after it
		// starts, or -1 when the run reaches the end of text.
		int[] g = new int[12];

		do {
			int group = 0;

			for (int i = 0; i < 6; i++) {
				g[i * 2] = findDigit(text, start);
				if (g[i * 2] == -1) break;
				group++;

				g[i * 2 + 1] = findNonDigit(text, g[i * 2]);
				// With i at 0 the only number reaches the end of text, so group becomes 0 and the
				// method returns null.
				if (g[i * 2 + 1] == -1) {
					// 结尾的时候，如果前面分隔符的有效长度大于1，最后一个数字无效
					if (i == 0 || textLen(text, g[i * 2 - 1], g[i * 2]) > 1) group--;
					break;
				}

				start = g[2 * i + 1];
				if (start == -1) break;

				// sep - num - sep - num后面的sep长度需要判断
				if (i > 0 && textLen(text, g[i * 2 - 1], g[i * 2]) > 1) {
					group--;
					break;
				}
			}

			// Any group of two to six numbers ends the search, and a parse failure returns null
			// rather than trying later numbers. The separators are copied between the pattern
			// letters. For "on 2005-11-03 here" the runs start at 3, 8 and 11; the colon-free
			// separators and the four-digit first run give yyyy-MM-dd, and datestr is
			// "2005-11-03".
			if (group > 1) {
				StringBuffer strb = new StringBuffer(128);
				String datestr = null;

				// Each case chooses between a form that contains a time and a pure date form by
				// looking for a colon in one separator; yy is used only when the first run is
				// exactly two digits.
				switch (group) {
					case 2:
						// HH:mm 或者 MM dd
						if (isColon(text, g[1], g[2])) strb.append("HH").append(text.substring(g[1], g[2])).append("mm");
						else strb.append("MM").append(text.substring(g[1], g[2])).append("dd");
						if (g[3] == -1) datestr = text.substring(g[0]);
						else datestr = text.substring(g[0], g[3]);
						break;

					case 3:
						// HH:mm:ss、MM dd HH 或者 yyyy MM dd
						if (isColon(text, g[3], g[4])) {
							if (isColon(text, g[1], g[2])) strb.append("HH").append(text.substring(g[1], g[2])).append("mm")
									.append(text.substring(g[3], g[4])).append("ss");
							else strb.append("MM").append(text.substring(g[1], g[2])).append("dd")
									.append(text.substring(g[3], g[4])).append("HH");
						} else {
							if (g[1] - g[0] == 2) strb.append("yy");
							else strb.append("yyyy");
							strb.append(text.substring(g[1], g[2])).append("MM").append(text.substring(g[3], g[4])).append("dd");
						}
						if (g[5] == -1) datestr = text.substring(g[0]);
						else datestr = text.substring(g[0], g[5]);
						break;

					case 4:
						// MM dd HH:mm 或者 yyyy MM dd HH
						if (isColon(text, g[5], g[6])) {
							strb.append("MM").append(text.substring(g[1], g[2])).append("dd").append(text.substring(g[3], g[4]))
									.append("HH").append(text.substring(g[5], g[6])).append("mm");
						} else {
							if (g[1] - g[0] == 2) strb.append("yy");
							else strb.append("yyyy");
							strb.append(text.substring(g[1], g[2])).append("MM").append(text.substring(g[3], g[4])).append("dd")
									.append(text.substring(g[5], g[6])).append("HH");
						}
						if (g[7] == -1) datestr = text.substring(g[0]);
						else datestr = text.substring(g[0], g[7]);
						break;

					case 5:
						// MM dd HH:mm:ss 或者 yyyy MM dd HH mm
						if (isColon(text, g[5], g[6])) {
							strb.append("MM").append(text.substring(g[1], g[2])).append("dd").append(text.substring(g[3], g[4]))
									.append("HH").append(text.substring(g[5], g[6])).append("mm").append(text.substring(g[7], g[8]))
									.append("ss");
						} else {
							if (g[1] - g[0] == 2) strb.append("yy");
							else strb.append("yyyy");
							strb.append(text.substring(g[1], g[2])).append("MM").append(text.substring(g[3], g[4])).append("dd")
									.append(text.substring(g[5], g[6])).append("HH").append(text.substring(g[7], g[8]))
									.append("mm");
						}
						if (g[9] == -1) datestr = text.substring(g[0]);
						else datestr = text.substring(g[0], g[9]);
						break;

					case 6:
						// yyyy mm dd hh mm ss
						if (g[1] - g[0] == 2) strb.append("yy");
						else strb.append("yyyy");
						strb.append(text.substring(g[1], g[2])).append("MM").append(text.substring(g[3], g[4])).append("dd")
								.append(text.substring(g[5], g[6])).append("HH").append(text.substring(g[7], g[8])).append("mm")
								.append(text.substring(g[9], g[10])).append("ss");
						if (g[11] == -1) datestr = text.substring(g[0]);
						else datestr = text.substring(g[0], g[11]);
						break;
				}

				try {
					return new SpiderDateFormat(strb.toString()).parse(datestr);
				} catch (Exception e) {
					return null;
				}
			} else if (group == 0) {
				return null;
			}

			// A lone number is not a date, so scanning resumes just after it. For "(2005), 10:30"
			// the two-character separator drops 10 and leaves group 1; the next pass then reads
			// "10:30" as HH:mm.
			start = g[1];
		} while (start != -1);

		return null;
	}

	/**
	 * True when any ':' lies in [b, e).
	 */
	private static boolean isColon(String text, int b, int e) {
		for (int i = b; i < e; i++) {
			if (text.charAt(i) == ':') return true;
		}
		return false;
	}

	/**
	 * Tabs and full-width spaces count toward the length; only space, \n and \r are skipped.
	 */
	private static int textLen(String text, int b, int e) {
		int n = 0;
		for (int i = b; i < e; i++) {
			char c = text.charAt(i);
			if (c != ' ' && c != '\n' && c != '\r') n++;
		}
		return n;
	}

	/**
	 * Returns the first ASCII digit at or after begin, or -1; findNonDigit mirrors it for
	 * non-digits.
	 */
	private static int findDigit(String text, int begin) {
		for (int i = begin; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') return i;
		}
		return -1;
	}

	private static int findNonDigit(String text, int begin) {
		for (int i = begin; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') return i;
		}
		return -1;
	}

	/**
	 * Months are tried in list order, not in text order, so the first listed month that appears
	 * wins. A name matches as a word prefix, so "March" finds index 2, which is also its
	 * Calendar.MONTH value.
	 */
	public static Date findDate_en(String text) {
		String[] month = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
		for (int i = 0; i < 12; i++) {
			int p = indexOfIgoreCase(text, month[i]);
			if (p > -1) return getDateByMonth(text, i, p);
		}
		return null;
	}

	/**
	 * The number before the month and the first one or two numbers after it fill the year (above
	 * 1900) and the day, and a later value overwrites an earlier one. "23 may 2005" gives day 23
	 * and then year 2005.
	 */
	private static Date getDateByMonth(String text, int month, int p) {
		int year = 0;
		int day = 0;

		int v;

		v = getHeaderDigit(text, p);
		// Values between 32 and 1900, and -1 for no number, fill neither field.
		if (v > 1900) year = v;
		else if (v > 0 && v < 32) day = v;

		int digitStart = findDigit(text, p);
		if (digitStart == -1) return null;

		int nonDigitStart = findNonDigit(text, digitStart);
		// Integer.parseInt throws NumberFormatException when the digit run is too long for an int;
		// findDate then tries the numeric path.
		if (nonDigitStart == -1) v = Integer.parseInt(text.substring(digitStart));
		else v = Integer.parseInt(text.substring(digitStart, nonDigitStart));
		if (v > 1900) year = v;
		else if (v < 32) day = v;

		if (year == 0 && day == 0) return null;

		// A third number is read only while one field is still empty and the second number did not
		// end the text, as in "may 5 2005".
		if ((year == 0 || day == 0) && nonDigitStart != -1) {
			digitStart = findDigit(text, nonDigitStart);
			if (digitStart != -1) {
				nonDigitStart = findNonDigit(text, digitStart);
				if (nonDigitStart == -1) v = Integer.parseInt(text.substring(digitStart));
				else v = Integer.parseInt(text.substring(digitStart, nonDigitStart));

				if (v > 1900) year = v;
				else if (v < 32) day = v;
			}
		}

		// Fields that were not found, including the time of day, keep the current date and time;
		// today's day is cut to the month's last day.
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		// Setting day 1 before changing month and year keeps a current day such as 31 from rolling
		// into the next month. A parsed day past the month's end still rolls over, because
		// Calendar is lenient by default.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month);
		if (year > 0) c.set(Calendar.YEAR, year);
		c.set(Calendar.DAY_OF_MONTH, day > 0 ? day : Math.min(today, c.getActualMaximum(Calendar.DAY_OF_MONTH)));

		return c.getTime();
	}

	/**
	 * Returns the number ending at p-2, skipping one separator at p-1, if it has 1, 2 or 4 digits,
	 * and -1 otherwise. A run that reaches index 0 is parsed at any length, so "23aaaa" with p 3
	 * gives 23.
	 */
	private static int getHeaderDigit(String text, int p) {
		if (p < 2) return -1;
		int i;

		for (i = p - 2; i >= 0; i--) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				if (i == 0) return Integer.parseInt(text.substring(0, p - 1));
			} else {
				break;
			}
		}

		if (!(p - 2 - i == 2 || p - 2 - i == 4 || p - 2 - i == 1)) return -1;
		return Integer.parseInt(text.substring(i + 1, p - 1));
	}

	/**
	 * Tries str only where a run of ASCII letters starts. str must be lowercase, since
	 * matchWordIgoreCase accepts a text char that equals it or is 32 below it.
	 */
	private static int indexOfIgoreCase(String text, String str) {
		boolean word = false;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				if (!word) {
					word = true;
					int p = matchWordIgoreCase(text, i, str);
					if (p >= 0) return p;
				}
			} else {
				word = false;
			}
		}
		return -1;
	}

	private static int matchWordIgoreCase(String text, int i, String str) {
		for (int j = 0; j < str.length() && text.length() > i + j; j++) {
			char c0 = text.charAt(i + j);
			char c1 = str.charAt(j);
			if (c0 != c1 && c0 + 32 != c1) return -1;
		}
		return i;
	}

	/**
	 * Prints results for sample time, Chinese date and English month inputs, and for two helpers.
	 */
	public static void main(String[] argv) {
		System.out.println(DateTool.findDate("12:59"));
		System.out
				.println(DateTool
						.findDate("http://www.zjsr.com\u3000  2005\u5e7411\u670817\u65e5\u3000\u6d59\u5546\u7f51\u3000                        \u6587\u5b57\u5927\u5c0f[\u5927\u4e2d\u5c0f] [\u6253\u5370] [\u5173\u95ed"));
		System.out.println(DateTool.findDate("时间：2005-11-03　　　文章来源：北京青年报"));

		System.out.println(DateTool.findDate_en("23 may 2005"));
		System.out.println(DateTool.findDate_en("2005 may 5"));
		System.out.println(DateTool.findDate_en("may 5 2005 "));
		System.out.println(getHeaderDigit("23aaaa", 3));
		System.out.println(indexOfIgoreCase("sd GAsdgggs", "gasd"));
		System.out
				.println(DateTool.findDate("http://news.163.com　2005-10-26 16:59:22　来源: 世界新闻报"));
		System.out.println(DateTool.findDate("央视国际 (2005) "));
		System.out.println(DateTool.findDate("央视国际 (2005年10月15日 21:54) "));
		System.out.println(DateTool.findDate("http://news.dg169.com2005-10-25东莞新闻网"));
	}

}

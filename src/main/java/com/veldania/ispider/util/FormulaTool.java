/*
 * Rewrites and fills formula strings whose placeholders look like <$key$>, the key usually being a
 * decimal index. The scanning methods share one loop: copy text up to the next "<$", find the next
 * "$>", handle the key between them, and resume after it; an unclosed "<$" stops the scan and the
 * rest is copied literally. extractNumber and assembleTimeElement build on assembleString, then
 * pick a digit run or parse a Date from the filled text.
 */
package com.veldania.ispider.util;

import com.veldania.common.util.Convert;
import com.veldania.common.util.MatchDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FormulaTool
{
	/***
	 * 根据映射表更新
	 * 
	 * @param f
	 *            需要调整序号的公式
	 * @param order_map
	 *            映射表，-1代表无效
	 */
	public static String update(String f, int[] order_map)
	{
		StringBuffer strb = new StringBuffer(128);

		if (f == null)
			return null;
		if (order_map == null)
			return null;

		int pos = 0;
		for (int open = f.indexOf("<$", pos); open >= 0; open = f.indexOf("<$", pos))
		{
			if (open > pos)
				strb.append(f.substring(pos, open));

			int close = f.indexOf("$>", open);
			if (close == -1)
			{
				pos = open;
				break;
			}

			// Only all-digit keys are renumbered, and others are kept as they are. With f =
			// "123<$2$>sdfs<$1$>q" and order_map {1, -1, 4, 3}, <$2$> becomes <$4$>, but key 1
			// maps to -1, so the whole call returns null.
			if (isDigit(f.substring(open + 2, close)))
			{
				int key = Convert.getint(f.substring(open + 2, close));
				if (key >= order_map.length)
					return null;
				if (order_map[key] < 0)
					return null;

				strb.append("<$").append(order_map[key]).append("$>");
			} else
			{
				strb.append(f.substring(open, close + 2));
			}

			pos = close + 2;
		}

		strb.append(f.substring(pos));
		return strb.toString();
	}

	private static boolean isDigit(String txt)
	{
		// Only ASCII '0' to '9' pass, and an empty string passes too because the loop never runs.
		for (int i = 0; i < txt.length(); i++)
		{
			char c = txt.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}

		return true;
	}

	public static String assembleString(String f, String[] params)
	{
		StringBuffer strb = new StringBuffer(128);

		if (f == null)
			return null;
		if (params == null)
			return null;

		int pos = 0;
		for (int open = f.indexOf("<$", pos); open >= 0; open = f.indexOf("<$",
				pos))
		{
			if (open > pos)
				strb.append(f.substring(pos, open));

			int close = f.indexOf("$>", open);
			if (close == -1)
			{
				pos = open;
				break;
			}

			int key = Convert.getint(f.substring(open + 2, close));
			// Indices out of range keep their placeholder text, so a formula can be filled in
			// stages.
			if (key >= 0 && key < params.length)
			{
				String v = params[key];
				strb.append(v);
			} else
			{
				strb.append(f.substring(open, close + 2));
			}

			pos = close + 2;
		}

		strb.append(f.substring(pos));
		return strb.toString();
	}

	/***
	 * 从匹配字符和提取公式中，提取数字
	 * 
	 * @param f
	 *            公式
	 * @param values
	 *            取值
	 */
	public static String extractNumber(String f, List values)
	{
		if (f == null || f.length() == 0)
			return null;

		// An optional second comma-separated part picks the digit run: 0 is the first, 1 the
		// second, and negative values count from the end, with -1 being the last.
		String[] fs = Convert.split(f, ",");
		String re = assembleString(fs[0], values);
		if (fs.length > 1)
		{
			int seq = Convert.getint(fs[1]);
			return getDigitStr(re, seq);
		} else
		{
			return getDigitStr(re, 0);
		}
	}

	private static String getDigitStr(String text, int seq)
	{
		if (text == null)
			return "";

		if (seq < 0)
			return getDigitStrLast(text, -seq);


		int n = -1;
		int start = 0;
		int end = 0;
		boolean isd = false;
		// n counts runs from 0, and a run is returned when the non-digit after it is seen. For
		// "a12b345c" with seq 1, "345" starts at index 4 and the 'c' at 7 closes it.
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c >= '0' && c <= '9')
			{
				if (!isd)
				{
					isd = true;
					n++;
					start = i;
				}
			} else
			{
				isd = false;
				end = i;
				if (n == seq)
					return text.substring(start, end);
			}
		}
		// Checks a run that reaches the end of the text and so has no closing non-digit.
		if (n == seq)
			return text.substring(start);

		return "";

	}

	
	
	
	private static String getDigitStrLast(String text, int seq)
	{
		int n = 0;
		int start = text.length();
		int end = text.length();
		boolean isd = false;
		// Counts runs from 1 going backwards; for "a12b345c" with seq 1, the '5' sets end to 7 and
		// the 'b' sets start to 4, giving "345".
		for (int i = text.length()-1; i >=0; i--)
		{
			char c = text.charAt(i);
			if (c >= '0' && c <= '9')
			{
				if (!isd)
				{
					isd = true;
					n++;
					end = i+1;
				}
			} else
			{
				isd = false;
				start =  i+1;
				if (n == seq)
					return text.substring(start, end);
			}
		}
		if (n == seq)
			return text.substring(0, end);

		return "";

	}
	public static String assembleString(String f, List values)
	{
		StringBuffer strb = new StringBuffer(128);

		if (f == null)
			return null;

		int pos = 0;
		for (int open = f.indexOf("<$", pos); open >= 0; open = f.indexOf("<$",
				pos))
		{
			if (open > pos)
				strb.append(f.substring(pos, open));

			int close = f.indexOf("$>", open);
			if (close == -1)
			{
				pos = open;
				break;
			}

			String strkey = f.substring(open + 2, close);
			int key = Convert.getint(strkey);
			if (key < values.size() && key >= 0)
			{
				String v = (String) values.get(key);
				strb.append(v);
			} else
			{
				strb.append(f.substring(open, close + 2));
			}

			pos = close + 2;
		}

		strb.append(f.substring(pos));
		return strb.toString();
	}

	public static String assembleString(String f, List values, HashMap params)
	{
		StringBuffer strb = new StringBuffer(128);

		if (f == null)
			return null;

		int pos = 0;
		for (int open = f.indexOf("<$", pos); open >= 0; open = f.indexOf("<$",
				pos))
		{
			if (open > pos)
				strb.append(f.substring(pos, open));

			int close = f.indexOf("$>", open);
			if (close == -1)
			{
				pos = open;
				break;
			}

			String strkey = f.substring(open + 2, close);
			// A non-null entry in params, looked up by the raw key text, wins over an index into
			// values.
			if (params != null && params.get(strkey) != null)
			{
				strb.append(params.get(strkey));
			} else
			{
				int key = Convert.getint(strkey);
				if (key < values.size() && key >= 0)
				{
					String v = (String) values.get(key);
					strb.append(v);
				} else
				{
					strb.append(f.substring(open, close + 2));
				}
			}

			pos = close + 2;
		}

		strb.append(f.substring(pos));
		return strb.toString();
	}

	public static Date assembleTimeElement(String field, HashExpr exprs,
			List values)
	{
		String f = exprs.get(field);
		if (f == null)
			return null;

		String v = assembleString(f, values);

		// "millisecond" adds zone hours to an epoch millisecond count, so "1000" with zone 8 gives
		// 1000 + 8*3600*1000 = 28801000; "second" adds zone*3600 before multiplying by 1000.
		if ("millisecond".equals(exprs.get(field + ".style")))
		{
			int hourzone = Convert.getint(exprs.get(field + ".zone"));

			long t = Convert.getlong(v) + (hourzone) * 3600 * 1000l;
			return new Date(t);
		} else if ("second".equals(exprs.get(field + ".style")))
		{
			int hourzone = Convert.getint(exprs.get(field + ".zone"));
			long t = (Convert.getlong(v) + hourzone * 3600) * 1000l;
			return new Date(t);
		} else
		{
			SpiderDateFormat df = new SpiderDateFormat(exprs.get(field
					+ ".format"));

			String inv = exprs.get(field + ".invalidChar");
			if (inv != null && inv.length() > 0)
			{
				v = Convert.removeInvalidChar(v, inv);
			}
			if (exprs.getOfboolean(field + ".autoAdjust"))
			{
				v = MatchDate.getStr(v, exprs.get(field + ".format"));
			}

			// If the configured pattern fails, DateTool.findDate gets a second try on the cleaned
			// text.
			Date d = df.parse(v);
			if (d != null)
				return d;
			else
				return DateTool.findDate(v);
		}
	}

	public static int getMatchSeq(String f)
	{
		if (f == null)
			return -1;

		if (f.length() < 5)
			return -1;

		if (!f.startsWith("<$") || !f.endsWith("$>"))
			return -1;

		String content = f.substring(2, f.length() - 2);

		int i = Convert.getint(content);
		// A zero result counts only when the content is literally "0", so "<$3$>" gives 3, "<$0$>"
		// gives 0, and everything else gives -1.
		if (i > 0)
			return i;

		if (content.equals("0"))
			return 0;

		return -1;
	}

	/***
	 * 把一个公式分割成3部分
	 * 
	 * @param f
	 */
	public static String[] splitFormula(String f)
	{
		if (f == null)
			return new String[3];

		int open = f.indexOf("<$");
		if (open < 0)
			return new String[] { "", null, f };

		int close = f.indexOf("$>", open);
		// Rejects a "$>" that overlaps the opening marker, as in "<$>x" where close is 1.
		if (close < 0 || close - open < 2)
			return new String[] { "", null, f };

		return new String[] { f.substring(0, open),
				f.substring(open, close + 2), f.substring(close + 2) };
	}

	public static void main(String[] argv) throws Exception
	{
		String f = "123<$2$>sdfs<$1$>q";
		int[] om = new int[] { 1, -1, 4, 3 };

		System.out.println(update("", om));

		System.out.println(getMatchSeq("<$0a$>"));

		String[] ss = splitFormula("<$1$>2");
		if (ss == null)
			return;

		for (int i = 0; i < ss.length; i++)
		{
			System.out.println(i + ":" + ss[i]);
		}
	}
}

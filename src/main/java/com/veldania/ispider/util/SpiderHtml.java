/*
 * Reads values out of raw HTML tag text and URL query strings without a parser. getAttribute finds
 * an attribute name as a whole word and then reads a quoted or unquoted value after '='. findkey,
 * findCharPos and findBlankPos supply the positions, and isBlank treats space, tab, CR and LF as
 * whitespace. styleVisibility uses getAttribute to decide whether an inline style hides an
 * element.
 */
package com.veldania.ispider.util;

import com.veldania.common.util.Convert;

import java.util.StringTokenizer;

/**
 * HTML属性工具类
 */
public class SpiderHtml {
	/**
	 * 获取属性
	 * 
	 * @param attrstr
	 *            属性片断
	 * @param key
	 *            属性名
	 * @return String 属性值，如不存在返回null
	 */
	public static String getAttribute(String attrstr, String key) {
		if (attrstr == null)
			return null;
		// Only the key is lowercased here; findkey compares it against a lowercased copy of the
		// text, so names match case-insensitively.
		key = key.toLowerCase();

		int p = findkey(attrstr, key);
		if (p == -1)
			return null;
		// Returns null when the name is absent, but "" when it is present without a usable value:
		// no '=', nothing after '=', or an unclosed quote.
		p = findCharPos(attrstr, p + key.length());
		if (p == -1)
			return "";
		char c = attrstr.charAt(p);
		if (c != '=')
			return "";
		p = findCharPos(attrstr, p + 1);
		if (p == -1)
			return "";
		c = attrstr.charAt(p);
		// A quoted value ends at the next matching quote and has its CR and LF characters removed.
		if (c == '\'') {
			int p1 = attrstr.indexOf('\'', p + 1);
			if (p1 == -1)
				return "";
			return clearReturn(attrstr.substring(p + 1, p1));
		} else if (c == '"') {
			int p1 = attrstr.indexOf('\"', p + 1);
			if (p1 == -1)
				return "";
			return clearReturn(attrstr.substring(p + 1, p1));
		} else {
			// Example: "<a target=_blank>" gives "_blank", because the '>' at the last index ends
			// the unquoted value.
			int p1 = findBlankPos(attrstr, p + 1);
			if (p1 == -1) {
				return attrstr.substring(p).trim();
			} else
				return clearReturn(attrstr.substring(p, p1).trim());
		}
	}

	/**
	 * 清除回车和换行
	 */
	private static String clearReturn(String str) {
		if (str == null)
			return null;
		str = Convert.replace(str, "\n", "");
		str = Convert.replace(str, "\r", "");
		return str;
	}

	/**
	 * 查找未加引号的属性值的结束位置
	 * 
	 * @return int
	 */
	private static int findBlankPos(String attrstr, int p) {
		// An unquoted value ends at whitespace, at a '/' second to last as in "/>", or at a '>'
		// that is last.
		for (int i = p; i < attrstr.length(); i++) {
			char c = attrstr.charAt(i);
			if (isBlank(c))
				return i;
			else if (c == '/' && i == attrstr.length() - 2)
				return i;
			else if (c == '>' && i == attrstr.length() - 1)
				return i;
		}
		return -1;
	}

	/**
	 * 找到非空字符的位置
	 */
	private static int findCharPos(String attrstr, int p) {
		// A negative start yields -1 directly.
		if (p < 0)
			return -1;

		for (int i = p; i < attrstr.length(); i++) {
			if (!isBlank(attrstr.charAt(i)))
				return i;
		}
		return -1;
	}

	/**
	 * property的开始位置
	 * 
	 * @return int
	 */
	private static int findkey(String attrstr, String key) {
		// Example: in "<img datasrc=x src=y" the key "src" is first found at 9 and rejected
		// because 'a' precedes it, then accepted at 15.
		int p = 0;
		String attrlow = attrstr.toLowerCase();
		while ((p = attrlow.indexOf(key, p)) != -1) {
			// A hit must be preceded by whitespace or a quote and followed by whitespace, '=' or
			// the end; otherwise the search resumes after it.
			if (p > 0) {
				char c = attrstr.charAt(p - 1);
				if (isBlank(c) || c == '"' || c == '\'') {
					if (p + key.length() == attrstr.length())
						return p;

					c = attrstr.charAt(p + key.length());
					if (isBlank(c) || c == '=')
						return p;
				}
				p += key.length();
			}
			// A hit at index 0 needs no preceding character.
			if (p == 0) {
				if (key.length() == attrstr.length())
					return p;
				char c = attrstr.charAt(p + key.length());
				if (isBlank(c) || c == '=')
					return p;
				p += key.length();
			}
		}
		return -1;
	}

	/**
	 * 判断字符是否为空字符
	 * 
	 * @return boolean
	 */
	private static boolean isBlank(char c) {
		if (c == ' ' || c == '\n' || c == '\t' || c == '\r')
			return true;
		else
			return false;
	}

	/**
	 * 得到指定参数的信息
	 * 
	 * @param u
	 *            url地址信息
	 * @param k
	 *            参数名称
	 * @return String 参数值
	 */
	public static String getValueInURL(String u, String k) {
		if (u == null)
			return null;

		// Splitting on '?' and '&' makes the path and each parameter separate tokens, and the
		// first name equal to k ignoring case wins. For example, "page" in
		// "t.aspx?BoardID=148&Page=182" gives "182".
		StringTokenizer st = new StringTokenizer(u, "?&");
		while (st.hasMoreTokens()) {
			String id = st.nextToken();
			int p = id.indexOf("=");
			if (p != -1 && k.equalsIgnoreCase(id.substring(0, p))) {
				return id.substring(p + 1).trim();
			}
		}
		return null;
	}

	/*
	 * check style的visible属性 true：visible false：hidden
	 */
	public static boolean styleVisibility(String value) {
		// A missing style attribute means visible.
		String style = getAttribute(value, "style");
		if (style == null) {

			return true;
		}
		// 如果css中存在hidden，则是隐藏行
		style = style.toLowerCase();
		int p = style.indexOf("visibility");
		// The value between ':' and the next ';' or the end is trimmed; "hidden" or "false" means
		// hidden, as in "width:1px; visibility: hidden".
		if (p >= 0) {
			int p1 = style.indexOf(":", p);
			if (p1 == -1) {
				return true;
			}
			int p2 = style.indexOf(";", p1);
			String v = null;
			if (p2 == -1) {
				v = style.substring(p1 + 1);
			} else {
				v = style.substring(p1 + 1, p2);
			}
			if (v == null)
				return true;
			v = v.trim();
			if ("hidden".equals(v) || "false".equals(v))
				return false;
		}
		// display:none is recognized only when written without spaces.
		p = style.indexOf("display:none");
		if (p >= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Prints sample results from styleVisibility and getAttribute.
	 */
	public static void main(String[] argv) {
		 System.out
		 .println(SpiderHtml.styleVisibility("<DIV ID=\"investInfo\" STYLE=\"position:absolute; width:106px; z-index:7; visibility: hiden\" onMouseOver=\"MM_showHideLayers('newsCenter','','hide','dataCenter','','hide','viewGovernment','','hide','chengxinCenter','','hide','workHall','','hide','superviseAppeal','','hide','participateGovern','','hide','investInfo','','show','serviceGuide','','hide')\"  onMouseOut=\"MM_showHideLayers('newsCenter','','hide','dataCenter','','hide','viewGovernment','','hide','chengxinCenter','','hide','workHall','','hide','superviseAppeal','','hide','participateGovern','','hide','investInfo','','hide','serviceGuide','','hide')\">"));
		 System.out.println(SpiderHtml.getAttribute(
		 "window.location.href='bbsShowTopic.aspx?BoardID=148&Page=182'",
		 "window.location.href"));
		
		 System.out.println(SpiderHtml.getAttribute(
		 "<a href#\" class=\"anavy\">","href"));
		 System.out.println(SpiderHtml.getAttribute(
		 "<sdgsadg witht=\"123\""+"src="+"ddsg","src"));
		 System.out.println(SpiderHtml.getAttribute(
		 "<sdgsadg src='","src"));
		 System.out.println(SpiderHtml.getAttribute(
		 "<sdgsadg src='SD'","src"));
		 System.out.println(SpiderHtml.getAttribute(
				 "<A class=blue href=\"http://shanghai.sohu.com/\" target=_blank>","href"));

	}
}

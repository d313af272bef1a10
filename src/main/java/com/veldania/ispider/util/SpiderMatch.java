/*
 * Compares literals against text while ignoring whitespace, so indented or multi-line markup still
 * matches. match skips invalidChars in both the pattern and the content and returns the end
 * position. The indexOf, indexEnd and ignore-case searches call it at each start and store the raw
 * matched length in matchLen, which getMatchLen reads back. getMatchBegin and getMatchEnd trim
 * whitespace from a capture range.
 */
package com.veldania.ispider.util;

/**
 * 文本匹配工具类
 */
public class SpiderMatch {
	String content;
	boolean matchBlank;
	/**
	 * These characters are skipped when matching: space, ideographic space, LF, CR and tab. With
	 * mb true only LF, CR and tab are kept, so spaces must match literally.
	 */
	String invalidChars = " \u3000\n\r\t";
	/**
	 * Raw length of the last successful indexOf, indexOfIgnoreCase or indexEnd match; failures and
	 * nIndexOf leave it unchanged.
	 */
	int matchLen;

	public SpiderMatch(String content) {
		this.content = content;
		matchBlank = false;
	}

	public SpiderMatch(String content, boolean mb) {
		this.content = content;
		matchBlank = mb;
		if (matchBlank)
			invalidChars = "\n\r\t";
	}

	public boolean isInvalidChars(char c) {
		if (invalidChars.indexOf(c) >= 0)
			return true;
		else
			return false;
	}

	/**
	 * 返回匹配字符串的起始位置
	 * */
	public int indexOf(String str) {
		return indexOf(str, 0);
	}

	/**
	 * 返回匹配字符串的起始位置
	 * */
	public int indexOf(String str, int p) {
		if (content == null)
			return -1;
		for (int i = p; i < content.length(); i++) {
			int endp = match(content, i, str);
			if (endp != -1) {
				matchLen = endp - i;
				return i;
			}
		}
		return -1;
	}

	/**
	 * 返回匹配字符串的起始位置
	 * */
	public int indexOf(String str, int p, int end) {

		if (content == null)
			return -1;
		if (end > content.length())
			end = content.length();
		// A match counts only if it starts before end and also ends at or before end.
		for (int i = p; i < end; i++) {
			int endp = match(content, i, str);
			if (endp != -1) {
				if (endp > end)
					return -1;
				matchLen = endp - i;
				return i;
			}
		}

		return -1;
	}

	/**
	 * 返回匹配字符串的起始位置(忽略大小写)
	 * */
	public int indexOfIgnoreCase(String str) {
		return indexOfIgnoreCase(str, 0);
	}

	/**
	 * 返回匹配字符串的起始位置(忽略大小写)
	 * */
	public int indexOfIgnoreCase(String str, int p) {
		if (content == null)
			return -1;
		for (int i = p; i < content.length(); i++) {
			int endp = matchIgnoreCase(content, i, str);
			if (endp != -1) {
				matchLen = endp - i;
				return i;
			}
		}
		return -1;
	}

	public int nIndexOf(String str, int p) {
		if (content == null)
			return -1;
		// Scans backward from p down to index 0 and returns the first start that matches.
		for (int i = p; i >= 0; i--) {
			if (match(content, i, str) != -1)
				return i;
		}
		return -1;
	}

	/**
	 * 返回匹配字符串的末尾
	 * */
	public int indexEnd(String str) {
		return indexEnd(str, 0);
	}

	/**
	 * 返回匹配字符串的末尾
	 * */
	public int indexEnd(String str, int p) {
		if (content == null)
			return -1;
		for (int i = p; i < content.length(); i++) {
			int endp = match(content, i, str);
			if (endp != -1) {
				matchLen = endp - i;
				return endp;
			}
		}
		return -1;
	}

	/**
	 * 从位置p开始匹配，返回匹配结束位置，不匹配返回-1
	 * */
	public int match(int p, String str) {
		return match(content, p, str);
	}

	/**
	 * 从位置p开始匹配(忽略大小写)，返回匹配结束位置，不匹配返回-1
	 * */
	public int matchIgnoreCase(int p, String str) {
		return matchIgnoreCase(content, p, str);
	}

	protected int match(String content, int p, String str) {
		if (content == null)
			return -1;
		if (p >= content.length()) {
			return -1;
		}
		// An all-space pattern, including an empty one, matches a single whitespace character, or
		// exactly that many spaces when matchBlank is set.
		if (isBlankStr(str)) {
			if (matchBlank) {
				for (int i = 0; i < str.length(); i++) {
					if (i + p >= content.length() || content.charAt(i + p) != ' ')
						return -1;
				}
				return p + str.length();
			}
			char c = content.charAt(p);
			if (invalidChars.indexOf(c) != -1)
				return p + 1;
			else
				return -1;
		}
		// A match may not start on whitespace.
		if (invalidChars.indexOf(content.charAt(p)) != -1) {
			return -1;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (invalidChars.indexOf(c) != -1)
				continue;
			// Example: content "</h3>      <div" and pattern "</h3><div" match from 0, with the
			// six spaces skipped, and 15 is returned.
			p = findCharPos(content, p);
			if (p == -1) {
				return -1;
			}
			char c1 = content.charAt(p);
			if (c1 != c) {
				return -1;
			}
			p++;
		}
		return p;

	}

	private boolean isBlankStr(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ')
				return false;
		}
		return true;
	}

	protected int matchIgnoreCase(String content, int p, String str) {
		if (p >= content.length()) {
			return -1;
		}
		if (invalidChars.indexOf(content.charAt(p)) != -1)
			return -1;
		str = str.toLowerCase();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (invalidChars.indexOf(c) != -1)
				continue;
			p = findCharPos(content, p);
			if (p == -1)
				return -1;
			char c1 = content.charAt(p);
			// Adding 32 lowers an ASCII capital to compare against the lowercased pattern.
			if (c1 >= 'A' && c1 <= 'Z')
				c1 -= -32;
			if (c1 != c) {
				return -1;
			}
			p++;
		}
		return p;

	}

	/**
	 * Returns the first non-whitespace position in [pp, end), or pp when the range is all
	 * whitespace.
	 */
	public int getMatchBegin(int pp, int end) {
		if (this.content == null)
			return -1;
		int p;
		for (p = pp; p < end; p++) {
			char c = content.charAt(p);
			if (this.invalidChars.indexOf(c) == -1)
				return p;
		}
		return pp; // 没有找到非空白字符
	}

	/**
	 * Returns one past the last non-whitespace position before pp, or begin when the range is all
	 * whitespace.
	 */
	public int getMatchEnd(int pp, int begin) {
		if (this.content == null)
			return -1;
		int p;
		for (p = pp - 1; p >= begin; p--) {
			char c = content.charAt(p);
			if (this.invalidChars.indexOf(c) == -1)
				return p + 1;
		}
		return p + 1; // 没有找到非空白字符

	}

	private int findCharPos(String content, int p) {
		for (; p < content.length(); p++) {
			if (invalidChars.indexOf(content.charAt(p)) == -1)
				return p;
		}
		return -1;
	}

	public int getMatchLen() {
		return matchLen;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Prints 0 for the whitespace-tolerant match and 3 for the end of "</h".
	 */
	public static void main(String[] args) {
		String str = "</h3>      <div class=\"text";
		SpiderMatch sm = new SpiderMatch(str);
		System.out.println(sm.indexOf("</h3><div class=\"text"));
		System.out.println(sm.indexEnd("</h", 0));
	}

}

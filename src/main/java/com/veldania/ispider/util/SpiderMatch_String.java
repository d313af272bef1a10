/*
 * Makes SpiderMatch compare literally: match and matchIgnoreCase need the exact characters with no
 * whitespace skipping, and they reject patterns that run past the end. The trimming methods return
 * their input, so SpiderExpr captures stay untrimmed. The inherited searches use these overrides.
 */
package com.veldania.ispider.util;

/**
 * 字符串匹配工具类
 */
public class SpiderMatch_String extends SpiderMatch {
	public SpiderMatch_String(String content) {
		super(content);
	}

	@Override
	protected int match(String content, int p, String str) {
		if (p >= content.length()) {
			return -1;
		}
		if (str.length() + p > content.length())
			return -1;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			char c1 = content.charAt(p);
			if (c1 != c)
				return -1;
			p++;
		}
		return p;
	}

	@Override
	protected int matchIgnoreCase(String content, int p, String str) {
		if (p >= content.length()) {
			return -1;
		}
		if (str.length() + p > content.length())
			return -1;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 'A' && c <= 'Z')
				c -= -32;
			char c1 = content.charAt(p);
			if (c1 >= 'A' && c1 <= 'Z')
				c1 -= -32;
			if (c1 != c)
				return -1;
			p++;
		}
		return p;

	}

	@Override
	public int getMatchBegin(int pp, int end) {
		return pp;
	}

	@Override
	public int getMatchEnd(int pp, int begin) {
		return pp;
	}

	/**
	 * The same sample prints -1 here, because the spaces are no longer skipped.
	 */
	public static void main(String[] args) {
		String str = "</h3>      <div class=\"text";
		SpiderMatch_String sm = new SpiderMatch_String(str);
		System.out.println(sm.indexOf("</h3><div class=\"text"));
		System.out.println(sm.indexEnd("</h", 0));
	}

}

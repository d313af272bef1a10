/*
 * Compiles a pattern whose literal text is separated by the three-character wildcards [*], [?] and
 * [$], then matches it against text wrapped in a SpiderMatch. The SpiderMatch decides how literals
 * are compared and located. compile splits the pattern once into parts. match walks those parts
 * left to right: it anchors a literal at the current position, or searches forward for it after a
 * wildcard, and can collect each wildcard's captured text into a list. The indexIn, indexInEnd,
 * pickUp, pickUpHtml and repeatPickUp methods retry match at successive start positions, and match
 * reads the findinlen field right after each search helper sets it.
 */
package com.veldania.ispider.util;

import com.veldania.ispider.debug.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本匹配或抽取器
 */
public class SpiderExpr {
	/**
	 * Largest gap a [*] or [$] may skip before the next literal; exceeding it makes match return
	 * -100, and a value of zero or less disables the limit.
	 */
	int MAXLEN = 2000; // 一次匹配能跳过的最大字符串长度
	String pattern;
	/**
	 * When true, match returns -1 if the first literal reappears inside a wildcard gap; once a
	 * third literal has been recorded, it fails only if the second and third follow it in the gap
	 * as well.
	 */
	boolean compactMatch = true; // 是否紧凑匹配
	/**
	 * Literal segments and wildcard tokens in pattern order, filled by compile.
	 */
	List parts;
	/**
	 * Total literal length, which is the pattern length minus 3 per wildcard; the indexIn searches
	 * use it to bound their start positions.
	 */
	int lestlen; // 匹配所需要的最短长度
	/**
	 * Raw length of the text last found by findIn, which can exceed the literal's length when
	 * SpiderMatch skips whitespace; it is 0 after a failed search.
	 */
	int findinlen; // 在文本中查找时匹配到的字符串长度

	public SpiderExpr(String pattern) {
		this.pattern = pattern;
		compile();
	}

	/**
	 * cm becomes compactMatch; MAXLEN keeps its default of 2000.
	 */
	public SpiderExpr(String pattern, boolean cm) {
		this.pattern = pattern;
		compile();
		this.compactMatch = cm;
	}

	/**
	 * maxmatchlen replaces MAXLEN, so zero or a negative value removes the gap limit.
	 */
	public SpiderExpr(String pattern, int maxmatchlen, boolean cm) {
		this.pattern = pattern;
		compile();
		this.MAXLEN = maxmatchlen;
		this.compactMatch = cm;
	}

	/**
	 * The first argument becomes compactMatch and the second becomes MAXLEN.
	 */
	public void setMatchType(boolean unincludeFirt, int max) {
		compactMatch = unincludeFirt;
		MAXLEN = max;
	}

	/**
	 * 模式分解
	 */
	private void compile() {
		// Example: "<b>[*]</b>" yields the parts "<b>", "[*]" and "</b>", and lestlen is 10 - 3 =
		// 7.
		parts = new ArrayList(16);
		int p = 0;
		lestlen = pattern.length();
		// The loop stops two characters short so charAt(i + 2) stays in range. The literal before
		// a token is added only when non-empty, so adjacent wildcards give consecutive token
		// parts.
		for (int i = 0; i < pattern.length() - 2; i++) {
			// 表达式是三个字符的匹配符（要避免测试数据中包含匹配式）
			if (pattern.charAt(i) == '[' && pattern.charAt(i + 2) == ']'
					&& (pattern.charAt(i + 1) == '*'
							|| pattern.charAt(i + 1) == '?'||pattern.charAt(i+1)=='$')) {

				// 将之前的字符串段保存链表
				if (i > 0 && p != i)
					parts.add(pattern.substring(p, i));
				parts.add(pattern.substring(i, i + 3));
				i = i + 2;
				p = i + 1; // 表示下一个字符串段起点
				lestlen -= 3;
			}
		}
		// Adds the trailing literal if there is one; a pattern ending in a wildcard leaves its
		// token as the last part.
		if (p != pattern.length()) { // 最后一个字符串段
			parts.add(pattern.substring(p));
		}
	}

	/**
	 * 表达式是否匹配指定字符串
	 * 
	 * @param str
	 *            字符串
	 * @return int <0：不匹配； >=0：匹配字符串的长度
	 */
	public int match(String str) {
		return match(str, 0);
	}

	/**
	 * 表达式是否匹配指定字符串
	 * 
	 * @param tx
	 *            字符串
	 * @return int <0：不匹配； >=0：匹配字符串的长度
	 */
	public int match(String tx, int p) {
		return match(new SpiderMatch_String(tx), p, null);
	}

	public int match(SpiderMatch sm, int p) {
		return match(sm, p, null);
	}

	/**
	 * 表达式是否匹配指定字符串
	 * 
	 * @param tx
	 *            字符串
	 * @return int <0：不匹配； >=0：匹配字符串的长度
	 */
	public int match(String tx, int p, List result) {
		return match(new SpiderMatch_String(tx), p, result);
	}

	/**
	 * 表达式是否匹配指定字符串
	 * 
	 * @param sm
	 *            匹配文本
	 * @return int <0：不匹配； >=0：匹配字符串的长度
	 */
	public int match(SpiderMatch sm, int p, List result) {
		// Returns the raw characters consumed from p, or a negative code: -1 for a compact
		// conflict, -100 for a gap over MAXLEN, and about -10 - i when part i fails.
		if (sm == null)
			return -1;
		// start, second and third remember the first literals met, for the compactMatch check; t
		// holds a wildcard that is waiting for the next literal.
		String start = null;
		String second = null;
		String third = null;
		char t = '\0';
		int begin = p;
		String lastpa = null;
		for (int i = 0; i < parts.size(); i++) { // 依次处理每个模式片段，通配符为'*'、'?'、'$'

			String pa = (String) parts.get(i);
			// [?] consumes exactly one character and captures it.
			if ("[?]".equals(pa)) { // 一定是'?'通配符
				if (t != '\0')
					return -10 - i; // 不应该有这种情况，除非相邻的是两个通配符
				if (p >= length(sm))
					return -10 - i;
				if (result != null) { // 表示收集分词结果
					result.add(getString(sm, p, p + 1));
				}
				p++;
			} else if("[$]".equals(pa)){
				if (t != '\0')
					return -10 - i; // 不应该有这种情况，除非相邻的是两个通配符
				t = '$';
			}else if ("[*]".equals(pa)) {
				if (t != '\0')
					return -10 - i; // 不应该有这种情况，除非相邻的是两个通配符
				t = '*';
			} else if (t == '\0') // 原来没有通配符
			{

				// With no pending wildcard, the literal must begin exactly at p, and startWith
				// gives the characters consumed.
				int sw = startWith(sm, p, pa);
				if (sw < 0)
					return -10 - i;
				p = p + sw;
				start = pa;
				lastpa = pa;
			} else { // 有通配符的情况
				// 下面通过indexin，是否存在起始或结束的token
				int p1 = findIn(sm, p, pa);
				int plen = findinlen;
				if (MAXLEN > 0 && p1 - p > MAXLEN){
					return -100;
				}
				// Example: pattern "<b>[*]</b>" on "<b>a<b>c</b>" finds "</b>" at 8, but the gap
				// from 3 holds another "<b>" at 4, so it returns -1. A later start at 4 then
				// succeeds with the capture "c".
				if (compactMatch && start != null) {
					// 1.判断是否有match点在 p p1之间，如果有，则匹配不成功
					int p2 = findIn(sm, p, p1, start);
					if (p2 > 0 && p2 < p1) {
						if (third == null)
							return -1;
						int p3 = findIn(sm, p2, p1, second);
						if (p3 > 0 && p3 < p1) {
							if (third == null)
								return -1;
							int p4 = findIn(sm, p3, p1, third);
							if (p4 > 0 && p4 < p1) {
								return -1; // 这次匹配终止
							}
						}
					}
				}
				if (second == null)
					second = pa;
				else if (third == null)
					third = pa;

				if (p1 == -1)
					return -10 - i;
				// [*] accepts any gap, while [$] accepts it only when isDigit finds digits with
				// optional surrounding whitespace.
				if (((t == '*') || (t=='$' && isDigit(sm, p, p1)))) {
					int p2 = p1;
					if (result != null) { // 表示收集分词结果
						// For a non-blank literal, the capture is trimmed of whitespace at both
						// ends; SpiderMatch_String returns the bounds unchanged.
						if (pa.trim().length() > 0) {
							p = getMatchBegin(sm, p, p1);
							if (p != p1) {
								p1 = getMatchEnd(sm, p1, p);
							}
						}
						String mv = getString(sm, p, p1);
						result.add(mv);

						
					}
					// p2 keeps the found position because trimming may have moved p and p1, and
					// the scan resumes after the literal's raw found length.
					p = p2 + plen;
					t = '\0';
					if (start == null)
						start = pa;
					lastpa = pa;
				} else
					return -10 - i + 1;
			}
		}

		// A trailing [*] takes all remaining text, and a trailing [$] takes the run of ASCII
		// digits at p, which may be empty.
		if (t == '*') {
			if (result != null) { // 表示收集分词结果
				result.add(this.getString(sm, p));
			}
			return length(sm) - begin;
		} else if(t=='$'){
			if (result != null) { // 表示收集分词结果
				result.add(this.getString(sm, p, p + digitLen(sm, p)));
			}
			return p + digitLen(sm,p) - begin;
		}
		// Example: "<b>[*]</b>" on "<b>hi</b>x" captures "hi" and returns 9.
		return p - begin;
	}

	private int getMatchBegin(SpiderMatch sm, int p, int end) {
		return sm.getMatchBegin(p, end);
	}

	private int getMatchEnd(SpiderMatch sm, int p, int begin) {
		return sm.getMatchEnd(p, begin);
	}

	/**
	 * An empty range returns "" without touching content.
	 */
	private String getString(SpiderMatch sm, int p, int p1) {
		if (p == p1)
			return "";
		String str = sm.content;
		return str.substring(p, p1);
	}

	private String getString(SpiderMatch sm, int p) {
		String str = sm.content;
		return str.substring(p);
	}

	private int length(SpiderMatch sm) {
		return sm.content.length();
	}

	private boolean isDigit(SpiderMatch sm, int p, int p1) {
		return isDigit_SpiderMatch(sm, p, p1);

	}

	/**
	 * Searches forward from p and leaves the raw match length in findinlen for the caller.
	 */
	private int findIn(SpiderMatch sm, int p, String pa) {
		int r = sm.indexOf(pa, p);
		if (r >= 0)
			findinlen = sm.getMatchLen();
		else
			findinlen = 0;
		return r;
	}

	/**
	 * Same as above, but only matches that end by end count.
	 */
	private int findIn(SpiderMatch sm, int p, int end, String pa) {
		int r = sm.indexOf(pa, p, end);
		if (r >= 0)
			findinlen = sm.getMatchLen();
		else
			findinlen = 0;
		return r;
	}

	/**
	 * sm.match returns an end position or -1, so the result is the consumed length, or negative on
	 * failure for any p of 0 or more.
	 */
	private int startWith(SpiderMatch sm, int p, String pa) {
		int sml = sm.match(p, pa);
		return sml - p;
	}

	/**
	 * 匹配在给定的文本首次出现的起始位置
	 * 
	 * @param str
	 *            字符串
	 * @return int -1：不匹配； >=0：出现的起始位置
	 */
	public int indexIn(String str) {
		return indexIn(str, 0);
	}

	/**
	 * 匹配在给定的文本首次出现的起始位置
	 * 
	 * @param str
	 *            字符串
	 * @return int -1：不匹配； >=0：出现的起始位置
	 */
	public int indexIn(String str, int p) {
		if (str == null)
			return -1;
		// Runs a full match at each start from p while i <= length - lestlen and returns the first
		// start that succeeds; indexInEnd returns i plus the matched length instead.
		for (int i = p; i <= str.length() - lestlen; i++) {
			int indexLen = match(str, i);
			if (indexLen >= 0)
				return i;
		}
		return -1;
	}

	/**
	 * 匹配在给定的文本首次出现的结束位置
	 * 
	 * @param str
	 *            字符串
	 * @return int -1：不匹配； >=0：出现的结束位置
	 */
	public int indexInEnd(String str) {
		return indexInEnd(str, 0);
	}

	/**
	 * 匹配在给定的文本首次出现的结束位置
	 * 
	 * @param str
	 *            字符串
	 * @return int -1：不匹配； >=0：出现的结束位置
	 */
	public int indexInEnd(String str, int p) {
		if (str == null)
			return -1;
		for (int i = p; i <= str.length() - lestlen; i++) {
			int indexLen = match(str, i);
			if (indexLen >= 0)
				return i + indexLen;
		}
		return -1;
	}

	private int digitLen(SpiderMatch sm, int p) {
			return digitLen_String(sm.content, p);
	}

	/**
	 * Counts consecutive ASCII digits from p; for example, "42px" at 0 gives 2.
	 */
	private int digitLen_String(String str, int p) {
		for (int i = p; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9')
				return i - p;
		}
		return str.length() - p;		

	}

	/**
	 * Returns true when each character in [p, p1) is an ASCII digit; an empty range gives true.
	 */
	private boolean isDigit_String(String str, int p, int p1) {
		for (int i = p; i < p1; i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;		

	}
	/**
	 * 匹配在给定的文本首次出现的起始位置
	 * 
	 * @param sm
	 *            匹配文本
	 * @return int -1：不匹配； >=0：出现的起始位置
	 */
	public int indexIn(SpiderMatch sm) {
		return indexIn(sm, 0);
	}

	/**
	 * 匹配在给定的文本首次出现的起始位置
	 * 
	 * @param sm
	 *            匹配文本
	 * @return int -1：不匹配； >=0：出现的起始位置
	 */
	public int indexIn(SpiderMatch sm, int p) {
		if (sm == null)
			return -1;
		for (int i = p; i <= sm.content.length() - lestlen; i++) {
			int indexLen = match(sm, i);
			if (indexLen >= 0)
				return i;
		}
		return -1;
	}

	/**
	 * 匹配在给定的文本首次出现的结束位置
	 * 
	 * @param sm
	 *            匹配文本
	 * @return int -1：不匹配； >=0：出现的结束位置
	 */
	public int indexInEnd(SpiderMatch sm) {
		return indexInEnd(sm, 0);
	}

	/**
	 * 匹配在给定的文本首次出现的结束位置
	 * 
	 * @param sm
	 *            匹配文本
	 * @return int -1：不匹配； >=0：出现的结束位置
	 */
	public int indexInEnd(SpiderMatch sm, int p) {
		if (sm == null)
			return -1;
		for (int i = p; i <= sm.content.length() - lestlen; i++) {
			int indexLen = match(sm, i);
			if (indexLen >= 0)
				return i + indexLen;
		}
		return -1;
	}

	/**
	 * 表达式是否匹配指定字符串
	 * 
	 * @param sm
	 *            匹配文本
	 * @return int <0：不匹配； >=0：匹配字符串的长度
	 */
	public int match(SpiderMatch sm) {
		return match(sm, 0);
	}

	/**
	 * Accepts optional whitespace as SpiderMatch defines it, then one run of digits, then only
	 * whitespace. " 12 " passes, "1 2" and "12a" fail, and an all-blank range passes.
	 */
	private boolean isDigit_SpiderMatch(SpiderMatch sm, int p, int p1) {
		String str = sm.content;
		boolean d_begin=false;
		boolean find_one = false;
		for (int i = p; i < p1; i++) {
			char c = str.charAt(i);
			if(find_one){
				if (!sm.isInvalidChars(c)) 
					return false;
			}else{
				if(d_begin){
					if(sm.isInvalidChars(c)){
						d_begin = false;
						find_one = true;
					}else if(c<'0' || c>'9')
						return false;
				}else{
					if (!sm.isInvalidChars(c)){
						if(c<'0' || c>'9')
							return false;
						d_begin = true;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the captures of the first match longer than zero. Partial captures left by failed
	 * tries are cleared, so an empty list means no match.
	 */
	public List pickUp(String text) {
		List l = new ArrayList(16);
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				int mr = match(text, i, l);
				if (mr > 0) { // ok!
					return l;
				} else {
					l.clear();
				}
			}
			return l;
		}
		return l;
	}

	/**
	 * Returns the matched raw text, or null when nothing matches.
	 */
	public String pickUpHtml(String text) {
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				int mr = match(text, i);
				if (mr > 0) { // ok!
					return text.substring(i, i + mr);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Collects captures of successive non-overlapping matches; after a match the scan jumps past
	 * it, and otherwise it moves on by one character.
	 */
	public List repeatPickUp(String text) {
		List ll = new ArrayList(32);
		List l = new ArrayList(16);
		if (text != null) {
			int i = 0;
			while (i < text.length()) {
				int mlen = match(text, i, l);
				if (mlen > 0) {

					// The filled list is stored and replaced, so the clear below only empties the
					// new list or partial captures.
					ll.add(l);
					l = new ArrayList(16);
					i += mlen;
				} else {
					i++;
				}
				l.clear();
			}
			return ll;
		}
		return ll;
	}

	public List pickUp(SpiderMatch match) {
		List l = new ArrayList(16);
		if (match != null) {
			for (int i = 0; i < match.getContent().length(); i++) {
				int mr = match(match, i, l);
				if (mr > 0) { // ok!
					return l;
				} else {
					l.clear();
				}
			}
			return l;
		}
		return l;
	}

	public String pickUpHtml(SpiderMatch match) {
		if (match != null) {
			for (int i = 0; i < match.getContent().length(); i++) {
				int mr = match(match, i);
				if (mr > 0) { // ok!
					return match.getContent().substring(i, i + mr);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Sample run that fetches a page with Web.visit and prints the captures of a two-wildcard
	 * expression.
	 */
	public static void main(String[] argv) throws Exception {
		 String expr = "</span></em></h3><p>[*]</p><dl class=\"hidden\"><dt>[*]</dt><dd>下载次数：";
		 
		 String txt = Web.visit("http://www.mumayi.com/android/xitonggongju/").getHtml();

				
		SpiderExpr e = new SpiderExpr(expr);
		System.out.println(e.pickUp(new SpiderMatch(txt)));
	}

}

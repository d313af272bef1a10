/*
 * Checks small helpers one rule at a time: number and boolean parsing with zero or false
 * fallbacks, string splitting and cleaning, MD5, a Berkeley DB key table that survives reopening,
 * dates in free text, expression matching, UTF-8 detection, inline style visibility and
 * scheme-relative links.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.veldania.bdb.BerkeleyDB;
import com.veldania.bdb.Table;
import com.veldania.common.util.ByteBuffer;
import com.veldania.common.util.Convert;
import com.veldania.common.util.MatchDate;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.util.CharsetUtil;
import com.veldania.ispider.util.DateParser;
import com.veldania.ispider.util.DateTool;
import com.veldania.ispider.util.MD5;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderHtml;
import com.veldania.ispider.util.SpiderMatch;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void convertParsesWithZeroDefaults() {
		// Surrounding spaces are trimmed, and null or non-numeric text gives 0 rather than an
		// exception.
		assertEquals(12, Convert.getint(" 12 "));
		assertEquals(0, Convert.getint(null));
		assertEquals(0, Convert.getint("x"));
		assertEquals(0L, Convert.getlong(""));
		// Case is ignored for true; null and "no" both give false.
		assertTrue(Convert.getboolean("TRUE"));
		assertFalse(Convert.getboolean(null));
		assertFalse(Convert.getboolean("no"));
	}

	@Test
	public void convertSplitsAndCleans() {
		assertNull(Convert.split(null, ","));
		// Empty pieces are dropped, so "a,,b," yields two entries. The separator may be several
		// characters, and a leading separator gives no empty first entry.
		assertArrayEquals(new String[] { "a", "b" }, Convert.split("a,,b,", ","));
		assertArrayEquals(new String[] { "u1", "u2" }, Convert.split("u1\r\nu2", "\r\n"));
		assertArrayEquals(new String[] { "html", "body" }, Convert.split("/html/body", "/"));
		assertEquals("a/b", Convert.replace("a\\b", "\\", "/"));
		assertEquals("标题", Convert.removeTag("<b>标题</b>"));
		assertEquals("2012-01-01", Convert.removeInvalidChar("2012-\n01-01", "\n"));
		// The full-width space and the non-breaking space are trimmed along with ordinary spaces.
		assertEquals("x", Convert.trim("　x\u00a0 "));
	}

	@Test
	public void md5HexAndDigest() throws Exception {
		// encode gives lower-case hex, while digest gives the raw 16 bytes.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc"));
		assertEquals(16, MD5.digest("abc").length);
	}

	@Test
	public void tableKeepsKeysAcrossReopen() throws Exception {
		// A fresh temporary directory is used, so a key found after reopening can only come from
		// the first session.
		File dir = Files.createTempDirectory("bdb").toFile();
		BerkeleyDB db = new BerkeleyDB(dir.getPath());
		db.connect();
		Table t = db.openMD5Table("url");
		t.put(MD5.digest("http://a/1"));
		// The table and the database are closed before reopening, so the key must have been
		// written to disk.
		db.closeTable("url");
		db.disconn();

		db = new BerkeleyDB(dir.getPath());
		db.connect();
		t = db.openMD5Table("url");
		assertTrue(t.find(MD5.digest("http://a/1")));
		assertFalse(t.find(MD5.digest("http://a/2")));
		t.remove(MD5.digest("http://a/1"));
		assertFalse(t.find(MD5.digest("http://a/1")));
		db.closeTable("url");
		db.disconn();
	}

	@Test
	public void datesInFreeText() {
		DateParser dp = new DateParser();
		// A month name followed by a number that is no day or year must not count as a date, and
		// neither must a long run of digits.
		assertFalse(dp.parse("May 100 items"));
		assertFalse(dp.parse("May call 13800138000123"));
		assertTrue(dp.parse("Updated: May 01, 2005"));
		// 9 is where the date begins, just after the nine characters of "Updated: ".
		assertEquals(9, dp.getBeginOfText());
		assertNull(DateTool.findDate("May 100 items"));
		assertNull(DateTool.findDate("May ref 13800138000123"));
		assertNull(DateTool.findDate("13800138000123 May"));
		// The pattern quotes its literal characters, and only the matched date is returned,
		// without the text before it.
		assertEquals("2026年12月20日", MatchDate.getStr("发布于2026年12月20日", "yyyy'年'MM'月'dd'日'"));
	}

	@Test
	public void expressionsMatchUpToTheEndOfTheText() {
		assertEquals(0, new SpiderExpr("ab").indexIn("ab"));
		// indexInEnd gives the position just past the match: "ab" in "xab" covers 1 and 2, so it
		// returns 3; likewise "</b>" in "x</b>" returns 5.
		assertEquals(3, new SpiderExpr("ab").indexInEnd("xab"));
		assertEquals(5, new SpiderExpr("</b>").indexInEnd(new SpiderMatch("x</b>"), 0));
		assertTrue(new SpiderExpr("b[?]").pickUp("ab").isEmpty());
		assertEquals(-1, new SpiderMatch("a ", true).indexOf("   "));
	}

	@Test
	public void utf8ChineseIsTakenForUtf8() throws Exception {
		// Multibyte UTF-8 text appended from a byte array must be recognised as UTF-8.
		byte[] b = "市园林局昨日发布通知，自下周一起，全市二十余座城市公园将调整冬季开放时间。".getBytes("utf-8");
		ByteBuffer bb = new ByteBuffer();
		bb.append(b, 0, b.length);
		assertTrue(CharsetUtil.isutf8(bb));
	}

	@Test
	public void hiddenAsTheFirstStyleDeclaration() {
		// visibility:hidden as the only declaration, with no semicolon before it, must still be
		// read; false means not visible.
		assertFalse(SpiderHtml.styleVisibility("<div style=\"visibility:hidden\">"));
	}

	@Test
	public void linkWithoutSchemeGoesToItsOwnHost() {
		// A link starting with // keeps the parent's http scheme but takes its host from the link
		// itself.
		assertEquals("http://img.example.com/p.png",
				new Link("http://news.sina.com.cn/a.shtml").createSubLink("//img.example.com/p.png", null, 1).getUrlStr());
	}
}

/*
 * Checks the HTML helpers on one sample page: link extraction, plain-text extraction, slimming
 * with and without anchors, and how the tag parser nests unclosed table cells.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.veldania.ispider.parse.Html2Text;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.parse.HtmlSlim;
import com.veldania.ispider.parse.LinkFetch;
import com.veldania.ispider.text.html.Tag;
import com.veldania.ispider.text.html.TagHandler;

import java.util.List;

import org.junit.Test;

public class HtmlParseTest {
	/**
	 * The page hides links inside a script string and an HTML comment, which must not be found. It
	 * also has a quoted > inside an attribute, an upper-case A HREF in single quotes, and an
	 * iframe src.
	 */
	static final String PAGE = "<html><head><title>T</title><script>var s='<a href=\"no.html\">x</a>';</script></head>"
			+ "<body><!-- <a href=\"c.html\">c</a> --><div>新闻 &amp; 报道</div>"
			+ "<a href=\"a.html\" title=\"x>y\">第一篇</a><p>正文<br/>第二行<A HREF='/b.html'>B</A>"
			+ "<iframe src=\"f.html\"></iframe></body></html>";

	@Test
	public void linkFetchFindsLinksOutsideScriptsAndComments() {
		List links = new LinkFetch(null).parseLinks(PAGE);
		assertEquals(3, links.size());
		// Each link is a two-element array of URL and anchor text. The iframe has no text, so its
		// second element is null.
		assertArrayEquals(new String[] { "a.html", "第一篇" }, (String[]) links.get(0));
		assertArrayEquals(new String[] { "/b.html", "B" }, (String[]) links.get(1));
		assertArrayEquals(new String[] { "f.html", null }, (String[]) links.get(2));
	}

	@Test
	public void html2TextGivesTextWithLineBreaks() {
		String text = Html2Text.parse(PAGE);
		// &amp; must be decoded, and <br/> must become a newline.
		assertTrue(text, text.contains("新闻 & 报道"));
		assertTrue(text, text.contains("正文\n第二行"));
		assertFalse(text, text.contains("var s"));
		assertFalse(text, text.contains("<"));
	}

	@Test
	public void htmlSlimKeepsAnchorTextUnlessTheAnchorsGo() {
		String html = "<p>见<a href=\"a.html\">第一篇</a>。</p>";
		assertTrue(new HtmlSlim(false).convert(html).contains("第一篇"));
		// Passing true drops anchors together with their text.
		assertFalse(new HtmlSlim(true).convert(html).contains("第一篇"));
	}

	/**
	 * Depth-first search that returns the first tag with the given name, or null. childs may be
	 * null on a leaf, hence the null check in the loop.
	 */
	static Tag find(Tag t, String name) {
		if (name.equals(t.name))
			return t;
		for (int i = 0; t.childs != null && i < t.childs.size(); i++) {
			Tag f = find((Tag) t.childs.get(i), name);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void cellsAfterAnOpenHeaderCellAreItsSiblings() {
		TagHandler th = new TagHandler();
		// th and td are never closed. The three cells must end up as direct children of tr rather
		// than nested inside the th.
		new HtmlParse(th).parse("<table><tr><th>项目<td>时间<td>地点</tr></table>");
		assertEquals(3, find(th.getRoot(), "tr").childs.size());
	}
}

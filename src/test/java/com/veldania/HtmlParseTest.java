package com.veldania;

import static org.junit.Assert.*;

import com.veldania.ispider.parse.Html2Text;
import com.veldania.ispider.parse.LinkFetch;

import java.util.List;

import org.junit.Test;

public class HtmlParseTest {
	static final String PAGE = "<html><head><title>T</title><script>var s='<a href=\"no.html\">x</a>';</script></head>"
			+ "<body><!-- <a href=\"c.html\">c</a> --><div>新闻 &amp; 报道</div>"
			+ "<a href=\"a.html\" title=\"x>y\">第一篇</a><p>正文<br/>第二行<A HREF='/b.html'>B</A>"
			+ "<iframe src=\"f.html\"></iframe></body></html>";

	@Test
	public void linkFetchFindsLinksOutsideScriptsAndComments() {
		List links = new LinkFetch(null).parseLinks(PAGE);
		assertEquals(3, links.size());
		assertArrayEquals(new String[] { "a.html", "第一篇" }, (String[]) links.get(0));
		assertArrayEquals(new String[] { "/b.html", "B" }, (String[]) links.get(1));
		assertArrayEquals(new String[] { "f.html", null }, (String[]) links.get(2));
	}

	@Test
	public void html2TextGivesTextWithLineBreaks() {
		String text = Html2Text.parse(PAGE);
		assertTrue(text, text.contains("新闻 & 报道"));
		assertTrue(text, text.contains("正文\n第二行"));
		assertFalse(text, text.contains("var s"));
		assertFalse(text, text.contains("<"));
	}
}

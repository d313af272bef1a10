/*
 * Unit checks for the page trees built by the automatic analysers, and for the helpers that
 * measure and verify their content. Each test builds a small tree or line list by hand and asserts
 * a single rule.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.text.aanew.AATag;
import com.veldania.ispider.text.aanew.AATag_Text;
import com.veldania.ispider.text.aanew.AAUtil;
import com.veldania.ispider.text.aanew.NewsContentVerify;
import com.veldania.ispider.text.aanew.NormalContentVerify;
import com.veldania.ispider.text.aanew.PageBox;
import com.veldania.ispider.text.aanew.TxtLine;
import com.veldania.ispider.text.aanew.ValueFinderInTL;
import com.veldania.ispider.text.autotp.AtTag;
import com.veldania.ispider.text.autotp.FatTagArray;
import com.veldania.ispider.text.autotp.SlTag;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The page trees the automatic analysers build (aanew AATag and TxtLine, autotp AtTag and SlTag)
 * and the rules they measure and verify the article with.
 */
public class PageTreeTest {

	@Test
	public void endTagOfTheRootFromDeepInsideKeepsTheRootCurrent() {
		AATag root = new AATag("html", "<html>");
		// createTag returns the new child, so the chain descends html, div, p. Closing html from
		// inside p must give back the root itself.
		assertSame(root, root.createTag("div", "<div>").createTag("p", "<p>").close("html", "</html>"));
		AtTag at = new AtTag("html", "<html>", 0);
		// The third argument follows character offsets; for example, <div> starts at 6, right
		// after the six characters of <html>, and <p> at 11.
		assertSame(at, at.createTag("div", "<div>", 6).createTag("p", "<p>", 11).close("html", "</html>", 20));
	}

	@Test
	public void autoTemplateTreesAlignAndRelease() {
		// a keeps an open li, b has one closed li and one open li, and c has no children. Aligning
		// a with b and then a with c must run without throwing.
		AtTag a = new AtTag("ul", "<ul>", 0), b = new AtTag("ul", "<ul>", 20), c = new AtTag("ul", "<ul>", 40);
		a.createTag("li", "<li>", 4);
		b.createTag("li", "<li>", 24).close("li", "</li>", 30);
		b.createTag("li", "<li>", 35);
		new FatTagArray().initAtTagFatherList(Arrays.asList(a, b));
		new FatTagArray().initAtTagFatherList(Arrays.asList(a, c));
		SlTag sl = new SlTag("div", "<div>", 0);
		sl.createTag("p", "<p>", 5);
		sl.release();
		assertEquals(0, sl.getChildsNum());
	}

	@Test
	public void aCellKeepsItsOwnWidth() {
		// A width attribute of 400 comes back as 100, a factor of four between the attribute and
		// the returned width.
		assertEquals(100, new AATag("td", "<td width=\"400\">").countWordWidth());
	}

	@Test
	public void secureLinkToAnotherDomainIsExternal() {
		// The https URL is checked by host just like the http one. A host under the given domain
		// counts as the same domain.
		assertFalse(AAUtil.sameDomainWith("https://www.other.com/a.html", "sina.com.cn"));
		assertTrue(AAUtil.sameDomainWith("http://news.sina.com.cn/a.html", "sina.com.cn"));
	}

	/**
	 * Builds a text line inside the given container that holds a single text node.
	 */
	static TxtLine line(AATag container, String text) {
		TxtLine l = new TxtLine(container);
		l.add(new AATag_Text(text));
		return l;
	}

	@Test
	public void verifyingAPageWithoutBodyFindsNoContent() {
		AATag ar = new AATag("div", "<div>");
		// Only a heading and one short line, with no body paragraph. verify must run before
		// shrink, and each verifier must then find nothing.
		List lines = Arrays.asList(line(ar.createTag("h1", "<h1>"), "标题"), line(ar.createTag("p", "<p>"), "导航"));
		NewsContentVerify news = new NewsContentVerify(ar, lines, 0);
		news.verify();
		assertNull(news.shrink());
		NormalContentVerify normal = new NormalContentVerify(ar, lines, 0);
		normal.verify();
		assertNull(normal.shrink());
	}

	@Test
	public void lineUnderTheRootIsNoSimilarContainer() {
		AATag root = new AATag("div", "<div>");
		// One line sits in a p under root and the other directly in root. Sharing root does not
		// make them similar containers.
		assertFalse(line(root.createTag("p", "<p>"), "a").similarContainerWith_normal(line(root, "b")));
	}

	@Test
	public void longKeywordWithNothingAfterItTakesTheNextTag() {
		// The keyword is the whole of its tag, so the value has to be taken from the text tag that
		// follows it.
		assertTrue(new ValueFinderInTL(Arrays.asList(new AATag("_TEXT_", "责任编辑"), new AATag("_TEXT_", "张三")))
				.find("责任编辑", " ;网报", 10));
	}

	@Test
	public void pageBoxIgnoresANumberThatIsNoPage() {
		PageBox pb = new PageBox();
		// Integer.MAX_VALUE is not kept as a page number, so only page 2 is listed, in the form
		// [number]url followed by a newline.
		pb.add(Integer.MAX_VALUE, new Link("http://a.example/p"));
		pb.add(2, new Link("http://a.example/2"));
		assertEquals("[2]http://a.example/2\n", pb.toString());
	}
}

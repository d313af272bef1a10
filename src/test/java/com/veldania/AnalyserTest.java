/*
 * Tests page analysis end to end. A spider configured once per JVM reads pages of a sample site
 * from a local server and analyses them with whatever templates the test has placed in the shared
 * static list. Because AttachmentTest shares that list and spider, the tests can interfere if run
 * in parallel.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.veldania.ispider.Spider;
import com.veldania.ispider.ctl.DataStore;
import com.veldania.ispider.debug.DebugSource;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.text.SpdTextTemplet;
import com.veldania.ispider.text.autotp.ExprBuilder;
import com.veldania.ispider.text.autotp.XPath;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Page analysis as the spider joins it: SourceDown reads a page of the sample site through the web
 * stand-in and hands it to the configured TextAnalyser (ZSAnalyser2), which runs the DataStore's
 * templates, the index link analysis or the automatic article analysis.
 */
public class AnalyserTest {
	/**
	 * A is a URL prefix: adding 1.shtml, 2.shtml or 3.shtml gives the three article pages that the
	 * index page links to.
	 */
	static final String SITE = "http://news.sina.com.cn/", A = SITE + "c/2026-12-20/a";
	static Process web;
	/**
	 * The DataStore built in spider() returns this list, so every SourceDown sees whatever the
	 * current test put here.
	 */
	static List templates = new ArrayList();

	/** Configures the spider of this JVM once (also used by the attachment and debug tests). */
	static Spider spider() throws Exception {
		// Configuration runs only while Spider.getInstance() returns null. The file is therefore
		// written, and the DataStore swapped, once per JVM by whichever test class calls first.
		if (Spider.getInstance() == null) {
			File conf = new File("target/ana/spider.conf");
			conf.getParentFile().mkdirs();
			// The proxy port 8082 is the port that start() gives the server process. The
			// image_attachment settings supply the save folder, the 100-pixel target width and the
			// 50-pixel minimums that AttachmentTest relies on.
			Files.write(conf.toPath(), ("component.WebReader.class=com.veldania.ispider.web.zs.ZSWebReader\n"
					+ "component.Analyser.class=com.veldania.ispider.text.zs.ZSAnalyser2\n"
					+ "component.LinkPool.class=com.veldania.ispider.linkpool.zs.ZSLinkPool\n"
					+ "component.DownMark.class=com.veldania.ispider.mark.DownMark\n"
					+ "jvm.http.proxyHost=127.0.0.1\njvm.http.proxyPort=8082\n"
					+ "image_attachment.down=true\nimage_attachment.down.savepath=target/ana/attach/\n"
					+ "image_attachment.down.image.scaleTo.width=100\nimage_attachment.down.image.minimumWidth=50\n"
					+ "image_attachment.down.image.minimumHeight=50\n").getBytes());
			Spider.configure(conf.getPath());
			Spider.getInstance().datastore = new DataStore() {
				public List getTextTemplates(SourceDown down) {
					return templates;
				}
			};
		}
		return Spider.getInstance();
	}

	@BeforeClass
	public static void start() throws Exception {
		spider();
		web = new ProcessBuilder("python3", "stubs/webstub.py", "8082", "stubs/site").redirectErrorStream(true)
				.redirectOutput(new File("target/ana/web.txt")).start();
		// Polls up to 100 times, 100 ms apart (about ten seconds), until port 8082 accepts a
		// connection; if it never does, the loop ends without an error.
		for (int i = 0; i < 100; i++)
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", 8082)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
	}

	@AfterClass
	public static void end() throws Exception {
		web.destroy();
		web.waitFor();
	}

	static SourceDown sourceDown() throws Exception {
		return sourceDown(new DebugSource(SITE, 0, "http://news.sina.com.cn[*].shtml"));
	}

	static SourceDown sourceDown(Source s) throws Exception {
		SourceDown sd = new SourceDown(spider(), s);
		sd.constructComponent();
		return sd;
	}

	static WebFile analyse(String url, SpdTextTemplet... tms) throws Exception {
		// Clearing first keeps templates from an earlier test out of this analysis. With no
		// templates given, the page goes to the index or automatic analysis.
		templates.clear();
		for (SpdTextTemplet tm : tms)
			templates.add(tm);
		return sourceDown().analysePage(new Link(url));
	}

	static List<String> pooled(SourceDown sd) {
		List<String> l = new ArrayList<String>();
		for (Link k; (k = sd.getLinkFromPool()) != null;)
			l.add(k.getUrlStr() + " " + k.getTitle());
		return l;
	}

	/**
	 * Checks an article result: page type 2 (index pages give 1), the trimmed title, the date to
	 * the minute, the start of the body, and that the related-news block was left out.
	 */
	static void assertArticle(WebFile wf, String title, String date, String text) {
		assertEquals(2, wf.getPageType());
		assertEquals(title, wf.getTextTitle().trim());
		assertEquals(date, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(wf.getTextDatetime()));
		assertTrue(wf.getTextContent(), wf.getTextContent().trim().startsWith(text));
		assertFalse(wf.getTextContent().contains("相关新闻"));
	}

	@Test
	public void autoAnalysisGivesTitleDateAndBody() throws Exception {
		WebFile wf = analyse(A + "1.shtml");
		assertEquals("auto", wf.getAttribute("TextAnalyseMethod"));
		assertArticle(wf, "城市公园冬季开放时间调整", "2026-12-20 09:30", "市园林局昨日发布通知");
		assertTrue(wf.getTextContent().contains("带孩子去走一走了。"));
	}

	@Test
	public void indexPageGivesItsArticleLinks() throws Exception {
		SourceDown sd = sourceDown();
		templates.clear();
		WebFile wf = sd.analysePage(new Link(SITE));
		assertEquals(1, wf.getPageType());
		assertEquals("[" + A + "1.shtml 城市公园冬季开放时间调整, " + A + "2.shtml 地铁三号线新增两座车站投入使用, " + A
				+ "3.shtml 图书馆推出夜间自习室服务]", pooled(sd).toString());
	}

	@Test
	public void articleTemplateCutsBetweenPrefixAndSuffix() throws Exception {
		// Each element is cut out between its prefix and suffix. notnull requires title and
		// content, and datetime.format parses the date text.
		String t = "element=title,datetime,content\nnotnull=title,content\ntitle.prefix=<h1>\ntitle.suffix=</h1>\n"
				+ "datetime.prefix=<div class=\"date\">\ndatetime.suffix=</div>\ndatetime.format=yyyy-MM-dd HH:mm\n"
				+ "content.prefix=<div class=\"content\">\ncontent.suffix=</div>";
		WebFile wf = analyse(A + "2.shtml", new SpdTextTemplet("art", "", t, "com.veldania.ispider.text.news.NewsArticalAna"));
		assertEquals("art", wf.getAttribute("TextAnalyseMethod"));
		assertArticle(wf, "地铁三号线新增两座车站投入使用", "2026-12-19 18:05", "本市地铁三号线延伸段");
	}

	@Test
	public void templateValueEndsWhereItsSuffixBegins() throws Exception {
		// These suffixes run on past the closing tags into the next block. The test expects the
		// title to end before the date div and the content to end before the related-news block.
		String t = "element=title,content\nnotnull=title,content\ntitle.prefix=<h1>\ntitle.suffix=</h1><div class=\"date\">2026\n"
				+ "content.prefix=<div class=\"content\">\ncontent.suffix=</div><div class=\"related\"><b>相关新闻";
		WebFile wf = analyse(A + "1.shtml", new SpdTextTemplet("art", "", t, "com.veldania.ispider.text.news.NewsArticalAna"));
		assertEquals("城市公园冬季开放时间调整", wf.getTextTitle().trim());
		assertTrue(wf.getTextContent().trim().endsWith("带孩子去走一走了。"));
	}

	@Test
	public void failedOrUnmatchedTemplatesFallBackToTheNextStep() throws Exception {
		String t = "element=title,content\nnotnull=title,content\ntitle.prefix=<h3>\ntitle.suffix=</h3>";
		// The first template finds no <h3>, so its required title is missing. The second applies
		// only to another site's URL pattern, so the result must come from the automatic step.
		WebFile wf = analyse(A + "1.shtml", new SpdTextTemplet("bad", "", t, "com.veldania.ispider.text.news.NewsArticalAna"),
				new SpdTextTemplet("other", "http://other.example/[*]", "", "com.veldania.ispider.text.news.NewsArticalAna"));
		assertEquals("auto", wf.getAttribute("TextAnalyseMethod"));
		assertArticle(wf, "城市公园冬季开放时间调整", "2026-12-20 09:30", "市园林局昨日发布通知");
	}

	@Test
	public void indexTemplateGivesLinksWithTitleAndDate() throws Exception {
		templates.clear();
		// An index template whose three [*] captures become the link's URL, title and date through
		// <$0$>, <$1$> and <$2$>.
		templates.add(new SpdTextTemplet("idx", SITE, "expr=<li><a href=\"[*]\">[*]</a> <span>[*]</span></li>\nurl=<$0$>\n"
				+ "title=<$1$>\ndatetime=<$2$>\ndatetime.format=yyyy-MM-dd HH:mm", "com.veldania.ispider.text.newsidx.SpiderMatchIndex"));
		SourceDown sd = sourceDown();
		WebFile wf = sd.analysePage(new Link(SITE));
		assertEquals(1, wf.getPageType());
		Link l = sd.getLinkFromPool();
		assertEquals(A + "1.shtml", l.getUrlStr());
		assertEquals("城市公园冬季开放时间调整", l.getTitle());
		// The index date is stored on the link as a millisecond count, in string form, under
		// datetime_index.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-20 09:30").getTime(),
				Long.parseLong((String) l.getAttribute("datetime_index")));
		// One link was already taken from the pool above, so two of the three remain.
		assertEquals(2, pooled(sd).size());
	}

	@Test
	public void autoTemplateFromTwoPagesExtractsTheThird() throws Exception {
		List pages = new ArrayList();
		// Both training pages are first narrowed to the same table cell. ExprBuilder then derives
		// one expression from them, which is applied to the third page.
		XPath xpath = new XPath("/html/body/table/tr/td");
		for (int i = 1; i <= 2; i++)
			pages.add(xpath.pickUp(new String(Files.readAllBytes(new File("stubs/site/news.sina.com.cn/c/2026-12-20/a" + i
					+ ".shtml").toPath()), "utf-8")));
		String expr = new ExprBuilder().parseSupHtmls(pages, 0, 1);
		String t = "expr=" + expr + "\nignoreBlank=true\nelement=title,datetime,content\ntitle=<$0$>\ndatetime=<$1$>\n"
				+ "datetime.format=yyyy-MM-dd HH:mm\ncontent=<$2$>。<$3$>。<$4$>。<$5$>。";
		WebFile wf = analyse(A + "3.shtml", new SpdTextTemplet("auto-tp", "", t, "com.veldania.ispider.text.news.NewsArticalAna_M"));
		assertEquals("auto-tp", wf.getAttribute("TextAnalyseMethod"));
		assertArticle(wf, "图书馆推出夜间自习室服务", "2026-12-18 14:20", "市图书馆今天宣布");
		assertTrue(wf.getTextContent().contains("找到学习的地方。"));
	}
}

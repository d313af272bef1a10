/*
 * Serves attachments, redirects, a login page and a cookie echo from an in-process HttpServer. The
 * pages are read through readers of SourceDowns built by AnalyserTest, sharing its spider and
 * template list. start() makes the Excel and PNG bodies in memory, registers one context per path
 * and sets home once the port is known; the /login handler records its request in the static login
 * field, which the login test reads.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldania.ispider.debug.DebugAnalyser;
import com.veldania.ispider.debug.DebugSource;
import com.veldania.ispider.debug.DebugTextAnalyser;
import com.veldania.ispider.debug.DebugTextLogger;
import com.veldania.ispider.debug.LocalFileLink;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.text.SpdTextTemplet;
import com.veldania.ispider.text.ana.LinkAna_Expr;
import com.veldania.ispider.util.SpiderExpr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Attachments, the login cookie and the debug tools, read by the program's own readers
 * (ZSWebReader, URLConnect, DebugWebReader) from a local HTTP server or a local folder.
 */
public class AttachmentTest {
	static HttpServer server;
	static String home, login;
	static final String ART = "element=title,content\nnotnull=title,content\ntitle.prefix=<h1>\ntitle.suffix=</h1>\n"
			+ "content.prefix=<div class=\"content\">\ncontent.suffix=</div>";

	@BeforeClass
	public static void start() throws Exception {
		AnalyserTest.spider();
		// ParsePdfFormatByXpdf runs ./xpdf-3.01pl2-win32/pdfinfo.exe and pdftotext.exe (README)
		File x = new File("xpdf-3.01pl2-win32");
		x.mkdirs();
		// Links pdfinfo and pdftotext from /usr/bin under the .exe names in that folder, leaving
		// any file already there. This needs those tools to be installed and symbolic links to be
		// supported.
		for (String t : new String[] { "pdfinfo", "pdftotext" })
			if (!new File(x, t + ".exe").exists())
				Files.createSymbolicLink(new File(x, t + ".exe").toPath(), Paths.get("/usr/bin/" + t));
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFRow row = book.createSheet("开放时间").createRow(0);
		row.createCell((short) 0).setCellValue("城东公园");
		row.createCell((short) 1).setCellValue(7);
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400 by 200 PNG. Scaled to the configured width of 100 it keeps its 2:1 ratio and
		// becomes 100 by 50, still meeting the 50-pixel minimums.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port; home is built from the actual port after start.
		server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		serve("/notice.doc", "application/msword", Files.readAllBytes(Paths.get("src/test/resources/notice.doc")));
		// The same document under an upper-case name checks that the extension is matched
		// regardless of case.
		serve("/NOTICE.DOC", "application/msword", Files.readAllBytes(Paths.get("src/test/resources/notice.doc")));
		serve("/refresh", "text/html", "<meta http-equiv=\"refresh\" content=\"0;URL=page\">".getBytes());
		// Answers 302 with a Location pointing to /page and the five-byte body "moved", which is
		// what a reader that does not follow redirects returns.
		server.createContext("/moved", e -> {
			e.getResponseHeaders().add("Location", home + "page");
			e.sendResponseHeaders(302, 5);
			e.getResponseBody().write("moved".getBytes());
			e.close();
		});
		serve("/hours.xls", "application/vnd.ms-excel", xls.toByteArray());
		serve("/hours.pdf", "application/pdf", Files.readAllBytes(Paths.get("src/test/resources/hours.pdf")));
		serve("/p.png", "image/png", png.toByteArray());
		serve("/news.html", "text/html; charset=utf-8", ("<h1>图片新闻</h1><div class=\"content\"><p>公园里的雪景。</p>"
				+ "<img src=\"/p.png\"></div>\n<div class=\"foot\">关于我们</div>").getBytes("utf-8"));
		server.createContext("/login", e -> {
			// Records the method and query so the test can tell a GET submission from a POST; the
			// reply echoes the request body.
			login = e.getRequestMethod() + " " + e.getRequestURI().getQuery();
			e.getResponseHeaders().add("Set-Cookie", "sid=abc42; Path=/");
			reply(e, "text/html", new String(e.getRequestBody().readAllBytes()).getBytes());
		});
		// Echoes the Cookie request header, so "cookie=null" means no cookie was sent.
		server.createContext("/page", e -> reply(e, "text/html", ("cookie=" + e.getRequestHeaders().getFirst("Cookie")).getBytes()));
		server.start();
		home = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void end() {
		server.stop(0);
	}

	static void serve(String path, String type, byte[] body) {
		server.createContext(path, e -> reply(e, type, body));
	}

	static void reply(HttpExchange e, String type, byte[] body) throws java.io.IOException {
		e.getResponseHeaders().add("Content-Type", type);
		e.sendResponseHeaders(200, body.length);
		e.getResponseBody().write(body);
		e.close();
	}

	static WebFile read(String path) throws Exception {
		return AnalyserTest.sourceDown(new DebugSource(home, 0, null)).wread.read(new Link(home + path));
	}

	@Test
	public void wordExcelAndPdfAttachmentsComeBackAsText() throws Exception {
		for (String name : new String[] { "notice.doc", "NOTICE.DOC" }) {
			WebFile doc = read(name);
			// Both spellings of the Word attachment give page type 4, and their text is kept in
			// the content attribute.
			assertEquals(4, doc.getPageType());
			assertTrue((String) doc.getAttribute("content"), ((String) doc.getAttribute("content")).startsWith("公园开放时间通知"));
		}
		assertEquals("城东公园,7.0,", ((String) read("hours.xls").getAttribute("content")).split("\n")[1]);
		String pdf = (String) read("hours.pdf").getAttribute("content");
		// The PDF text carries both the info output (Pages:) and the page text.
		assertTrue(pdf, pdf.contains("Pages:") && pdf.contains("The parks open at seven in winter."));
	}

	@Test
	public void articleImageIsScaledToTheSetWidth() throws Exception {
		AnalyserTest.templates.clear();
		AnalyserTest.templates.add(new SpdTextTemplet("art", "", ART, "com.veldania.ispider.text.news.NewsArticalAna"));
		SourceDown sd = AnalyserTest.sourceDown(new DebugSource(home, 0, null));
		WebFile wf = sd.scanHtml(new Link(home + "news.html"));
		assertEquals(1, ((java.util.List) wf.getAttribute("ARTICLE_IMAGE_FILE_LIST")).size());
		File img = new File("target/ana/attach/" + sd.wread.convertImgFileName(new Link(home + "p.png")));
		assertEquals(100, ImageIO.read(img).getWidth());
		assertEquals(50, ImageIO.read(img).getHeight());
	}

	@Test
	public void redirectsAreFollowedOnlyWhenTheSourceSaysSo() throws Exception {
		// Without FollowRedirect the reader keeps the body of the 302 itself.
		assertEquals("moved", read("moved").getHtml());
		Source follow = new DebugSource(home, 0, null) {
			public String getProperty(String key) {
				return "FollowRedirect".equals(key) ? "true" : null;
			}
		};
		// With FollowRedirect true the reader goes on to /page, which reports that no cookie was
		// sent.
		assertEquals("cookie=null", AnalyserTest.sourceDown(follow).wread.read(new Link(home + "moved")).getHtml());
	}

	@Test
	public void subPageFollowsItsMetaRefreshAndPostWithoutQueryIsRead() throws Exception {
		SourceDown sd = AnalyserTest.sourceDown(new DebugSource(home, 0, null));
		// readSubHtml follows the meta refresh to the relative URL "page", resolved against
		// /refresh.
		assertEquals("cookie=null", sd.wread.readSubHtml(new Link(home + "refresh")).getHtml());
		Link post = new Link(home + "page");
		// POST_METHOD makes this a POST link; its URL has no query, and the page is still read.
		post.setAttribute("POST_METHOD", "true");
		assertEquals("cookie=null", sd.wread.read(post).getHtml());
	}

	/**
	 * A source that requires a page login at /login, with user u1 and password p1 in the fields
	 * user and pwd, submitted by the given method, plus the default cookie theme=dark.
	 */
	static Source loginSource(final int method) {
		return new DebugSource(home, 0, null) {
			public int getLoginSubmitMethod() {
				return method;
			}

			public boolean needPageLogin() {
				return true;
			}

			public String getLoginPage() {
				return home + "login";
			}

			public String getLoginUserField() {
				return "user";
			}

			public String getLoginUser() {
				return "u1";
			}

			public String getLoginPWDField() {
				return "pwd";
			}

			public String getLoginPWD() {
				return "p1";
			}

			public String getProperty(String key) {
				return "default_cookie".equals(key) ? "theme=dark" : null;
			}
		};
	}

	@Test
	public void loginCookieIsSentBackWithTheDefaultCookie() throws Exception {
		WebFile wf = AnalyserTest.sourceDown(loginSource(Source.POST)).wread.read(new Link(home + "page"));
		// The cookie from the login reply comes first, then the default cookie, joined by ";" with
		// no space.
		assertEquals("cookie=sid=abc42;theme=dark", wf.getHtml());
		// Building the SourceDown is enough to log in, so login now holds the GET request's method
		// and query.
		AnalyserTest.sourceDown(loginSource(Source.GET));
		assertEquals("GET user=u1&pwd=p1", login);
	}

	@Test
	public void debugToolsReadALocalFolderAndLogWhatTheyAnalysed() throws Exception {
		DebugTextAnalyser ta = new DebugTextAnalyser();
		String dir = new File("stubs/site/news.sina.com.cn").getAbsolutePath();
		WebFile idx = ta.sourcedown.wread.read(new LocalFileLink(dir + "/index.html"));
		DebugTextLogger log = new DebugTextLogger();
		DebugAnalyser da = new DebugAnalyser();
		da.initialise(log);
		// Only links matching [*].shtml are added, so the article pages are logged and the about
		// page is not.
		new LinkAna_Expr(da, new SpiderExpr("[*].shtml"), null, 0).parse(idx);
		assertTrue(log.getLog(), log.getLog().contains("add link : " + dir + "/c/2026-12-20/a3.shtml["));
		assertFalse(log.getLog(), log.getLog().contains("about.html"));
		WebFile wf = ta.sourcedown.wread.read(new LocalFileLink(dir + "/c/2026-12-20/a3.shtml"));
		wf.setWLog(log);
		assertTrue(new SpdTextTemplet("art", "", ART, "com.veldania.ispider.text.news.NewsArticalAna").analyse(ta, wf, new Properties()));
		assertTrue(log.getLog(), log.getLog().contains("=====success===== art"));
		assertEquals("图书馆推出夜间自习室服务", wf.getTextTitle().trim());
	}
}

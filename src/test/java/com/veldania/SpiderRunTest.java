/*
 * Runs the spider as a separate JVM in a scratch directory, alongside a Python web server for the
 * sample site and a Python SMTP server. The tests then talk to the spider over its control socket
 * through SpiderConn. Methods run in name order, so the t01 to t11 prefixes fix the sequence: the
 * crawl result first, then state changes, URL marks and logs, and finally quit, after which
 * nothing else can reach the spider. Each process writes its output to a text file in the
 * directory, and the tests read those files back.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.veldania.ispider.Spider;
import com.veldania.ispider.SpiderConn;
import com.veldania.ispider.ShutDown_C;
import com.veldania.ispider.StartUp_C;
import com.veldania.ispider.state.SpiderInfo;
import com.veldania.ispider.test.SpiderStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the spider as the README does (StartUp_C in a copy of run/), with the web stand-in and a
 * local SMTP server, then drives every socket command; quit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpiderRunTest {
	/**
	 * URL of one article of the sample site. It is checked in the saved file and then used by the
	 * check and remove commands.
	 */
	static final String A1 = "http://news.sina.com.cn/c/2026-12-20/a1.shtml";
	/**
	 * Deleted and rebuilt in start, so each run begins without output left from an earlier run.
	 */
	static File dir = new File("target/spider-run");
	static Process web, smtp, spider;
	/**
	 * The port must match the one the spider listens on; listening() probes the same address.
	 */
	static SpiderConn conn = new SpiderConn("127.0.0.1", 7788);

	@BeforeClass
	public static void start() throws Exception {
		if (dir.exists())
			Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		new File(dir, "conf").mkdirs();
		// The files are copied from run/ into dir, which is the working directory the spider is
		// started in.
		for (String f : new String[] { "spider.conf", "log4j.conf" })
			Files.copy(new File("run", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		web = new ProcessBuilder("python3", "stubs/webstub.py", "8081", "stubs/site")
				.redirectErrorStream(true).redirectOutput(new File(dir, "web.txt")).start();
		// -u keeps the SMTP server's output unbuffered so received mail reaches smtp.txt promptly;
		// t11 reads that file.
		smtp = new ProcessBuilder("/usr/bin/python3", "-u", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:8025")
				.redirectErrorStream(true).redirectOutput(new File(dir, "smtp.txt")).start();
		spider = java(StartUp_C.class, "spider.txt");
		// Polls up to 100 times at 300 ms, about 30 s, until the control port accepts. Nothing
		// fails here if it never does; the tests that follow would fail instead.
		for (int i = 0; i < 100 && !listening(); i++)
			Thread.sleep(300);
	}

	@AfterClass
	public static void end() {
		for (Process p : new Process[] { spider, web, smtp })
			if (p != null)
				p.destroy();
	}

	static Process java(Class main, String out) throws Exception {
		// Surefire passes the test class path in its own property; outside Surefire the JVM's
		// class path is used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		return new ProcessBuilder("java", "-cp", cp, main.getName()).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, out)).start();
	}

	static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 7788)) {
			// The four zero bytes only prove the connection works; any exception counts as not
			// listening.
			s.getOutputStream().write(new byte[] { 0, 0, 0, 0 });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the whole file in the given charset. Article files are read as gbk, and status and
	 * mail output as utf-8.
	 */
	static String read(File f, String cs) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), Charset.forName(cs));
	}

	@Test
	public void t01_crawlSavesEachArticleOfTheSampleSite() throws Exception {
		File out = new File(dir, "output/新浪");
		// Waits up to about 30 s for three files in the source's output folder; list() is null
		// until the folder exists.
		for (int i = 0; i < 100 && (out.list() == null || out.list().length < 3); i++)
			Thread.sleep(300);
		assertEquals(3, out.list().length);
		// An article file holds the title, a line with the publish time, the URL, and then the
		// body. Related-news text must not be included.
		String[] lines = read(new File(out, "城市公园冬季开放时间调整.txt"), "gbk").split("\n");
		assertEquals("城市公园冬季开放时间调整", lines[0]);
		assertTrue(lines[1], lines[1].contains("Dec 20 09:30:00"));
		assertEquals(A1, lines[2]);
		assertTrue(lines[3].startsWith("市园林局昨日发布通知"));
		assertFalse(lines.toString(), String.join("\n", lines).contains("相关新闻"));
	}

	@Test
	public void t02_stateAnswersFromTheRunningSpider() throws Exception {
		// SpiderStatus runs as its own process and prints the state; it must exit within 30 s.
		Process p = java(SpiderStatus.class, "status.txt");
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		String s = read(new File(dir, "status.txt"), "utf-8");
		assertTrue(s, s.contains("==== SpiderInfo ====") && s.contains("maxThreads = 4"));
		assertEquals(Spider.WORK, conn.state().getStatus());
	}

	@Test
	public void t03_pause() throws Exception {
		conn.pause();
		assertEquals(Spider.PAUSE, conn.state().getStatus());
	}

	@Test
	public void t04_work() throws Exception {
		conn.work();
		assertEquals(Spider.WORK, conn.state().getStatus());
	}

	@Test
	public void t05_stop() throws Exception {
		conn.stop();
		SpiderInfo si = conn.state();
		assertEquals(Spider.STOP, si.getStatus());
		assertEquals("stoped.", si.getStatusStr());
	}

	@Test
	public void t06_configSetsThreadAndSourceLimits() throws Exception {
		// Max threads comes first, then max source downloads, as the values read back show.
		conn.spiderConfig(3, 1);
		SpiderInfo si = conn.state();
		assertEquals(3, si.getMaxThreads());
		assertEquals(1, si.getMaxSourceDown());
	}

	@Test
	public void t07_checkUrlDownTellsDownloadedArticles() throws Exception {
		// A1 was saved in t01, so it is marked as downloaded, while an unknown URL is not.
		assertTrue(conn.checkUrlDown(A1, 0));
		assertFalse(conn.checkUrlDown("http://news.sina.com.cn/none.shtml", 0));
	}

	@Test
	public void t08_removeUrlDownClearsTheMark() throws Exception {
		// Removing a marked URL returns true and clears the mark; this depends on t07 having seen
		// the mark first.
		assertTrue(conn.removeUrlDown(A1, 0));
		assertFalse(conn.checkUrlDown(A1, 0));
	}

	@Test
	public void t09_listLog() throws Exception {
		List l = conn.listLog(1, "spider.log");
		assertTrue(l.toString(), l.contains("spider.log"));
	}

	@Test
	public void t10_readLogGivesTheFileAndNothingOutsideLog() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		conn.readLog("spider.log", out);
		assertTrue(out.toString("utf-8").contains("begin to down 新浪"));
		try {
			// A path that leaves the log folder must fail with the no-log-file message rather than
			// return the config file.
			conn.readLog("../spider.conf", out);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("没有日志文件"));
		}
	}

	@Test
	public void t11_quitEndsTheSpiderAndMailsTheReport() throws Exception {
		// ShutDown_C sends quit from its own process; the spider process itself must then exit
		// within 60 s.
		Process p = java(ShutDown_C.class, "shutdown.txt");
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertTrue(spider.waitFor(60, TimeUnit.SECONDS));
		String mail = "";
		// Polls smtp.txt up to 50 times at 200 ms until the server has printed the end of a
		// message.
		for (int i = 0; i < 50 && !mail.contains("END MESSAGE"); i++) {
			Thread.sleep(200);
			mail = read(new File(dir, "smtp.txt"), "utf-8");
		}
		assertTrue(mail, mail.contains("Subject: spider report") && mail.contains("admin@localhost"));
	}
}

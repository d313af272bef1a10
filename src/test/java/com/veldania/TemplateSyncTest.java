/*
 * Runs source downloads through AnalyserTest against a datastore that only records the last
 * template XML handed to saveTextTemplates. The tests vary template.sync.website.url to see what
 * reaches it and how the spider's message and status react. The real datastore and the property
 * are restored after the class.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.veldania.common.conf.SysConf;
import com.veldania.ispider.Spider;
import com.veldania.ispider.ctl.DataStore;
import com.veldania.ispider.down.Source;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Template sync as every source download runs it (SourceDown.constructComponent, TextAnalyser.onCreate,
 * TemplateSync): the source is posted to template.sync.website.url and the reply is handed on.
 */
public class TemplateSyncTest {
	static final String URL = "template.sync.website.url";
	static Spider spider;
	static DataStore store;
	/**
	 * Last XML passed to saveTextTemplates; null means nothing was saved.
	 */
	static String saved;

	@BeforeClass
	public static void start() throws Exception {
		AnalyserTest.start();
		spider = Spider.getInstance();
		store = spider.datastore;
		spider.datastore = new DataStore() {
			public void saveTextTemplates(Source source, String xml) {
				saved = xml;
			}
		};
	}

	@AfterClass
	public static void end() throws Exception {
		spider.datastore = store;
		spider.getProperties().remove(URL);
		AnalyserTest.end();
	}

	@Test
	public void templatesOfTheStandInReachTheDataStore() throws Exception {
		// The URL is taken from run/spider.conf, so the saved text must equal the file under
		// stubs/site for that path.
		spider.getProperties().setProperty(URL, new SysConf("run/spider.conf").read().getProperty(URL));
		AnalyserTest.sourceDown();
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/site/templates.example/fetch/SiteTemplet.do")), "utf-8"), saved);
	}

	@Test
	public void withoutATemplateWebsiteNothingIsSaved() throws Exception {
		spider.getProperties().remove(URL);
		// saved is reset first so a value left by another test cannot make this one pass.
		saved = null;
		AnalyserTest.sourceDown();
		assertNull(saved);
	}

	@Test
	public void msgReplyOnlyWarnsAndErrMsgReplyStopsTheSpider() throws Exception {
		// A one-element array lets the handler's reply change between the two downloads.
		String[] reply = { "msg:模板库今晚维护" };
		// Port 0 picks a free port; the server answers only the template path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fetch/SiteTemplet.do", e -> AttachmentTest.reply(e, "text/plain", reply[0].getBytes("utf-8")));
		server.start();
		spider.getProperties().setProperty(URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		saved = null;
		// The spider is set to WORK so the switch to STOP after err_msg can be seen.
		spider.status = Spider.WORK;
		try {
			AnalyserTest.sourceDown();
			// A msg: reply sets the message text without its prefix and leaves the spider working.
			assertEquals("模板库今晚维护", spider.getVeldaniaMessage());
			assertEquals(Spider.WORK, spider.getStatus());
			reply[0] = "err_msg:模板额度已用完";
			AnalyserTest.sourceDown();
			// An err_msg: reply sets the message the same way but stops the spider, and neither
			// reply is saved as templates.
			assertEquals("模板额度已用完", spider.getVeldaniaMessage());
			assertEquals(Spider.STOP, spider.getStatus());
			assertNull(saved);
		} finally {
			server.stop(0);
			// Stopping the server and resetting the status in finally keeps later tests
			// independent of a failure here.
			spider.status = Spider.STOP;
		}
	}
}

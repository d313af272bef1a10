/*
 * Checks crawl-control rules on the shared spider from AnalyserTest. Each test changes one part of
 * that spider, such as a property, the source manager, the datastore or the private
 * source-download list, and puts it back afterwards so later tests see the original. Private
 * fields are reached through reflection where the code offers no getter.
 */
package com.veldania;

import static org.junit.Assert.*;

import com.veldania.ispider.Spider;
import com.veldania.ispider.ctl.DataStore;
import com.veldania.ispider.ctl.DownManage;
import com.veldania.ispider.ctl.SourceManager;
import com.veldania.ispider.debug.DebugSource;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.SourceMonitor;
import com.veldania.ispider.linkpool.zs.ZSLinkPool;
import com.veldania.ispider.socket.BaseListener;
import com.veldania.ispider.socket.SpiderSocket;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * The crawl's own rules around the downloads: the sleep window, the source monitor's rounds, the
 * link pool that keeps links in the datastore between runs, and the socket's reply to a refused
 * command.
 */
public class CrawlRulesTest {

	@Test
	public void sleepWindowIsReadAsAClockTime() throws Exception {
		Spider sp = AnalyserTest.spider();
		sp.getProperties().setProperty("down.sleep.beginTime", "12:30");
		sp.getProperties().setProperty("down.sleep.endTime", "13:30");
		try {
			// sleepBegin is private, so reflection reads it. The properties are set before the
			// DownManage is built, which is when the test expects them to be read. Only the hour
			// of the resulting millisecond instant is compared, so its date part does not matter.
			java.lang.reflect.Field f = DownManage.class.getDeclaredField("sleepBegin");
			f.setAccessible(true);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(f.getLong(new DownManage(sp)));
			assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
		} finally {
			sp.getProperties().remove("down.sleep.beginTime");
			sp.getProperties().remove("down.sleep.endTime");
		}
	}

	@Test
	public void sourceMonitorWaitsAfterAFailedRound() throws Exception {
		Spider sp = AnalyserTest.spider();
		// This is a one-element array so the anonymous subclass can count calls; a captured local
		// would have to be effectively final.
		int[] rounds = { 0 };
		SourceManager mngr = sp.sourceMngr;
		DownManage dm = sp.downMng;
		// Every call to getDownSourceList throws, so each monitor round fails.
		sp.sourceMngr = new SourceManager() {
			public List getDownSourceList() {
				rounds[0]++;
				throw new RuntimeException("source store unreachable");
			}
		};
		sp.downMng = new DownManage(sp);
		sp.status = Spider.WORK;
		SourceMonitor m = new SourceMonitor(sp);
		m.start();
		// The monitor must not retry within this 1.5 s. Exactly one counted round means the wait
		// after a failed round is longer than this sleep.
		Thread.sleep(1500);
		// Leaving WORK is what lets the monitor thread finish; join then waits at most 5 s before
		// the status becomes STOP.
		sp.status = 0;
		m.join(5000);
		sp.status = Spider.STOP;
		// The real collaborators are restored so later tests on the shared spider are not
		// affected.
		sp.sourceMngr = mngr;
		sp.downMng = dm;
		assertEquals(1, rounds[0]);
	}

	@Test
	public void linksKeptFromTheLastRunAreAllFetched() throws Exception {
		Spider sp = AnalyserTest.spider();
		List<Link> stored = new ArrayList<Link>();
		// IDs 1 to 3 give the order that loadLinks pages through below.
		for (int i = 1; i <= 3; i++) {
			stored.add(new Link(AnalyserTest.A + i + ".shtml"));
			stored.get(i - 1).setID(i);
		}
		DataStore store = sp.datastore;
		sp.datastore = new DataStore() {
			// Returns up to size links with an ID greater than pos. With size 2, pos 0 gives links
			// 1 and 2, pos 2 gives link 3, and pos 3 gives an empty list.
			public List loadLinks(SourceDown sd, long pos, int size) {
				List l = new ArrayList();
				for (Link k : stored)
					if (k.getID() > pos && l.size() < size)
						l.add(k);
				return l;
			}
		};
		// A wait pool of 2 is smaller than the three stored links, so the pool has to load a
		// second page to hand out all of them.
		sp.getProperties().setProperty("linkpool.waitpool.size", "2");
		try {
			ZSLinkPool pool = new ZSLinkPool();
			// Only reserve_undownload_url is answered, with "true"; every other key reads as null.
			pool.onCreate(new SourceDown(sp, new DebugSource(AnalyserTest.SITE, 0, null) {
				public String getProperty(String key) {
					return "reserve_undownload_url".equals(key) ? "true" : null;
				}
			}));
			// Links must come back as the very same objects and in ID order, and after the third
			// one the pool returns null.
			for (Link k : stored)
				assertSame(k, pool.get());
			assertNull(pool.get());
		} finally {
			sp.datastore = store;
			sp.getProperties().remove("linkpool.waitpool.size");
		}
	}

	@Test
	public void aRefusedBeginIsAnsweredOnce() throws Exception {
		Spider sp = AnalyserTest.spider();
		// sourceDownList is private; it gets one source download before the command is handled and
		// is emptied again in finally.
		java.lang.reflect.Field f = Spider.class.getDeclaredField("sourceDownList");
		f.setAccessible(true);
		List downs = (List) f.get(sp);
		downs.add(AnalyserTest.sourceDown());
		sp.status = Spider.STOP;
		// Port 0 lets the system pick a free port. The client connects before accept, so accept
		// does not block.
		try (ServerSocket ss = new ServerSocket(0); Socket client = new Socket("127.0.0.1", ss.getLocalPort())) {
			// Closing the server-side socket after handle ends the stream, which is what lets
			// readAllBytes on the client return.
			try (Socket s = ss.accept()) {
				// Command 3 is handled while the spider is stopped.
				new BaseListener(sp).handle(3, new SpiderSocket(s));
			}
			byte[] reply = client.getInputStream().readAllBytes();
			assertEquals(0, reply[0]);
			// The whole reply must be five bytes plus the value of its second byte. For example, a
			// second byte of 7 means 12 bytes, so a repeated answer would make it longer and fail.
			assertEquals(5 + reply[1], reply.length);
		} finally {
			downs.clear();
		}
	}
}

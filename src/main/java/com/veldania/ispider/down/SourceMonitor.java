/*
 * Background thread that, while the spider status is 1 and the download manager reports a download
 * window, fetches the sources due and hands them to the spider. It then waits up to monitorSleep
 * seconds, counting only seconds spent in status 1. The wait ends early when the status returns to
 * 1 from 2 or 3, and the loop ends when the status becomes 0.
 */
package com.veldania.ispider.down;

import com.veldania.ispider.Spider;
import com.veldania.ispider.util.Mlog;

import java.util.List;

import org.apache.log4j.Logger;

public class SourceMonitor extends Thread {
	private Spider spider;
	protected static final Logger log = Logger.getLogger(SourceMonitor.class);
	int monitorSleep;

	public SourceMonitor(Spider s) {
		this.spider = s;
		// Defaults to 300 seconds between rounds.
		this.monitorSleep = spider.getPropertyOfint(
				"sourcemonitor.sleep.second", 300);
	}

	@Override
	public void run() {
		log.debug("source monitor begin to work");
		while (true) {
			try {
				try {
				if (spider.status == Spider.WORK) {
					if (spider.downMng.inDownTime()) {
						List al = spider.sourceMngr.getDownSourceList();
						spider.addDownSource(al);
					}
				}
				} catch (Exception ex) {
					Mlog.traceError(log, ex);
				}
				// i advances only in status 1, so time spent in other states does not count toward
				// the wait.
				for (int i = 0; i < monitorSleep; ) {
					if (spiderBeginWork(spider.status))
						break;
					if (spider.status == Spider.QUIT)
						break;
					if (spider.status == Spider.WORK)
						i++;
					sleep(1000);
				}

				if (spider.status == Spider.QUIT)
					break;
			} catch (Exception ex) {
				Mlog.traceError(log, ex);
			}
		}
		log.debug("source monitor quit");
	}

	int laststatus = 0;

	/**
	 * Edge detector: true once, on the first poll after the status changes from 2 or 3 to 1.
	 */
	private boolean spiderBeginWork(int currentStatus) {
		boolean ret = false;
		if (laststatus == Spider.STOP && currentStatus == Spider.WORK)
			ret = true;
		if (laststatus == Spider.PAUSE && currentStatus == Spider.WORK)
			ret = true;
		laststatus = currentStatus;
		return ret;
	}

}

/*
 * Collects named integer statistics in memory and mails them as a text report on a schedule. The
 * static helpers do nothing until initialize has created the shared instance. Each key maps to one
 * Counter, updated under the instance lock. When a receiver address is configured, the daemon
 * thread sleeps until the next send time. It then mails the host address, the current time and
 * every key=value pair, and empties the map.
 */
package com.veldania.common.mail;

import com.veldania.common.util.Convert;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Reporter extends Thread {
	static final Logger log = Logger.getLogger(Reporter.class);
	Sender mailsender;
	Properties props;
	String name;

	public Reporter() {
		super();
		this.setDaemon(true);
	}

	public static void initialize(Properties props, String name) {
		// The shared instance is set even without a receiver, so the static helpers still count;
		// only the mailing thread is left unstarted.
		rep = new Reporter();
		rep.props = props;
		rep.name = name;
		rep.receiver = props.getProperty("mailreport.receiver.mail");
		if (rep.receiver == null)
			return;
		rep.start();
		log.info("mail reporter ready");
	}

	static Reporter rep;
	public static Reporter getInstance(){
		return rep;
	}
	HashMap map = new HashMap();

	public synchronized void add(String key, int v) {
		Counter c = (Counter) map.get(key);
		if (c == null) {
			c = new Counter();
			map.put(key, c);
		}
		c.add(v);
	}

	public synchronized void add(String key) {
		add(key, 1);
	}

	public static void addValue(String key) {
		if (rep != null)
			rep.add(key);
	}

	public static void addValue(String key, int v) {
		if (rep != null)
			rep.add(key, v);
	}

	public synchronized void aver(String key, int v) {
		Counter c = (Counter) map.get(key);
		if (c == null) {
			c = new Counter();
			map.put(key, c);
			c.aver(v);
		} else
			c.aver(v);
	}

	public static void averValue(String key, int v) {
		if (rep != null)
			rep.aver(key, v);
	}

	public synchronized void min(String key, int v) {
		Counter c = (Counter) map.get(key);
		if (c == null) {
			c = new Counter();
			map.put(key, c);
			// A new key keeps its first value as is, because comparing it against the starting sum
			// of 0 would leave 0 for any positive value.
			c.add(v);
		} else
			c.min(v);
	}

	public static void minValue(String key, int v) {
		if (rep != null)
			rep.min(key, v);
	}

	public synchronized void max(String key, int v) {
		Counter c = (Counter) map.get(key);
		if (c == null) {
			c = new Counter();
			map.put(key, c);
		}
		c.max(v);
	}

	public static void maxValue(String key, int v) {
		if (rep != null)
			rep.max(key, v);
	}

	class Counter {
		int sum = 0;

		void add(int v) {
			sum += v;
		}

		void min(int v) {
			if (v < sum)
				sum = v;
		}

		void max(int v) {
			if (v > sum)
				sum = v;
		}

		int value() {
			return sum;
		}

		int num = 0;

		void aver(int v) {
			// Running mean with integer division. Starting from 0 with no samples, 10 gives 10; 15
			// then adds (15-10)/2 = 2, giving 12, so results truncate.
			sum += (v - sum) / (num + 1);
			num++;
		}

		public String toString() {
			return String.valueOf(sum);
		}
	}

	public synchronized void clear() {
		map.clear();
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getRep() {
		StringBuffer strb = new StringBuffer(1240);
		try {
			// If the local address can't be resolved, the address line is left out and the report
			// is still built.
			String ip = InetAddress.getLocalHost().getHostAddress();
			strb.append("本机地址：").append(ip).append("\n");
		} catch (UnknownHostException e) {
		}
		strb.append(sdf.format(new Date())).append("\n");
		synchronized (this) {
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			Object o = map.get(key);
			strb.append(key).append("=").append(o).append("\n");
		}
		}
		return strb.toString();
	}

	String receiver = null;

	public void mailReport() {
		if (receiver == null)
			return;
		mailReport(this.receiver);
	}

	public void mailReport(String toAddr) {
		// The Sender is built on the first mail from the mailreport.smtp, fromAddr and password
		// properties, and reused after that.
		if (mailsender == null)
			mailsender = new Sender(props.getProperty("mailreport.smtp"), props
					.getProperty("mailreport.fromAddr"), props
					.getProperty("mailreport.password"));
		mailsender.send(toAddr, this.name, getRep());
	}

	/**
	 * thread below
	 */
	public void run() {
		initSendTime();
		while (true) {
			try {
				// An interrupt only ends the wait early; a report is still mailed and the counters
				// are still cleared.
				sleep(getSleepTime());
			} catch (InterruptedException e) {
			}
			mailReport();
			this.clear();
		}
	}

	private long getSleepTime() {
		if (hourPerDay >= 0) {
			Calendar c = Calendar.getInstance();
			// Only the hour is replaced; minutes and seconds keep their present values. With
			// hourPerDay 3 at 10:20, today's 3:20 is past, so t is negative and one day is added.
			c.set(Calendar.HOUR_OF_DAY, hourPerDay);
			long t0 = c.getTime().getTime();
			long t = t0 - System.currentTimeMillis();
			if (t <= 0)
				t += 1000 * 60 * 60 * 24L;
			return t;

		} else
			return 1000 * 60 * 60 * (long) perhour;
	}

	int hourPerDay = -1;
	int perhour = 1;

	private void initSendTime() {
		String hpd = props.getProperty("mailreport.mailsend.hourPerDay");
		// A daily hour, when given, takes priority, and the perhour property is never read.
		if (hpd != null) {
			hourPerDay = Convert.getint(hpd);
			return;
		}
		System.out.println("mailreport.mailsend.hourPerDay=" + hpd
				+ ";hourPerDay=" + hourPerDay);

		String ph = props.getProperty("mailreport.mailsend.perhour");
		if (ph != null) {
			perhour = Convert.getint(ph);
			// Values below 1 fall back to a 12-hour interval.
			if (perhour < 1)
				perhour = 12;
		}

		System.out.println("mailreport.mailsend.perhour=" + ph + ";perhour="
				+ perhour);
	}

}

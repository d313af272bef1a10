/*
 * Watchdog daemon that samples the spider's downloaded byte count each interval into a 16-slot
 * ring of bytes-per-second rates, resetting the count each time. It can also ask the spider to
 * kill stalled threads. The getters return the ring oldest first.
 */
package com.veldania.ispider;

public class DogThread extends Thread {
	Spider spider;

	public static int BUF_SIZE = 16;
	long[] down;
	/**
	 * Next slot to write, which also holds the oldest sample.
	 */
	int cur = 0;
	
	//kill down dead thread
	boolean killDeadThread = false;
	int waitBeforeKill = 1500;//default 25min,param of kill dead thread.

	int sleepSec = 5;
	public void setKillDeadThread(boolean killDeadThread) {
		this.killDeadThread = killDeadThread;
	}
	public void setWaitBeforeKill(int waitBeforeKill) {
		this.waitBeforeKill = waitBeforeKill;
	}

	public void setSleepSec(int sleepSec) {
		// Non-positive values keep the 5-second default, so the division in run never divides by
		// zero.
		if (sleepSec > 0)
			this.sleepSec = sleepSec;
	}

	public DogThread(Spider s) {
		this.spider = s;
		this.setDaemon(true);// set daemon
		down = new long[BUF_SIZE];
		this.setSleepSec(s.getPropertyOfint("dog.sleep.second"));
		this.setKillDeadThread(s.getPropertyOfboolean("dog.killDeadThread"));
		this.setWaitBeforeKill(s.getPropertyOfint("dog.killDeadThread.wait.second"));
	}

	public void run() {
		long t0 = System.currentTimeMillis();
		while (true) {
			down[cur] = spider.downsize / this.sleepSec;
			spider.downsize = 0;
			if (++cur >= BUF_SIZE)
				cur = 0;
			while (true) {
				long t1 = System.currentTimeMillis();
				// Whole elapsed seconds must exceed sleepSec, so a 5-second interval lasts about 6
				// seconds.
				if ((t1 - t0) / 1000 > sleepSec) {
					t0 = t1;
					if(killDeadThread)
						closeDownByKillThread();
					break;
				}
				try {
					this.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	int count_k = 0;

	private void closeDownByKillThread() {
		if(++count_k < 200)// only every 200th check kills
			return;
		count_k = 0;
		spider.closeDownByKillThread(waitBeforeKill);
	}

	public String[] getDownSpeedStr() {
		String[] d = new String[BUF_SIZE];
		int j = 0;
		for (int i = cur; i < BUF_SIZE; i++) {
			d[j++] = getSpeed(down[i]);
		}
		for (int i = 0; i < cur; i++) {
			d[j++] = getSpeed(down[i]);
		}
		return d;
	}

	public int[] getDownSpeed() {
		int[] d = new int[BUF_SIZE];
		int j = 0;
		for (int i = cur; i < BUF_SIZE; i++) {
			d[j++] = (int) (down[i] >> 10);
		}
		for (int i = 0; i < cur; i++) {
			d[j++] = (int) (down[i] >> 10);
		}
		return d;
	}

	private String getSpeed(long l) {
		if (l < 1024)
			return String.valueOf(l) + "B/S";
		// Example: 3,000,000 shifts to 2929, still not below 1024, then to 2, giving "2M/S".
		l = l >> 10;
		if (l < 1024)
			return String.valueOf(l) + "K/S";
		l = l >> 10;
		return String.valueOf(l) + "M/S";
	}

}

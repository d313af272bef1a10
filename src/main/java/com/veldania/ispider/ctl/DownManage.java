/*
 * Sizes the crawler's download work to the JVM's maximum heap and to a daily pause window. The
 * constructor reads memory settings, derives how many threads and download tasks fit, and parses
 * the window; the setters recompute the derived counts. The getLimit methods cap the configured
 * maxima by those counts, the two isMem checks compare live free heap against a reserve, and
 * inDownTime is polled to tell whether downloading may run.
 */
package com.veldania.ispider.ctl;

import com.veldania.ispider.Spider;
import com.veldania.ispider.util.SpiderDateFormat;

import java.util.Calendar;
import java.util.Date;

public class DownManage {
	/**
	 * Maximum heap in bytes; threadUse, basicUse and threshold are kept in KB and sourceDownUse in
	 * MB, hence the shifts below.
	 */
	long total=0;

	/**
	 * 最大可用内存的百分比
	 */
	int maxUsedRatio;
	
	/**
	 * 最大可用内存，根据maxUsedRatio计算的
	 */
	long leastFree;
	/**
	 * 一个下载线程的内存需求（KB)
	 */
	int threadUse;
	/**
	 * 基本内存需求(M)
	 */
	int basicUse;
	/**
	 * 最小剩余内存，低于此值为内存不够（M)
	 */
	int threshold;

	/**
	 * 每个下载任务中存放下载链接占用内存（M)
	 */
	int sourceDownUse;

	/**
	 * 根据当前机器内存运行最大的下载线程数
	 */
	public int maxThreadNum;

	/**
	 * 根据当前的机器内存运行最大的下载任务数
	 */
	public int maxDownNum;

	/**
	 * 系统配置的最大下载线程数
	 */
	public int maxThreads;
	/**
	 * 系统配置的最大下载任务数
	 */
	public int maxSourceDown;

	Spider spider;

	public DownManage(Spider spider) {
		this.spider=spider;
		// Read first because setMaxUsedRatio and both init methods derive from it.
		total = Runtime.getRuntime().maxMemory();
		// 设置最大可用内存百分比
		setMaxUsedRatio(spider.getPropertyOfint("DownManage.memMaxUsedRatio",
				70));
		// 设置一个下载线程的内存需求
		threadUse = spider.getPropertyOfint("DownManage.thread.memUse.K",
				2 * 1024);
		// 设置基本内存需求
		basicUse = spider
				.getPropertyOfint("DownManage.basic.memUse.M", 10) * 1024;
		// 设置最小剩余内存
		threshold = spider.getPropertyOfint("DownManage.thread.threshold.M", 5) * 1024;
		// 每个下载任务来说最大的内存需求
		sourceDownUse = spider.getPropertyOfint(
				"DownManage.sourcedown.memUse.M", 50);

		// With a 1 GB max heap and the defaults, maxThreadNum = (1048576 - 10240) / 2048 = 507 and
		// maxDownNum = (1038336 >> 10) / 50 = 1014 / 50 = 20.
		initMaxThreadNum();
		initMaxDownNum();
		initSchedule();

		maxSourceDown =spider.getPropertyOfint("DownManage.maxsourcedown", 10);
		maxThreads = spider.getPropertyOfint("DownManage.maxthread", 40);
	}

	/**
	 * 计算最大能开多少个下载任务
	 * 
	 */
	private void initMaxDownNum() {
		// 根据剩余内存计算最大能开多少个下载任务
		maxDownNum = ((int) (total >> 10) - basicUse) >> 10;
		// A sourceDownUse of 0, reachable through the property, makes this throw
		// ArithmeticException.
		maxDownNum /= sourceDownUse;
	}

	public void setMaxUsedRatio(int r) {
		// Out-of-range values are ignored; if the configured ratio is out of range, maxUsedRatio
		// and leastFree stay 0.
		if (r<=0 || r>100) return;
		this.maxUsedRatio = r;
		// In bytes: at 70 percent of 1 GB this is 1073741824 - 751619276 = 322122548.
		leastFree = total - total * maxUsedRatio / 100L;
	}

	public void setThreadUse(int threadUse) {
		if (threadUse > 0)
			this.threadUse = threadUse;
		// Recomputed even when the value was rejected, which leaves the count unchanged.
		initMaxThreadNum();
	}

	public void setSpider(Spider spider) {
		this.spider = spider;
	}

	public void setBasicUse(int basicUse) {
		// Stored as given, so the argument is in KB while the property is in MB.
		if (basicUse > 0)
			this.basicUse = basicUse;
		initMaxThreadNum();
		initMaxDownNum();
	}

	public void setThreshold(int threshold) {
		// Stored as given, so the argument is in KB while the property is in MB.
		if (threshold > 0)
			this.threshold = threshold;
		initMaxThreadNum();
	}

	/**
	 * 计算最大能开多少个下载线程
	 * 
	 */
	private void initMaxThreadNum() {
		// 根据剩余内存计算最大能开多少个下载线程
		maxThreadNum = ((int) (total >> 10) - basicUse) / threadUse;
	}

	/**
	 * 超过服务器最大下载线程的可用线程数
	 * 
	 * @return
	 */
	public int getLimitMaxThreadNum() {
		// The smaller of configured and memory-derived, e.g. min(40, 507) = 40 in the 1 GB
		// example.
		if (maxThreads > maxThreadNum)
			return maxThreadNum;
		else
			return maxThreads;
	}

	/**
	 * 超过服务器最大下载任务的可用任务数
	 * 
	 * @return
	 */
	public int getLimitMaxDownNum() {
		// In the 1 GB example min(20, 10) = 10.
		if (maxDownNum < maxSourceDown)
			return maxDownNum;
		else
			return maxSourceDown;
	}

	/**
	 * 是否可以安全的创建下载线程,防止内存溢出
	 * 
	 * @return
	 */
	public boolean isMemEnoughToCreate() {
		// 计算系统的剩余内存如果有下载线程的足够时足够内存，就是安全的
		if (getFreeMemory() > (leastFree + (threshold << 10)))
			return true;
		return false;
	}

	/**
	 * 是否需要停止所有线程下载，释放内存，防止内存溢出
	 * 
	 * @return
	 */
	public boolean isMemLimitStop() {
		// threshold is in KB, so << 10 gives bytes; with isMemEnoughToCreate this leaves a band of
		// leastFree plus or minus 5242880 bytes at the defaults in which both checks are false.
		if (getFreeMemory() < (leastFree - (threshold << 10)))
			return true;
		return false;
	}

	/**
	 * Memory still free of the max heap (not only of the heap committed so far), the measure
	 * leastFree is taken in.
	 */
	public long getFreeMemory() {
		// totalMemory minus freeMemory is the heap in use, so the result is total minus used
		// bytes.
		return total - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
	}

	public void setSourceDownUse(int i) {
		if (i > 0)
			this.sourceDownUse = i;
		initMaxDownNum();
	}
	
	//-- deal with sleep time of down
	long sleepBegin=0;
	long sleepEnd=0;
	long oneday=0;
	public void initSchedule(){    
		String sb=spider.getProperty("down.sleep.beginTime");
		String se=spider.getProperty("down.sleep.endTime");
		// Without both properties oneday stays 0 and inDownTime always returns true.
		if(sb==null||se==null)return;
		sleepBegin=(new SpiderDateFormat("HH:mm")).parse(sb).getTime();
		sleepEnd=(new SpiderDateFormat("HH:mm")).parse(se).getTime();
		// Only hour and minute survive; toCurDay puts them on today's date with seconds at 0, in
		// the default time zone.
		sleepBegin=toCurDay(new Date(sleepBegin));
		sleepEnd=toCurDay(new Date(sleepEnd));
				
		oneday=24*3600*1000;
	}	
	private long toCurDay(Date d){
		Calendar c=Calendar.getInstance();
		Date now=c.getTime();
		
		c.setTime(d);
		int h=c.get(Calendar.HOUR_OF_DAY);
		int m=c.get(Calendar.MINUTE);
		
		c.setTime(now);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND,0);
		
		return c.getTime().getTime();		
	}

	public boolean inDownTime(){
		if(oneday==0)return true;
		// Each crossed boundary moves one day ahead, so state only advances when called. With
		// 22:00 to 06:00 set at 10:00: at 10:00 today's end has passed, it moves to tomorrow,
		// true; at 22:30 begin passes and moves on, false; at 23:00 neither passes but begin lies
		// after end, false; next 06:30 end passes, true.
		if(System.currentTimeMillis()>sleepBegin){
			sleepBegin+=oneday;
			return false;
		}else if(System.currentTimeMillis()>sleepEnd){
			sleepEnd+=oneday;
			return true;
		}else if(sleepBegin>sleepEnd){
			return false;
		}else return true;		
	}
		
}

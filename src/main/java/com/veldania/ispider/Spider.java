/*
 * Runs a singleton crawler controller, built once by configure and then driven by run. run wires
 * the components and starts the socket server, source monitor and watchdog thread. It then polls
 * status each second until QUIT, waits for active downloads to drain, and shuts down. Sources
 * enter a wait list through addDownSource, skipping any already waiting or downloading.
 * startDownFromWait moves them into the down list up to the configured limit. closeSourceDown and
 * closeDownByKillThread remove entries and trigger a refill. The status field is written by begin,
 * pause, stop and quit.
 */
package com.veldania.ispider;

import com.veldania.common.conf.SysConf;
import com.veldania.common.mail.Reporter;
import com.veldania.common.util.Convert;
import com.veldania.ispider.app.Application;
import com.veldania.ispider.app.SpiderApps;
import com.veldania.ispider.ctl.DataStore;
import com.veldania.ispider.ctl.DownManage;
import com.veldania.ispider.ctl.SourceManager;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.SourceMonitor;
import com.veldania.ispider.socket.SpiderSocketServer;
import com.veldania.ispider.util.SpiderSign;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Spider
{

	static final Logger log = Logger.getLogger(Spider.class);

	private Spider()
	{
	}

	/**
	 * Set only by configure, so getInstance returns null until configure has run.
	 */
	static Spider spider = null;

	public final static int CreateLoopLink_Max=1000;
	Properties props;

	public static void configure(String cfgfile) throws Exception
	{
		// A second configure call is ignored, even with a different config file path.
		if (spider != null)
			return;
		spider = new Spider();
		spider.init(cfgfile);
	}
	public static Spider getInstance()
	{
		return spider;
	}

	public void init(String cfgfile) throws Exception
	{

		// A non-null props means init already ran, so init loads configuration only once per
		// instance.
		if (props != null)
			return;
		log.debug("spider init");

		SysConf sc = new SysConf(cfgfile);
		props = sc.read();
		hostname=getProperty("host.name");
		// Must run after props is loaded, because it copies every "jvm."-prefixed key into the
		// system properties.
		setJVMProperties();

		downIMG=getPropertyOfboolean("image_attachment.down");
		contentWithImage=getPropertyOfboolean("ContentWithImage");
		
		// Follow-redirects is a JVM-wide static switch; it is only ever turned on here, so a false
		// or absent key leaves the JDK default.
		if(getPropertyOfboolean("spider.HttpURLConnection.FollowRedirects"))
		{
			HttpURLConnection.setFollowRedirects(true);
		}
	}
	
	public boolean isStop()
	{
		// STOP and QUIT both count as stopped; WORK, PAUSE and SOPPING do not.
		if(getStatus()==STOP) return true;
		else if(getStatus()==QUIT) return true;
		else return false;
	}

	public String getProperty(String key)
	{
		// Returns null before init and for absent keys.
		if (props == null)
			return null;
		return (String) props.get(key);
	}

	public boolean getPropertyOfboolean(String key)
	{
		return Convert.getboolean(getProperty(key));
	}

	public int getPropertyOfint(String key)
	{
		return Convert.getint(getProperty(key));
	}
	
	public int getPropertyOfint(String key,int defaultValue)
	{
		String value = getProperty(key);
		// The default applies only when the key is absent; a present value always goes through
		// Convert.getint.
		return value==null?defaultValue:Convert.getint(value);
	}
	
	/**
	 * Starts as STOP; run replaces it with getStartStatus once components exist.
	 */
	public int status = STOP;

	public final static int QUIT = 0;
	public final static int WORK = 1;
	public final static int STOP = 2;
	public final static int PAUSE = 3;
	public final static int SOPPING = 4;
	
	SpiderApps apps;

	public DataStore datastore;
	
	public SpiderSocketServer socketSvr;

	public DogThread dog;
	
	public String hostname;
	
	public String sign;
	
	public boolean downIMG = false;  //image_attachment.down,默认不下载网页的附加图片
	
	public boolean contentWithImage = false;	//ContentWithImage ,默认不解析正文图片
	
	public DownManage downMng;
	
	public SourceManager sourceMngr;

	public void run() throws Exception
	{
		log.debug("spider begin to run!!");

		sign=SpiderSign.getOne();
		
		// Order matters: the reporter, SourceDown components, DownManage and apps must exist
		// before any refill can start downloads.
		Reporter.initialize(props,getProperty("mailreport.name"));

		SourceDown.prepareComponent(this);
		
		downMng= new DownManage(this);

		apps = new SpiderApps(this);
		apps.startup();

		// Both component classes are named in the config and created through their no-argument
		// constructors; a missing key makes Class.forName fail and aborts run.
		sourceMngr=(SourceManager)Class.forName(getProperty("component.SourceManager.class")).newInstance();

		datastore=(DataStore)Class.forName(getProperty("component.DataStore.class")).newInstance();

		// Set before the socket server and monitor start, so they first see the configured start
		// status.
		status = getStartStatus();

		socketSvr = new SpiderSocketServer(this);
		socketSvr.start();
		
		new SourceMonitor(this).start();

		dog = new DogThread(this);
		dog.start();

		// Blocks the calling thread until quit sets QUIT; the check happens once per second.
		while (status != QUIT)
		{
			Thread.sleep(1000);
		}
		// 处理退出逻辑
		while(isWorking())
			Thread.sleep(1000);
		
		// Reached only after the down list is empty, so apps and components never close under an
		// active download.
		apps.close();

		SourceDown.closeComponent(this);
		
		Reporter.getInstance().mailReport();

	}


	/**
	 * For example, "jvm.http.proxyHost=x" becomes the system property "http.proxyHost=x"; keys
	 * without the prefix are not copied.
	 */
	private void setJVMProperties()
	{
		Hashtable t = props;
		Properties prop = System.getProperties();
		Enumeration e = t.keys();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			if (key.startsWith("jvm."))
			{
				String v = (String) t.get(key);
				prop.put(key.substring(4), v);
			}
		}
	}

	private int getStartStatus()
	{
		if (Convert.getboolean(props.getProperty("spider.autodown")))
			return WORK;
		else
			return STOP;
	}

	public void quit()
	{
		log.info("spider quit!");
		// Only raises the flag; run notices it within about a second.
		status = QUIT;	
	}

	
	// 等待的Task列表
	private List sourceWaitList = new ArrayList(1024);
	// 下载中的Task列表
	private List sourceDownList = new ArrayList(16);
	
	
	// 添加新任务，先放入等待列表
	public synchronized void addDownSource(List ds) throws Exception
	{
		// A null list is ignored; duplicates are filtered per source using Source.equals.
		if (ds == null)
			return;
		log.info("Spider:: addDownSource begin with list size="+ds.size());
		for (int i = 0; i < ds.size(); i++)
		{
			Source s = (Source) ds.get(i);
			if (!inWait(s) && !inDown(s))
			{
				sourceWaitList.add(s);
				//尝试着启动任务（如果当前任务等待数低于最大任务数的限制，而且Spider处于工作状态）
				startDownFromWait();
			}
		}			
		log.info("Spider:: addDownSource end");		
	}		

	// 将任务从等待转移到下载中，尝试着启动下载任务
	public void startDownFromWait() throws Exception
	{
		log.info("Spider:: startDownFromWait start");
		// Sources added while paused or stopped stay in the wait list until a later call finds
		// WORK.
		if(status!=WORK) return;
		if(downMng.inDownTime()==false) return;
		
		// 如果当前任务等待数低于最大任务数的限制，则向任务等待队列中拉任务，并尝试开启
		while (sourceDownList.size() < downMng.getLimitMaxDownNum()
				&& sourceWaitList.size() != 0)
		{
			// The SourceManager picks which waiting source goes next; a null pick ends the loop
			// early.
			Source s = sourceMngr.getFromWait(sourceWaitList);
			if(s==null)
				break;

			if (s.beginDown(this) == true)
			{
				SourceDown sd = new SourceDown(this, s);
				if (sd.prepareForDown() == true)
				{
					// Added before begin, so the loop's size check counts it toward the limit at
					// once.
					sourceDownList.add(sd);				
					sd.begin();
				}
			}			
		}		
		
		//重新分配最大下载线程数
		assignMaxDownThread();
		log.info("Spider:: startDownFromWait end");	
		
	}
	
	public void assignMaxDownThread()
	{
		// Redistributes the thread budget across the current down list; it runs after each refill
		// attempt.
		sourceMngr.assignMaxDownThread(sourceDownList,downMng.getLimitMaxThreadNum());
	}


	// 判断Source是否存在于wait列表
	private final boolean inWait(Source s)
	{
		for (int i = 0; i < sourceWaitList.size(); i++)
		{
			Source s1 = (Source) sourceWaitList.get(i);
			if (s1.equals(s))
			{
				return true;
			}
		}
		return false;
	}

	// 判断Source是否存在于down列表
	private final boolean inDown(Source s)
	{
		for (int i = 0; i < sourceDownList.size(); i++)
		{
			SourceDown sd = (SourceDown) sourceDownList.get(i);
			// Compares the wrapped Source, not the SourceDown itself.
			if (sd.getSource().equals(s))
			{
				return true;
			}
		}
		return false;
	}
	
	public Application getApplication(String name)
	{
		// Returns null before run has created the apps.
		if(apps==null)return null;
		return apps.getApplication(name);

	}

	public int getStatus()
	{
		return status;
	}
	/**
	 * 判断当前线程数是否已经达到上限
	 */
	public boolean IsThreadNumArriveUpperLimit()
	{
		// Sums the threads of all downloads, e.g. 3 sources with 4 threads each give 12, which
		// reaches a limit of 10.
		if(countDownThread()>=downMng.getLimitMaxThreadNum())
			return true;
		else
			return false;
	}

	// 获取当前实际的下载线程数
	public int countDownThread()
	{
		int n = 0;
		for (int i = 0; i < sourceDownList.size(); i++)
		{
			SourceDown sd = (SourceDown) sourceDownList.get(i);
			// Null entries are skipped here, unlike in countDeadThread.
			if(sd!=null)
				n += sd.countDownThread();
		}
		return n;
	}
	
	
	public boolean isMemEnoughToCreate()
	{
		return downMng.isMemEnoughToCreate();
	}

	// 获取当前僵死线程数
	public int countDeadThread()
	{
		int n = 0;
		for (int i = 0; i < sourceDownList.size(); i++)
		{
			SourceDown sd = (SourceDown) sourceDownList.get(i);
			n += sd.countDeadThread();
		}
		return n;
	}

	public boolean isMemLimitStop()
	{
		return downMng.isMemLimitStop();
	}

	// 任务下载结束，将任务从下载列表中移出，并且添附新增待下载任务
	public synchronized void closeSourceDown(SourceDown sdown)
	{
		log.info("Spider:: closeSourceDown begin");
		sourceDownList.remove(sdown);
		try
		{
			// Refill errors are logged, not thrown, so the finishing download's caller is not
			// disturbed.
			startDownFromWait();
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		log.info("Spider:: closeSourceDown end");

	}

	Hashtable attrs = new Hashtable(16);

	public long downsize = 0;

	public Object getAttribute(String key)
	{
		return attrs.get(key);
	}

	public void setAttribute(String key, Object value)
	{
		// Hashtable rejects null keys and values, so such calls are silently dropped.
		if (key == null || value == null)
			return;
		attrs.put(key, value);
	}

	public synchronized void begin() throws Exception
	{
		log.info("Spider:: begin begin");
		// Refused only while a stop is still draining downloads; an idle STOP or PAUSE switches to
		// WORK. Waiting sources start on the next startDownFromWait call.
		if (status == STOP && isWorking())
		{
			throw new SpiderException("stopping now ! can not start");
		}
		status = WORK;
		log.info("Spider:: begin end");
	}

	public synchronized void pause()
	{
		log.info("Spider:: pause begin");
		// Running downloads continue; only new starts are blocked, because startDownFromWait
		// requires WORK.
		status = PAUSE;
		log.info("Spider:: pause end");
	}


	public synchronized void stop()
	{
		log.info("Spider:: stop begin");
		// Only an effective stop sleeps a second while holding the lock. It then marks downloads
		// USERSTOP and records stopTime for closeDownByKillThread.
		if (status == PAUSE || status == WORK)
		{
			status = STOP;
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{

			}
			close();			
			stopTime = System.currentTimeMillis();
		}
		status=STOP;
		log.info("Spider:: stop begin");
	}

	public final boolean isWorking()
	{
		// Waiting sources do not count, only entries in the down list.
		if( sourceDownList.size()>0){
			return true;
	    }
		else
			return false;
	}

	public synchronized void close()
	{
		log.info("Spider:: close begin");
		// Clearing the wait list prevents refills; down entries are only marked and are removed
		// later by closeSourceDown or closeDownByKillThread.
		sourceWaitList.clear();
		for (int i = sourceDownList.size() - 1; i >= 0; i--)
		{
			SourceDown sd = (SourceDown) sourceDownList.get(i);
			sd.setEndMode(SourceDown.USERSTOP);
		}
		log.info("Spider:: close end");
	}

	/**
	 * Milliseconds of the last effective stop, 0 before any.
	 */
	long stopTime = 0;

	public synchronized void closeDownByKillThread(int wait)
	{
		log.info("Spider:: closeDownByKillThread begin");
		boolean shouldkill = false;
		// The wait value is in seconds: with wait=30, all downloads are killed once 30000 ms have
		// passed since stop. Otherwise each download is checked alone through timeIsUp.
		if ((status == STOP)
				&& System.currentTimeMillis() > wait * 1000 + stopTime)
		{
			shouldkill = true;
		}

		// Iterates backwards so remove(i) never shifts an index not yet visited.
		for (int i = sourceDownList.size() - 1; i >= 0; i--)
		{
			SourceDown sd = (SourceDown) sourceDownList.get(i);
			if (shouldkill || sd.timeIsUp(wait))
			{
				sd.closedByKillDeadThread();
				sourceDownList.remove(i);
			}
		}
		try
		{
			startDownFromWait();
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		log.info("Spider:: closeDownByKillThread end");
	}

	public int[] getDownSpeed()
	{
		// Valid only after run has started the watchdog.
		return dog.getDownSpeed();
	}
	
	public List getSourceDownList()
	{
		// Returns the live list, so callers see and affect the spider's own state.
		return sourceDownList;
	}

	public List getSourceWaitList()
	{
		return sourceWaitList;
	}

	String veldaniaMessage;

	public void setVeldaniaMessage(String string)
	{
		veldaniaMessage = string;
	}

	public String getVeldaniaMessage()
	{
		return veldaniaMessage;
	}

	public Properties getProperties()
	{
		return props;
	}

}

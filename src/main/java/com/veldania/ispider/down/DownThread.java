/*
 * Runs one download worker for a SourceDown: it takes a Link from the shared pool, follows and
 * scans it, then checks the owner's limits before looping. It exits when the pool yields null, the
 * owner stops, or a thread, time or memory limit is hit, then removes itself from its SourceDown.
 */
package com.veldania.ispider.down;

import org.apache.log4j.Logger;

/**
 * 下载线程，循环从连接池中取出连接进行下载
 * 运用了Java多线程的特性。
 */ 
public class DownThread extends Thread{
	
	SourceDown sourcedown;
	
	static final Logger log = Logger.getLogger(DownThread.class);
	
	/**
	 * sd:启动此线程的SourceDown实例的引用
	 */
	
	public DownThread(SourceDown sd)
	{
		String count = "";
		String curname = this.getName();
		// Keeps the dash suffix of the default name, so "Thread-3" yields "-3" and worker names
		// stay distinct.
		if(curname.indexOf("-")>0)
			count = curname.substring(curname.indexOf("-"));
		
		this.setName("下载线程-" + sd.getSource().getName()+count);
		sourcedown = sd;
		setPriority(3);
		// As daemons, workers do not keep the JVM alive.
		setDaemon(true);
	}
	
	/**
	 * 重写Thread的run()方法
	 * 循环从连接池中取出连接进行下载
	 */
	@Override
	public void run(){
		Link l = null;
		
		try
		{
		while(!sourcedown.isStop())//如未停止下载
		{
			long begintime = System.currentTimeMillis();
			
			l = sourcedown.getLinkFromPool(); // 如果没有连接需要下载则退出
			
			try
			{	
				// Null means the pool is empty, so the worker ends rather than waits.
				if(l==null)
				{
					log.info("break:No Link get");
					break;
				}
			
				//要下载的网页		
				sourcedown.followLink();
				
				sourcedown.scanHtml(l);
				
				log.debug("tn: deep:" + l.getDepth() + " name:" + sourcedown.getSource().getName()+" down link:"+l.getUrlStr()+" time="+(System.currentTimeMillis()-begintime)/1000);
				
				if(sourcedown.tooManyThreads())  //超出应使用的线程数退出下载线程
				{
					log.info("break:tooManyThreads");
					break;
				}
				
				if(sourcedown.timeIsUp())  //下载超出时间退出下载线程
				{
					log.info("break:timeIsUp");
					break;
				}			
					
				if (sourcedown.isMemLimitStop())
				{
					log.info("break:isMemLimitStop");
					break;
				}
				
				while(sourcedown.isPause())
					sleep(1000);
				
				if(sourcedown.sleepAfterEachDownload>0)
					sleep(sourcedown.sleepAfterEachDownload);
				
			}catch(Exception ex)
			{
				// A failure on one link is logged and the loop moves to the next link.
				log.error(ex.toString());
			}
			
			System.out.println("total time:"+(System.currentTimeMillis()-begintime));
		}
		}catch(Exception e) {
		    log.error("Unkown",e);
		}
		
		sourcedown.removeDownThread(this);
	}
}

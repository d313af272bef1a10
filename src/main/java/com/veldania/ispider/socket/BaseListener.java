/*
 * Answers remote control commands for a running Spider. Each command arrives as an int code on a
 * SpiderSocket, and its request arguments are read from the same socket. handle maps codes 1 to 10
 * to private handlers that read their arguments, act on the spider or the log directory, and write
 * a reply before the server closes the connection. Start, pause, stop, quit and config changes
 * reply through send, as a status byte followed by a length-prefixed message. The other handlers
 * write their own reply layouts.
 */
package com.veldania.ispider.socket;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.mark.DownMark;
import com.veldania.ispider.state.SpiderInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseListener implements SocketListener
{

	Spider					spider;

	public BaseListener(Spider s)
	{
		spider = s;
	}

	/**
	 * Returns false for any code outside 1 to 10, so the server can offer the command to the next
	 * registered listener; an exception from a handler propagates to the caller.
	 */
	public boolean handle(int command, SpiderSocket sock) throws Exception
	{
		switch(command){
		case 1:
			quit(sock);
			return true;
		case 2:
			getStatus(sock);
			return true;
		case 3:
			beginDown(sock);
			return true;
		case 4:
			pauseDown(sock);
			return true;
		case 5:
			stopDown(sock);
			return true;
		case 6:
			changeSpiderCfg(sock);
			return true;
		case 7:
			checkUrlDown(sock);
			return true;
		case 8:
			deleteUrlDown(sock);
			return true;
		case 9:
			loglist(sock);
			return true;
		case 10:
			redlogfile(sock);
			return true;

		default:
			return false;
		}
	}
	
	
	/**
	 * Replies int 0 plus a text when log/<name> is missing or resolves outside the log directory;
	 * otherwise it replies int 1, the byte count, then the file bytes. A 2500-byte file goes out
	 * as chunks of 1024, 1024 and 452, each capped by Math.min so no more than flen bytes follow
	 * the count.
	 */
	private void redlogfile(SpiderSocket sock) throws Exception
	{
		String logname=sock.readString();
		
		File f=new File("log"+File.separator+logname);
		if(!f.exists()||!isInLogDir(f)){
			sock.write(0);
			sock.write("没有日志文件[log"+File.separator+logname+"]");
			sock.send();
			return;
		}
		
		InputStream in=new FileInputStream(f);
		sock.write(1);
		int flen=in.available();
		sock.write(flen);
		byte[] bb=new byte[1024];
		int len=in.read(bb, 0, bb.length);
		int rlen=0;
		while(rlen<flen&&len>0){
			sock.save(bb, 0,Math.min(len, flen-rlen));
			rlen+=len;
			len=in.read(bb, 0, bb.length);
		}
		sock.send();
		in.close();
	}

	/**
	 * Comparing canonical paths resolves ".." and links, and appending the separator rejects both
	 * the log directory itself and siblings that share its prefix, such as a directory named logs.
	 */
	private static boolean isInLogDir(File f) throws IOException
	{
		String base=new File("log").getCanonicalPath();
		return f.getCanonicalPath().startsWith(base+File.separator);
	}
	/**
	 * Replies with the names in log that equal the requested prefix, or that are the prefix plus
	 * one character plus a yyyy-MM-dd date no older than the given number of days. Because that
	 * format sorts lexically in date order, a string compareTo against the cutoff date is enough;
	 * days 0 keeps today's dated file but not yesterday's.
	 */
	private void loglist(SpiderSocket sock) throws Exception
	{
		int days=sock.readint();
		String logname=sock.readString();
		File f=new File("log");
		if(!f.exists()){
			sock.write(0);
			sock.write("没有日志目录[log]");
			sock.send();
			return;
		}
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// The long literal keeps days*24*60*60*1000 from overflowing int; for 30 days that is
		// 2,592,000,000 ms, above the int maximum.
		String lds=sdf.format(new Date(System.currentTimeMillis()-(days*24L*60*60*1000)));
		File[] lf=f.listFiles();
		List flist=new ArrayList();
		
		int lnlen=logname.length();
		for(int i=0;i<lf.length;i++){
			String fn=lf[i].getName();
			if(!fn.startsWith(logname))
				continue;
			int fnlen=fn.length();
			if(fnlen==lnlen){
				flist.add(fn);
				continue;
			}
			
			// dated log files: name + separator + yyyy-MM-dd
			if(fnlen==(lnlen+11)){				
				if(fn.substring(lnlen+1).compareTo(lds)>=0){
					flist.add(fn);
				}
			}
		}
		
		sock.write(1);
		sock.write(flist.size());
		for(int i=0;i<flist.size();i++)
			sock.write((String)flist.get(i));
			
		sock.send();
		
	}
	
	/**
	 * Each call loads the DownMark class named by the component.DownMark.class property by
	 * reflection and binds it to a fresh SourceDown for this spider. The reply is int 1 if
	 * removeDownAs succeeds and int 0 if it throws.
	 */
	private void deleteUrlDown(SpiderSocket sock) throws IOException, Exception
	{
		String url=sock.readString();
		int sid=sock.readint();
		SourceDown sd=new SourceDown();
		sd.setSpider(spider);
		
		DownMark downmark=(DownMark)Class.forName(spider.getProperty("component.DownMark.class")).newInstance();
		downmark.onCreate(sd);
		try{
			downmark.removeDownAs(new Link(url), sid);
			sock.send(1);
		}catch(Exception e){
			sock.send(0);
		}
	}

	/**
	 * Replies int 1 when the mark type stored for the URL under this sid passes
	 * WebFile.isArticleType, else int 0; send(1) here writes four bytes, not one.
	 */
	private void checkUrlDown(SpiderSocket sock) throws IOException,Exception
	{
		String url=sock.readString();
		int sid=sock.readint();
		SourceDown sd=new SourceDown();
		sd.setSpider(spider);

		DownMark downmark=(DownMark)Class.forName(spider.getProperty("component.DownMark.class")).newInstance();
		downmark.onCreate(sd);
		
		int t=downmark.getDownAs(new Link(url), sid);
		if(WebFile.isArticleType(t))
			sock.send(1);	
		else
			sock.send(0);	
	}

	/**
	 * Reads two ints in order, the source-download limit and then the thread limit, and calls
	 * assignMaxDownThread so the new limits are applied before replying.
	 */
	private void changeSpiderCfg(SpiderSocket sock) throws Exception
	{
		int sdn=sock.readint();
		spider.downMng.maxSourceDown=sdn;
		sdn=sock.readint();
		spider.downMng.maxThreads=sdn;
		spider.assignMaxDownThread();
		
		send(sock,(byte)1,null);
	}

	/**
	 * SpiderInfo writes its snapshot into the output buffer, and the trailing send flushes it.
	 */
	private void getStatus(SpiderSocket sock) throws IOException
	{
		SpiderInfo si=new SpiderInfo();
		si.init(spider, Runtime.getRuntime());
		si.send(sock);		
		sock.send();
	}

	private void stopDown(SpiderSocket sock) throws IOException
	{
		try{
			spider.stop();
		}catch(Exception e){
			log.error(e);
			send(sock,(byte)0,e.toString());
			return;
		}
		
		send(sock,(byte)1,null);
	}

	private void pauseDown(SpiderSocket sock) throws IOException
	{
		try{
			spider.pause();
		}catch(Exception e){
			log.error(e);
			send(sock,(byte)0,e.toString());
			return;
		}
		
		send(sock,(byte)1,null);
	}

	/**
	 * On failure the error is logged and the reply is byte 0 with the exception text; success
	 * replies byte 1 with an empty message. pauseDown and stopDown follow the same pattern.
	 */
	private void beginDown(SpiderSocket sock) throws IOException
	{
		try{
			spider.begin();
		}catch(Exception e){
			log.error(e);
			send(sock,(byte)0,e.toString());
			return;
		}
		
		send(sock,(byte)1,null);
	}
	
	/**
	 * There is no catch here, so an exception from spider.quit reaches the server loop and no
	 * reply is written.
	 */
	private void quit(SpiderSocket sock) throws IOException
	{
		spider.quit();
		send(sock,(byte)1,null);
	}
	
	/**
	 * Writes the status byte, then an int length and the message bytes, using length 0 for null.
	 * The bytes come from getBytes with the platform default charset, whereas write(String) uses
	 * UTF-8.
	 */
	private void send(SpiderSocket client,byte v,String msg) throws IOException
	{
		client.save(v);
		if(msg==null)
			client.save(0);
		else{
			byte[] b=msg.getBytes();
			client.save(b.length);
			client.save(b, 0, b.length);
		}
		client.send();
	}

}

/*
 * Records downloaded article and attachment URLs as MD5 digests in one BerkeleyDB table shared
 * across the spider. onSysStartUp opens the database under "md5urls" and publishes the table and
 * database as spider attributes. onCreate fetches that table for each source download, so startup
 * must run first, and onSysShutDown closes it. A lookup returns 2 when the digest is present and
 * -1 otherwise. When the MD5DownMark.scope property is "source", keys are prefixed with a source
 * id, so the same URL is tracked separately for each source.
 */
package com.veldania.ispider.mark.md5;

import com.veldania.bdb.BerkeleyDB;
import com.veldania.bdb.Table;
import com.veldania.common.util.Convert;
import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.mark.DownMark;
import com.veldania.ispider.util.MD5;

import java.io.File;

/**
 * Store download url use md5 code, and a BerkeleyDB store. 
 * the downUrlTable is a object attribute inside Spider.
 *
 */
public class MD5DownMark extends DownMark {
	/**
	 * Stays null for unlisted site types, which turns every method into a no-op that returns -1.
	 */
	Table downUrlTable=null;
	
	public static final int WHOLE=0;
	public static final int SOURCE=1;
	int scope=WHOLE;
	int sourceid;
	
	
	public void onCreate(SourceDown down) throws Exception {
		super.onCreate(down);
		
		String sp=down.getSpider().getProperty("MD5DownMark.scope");
		// The match ignores case; any other value keeps WHOLE scope.
		if(sp!=null && "source".equalsIgnoreCase(sp)){
			scope=SOURCE;
		}
		
		Source source=down.getSource();
		// No source (the socket's checkUrlDown/removeUrlDown): the whole table is used.
		if(source==null||source.getSiteType()==Source.NEWS 
		||source.getSiteType()==Source.BLOG
		||source.getSiteType()==Source.MICROBLOG
		||source.getSiteType()==Source.SEARCH_ENGINE){
			downUrlTable=(Table)down.getSpider().getAttribute("BerkeleyDB_table_for_MD5DownMark");
			if(downUrlTable==null)throw new Exception("cannot find BerkeleyDB_table_for_MD5DownMark ");
		}
		// With no source, sourceid stays 0.
		if(source==null)return;
		
		// The property lets several sources share one id and so one key space in source scope.
		if(source.getProperty("MD5DownMark_sourceid") !=null){
			sourceid=Convert.getint(source.getProperty("MD5DownMark_sourceid"));
		}
		else{
			sourceid=source.getID();
		}
	}
	/**
	 * 
	 * @param link
	 * @return -1 self not in this interface, else return checked file type
	 */
	public int getDownAs(Link link) throws Exception {
		if(downUrlTable==null)return -1;
		String url=link.getKeyStr();
		return getDownAs(url);
	}

	public int getDownAs(String url) throws Exception {
		if(downUrlTable==null)return -1;
		byte[]k=getMD5Value(url);
		// The table holds keys only, so 2 is returned whatever type was stored.
		if(downUrlTable.find(k))return 2;
		return -1;
	}
	public int getDownAs(Link link, int topic) throws Exception {
		if(downUrlTable==null)return -1;
		// In source scope the topic argument, not the sourceid field, becomes the key prefix.
		byte[]k=getMD5Value(link,topic);
		if(downUrlTable.find(k))return 2;
		return -1;
	}
	/**
	 * Caution: only article type and attachment type will be stored.
	 */
	public void setDownAs(Link link, int type) throws Exception {
		setDownAs(link.getKeyStr(),type);
	}
	public void setDownAs(String url, int type) throws Exception {
		if(type==WebFile.INDEX_PAGE)return;//only article and attachment types are stored
		
		if(downUrlTable==null)return;
		
		byte[]k=getMD5Value(url);
		// Only these two types reach the table; any other non-index type is dropped silently.
		if(isArticleType(type)||isAttachment(type))
			downUrlTable.put(k);
	}
	public void removeDownAs(Link link, int topic) throws Exception {
		if(downUrlTable==null)return;
		byte[] k=getMD5Value(link,topic);
		downUrlTable.remove(k);
	}
	private boolean isAttachment(int type) {
		if(type==WebFile.ATTACHMENT_PAGE)return true;
		return false;
	}
	private boolean isArticleType(int type) {
		if(type==WebFile.ARTICLE_PAGE)return true;
		return false;
	}
	private byte[] getMD5Value(String url) throws Exception {
		if(scope==SOURCE){//if sourceid needed, use sourceid+url as the key
			return MD5.digest(sourceid+";"+url);
		}
		return MD5.digest(url);
	}

	private byte[] getMD5Value(Link link,int sourceid) throws Exception {
		if(scope==SOURCE){//if sourceid needed, use sourceid+url as the key
			return MD5.digest(sourceid+";"+link.getKeyStr());
		}
		return MD5.digest(link.getKeyStr());
	}

	public void onSysStartUp(Spider spider) throws Exception {
		String path="md5urls";
		new File(path).mkdirs();
		
		BerkeleyDB berkeleydb=new BerkeleyDB(path,1024*1000L);
		berkeleydb.connect();
		// The table name "url" must match the name that onSysShutDown passes to closeTable.
		Table md5t=berkeleydb.openMD5Table("url");
		spider.setAttribute("BerkeleyDB_table_for_MD5DownMark", md5t);
		spider.setAttribute("BerkeleyDB_for_MD5DownMark", berkeleydb);
	}
	public void onSysShutDown(Spider spider)  {
		BerkeleyDB berkeleydb=(BerkeleyDB)spider.getAttribute("BerkeleyDB_for_MD5DownMark");
		if(berkeleydb!=null){
			try {
				berkeleydb.closeTable("url");
				berkeleydb.disconn();
			} catch (Exception e) {
				// Errors are logged and not rethrown, so shutdown carries on.
				log.error(e);
			}
		}
	}
}

/*
 * Records which URLs were downloaded as article or attachment pages for one source, in plain-text
 * day files named yyyyMMdd.txt inside a folder named by the source ID. onCreate turns the mark on
 * only for news, blog, microblog and search-engine sources, then loads today's file into one map
 * and the files of the previous usedays days into a history map. Lookups check today's map first,
 * then history, and writes touch only today's map. onDestroy writes today's map back to its file
 * and deletes day files older than savedays. Each line of a day file is a URL, a tab and an
 * integer type.
 */
package com.veldania.ispider.mark.md5;

import com.veldania.common.util.Convert;
import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.mark.DownMark;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class FileDownMark extends DownMark {
	/**
	 * False for any other site type; every public method then returns at once, so lookups give -1.
	 */
	boolean inUse;
	int usedays, savedays;
	
	String today_str;
	
	File path;
	/**
	 * today_down starts as today's file plus this run's changes and is the only map ever saved;
	 * his_down is read-only history.
	 */
	HashMap his_down,today_down;
	public void onCreate(SourceDown down) throws Exception {
		super.onCreate(down);
		Source source=down.getSource();
		if(source.getSiteType()!=Source.NEWS 
				&& source.getSiteType()!=Source.BLOG
				&& source.getSiteType()!=Source.MICROBLOG
				&& source.getSiteType()!=Source.SEARCH_ENGINE)
		{
			inUse=false;
			return;
		}
		
		inUse=true;
		int sid=down.getSource().getID();
		Spider spider=down.getSpider();
		if(spider==null)throw new Exception("can not find spider instance from sourcedown");
		String folder= spider.getProperty("FileDownMark.foldername");
		usedays=spider.getPropertyOfint("FileDownMark.record_file.usedays", 10);
		savedays=spider.getPropertyOfint("FileDownMark.record_file.savedays", 400);
		
		path = new File(folder+File.separator+sid);
		path.mkdirs();
		
		loadRecordToMap();
	}
	private void loadRecordToMap() throws Exception {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		Date now=new Date();
		today_down=new HashMap(1024*10);
		today_str=sdf.format(now);
		loadOneDay(path,today_str+".txt",today_down);
		
		his_down=new HashMap(1024*1000);
		for(int i=0;i<usedays;i++){
			// With usedays=10, i=0 loads the file from 10 days ago and i=9 the one from yesterday,
			// so today is excluded. Later days overwrite earlier ones in the shared map, so the
			// newest record for a URL wins.
			Date d=new Date(now.getTime()-1000L*3600*24 * (usedays-i));
			loadOneDay(path,sdf.format(d)+".txt",his_down);
		}
	}
	private void loadOneDay(File path,String filename, HashMap datamap) throws Exception {
		File f=new File(path,filename);
		if(!f.exists())return;
		BufferedReader in=new BufferedReader(new FileReader(f));
		String line=in.readLine();
		while(line!=null){
			String[]ss=line.split("\t");
			// Lines that do not split into exactly two tab-separated fields are skipped.
			if(ss.length==2){
				int value=Convert.getint(ss[1]);
				datamap.put(ss[0], new Integer(value));
			}
			line=in.readLine();
		}
		in.close();
	}
	public int getDownAs(Link link) throws Exception {
		return getDownAs(link.getKeyStr());
	}
	public int getDownAs(String url) throws Exception {
		if(!inUse)return -1;
		String key=url;
		Integer value=(Integer)today_down.get(key);
		// A value in today's map wins even when it is -1 from removeDownAs, which hides any
		// history record for that URL.
		if(value!=null)return value;
		value=(Integer)his_down.get(key);
		if(value!=null)return value;
		return -1;
	}
	/**
	 * The topic argument is ignored; all topics share one record.
	 */
	public int getDownAs(Link link, int topic) throws Exception {
		return getDownAs(link);
	}
	
	public void setDownAs(Link link, int type) throws Exception {
		setDownAs(link.getKeyStr(),type);
	}
	public void setDownAs(String url, int type) throws Exception {
		if(!inUse)return;
		// Other page types are not recorded.
		if(type==WebFile.ARTICLE_PAGE || type==WebFile.ATTACHMENT_PAGE)
			today_down.put(url,new Integer(type));
		
	}
	public void removeDownAs(Link link, int topic) throws Exception {
		if(!inUse)return;
		String key=link.getKeyStr();
		// Writes -1 instead of removing the key, so the entry masks history now and is saved into
		// today's file for later runs.
		today_down.put(key,new Integer(-1));
	}
	public void onDestroy() {
		if(!inUse)return;
		try{
			// The whole map is written over today's file. The map was first loaded from that file,
			// so earlier entries from the same day are kept.
			saveOneDay(today_str+".txt",today_down);
			delExpiredFile();
			today_down.clear();
			his_down.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void delExpiredFile() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		// yyyyMMdd strings compared as integers sort in date order, so any file whose name starts
		// with a smaller number than this cutoff is older than savedays.
		Date d=new Date(System.currentTimeMillis()-1000L*3600*24 * savedays);
		String dstr=sdf.format(d);
		int limit=Convert.getint(dstr);
		if(limit==0)return;
		File[]fs = path.listFiles();
		for(int i=0;i<fs.length;i++){
			if(fs[i].isFile()){
				int fileDate=Convert.getint(fs[i].getName().substring(0,8));
				if(fileDate>0 && fileDate<limit){
					fs[i].delete();
				}
			}
		}
	}
	private void saveOneDay(String filename, HashMap dmap) throws Exception {
		if(dmap==null)return;
		// An empty map writes nothing, so an existing file is left untouched.
		if(dmap.size()==0)return;
		Writer out=new FileWriter(new File(path,filename));
		String url;
		int v;
		for(Iterator it=dmap.keySet().iterator();it.hasNext();){
			url=(String)it.next();
			v=((Integer)dmap.get(url)).intValue();
			
			out.write(url);
			out.write("\t");
			out.write(String.valueOf(v));
			out.write("\r\n");
		}
		out.close();
	}

}

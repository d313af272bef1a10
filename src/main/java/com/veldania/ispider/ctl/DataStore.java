/*
 * Storage hooks for a download's links, text templates and logs: as shown, saveLink, loadLinks and
 * getTextTemplates return null, both clearLinks methods, savelog and source2xml do nothing, and
 * saveTextTemplates only prints the XML to standard output.
 */
package com.veldania.ispider.ctl;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;

import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class DataStore {
	public static final Logger log=Logger.getLogger(DataStore.class);
	
	
	public Link saveLink(SourceDown sourcedown,Link l){return null;}
	
	public List loadLinks(SourceDown sourcedown,long pos,int size){
		return null;
	}
	
	public void clearLinks(SourceDown sourcedown){
		
	}
	
	public void clearLinks(SourceDown sourcedown,long maxpos){		
	}
	
	public void saveTextTemplates(Source source,String xml){
		System.out.println("saveTextTemplates : "+xml);
	}
	
	public List getTextTemplates(SourceDown down){
		return null;
	}
	//写信息站点内容
	public void savelog(SourceDown down){
		
	}
	public void source2xml(Source source,OutputStream out) throws Exception{
		
	}
}

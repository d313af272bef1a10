/*
 * Builds the ordered list of page processors named in spider properties and passes each lifecycle
 * callback on to them. The names in component.processor, split on commas, fix the order. Each
 * name's class comes from component.process.<name>.class and is created through its no-argument
 * constructor. Without a processor list every callback does nothing.
 */
package com.veldania.ispider.proc;

import com.veldania.common.util.Convert;
import com.veldania.ispider.Spider;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ProcessFactory
{
	List processorlist;
	static final Logger log = Logger.getLogger(ProcessFactory.class);
	
	public ProcessFactory(Spider spider) throws Exception
	{
		String ps = spider.getProperty("component.processor");
		if( ps == null ) return;
		
		String[] pname = Convert.split(ps, ","); // 排列顺序即 处理顺序
		if( pname == null ) return ;
		
		processorlist = new ArrayList(pname.length);
		
		for(int i=0;i<pname.length;i++)
		{
			String pc = spider.getProperty("component.process." + pname[i] + ".class");
			// A missing class entry throws out of the constructor, so no factory with a partly
			// built list is returned.
			if( pc == null ) 
			{
				log.error("no component.process." + pname[i] + ".class defined");
				throw new Exception("no component.process." + pname[i] + ".class defined");
			}
			
			// For component.processor=save,index this loads component.process.save.class and then
			// component.process.index.class, tagging each instance with its short name.
			Processor proc = (Processor)Class.forName(pc).newInstance();
			proc.shortname = pname[i];
			
			processorlist.add(proc);
		}
	}

	/**
	 * SourceDown实例 创建时的 回调函数
	 * 
	 * @param sd
	 * @throws Exception
	 */
	public void onCreate(SourceDown sd) throws Exception
	{
		if( processorlist == null ) return;
	
		for(int i=0;i<processorlist.size();i++)
		{
			Processor proc = (Processor)processorlist.get(i);
			proc.onCreate(sd);
		}
	}	
	
	public void process(WebFile file) throws Exception
	{
		if( processorlist == null ) return;

		// Processors run in configured order. An exception from one propagates at once and skips
		// the rest for this file.
		for(int i=0;i<processorlist.size();i++)
		{
			Processor proc = (Processor)processorlist.get(i);
			proc.process(file);
		}
	}
	
	/**
	 * SourceDown实例 销毁时的 回调函数
	 */
	public void onDestroy()
	{
		if( processorlist == null ) return;
		
		for(int i=0;i<processorlist.size();i++)
		{
			Processor proc = (Processor)processorlist.get(i);
			proc.onDestroy();
		}
	}
	
	public void onSysStartUp(Spider spider) throws Exception
	{
		if( processorlist == null ) return;
	
		for(int i=0;i<processorlist.size();i++)
		{
			Processor proc = (Processor)processorlist.get(i);
			proc.onSysStartUp(spider);
		}
	}
	
	public void onSysShutDown(Spider spider)
	{
		if( processorlist == null ) return;
	
		for(int i=0;i<processorlist.size();i++)
		{
			Processor proc = (Processor)processorlist.get(i);
			proc.onSysShutDown(spider);
		}
	}
	
	public void beforeAnalyse(WebFile wf)
	{
		if( processorlist == null ) return;
	
		for(int i=0;i<processorlist.size();i++)
		{
			Processor proc = (Processor)processorlist.get(i);
			proc.beforeAnalyse(wf);
		}
	}
}

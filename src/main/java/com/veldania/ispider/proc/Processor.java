/*
 * Base for page processors driven by ProcessFactory. Only process is required and the other hooks
 * default to doing nothing. onCreate stores the SourceDown in sourcedown, so overrides must call
 * it for subclasses that read that field.
 */
package com.veldania.ispider.proc;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;

public abstract class Processor
{
	protected SourceDown sourcedown;
	
	/**
	 * SourceDown实例 创建时的 回调函数
	 * 
	 * @param sd
	 * @throws Exception
	 */
	public void onCreate(SourceDown sd) throws Exception
	{
		sourcedown = sd;
	}
	
	public void beforeAnalyse(WebFile file) { }
	
	public abstract void process(WebFile file) throws Exception;
	
	/**
	 * SourceDown实例 销毁时的 回调函数
	 */
	public void onDestroy() { }
	
	public void onSysStartUp(Spider spider) throws Exception { }
	public void onSysShutDown(Spider spider) { }
	
	public String shortname;
}

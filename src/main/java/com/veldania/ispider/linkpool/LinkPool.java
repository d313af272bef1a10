/*
 * Base link pool whose operations do nothing: add returns false, get returns null and
 * countWaitLink returns 0, so a working pool must override them. onCreate keeps the SourceDown
 * that subclasses use for storage, and the public counters are read and written by them.
 */
package com.veldania.ispider.linkpool;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;

public class LinkPool {
	protected SourceDown sourcedown;
	/**
	 * Count of links discarded as repeats; subclasses raise it and getThrowNum reports it.
	 */
	protected int throwNum =0;
	public int totalInNum =0 ;
	public int undownLinknum =0;
	
	//初始化链接池
	public void onCreate(SourceDown sourcedown){
		this.sourcedown=sourcedown;
	}
	
	//功能扩展点，用于资源销毁
	public void onDestroy(){
		
	}
	
	//重新往链接池放链接
	public void put(Link link){
		
	}
	
	//往链接池放链接
	public boolean add(Link link){
			return false;
	}
	
	//往链接池放链接,但是不下载
	public void noDown(Link link){
		
	}
	
	//从链接池获取链接
	public Link get(){
		return null;
	}
	
	public void onSysStartUp(Spider s){
		
		
	}
	
	//功能扩展点，用于资源销毁
	public void onSysShutDown(Spider s){
		
	}
	
	// 返回待下载的链接数
	public int countWaitLink(){
		return 0;
	}
	
	// 返回被丢弃的重复链接数
	public int getThrowNum(){
		return this.throwNum;
	}
}

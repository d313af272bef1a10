/*
 * Plug-in contract: each application is started with the running Spider and later closed.
 */
package com.veldania.ispider.app;

import com.veldania.ispider.Spider;

public abstract class Application {
	/**
	 * 程序启动
	 * @param s
	 */
	public abstract void startup(Spider s) throws Exception;
	
	/**
	 * 程序关闭
	 */
	public abstract void close();
}

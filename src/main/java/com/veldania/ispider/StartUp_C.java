/*
 * Startup entry point: it configures log4j from log4j.conf, loads spider.conf into the singleton,
 * then blocks in run until quit.
 */
package com.veldania.ispider;

import com.veldania.common.conf.SysConf;

import org.apache.log4j.PropertyConfigurator;

public class StartUp_C
{

	public static void main(String[] argv) throws Exception
	{

		SysConf sc = new SysConf("log4j.conf");
		PropertyConfigurator.configure(sc.read());

		Spider.configure("spider.conf");

		Spider spider = Spider.getInstance();
		spider.run();
		System.out.println(spider);

	}

}

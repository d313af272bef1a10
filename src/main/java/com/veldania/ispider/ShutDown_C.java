/*
 * Reads the socket port from spider.conf and sends quit to this host on that port.
 */
package com.veldania.ispider;

import com.veldania.ispider.util.NetUtil;

public class ShutDown_C {

	public static void main(String[] args) throws Exception{
		Spider.configure("spider.conf");
		Spider spider = Spider.getInstance();
		int port = spider.getPropertyOfint("SpiderSocket.port");
		SpiderConn sconn = new SpiderConn(NetUtil.getLocalHostIP(), port);
		sconn.quit();
		
	}

}

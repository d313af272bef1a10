/*
 * Runs the spider's control port as a thread. It accepts one connection at a time, reads a single
 * command int, offers it to the listeners in registration order until one handles it, and closes
 * the connection. The loop ends once a command leaves the spider in QUIT status, and then the
 * server socket is closed.
 */
package com.veldania.ispider.socket;

import com.veldania.common.util.Convert;
import com.veldania.ispider.Spider;
import com.veldania.ispider.SpiderException;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SpiderSocketServer extends Thread
{

	Spider				spider;

	static final Logger	log	= Logger.getLogger(SpiderSocketServer.class);

	ServerSocket		server;

	public SpiderSocketServer(Spider s) throws IOException, SpiderException
	{
		spider = s;
		int port = Convert.getint(spider.getProperty("SpiderSocket.port"));
		
		// A port of 0, which ServerSocket would treat as any free port, is refused.
		if(port==0)
			throw new SpiderException("the port of spider socket is 0!");

		server = new ServerSocket(port);
		registerListener(new BaseListener(spider));
	}

	List	listeners	= new ArrayList(8);

	public void registerListener(SocketListener sl)
	{
		listeners.add(sl);
	}

	public void run()
	{
		log.debug("socket server begin to run");

		while (true) {
			SpiderSocket client=null;
			try {
				client=new SpiderSocket(server.accept());
				int command = client.getint();
				
				for (int i = 0; i < listeners.size(); i++) {
					SocketListener sl = (SocketListener) listeners.get(i);
					if (sl.handle(command, client))
						break;
				}
				
				client.close();
				// status 0: the spider has quit
				if(spider.status==Spider.QUIT)
					break;
			} catch (Exception e) {
				// Errors are logged and the client is closed, and the loop keeps accepting new
				// connections.
				log.error(e);
				if(client!=null){
					try {
						client.close();
					} catch (Exception e1) {
						log.error(e1);
					}
				}
			} 
		}
		try {
			server.close();
		} catch (Exception e) {
			log.error(e);
		}
		log.debug("socket server quit");
	}

}

/*
 * Declares the hook through which the socket server offers each command code, plus a shared log4j
 * logger.
 */
package com.veldania.ispider.socket;

import org.apache.log4j.Logger;

public interface SocketListener
{
	static final Logger log = Logger.getLogger(SocketListener.class);

	boolean handle(int command, SpiderSocket sock) throws Exception;

}

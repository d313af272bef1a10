package com.veldania.ispider.util;

import java.net.InetAddress;

public class NetUtil {

	/**
	 * The site-local address MacAddress finds, else the address of the host name; null when
	 * neither can be read.
	 */
	public static String getLocalHostIP() {
		try {
			InetAddress ip = MacAddress.getLocalAddress(false);
			if (ip == null)
				ip = InetAddress.getLocalHost();
			return ip.getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Finds a local network address by walking every interface and each of its addresses, optionally
 * printing what it inspects.
 */
package com.veldania.ispider.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MacAddress
{

	public static void main(String[] argv) throws Exception
	{
		System.out.println(getLocalAddress(true));
	}

	/**
	 * The first site-local IPv4 address of this machine, or null.
	 */
	public static InetAddress getLocalAddress(boolean print) throws Exception
	{

		Enumeration netInterfaces = java.net.NetworkInterface
				.getNetworkInterfaces();

		InetAddress ip = null;
		while (netInterfaces.hasMoreElements())
		{
			java.net.NetworkInterface ni = (java.net.NetworkInterface) netInterfaces
					.nextElement();
			if (print) System.out.println(ni.getName() + " isUp=" + ni.isUp());

			Enumeration en = ni.getInetAddresses();

			while (en.hasMoreElements())

			{
				ip = (InetAddress) en.nextElement();
				if (print) System.out.println(ip.getHostAddress()
						+ " islocal="
						+ ip.isSiteLocalAddress()
						+ " is loopback="
						+ ip.isLoopbackAddress()
						+ " has :"
						+ ip.getHostAddress().indexOf(":"));

				// Accepts a site-local, non-loopback address whose text has no ':', which excludes
				// IPv6 forms.
				if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress()
						&& ip.getHostAddress().indexOf(":") == -1)
				{
					if (print) System.out.println("本机的ip=" + ip.getHostAddress());
					return ip;
				} else
					ip = null;
			}
		}

		// ip is cleared after each rejected address, so null comes back when nothing matches
		// rather than the last address seen.
		return ip;

	}
}

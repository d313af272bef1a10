package com.veldania.ispider.util;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class NetworkInfo {

	/**
	 * The MAC of the interface holding MacAddress's local address, as "00-1A-2B-...", or null.
	 */
	public static String getMacAddress() throws Exception {
		InetAddress ip = MacAddress.getLocalAddress(false);
		NetworkInterface ni = ip == null ? null : NetworkInterface.getByInetAddress(ip);
		byte[] mac = ni == null ? null : ni.getHardwareAddress();
		if (mac == null)
			return null;
		StringBuffer strb = new StringBuffer();
		for (int i = 0; i < mac.length; i++)
			strb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i] & 0xff));
		return strb.toString();
	}
}

/*
 * Hashes the UTF-8 bytes of a string with MD5. digest returns the 16 raw bytes, and encode writes
 * two lower-case hex digits per byte.
 */
package com.veldania.ispider.util;

import java.security.MessageDigest;

/**
 * MD5摘要(UTF-8)
 */
public class MD5 {

	public static byte[] digest(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
	}

	/**
	 * The digest as 32 lower-case hex digits.
	 */
	public static String encode(String s) throws Exception {
		byte[] d = digest(s);
		StringBuffer strb = new StringBuffer(32);
		for (int i = 0; i < d.length; i++)
			strb.append(String.format("%02x", d[i] & 0xff));
		return strb.toString();
	}
}

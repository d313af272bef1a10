package com.veldania.ispider.util;

import com.veldania.common.util.ByteBuffer;

public class CharsetUtil {
	public static boolean isutf8(ByteBuffer content) {
		int len = content.length();
		byte[] bb = content.array();
		int n, n2, n3;
		n = n2 = n3 = 0;
		int other = 0;

		for (int i = 0; i < len; i++) {
			int b = isutfbyte(bb[i]);
			if (b == 1) n++;
			else if (b == -1) other++;
			else if (b == 2) n2++;
			else if (b == 3) n3++;
		}

		int n22 = n2;
		int n33 = n3 * 2;

		// Each two-byte lead brings one continuation and each three-byte lead brings two, so in
		// UTF-8 text n2 + 2*n3 stays close to the continuation count n. For example, 100 Chinese
		// characters give n3=100 and n=200, so 200 falls within 190..210.
		if ((n22 + n33) >= n - 10 && (n22 + n33) <= n + 10) return true;
		return false;
	}

	/**
	 * Returns 0 for ASCII bytes, 1 for continuation bytes (10xxxxxx), 2 or 3 for lead bytes of
	 * two- or three-byte sequences, and -1 for anything else.
	 */
	private static int isutfbyte(byte b) {
		if ((b & 0x80) == 0) return 0;
		if ((b & 0xc0) == 0x80) return 1;
		else if ((b & 0xe0) == 0xc0) return 2;
		else if ((b & 0xf0) == 0xe0) return 3;
		return -1;
	}
}

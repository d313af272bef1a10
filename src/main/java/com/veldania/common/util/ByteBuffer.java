/*
 * Collects bytes in a growing array, where buf holds the data and len counts the valid bytes at
 * its start. The content can be replaced by its gunzipped bytes and decoded as text.
 */
package com.veldania.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

/**
 * 可增长的字节缓冲
 */
public class ByteBuffer {
	byte[] buf;
	int len = 0;

	public ByteBuffer() {
		this(4096);
	}

	public ByteBuffer(int size) {
		buf = new byte[size > 0 ? size : 16];
	}

	public void append(byte[] b, int off, int n) {
		if (len + n > buf.length) {
			// Growth at least doubles the capacity. With 4096 bytes full, appending 10 more gives
			// max(8192, 4106) = 8192. Appending 10000 bytes to an empty 4096-byte buffer gives
			// max(8192, 10000) = 10000.
			byte[] nb = new byte[Math.max(buf.length * 2, len + n)];
			System.arraycopy(buf, 0, nb, 0, len);
			buf = nb;
		}
		System.arraycopy(b, off, buf, len, n);
		len += n;
	}

	public int length() {
		return len;
	}

	/**
	 * The backing array: only the first length() bytes are content.
	 */
	public byte[] array() {
		return buf;
	}

	/**
	 * Replaces the gzip content by its unpacked bytes.
	 */
	public void ungzip() throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(buf, 0, len));
		// The output starts at four times the packed size, and append grows it further when that
		// is not enough.
		ByteBuffer out = new ByteBuffer(len * 4);
		byte[] b = new byte[4096];
		for (int n = in.read(b); n != -1; n = in.read(b))
			out.append(b, 0, n);
		in.close();
		buf = out.buf;
		len = out.len;
	}

	public String toString(String charset) throws UnsupportedEncodingException {
		return new String(buf, 0, len, charset);
	}

	/**
	 * The first maxBytes bytes at most, as text.
	 */
	public String toString(int maxBytes, String charset) throws UnsupportedEncodingException {
		return new String(buf, 0, Math.min(len, maxBytes), charset);
	}
}

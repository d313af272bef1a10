/*
 * File helpers for attachments: re-decoding a string, and copying an input stream into a file
 * after creating its parent folders. Both copy routines close the input and output streams when
 * done.
 */
package com.veldania.ispider.web.attach;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	public static void main(String args[]) {
	}

	/**
	 * Reinterprets the string's ISO-8859-1 bytes as UTF-8; null input or any failure gives null.
	 */
	public static String toChinese(String strvalue) {
		try {
			if (strvalue == null) {
				return null;
			} else {
				strvalue = new String(strvalue.getBytes("ISO8859_1"), "utf-8");
				return strvalue;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean saveAttachment(String outfile,
			InputStream inputstream, String url) {

		// 建目录
		FileOutputStream fos = null;
		File file = new File(outfile);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// An IOException while opening or copying is printed and gives false.
		try {
			fos = new FileOutputStream(outfile);
			return saveBuffered(inputstream, fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean save(InputStream inputstream,
			FileOutputStream fileoutputstream) throws IOException {
		if (inputstream == null || fileoutputstream == null)
			return false;
		byte[] ba = new byte[1024];
		int count = 0;
		long writtenBytesCount = 0;
		while ((count = inputstream.read(ba)) >= 0) {
			fileoutputstream.write(ba, 0, count);
			writtenBytesCount += count;
		}
		System.out.println("writtenBytes:" + writtenBytesCount);
		inputstream.close();
		fileoutputstream.close();
		return true;
	}

	/**
	 * Collects reads in a 10240-byte buffer and writes only when fewer than 512 bytes of room
	 * remain, so each read is asked for at least 512 bytes. For reads of 4000, 4000 and 2000,
	 * begin reaches 10000, leaving 240 bytes of room, so all 10000 bytes are written. Whatever
	 * remains at the end of the stream is written after the loop.
	 */
	private static boolean saveBuffered(InputStream inputstream,
			FileOutputStream fileoutputstream) throws IOException {
		if (inputstream == null || fileoutputstream == null)
			return false;
		final int MAXSIZE = 10240;
		final int MINSIZE = 512;
		byte[] ba = new byte[MAXSIZE];
		int count = 0;
		int begin = 0;
		long writtenBytesCount = 0;
		while ((count = inputstream.read(ba, begin, MAXSIZE - begin)) >= 0) {
			begin += count;
			if ((MAXSIZE - begin) < MINSIZE) {
				fileoutputstream.write(ba, 0, begin);
				writtenBytesCount += begin;
				begin = 0;
			}
		}
		fileoutputstream.write(ba, 0, begin);
		writtenBytesCount += begin;
		System.out.println("writtenBytes:" + writtenBytesCount);
		inputstream.close();
		fileoutputstream.close();
		return true;

	}
}

/*
 * Reads a whole file under a given directory into a byte array, throwing FileNotFoundException
 * with the absolute path when it doesn't exist.
 */
package com.veldania.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DiskFile {

	public static void main(String[] args) throws IOException {
		read("c:\\", "afdf");
	}
	
	public static byte[] read(String dictionary , String filename) throws IOException{
		File file = new File(dictionary, filename);
		if(!file.exists()) throw new FileNotFoundException("不存在指定文件:"+file.getAbsolutePath());
		byte[] byts = new byte[(int) file.length()];
		FileInputStream fis = new FileInputStream(file);
		fis.read(byts);
		fis.close();
		return byts;
	}

}

/*
 * Reads a file's bytes into a ByteBuffer 1 KB at a time and decodes them with the given charset;
 * readHtml puts that text into a WebFile whose Link is built from the supplied URL, so a saved
 * page can be analysed as if it had been fetched.
 */
package com.veldania.ispider.debug;

import com.veldania.common.util.ByteBuffer;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileData {
	public static String read(String filename,String charset) throws Exception{
		InputStream in=new FileInputStream(new File(filename));
		ByteBuffer bb=new ByteBuffer();
		int len=0;
		byte[] b=new byte[1024];
		while((len=in.read(b,0,b.length))>0){
			bb.append(b,0,len);
		}
		in.close();
		
		return bb.toString(charset);		
	}
	
	public static WebFile readHtml(String filename,String charset,String url) throws Exception{
		WebFile wf=new WebFile(new Link(url));
		wf.setHtml(read(filename,charset));
		return wf;
	}
}

/*
 * Extracts text from a saved attachment with SimpleFetchParse and stores it as the WebFile
 * content, filling in the title only when it is absent. A missing file prints a message and
 * returns without changes.
 */
package com.veldania.ispider.web.attach;

import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.web.attach.stripper.ParseDocFormat;
import com.veldania.ispider.web.attach.stripper.SimpleFetchParse;

import java.io.File;
import java.io.FileNotFoundException;

public class SimpleFetchReader {
	public static void read(String savepath, WebFile wfile) throws Exception {
		String content=null;
		String title=null;
		
		String infile = savepath + wfile.getAttribute("ATTACHEMENT_FILENAME");
		File in = new File(infile);
		if (!in.exists()) {
			System.out.println("==找不到指定文件:" + infile);
			return;
		}
		SimpleFetchParse sfp=new SimpleFetchParse(infile);
		
		content=sfp.fetch();
		// Title order: existing attribute, then link title, then the text's first line.
		title=(String)wfile.getAttribute("title"); 
		if(title==null){
			title =wfile.getLink().getTitle();
			if(title==null){
				title=parseTitle(content);
			}
			wfile.setAttribute("title",title);
		}
		wfile.setAttribute("content",content);			
		
		return;
	}
	/**
	 * Builds a title from the text. A null text is replaced by a fixed error message, and text of
	 * 100 or more characters is cut to its first 97. The result is trimmed, then cut at its first
	 * newline or, if there is none, given a trailing '...'. So a 150-character single line yields
	 * 97 characters plus '...'.
	 */
	private static String parseTitle(String text){
		String title;
		if(text==null) text="文档解析有错误,请检查原因。";
		if (text != null) {
			int len=text.length();
			if(len<100){
				title = text.trim();
			}else{
				title = text.substring(0, 97).trim();
			}
			len = title.indexOf("\n");
			if (len != -1) {
				title = title.substring(0, len);
			} else
				title = title + "...";
		} else {
			title = "没分析到相关标题";
		}
		return title;
		
	}

	public static void main(String args[]) throws FileNotFoundException {
		
		String infile = "d:\\5.doc";
		ParseDocFormat reader = new ParseDocFormat(infile);
		System.out.println("title:" + reader.getTitle());
		System.out.println("text:" + reader.getText());
	}
}

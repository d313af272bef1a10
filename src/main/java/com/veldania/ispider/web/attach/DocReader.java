/*
 * Parses a saved Word or Excel attachment, found by savepath plus its filename attribute, and
 * stores its text as the WebFile content. A title is filled in only when the attribute is absent,
 * taken first from the link and then from the parser.
 */
package com.veldania.ispider.web.attach;

import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.web.attach.stripper.BaseParse;
import com.veldania.ispider.web.attach.stripper.ParseDocFormat;
import com.veldania.ispider.web.attach.stripper.ParseExcelFormat;

import java.io.File;
import java.io.FileNotFoundException;

public class DocReader {
	public static void read(String savepath, WebFile wfile) {
	String infile = savepath + wfile.getAttribute("ATTACHEMENT_FILENAME");
	File in = new File(infile);
	if (!in.exists()) {
		System.out.println("==找不到指定文件:" + infile);
		return;
	}
	String suffix = getSuffix(infile);
	BaseParse reader = null;
	// Only "doc" and "xls" suffixes, in any case, get a parser; any other file is left unread.
	if ("doc".equalsIgnoreCase(suffix)) {
		reader = new ParseDocFormat(infile);
	} else if ("xls".equalsIgnoreCase(suffix)) {
		reader = new ParseExcelFormat(infile);
	}
	if (reader == null)
		return;

	String title=(String)wfile.getAttribute("title"); 
	if(title==null){
		title =wfile.getLink().getTitle();
	if (title == null) {
		title = reader.getTitle();

	}
	wfile.setAttribute("title",title);
	}
	wfile.setAttribute("content",reader.getText());

}
    /**
     * Returns the text after the last dot of the whole path, so /x/a.DOC gives DOC. A path without
     * a dot gives null, which matches neither suffix.
     */
    private static String getSuffix(String infile){
    	int p=infile.lastIndexOf(".");
    	if(p!=-1)return infile.substring(p+1);
    	return null;
    }
	/**
	 * Manual check that parses one fixed local file and prints its title and text.
	 */
	public static void main(String args[]) throws FileNotFoundException {
		
		String infile = "d:\\5.doc";
		ParseDocFormat reader = new ParseDocFormat(infile);
		System.out.println("title:" + reader.getTitle());
		System.out.println("text:" + reader.getText());
	}
}

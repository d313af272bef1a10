/*
 * Extracts text from a saved PDF attachment, found by savepath plus its filename attribute, and
 * stores it as the WebFile content; a missing file only prints a message. A title is set only when
 * absent, from the link title or else from the parser.
 */
package com.veldania.ispider.web.attach;

import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.web.attach.stripper.ParsePdfFormatByXpdf;

import java.io.File;

public class PdfReader {
	public static void read(String savepath, WebFile wfile) {
		String infile = savepath + wfile.getAttribute("ATTACHEMENT_FILENAME");
		File in = new File(infile);
		if (!in.exists()) {
			System.out.println("==找不到指定文件:" + infile);
			return;
		}
		ParsePdfFormatByXpdf reader = new ParsePdfFormatByXpdf(infile);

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
}

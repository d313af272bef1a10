/*
 * Flattens HTML to its text, with each tag, end tag and comment callback adding a single space so
 * that words from adjacent elements do not run together. Unlike Html2Text, this keeps script text
 * and whitespace-only text.
 */
package com.veldania.ispider.parse;

public class Html2Text_Digit extends HtmlHandler {

	public Html2Text_Digit() {
		strb= new StringBuffer(1024*5);
	}

	StringBuffer strb;
	public void start(String name,String atts,int p){
		strb.append(" ");
	}

	public void end(String name,String atts,int p) {
		strb.append(" ");
	}
	public void text(String text) {
		strb.append(text);
	}
	public void comment(String text,int p){
		strb.append(" ");
	}
	public String convert(String html){
		HtmlParse parse = new HtmlParse(this, null);
		parse.parse(html);
		return strb.toString();
	}
	public static String parse(String html) {
		Html2Text_Digit h2t=new Html2Text_Digit();
		return h2t.convert(html);
	}	
}

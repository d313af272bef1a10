/*
 * Collects the text found inside script elements, with a blank line after each chunk. HtmlParse
 * drives the callbacks: start and end toggle inScript on script tags, and text appends only while
 * it is set. The buffer is never reset, so the static parse uses a fresh instance for each page.
 */
package com.veldania.ispider.parse;

import com.veldania.ispider.debug.Web;

public class CollectScript extends HtmlHandler {

	public CollectScript() {
		strb= new StringBuffer(1024*5);
	}

	boolean inScript=false;

	StringBuffer strb;
	public void start(String name,String value,int p) {
		if("script".equalsIgnoreCase(name))
			inScript=true;
	}

	public void end(String name,String value,int p){
		if("script".equalsIgnoreCase(name))
			inScript=false;
	}

	public void text(String text){
		if(inScript)strb.append(text).append("\n\n");
		
	}
	public String convert(String html){
		HtmlParse parse = new HtmlParse(this, null);
		parse.parse(html);
		return strb.toString();
	}
	public static String parse(String html) {
		CollectScript h2t=new CollectScript();
		return h2t.convert(html);
	}	
	public static void main(String[] argv) throws Exception {
		CollectScript h2t = new CollectScript();
		// Fetches one live page and prints the collected script and the time taken.
		String html = Web.visit("http://club.news.sohu.com/?action=list&forumid=zz0209").getContent();
		long t1 = System.currentTimeMillis();
		String text=h2t.convert(html);
		System.out.println("text=" + text);
		System.out.println("total time=" + (System.currentTimeMillis() - t1));
	}
}

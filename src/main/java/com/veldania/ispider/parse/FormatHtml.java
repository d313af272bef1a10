/*
 * Re-indents raw HTML by putting body, html, tr, table and div tags on their own lines, indented
 * by nesting depth times blankwidth spaces. The source text between those tags is copied through
 * unchanged. RawHtmlParse reports each tag with its offset p into the document, and lastp marks
 * the end of the text already copied. Each handled tag therefore first copies html from lastp to
 * p. The html passed to the constructor must be the same string that is later parsed, because the
 * offsets index into it.
 */
package com.veldania.ispider.parse;

import com.veldania.ispider.debug.Web;

public class FormatHtml extends HtmlHandler {
	
	/**
	 * deep counts open non-table tags, so a table adds no indent itself while its tr rows do.
	 */
	int deep = 0, lastp = 0;
	String html;
	public FormatHtml(int blankwidth,String html) {
		this.handleComment=true;
		this.handleText=true;
		strb= new StringBuffer(1024*5);
		
		this.blankwidth = blankwidth;
		this.html=html;
	}

	StringBuffer strb;
	int blankwidth;
	public void start(String name,String value,int p) {
		if(  "body".equalsIgnoreCase(name)
			||"tr".equalsIgnoreCase(name)
			||"html".equalsIgnoreCase(name)
			||"table".equalsIgnoreCase(name)
			||"div".equalsIgnoreCase(name)
			)
		{
			// For "<div>ab<div>", the first div is at p=0 and sets lastp to 5; the second is at
			// p=7 and first copies "ab".
			if(p!=lastp)strb.append(html.substring(lastp,p)).append("\r\n");
			for(int i=0;i<deep*blankwidth;i++)strb.append(" ");
			strb.append(value).append("\r\n");
			
			if(!"table".equalsIgnoreCase(name))
			deep++;
			lastp=p+value.length();
		}
	}

	public void end(String name,String value,int p){
		if( "body".equalsIgnoreCase(name)
				|| "tr".equalsIgnoreCase(name)
				|| "html".equalsIgnoreCase(name)
				|| "table".equalsIgnoreCase(name)
				|| "div".equalsIgnoreCase(name)
			)
		{
			// Decrementing before printing lines a closing tag up with its opening tag; the deep>0
			// guard keeps stray closing tags from making the depth negative.
			if(deep>0 && !"table".equalsIgnoreCase(name))deep--;
			
			if(p!=lastp)strb.append(html.substring(lastp,p)).append("\r\n");
			for(int i=0;i<deep*blankwidth;i++)strb.append(" ");
			strb.append(value).append("\r\n");
			lastp=p+value.length();
		}
	}

	public String convert(String html){
		RawHtmlParse parse = new RawHtmlParse(this, null);
		parse.parse(html);
		return strb.toString();
	}
	public static String format(String html,int blankwidth) {
		FormatHtml h2t=new FormatHtml(blankwidth,html);
		return h2t.convert(html);
	}	
	public static void main(String[] argv) throws Exception {
		String html = Web.visit("http://sports.sina.com.cn/o/2004-02-09/1527764342.shtml").getContent();
		long t1 = System.currentTimeMillis();
		String text=FormatHtml.format(html,2);
		System.out.println("html=" + html);
		System.out.println("\n-------------------\n");
		System.out.println("text=" + text);
		System.out.println("total time=" + (System.currentTimeMillis() - t1));
	}
}

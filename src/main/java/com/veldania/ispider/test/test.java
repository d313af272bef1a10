/*
 * Downloads one fixed news page, runs the news analyser over it, and prints each extracted field
 * with a short label. It times the download and the parse separately and prints both in seconds.
 */
package com.veldania.ispider.test;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.text.aanew.AutoAnaNews;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class test {
	public static void main(String[] argv) throws Exception {
		long t=System.currentTimeMillis();
		WebFile wf=Web.read("http://news.sina.com.cn/c/nd/2017-06-28/doc-ifyhmpew3698107.shtml");
		String url="http://news.sina.com.cn/c/nd/2017-06-28/doc-ifyhmpew3698107.shtml";
		URL urlo = new URL(url);
		String host = urlo.getHost();
		long t1=System.currentTimeMillis()-t;
		// t is reset after the read, so t2 measures only the analyser's construction plus parse().
		t=System.currentTimeMillis();
		
		AutoAnaNews aa  = new AutoAnaNews(wf) ;
		
		aa.parse();
		long t2=System.currentTimeMillis()-t;
		System.out.println("read\t"+t1/1000.0+"s");
		System.out.println("parse\t"+t2/1000.0+"s");
		System.out.println("host\t"+host);
		System.out.println("ti\t"+aa.getArticle_title());
		System.out.println("editor\t"+aa.getEditor());
		System.out.println("path\t"+aa.getCatePath());
		String source = aa.getSource();
		System.out.println("ds\t"+source);
		System.out.println("su\t"+aa.getSourceUrl());
		System.out.println("au\t"+aa.getAuthor());
		System.out.println("type\t"+aa.getType());
		System.out.println("link\t"+aa.getInArticleLinks());

		System.out.println("box\t"+aa.getPageBox());

		System.out.println("tx\t"+aa.getArticle_text());
		System.out.println("ht\t"+aa.getArticle_html());
		// rq stays null when no article datetime was found, and the println then shows the word
		// null.
		String rq = null;
		Date date = aa.getArticle_datetime();
		if(date!=null){
			// A found date prints as year-month-day hours:minutes:seconds in the default time
			// zone.
			String pattern ="yyyy-MM-dd HH:mm:ss";	
			rq= new SimpleDateFormat(pattern).format(date);
		}
		System.out.println("rq\t"+rq);

	}
}

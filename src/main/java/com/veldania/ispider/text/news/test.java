/*
 * Fetches one fixed news page, times the download and the AutoAnaNews parse separately, and prints
 * each extracted field with a short tab-separated label.
 */
package com.veldania.ispider.text.news;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.text.aanew.AutoAnaNews;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class test {

	public static void main(String args[])throws Exception{
		long t=System.currentTimeMillis();
		WebFile wf=Web.read("http://www.news-site.example/paihang/125784.html");
		URL url=new URL("http://www.news-site.example/paihang/125784.html");
		String host=url.getHost();
		host=host.substring(4,host.length());
		long t1=System.currentTimeMillis()-t;
		t=System.currentTimeMillis();
		AutoAnaNews anan=new AutoAnaNews(wf);
		anan.parse();
		long t2=System.currentTimeMillis()-t;
		
		System.out.println("read\t"+t1/1e3+"s");
		System.out.println("parse\t"+t2/1e3+"s");
		
		System.out.println("host\t"+host);
		System.out.println("ti\t"+anan.getArticle_title());
		System.out.println("editor\t"+anan.getEditor());
		System.out.println("path\t"+anan.getCatePath());
		String ds=anan.getSource();
		System.out.println("ds\t"+ds);
		System.out.println("su\t"+anan.getSourceUrl());
		System.out.println("au\t"+anan.getAuthor());
		System.out.println("type\t"+anan.getType());
		System.out.println("link\t"+anan.getInArticleLinks());
		System.out.println("box\t"+anan.getPageBox());
		System.out.println("tx\t"+anan.getArticle_text());
		System.out.println("ht\t"+anan.getArticle_html());
		Date date=anan.getArticle_datetime();
		String rq=null;
		// When the extractor found no date, the line prints "null".
		if(date!=null){
			String pattern="yyyy-MM-dd HH:mm:ss";	
			rq=(new SimpleDateFormat(pattern)).format(date);
		}
		System.out.println("rq\t"+rq);
	}
}

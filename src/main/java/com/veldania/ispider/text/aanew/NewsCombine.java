/*
 * Merges the pages of a multi-page article into the WebFile of the page it started from. combine
 * does nothing unless analysis left a PageBox on the page. When one is present, run_one_loop
 * downloads and analyses every listed page, folding in page links that those pages reveal.
 * buildToOne then joins text and HTML in page order, strips a leading line repeated on every page,
 * and keeps the first value found for each metadata field. Downloaded pages stay in a URL-keyed
 * map for the life of the instance.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.debug.DebugSource;
import com.veldania.ispider.debug.DebugSourceDown;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.mark.DownMark;
import com.veldania.ispider.text.zs.LinkAnalyser;
import com.veldania.ispider.text.zs.ZSAnalyser2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** 
 * 把一篇文章 的分页内容 汇总起来
 * 
 */
public class NewsCombine {

	SourceDown sourcedown;
	public NewsCombine(SourceDown sourceDown){
		this.sourcedown = sourceDown;
	}

	//-----------------------------------------------
	HashMap<String,WebFile> map= new HashMap();


	public WebFile combine(WebFile wf) throws Exception{
		PageBox pb = (PageBox) wf.getAttribute("_article_pagebox_");

		if(pb==null){
			return wf;
		}
		
		// Registering the start page lets run_one_loop skip it and lets buildToOne find it by URL
		// like any other page.
		map.put(wf.getLink().getUrlStr(),wf);
		
		
		run_one_loop(pb);
		
		buildToOne(wf,pb);
		
		return wf;
	}
	/**
	 * Goes through page indices 0 to max in order and silently skips indices with no link or with
	 * no stored page. The first page that contributes text supplies txt1. At the next page,
	 * find_txthead computes once the heading to strip from every later page.
	 */
	private void buildToOne(WebFile wf,PageBox pb) throws Exception{
		String txt1=null,txt_head=null ;
		StringBuffer txt = new StringBuffer();
		StringBuffer html = new StringBuffer();
		List imags = null;
		String author=null,editor=null,catepath=null,source=null,source_url=null;
		Date date=null;
		
		for(int i=0;i<=pb.getMax();i++){
			Link lk = pb.getLink(i);
			if(lk==null){
				//未发现第二页的连接
				continue;
			}
			String u = lk.getUrlStr();
			WebFile f = map.get(u);
			if(f==null){
				//第二页没下载成功
				continue;
			}
			String tx = (String) f.getAttribute("content");
			// The first contributing page is added with its heading intact, because txt_head is
			// still null then.
			if(txt.length()>0){
				txt.append("\r\n");
				if(txt_head==null){
					// find_txthead returns null only when this page has no text, so the search is
					// tried again on the next page. An empty result ends the search and turns
					// stripping off.
					txt_head = find_txthead(txt1,tx);
				}
			}else{
				txt1 = tx;
			}
			txt.append(remove_txthead(tx,txt_head));
			
			if(html.length()>0){
				html.append("<br>\r\n");
			}
			// HTML loses the first occurrence of the heading anywhere in the page, while text
			// loses it only as a prefix.
			html.append(remove_htmlhead((String) f.getAttribute("content.html"),txt_head));
			// The first non-null image list is taken over as is, and later pages' images are
			// appended into that same list object.
			if(imags == null){
				
				imags = ( List ) f.getAttribute("ARTICLE_IMAGE_LIST");
			}else{
				this.addToList(imags, (List)f.getAttribute("ARTICLE_IMAGE_LIST") );
			}

			// For each metadata field the earliest page in index order that has a value wins.
			if(author==null){
				author =  (String) f.getAttribute("_article_author_");
			}
			if(editor == null){
				editor =  (String) f.getAttribute("_article_editor_");
			}
			if(catepath == null){
				catepath =  (String) f.getAttribute("_article_catepath_");
			}
			if(source == null){
				source =  (String) f.getAttribute("_article_source_");
			}
			if(source_url == null){
				source_url =  (String) f.getAttribute("_article_sourceurl_");
			}
			if(date == null){
				date =  (Date) f.getAttribute("datetime");
			}
			
			// Each page that made it into the merge is recorded as downloaded, with the page type
			// of the combined page.
			sourcedown.downmark.setDownAs(lk, wf.getPageType());
		}

		
		// content and content.html are always replaced; the other attributes are set only when
		// some page supplied them.
		wf.setAttribute("content", txt.toString());
		wf.setAttribute("content.html", html.toString());
		if(imags!=null){
			wf.setAttribute("ARTICLE_IMAGE_LIST", imags);
		}
		if(author!=null){
			wf.setAttribute("_article_author_", author);
		}
		if(editor!=null){
			wf.setAttribute("_article_editor_", editor);
		}
		if(catepath!=null){
			wf.setAttribute("_article_catepath_", catepath);
		}
		if(source!=null){
			wf.setAttribute("_article_source_", source);
		}
		if(source_url!=null){
			wf.setAttribute("_article_sourceurl_", source_url);
		}
		if(date!=null){
			wf.setAttribute("datetime", date);
		}
	}
	
	/**
	 * Takes the first line of tx1 without a trailing carriage return and returns it if tx2 starts
	 * with it, otherwise "". For example, tx1 "Title\r\nBody" and tx2 "Title\r\nMore" give p 6,
	 * then 5, and return "Title". A tx1 with no newline, or one that starts with one, gives "".
	 */
	private String find_txthead(String tx1,String tx2){
		//找出 tx2 的开始内容 在txt1中的第一行 
		//tx1: 正文的前面部分内容。 tx2: 正文的前面部分内容。
		if(tx2==null){
			return null;
		}
		int p = tx1.indexOf("\n");
		if(p>0){
			if(tx1.charAt(p-1)=='\r'){
				p--;
			}
			String sa = tx1.substring(0,p);			
			if(tx2.startsWith( sa )){
				return sa;
			}
		}
		return "";
	}
	
	/**
	 * Null or empty heading returns the HTML unchanged.
	 */
	private String remove_htmlhead(String html,String txt_head){
		if(txt_head==null || txt_head.length()==0){
			return html;
		}
		int p = html.indexOf(txt_head);
		if(p>=0){
			return html.substring(0,p) + html.substring(p+txt_head.length());
		}else{
			return html;
		}
	}
	private String remove_txthead(String txt,String txt_head){
		if(txt_head==null || txt_head.length()==0){
			return txt;
		}
		if(txt.startsWith(txt_head)){
			return txt.substring(txt_head.length());
		}else{
			return txt;
		}
	}
	/**
	 * Appends in place into l1; a null l2 is ignored.
	 */
	private void addToList(List l1,List l2){
		if(l2==null){
			return ;
		}
		for(int i=0;i<l2.size();i++){
			l1.add(l2.get(i));
		}
	}
	
	/**
	 * Fetches each listed page not yet in the map. A failed read throws, which aborts the whole
	 * combine. Each page is run through the source's analyser. Only pages of type 2 are stored, so
	 * pages of other types are left out of the merge. When a stored page's PageBox adds new
	 * indices, the whole box is scanned again recursively so the new pages get fetched as well.
	 */
	private void run_one_loop(PageBox pb) throws Exception {

		for(int i=0;i<=pb.getMax();i++){
			Link lk = pb.getLink(i);
			if(lk==null){
				//未发现第二页的连接
				continue;
			}
			String u = lk.getUrlStr();
			if(null!=map.get(u) ){
				continue;
			}
			
			WebFile wf0 = sourcedown.wread.read(lk);
			if(wf0==null){
				throw new Exception("visit url failed :"+u);
			}
					
			//接下来 做文章分析
			sourcedown.analyser.analyse(wf0);
			
			
			
			if(wf0.getPageType()==WebFile.ARTICLE_PAGE){
	
				PageBox pb0 = (PageBox) wf0.getAttribute("_article_pagebox_");
				if(pb0!=null){
					// absorb fills only indices that are still empty here and returns how many it
					// filled; zero means nothing new to visit.
					int n = pb.absorb(pb0);
					if(n>0){
						//有新出现的链接
						run_one_loop(pb);
					}
				}
				map.put(u, wf0);
			}

		}
	}
	
	//=======================================
	
	
	public static WebFile one_news( String url,String title) throws Exception{

		// Builds a one-off pipeline for a single article: debug source, its downloader, link
		// analyser and article analyser. The cross references are assigned before the first read
		// and analyse, and then the result is merged.
		ZSAnalyser2 za = new ZSAnalyser2();

		DebugSource ds = new DebugSource("http://www.sznews.cn/",0, "http://www.sznews.cn/[*]");
		DebugSourceDown dsd = new DebugSourceDown(ds); 
		

		LinkAnalyser la = new LinkAnalyser();
		la.onCreate(dsd);		

		za.sourcedown = dsd;
		dsd.analyser = za;
		dsd.downmark = new DownMark();
		za.linkana = la;

		Link link = new Link(url);
		if(title!=null){
			link.setTitle(title);
		}

		WebFile wf = dsd.wread.read(link);

		za.analyse(wf);

		NewsCombine nc = new NewsCombine((SourceDown)dsd);
		return nc.combine(wf);
	}
	


	/**
	 * Fetches and merges one sample article, then prints its text and download details.
	 */
	public static void main(String argv[]) throws Exception{

		String u = "http://www.sznews.cn/news/content/2014-05/04/content_9442001.htm";

		WebFile wf0 = one_news(u,null);

		System.out.println(wf0.getTextContent());
		System.out.println(wf0.getDownDetail());



	}



}

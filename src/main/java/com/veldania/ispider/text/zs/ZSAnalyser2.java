/*
 * Decides how to extract content from each downloaded page and records the result as WebFile
 * attributes. It tries, in order: configured text templates, then link extraction for index pages,
 * then automatic extraction chosen by site type. Site types 0 and 2 use AutoAnaNews, and type 4
 * uses AutoAnaNormal with a domain check. A page that no step recognises as an article is handed
 * to the shared LinkAnalyser as a list page. Counters for analysed and missed pages are updated
 * along the way.
 */
package com.veldania.ispider.text.zs;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebDomain;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.Html2Text;
import com.veldania.ispider.text.SpdTextTemplet;
import com.veldania.ispider.text.TextAnalyser;
import com.veldania.ispider.text.aanew.AutoAnaNews;
import com.veldania.ispider.text.aanew.AutoAnaNormal;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * ZhongSou的正文分析器
 * 
 */
public class ZSAnalyser2 extends TextAnalyser {
	/**
	 * The logger is named after ZSAnalyser, so these messages appear under that category.
	 */
	static final Logger log=Logger.getLogger(ZSAnalyser.class);
	List templates;
	public LinkAnalyser linkana;
	Properties props;
	/**
	 * Must run before analyse: it loads the templates, the link analyser and the spider properties
	 * that analyse relies on.
	 */
	public void onCreate(SourceDown down) throws Exception {
		super.onCreate(down);
		templates=down.getTextTemplates();
		linkana=new LinkAnalyser();
		linkana.onCreate(down);
		props=down.getSpider().getProperties();
	}

	/**
	 * 正文分析
	 * 
	 * 
	 */
	public void analyse(WebFile wf) {
		if(wf.isDownErr()) return;
		Source source=sourcedown.getSource();
		
		//设置网页类型
		int st=source.getSiteType();
		// Site types 0 to 4 map to source types 10 to 50, so type 2 gives 30. Any other value
		// leaves the source type unchanged.
		switch(st){
		case Source.NEWS:
			wf.setSourceType(WebFile.ST_NEWS);
			break;
		case Source.BBS:
			wf.setSourceType(WebFile.ST_BBS);
			break;
		case Source.BLOG:
			wf.setSourceType(WebFile.ST_BLOG);
			break;
		case Source.MICROBLOG:
			wf.setSourceType(WebFile.ST_MICROBLOG);
			break;
		case Source.SEARCH_ENGINE:
			wf.setSourceType(WebFile.ST_SEARCH_ENGINE);
			break;
			default:
				
		}
	
		if(templates!=null){
			// Templates are tried in list order. The first that matches the link and succeeds ends
			// the analysis, and each failure is only logged before the next template is tried.
			for(int i=0;i<templates.size();i++){
				SpdTextTemplet tm=(SpdTextTemplet)templates.get(i);
				
				if(tm.match(wf.getLink())){
					if(tm.analyse(this,wf,props)){
						wf.setAttribute("TextAnalyseMethod", tm.getName());
						return ;
					}
					else{
						wf.getWLog().info("模板分析不成功:"+tm.getName()+","+wf.getLink());
					}
				}
				else{
					wf.getWLog().info("链接格式不匹配:"+tm.getName()+","+wf.getLink());
				}
			}
		}
		
		// Index pages only yield links. They are still counted as auto-analysed and marked with
		// the "linkana" method.
		if(wf.getLink().isIndexURL()||sourcedown.isIndexLink(wf.getLink())){
			wf.setPageType(WebFile.INDEX_PAGE);
			linkana.analyse(wf);
			wf.setAttribute("TextAnalyseMethod", "linkana");
			autoAnaNum++;
			return ;
		}
		
		
		if(source.canAutoAnalyse()&&(st==Source.BLOG||st==Source.NEWS)){
			AutoAnaNews a=new AutoAnaNews(wf);
			a.parse();
			// A result type of 2 means an article was found: text, HTML, optional date, title,
			// images and in-article links are stored, and the page type becomes 2.
			if(a.getType()==2){
				wf.setAttribute("AUTO_ANALYSE", "true");
				wf.setAttribute("content",a.getArticle_text());
				wf.setAttribute("content.html",a.getArticle_html());
				
				Date d=a.getArticle_datetime();
				if(d!=null){
					wf.setAttribute("datetime",d);
				}
				wf.setAttribute("title",a.getArticle_title());
				wf.setPageType(WebFile.ARTICLE_PAGE);
				
				
				putImagesTo(wf,a.getImageurllist());
				
				addURLsToPool(wf,a.getInArticleLinks(),1);
				wf.setAttribute("_article_author_",a.getAuthor());
				wf.setAttribute("_article_editor_",a.getEditor());
				wf.setAttribute("_article_pagebox_",a.getPageBox());
				wf.setAttribute("_article_catepath_",a.getCatePath());
				wf.setAttribute("_article_source_",a.getSource());
				wf.setAttribute("_article_sourceurl_",a.getSourceUrl());

				autoAnaNum++;
				
			}
			else{
				// When no article is found, the page is treated as a list page and only its links
				// are harvested.
				wf.setPageType(WebFile.INDEX_PAGE);
				linkana.analyse(wf);
				
			}
			wf.setAttribute("TextAnalyseMethod", "auto");
			
		}
		else if(source.canAutoAnalyse()&&(st==Source.SEARCH_ENGINE)){
			AutoAnaNormal a=new AutoAnaNormal(wf);
			a.parse();
			if(a.getType()==2){
				wf.setAttribute("AUTO_ANALYSE", "true");
				wf.setAttribute("content",a.getArticle_text());
				wf.setAttribute("content.html",a.getArticle_html());
				
				Date d=a.getArticle_datetime();
				if(d!=null){
					wf.setAttribute("datetime",d);
				}
				wf.setAttribute("title",a.getArticle_title());
				wf.setPageType(WebFile.ARTICLE_PAGE);
				
				putImagesTo(wf,a.getImageurllist());
				
				addURLsToPool(wf,a.getInArticleLinks(),1);
				autoAnaNum++;
				
			}
			else if(st==Source.SEARCH_ENGINE){
				// The source's domain is compared with the domain of the URL stored under
				// "HttpConnect_URL". If either is unknown or they are equal, the page is a link
				// page. Otherwise the whole page is converted to text and stored as an article
				// under the link's title.
				String d=source.getWebDomain().getDomain();
				WebDomain wd=new WebDomain((String)wf.getAttribute("HttpConnect_URL"));
				String dl=wd.getDomain();
				
				if(d==null||dl==null||d.equalsIgnoreCase(dl)){
					wf.setPageType(WebFile.INDEX_PAGE);
					linkana.analyse(wf);
					
				}
				else{
					Html2Text h2t=new Html2Text();
					
					wf.setAttribute("AUTO_ANALYSE_2", "true");
					wf.setAttribute("content",h2t.convert(wf.getContent()));
					wf.setAttribute("content.html",wf.getContent());
					
					
					wf.setAttribute("title",wf.getLink().getTitle());
					wf.setPageType(WebFile.ARTICLE_PAGE);
					autoAnaNum++;
				}
			}
			else{
				wf.setPageType(WebFile.INDEX_PAGE);
				linkana.analyse(wf);
				
			}
			wf.setAttribute("TextAnalyseMethod", "auto");
			
		}
		else{
			// Reached when auto analysis is off or the site type is neither 0, 2 nor 4. The page
			// stays unanalysed and is counted as a miss.
			missAnaNum++;
			wf.getWLog().warn("正文分析不成功:"+wf.getLink());
			log.warn("正文分析失败："+source.getName()+" "+source.getSiteTypeName()+" "+wf.getLink().getUrlStr());
		}
		
	}
	
	

	/**
	 * Replaces each URL string in the given list with a Link resolved against the page's link. The
	 * caller's list itself is changed and then stored on the page.
	 */
	private void putImagesTo(WebFile wf,List imageurllist) {
		if(imageurllist==null) return;
		Link link=wf.getLink();
		for(int i=0;i<imageurllist.size();i++){
			String u=(String)imageurllist.get(i);
			Link l=link.createSubLink(u,null,0);
			imageurllist.set(i,l);
		}
		wf.setAttribute("ARTICLE_IMAGE_LIST",imageurllist);
		
		
	}   
	
}

/*
 * Collects link targets from an HTML page as HtmlParse callbacks arrive. Anchors give a href plus
 * their accumulated text, while area, iframe, frame and meta refresh tags give a URL with a null
 * title. Each link is stored as a two-element array {url, title} in one list that parseLinks
 * returns.
 */
package com.veldania.ispider.parse;

import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.util.SpiderHtml;
import com.veldania.ispider.util.URLMatch;

import java.util.ArrayList;
import java.util.List;

public class LinkFetch extends HtmlHandler
{
	URLMatch urlmatch;
	
	public LinkFetch(WebFile file)
	{
		urlmatch = new URLMatch(null);
		this.file = file;
	}
	
	public LinkFetch(WebFile file,String urlpattern)
	{
		urlmatch = new URLMatch(urlpattern);
		this.file = file;
	}
	
	/**
	 * The list is never reset, so each parseLinks call on the same instance appends to earlier
	 * results.
	 */
	List linklist = new ArrayList();
	WebFile file;
	
	boolean inA = false;
	StringBuffer atitle;
	String Ahref;
	
	boolean inScript = false;
	
	public void start(String name, String value, int pos)
	{
		if( "SCRIPT".equalsIgnoreCase(name) )
		{
			inScript = true;
		}

		else if( !inScript && "a".equalsIgnoreCase(name) )
		{
			// A new anchor before a close tag flushes the open one first, so unclosed anchors
			// still yield a link.
			if( inA )
			{
				end("a","</a>",pos); // 开始了一个新的 a
			}
			
			Ahref = SpiderHtml.getAttribute(value, "href");
			
			inA = true;
			atitle = new StringBuffer(128);
		}
		
		else if( "area".equalsIgnoreCase(name) )
		{
			String u = SpiderHtml.getAttribute(value, "href");
			addNewLink(u,null);			
		}
		
		else if( "iframe".equalsIgnoreCase(name) )
		{
			String u = SpiderHtml.getAttribute(value, "src");
			addNewLink(u,null);
		}
		
		else if( "frame".equalsIgnoreCase(name) )
		{
			String u = SpiderHtml.getAttribute(value, "src");
			addNewLink(u,null);
		}
		
		else if( "meta".equalsIgnoreCase(name) )
		{
			// <META HTTP-EQUIV="refresh" CONTENT="1;URL=/f?w=qq_web&title=qq_web&tid=1B539B396B8517CA" >
			String u = SpiderHtml.getAttribute(value, "content");
			if( u != null )
			{
				// The url value is read from inside the content attribute text, as in the refresh
				// example above.
				u = SpiderHtml.getAttribute(u, "url");
				addNewLink(u,null);				
			}			
		}
	}
	
	public void text(String s)
	{
		if( inA )
		{
			if( atitle != null )
			{
				atitle.append(s);
			}
		}
	}
	
	public void end(String name, String value, int pos)
	{
		// Inside a script, every close tag except the script's own is ignored.
		if( inScript ) 
		{
			if( "SCRIPT".equalsIgnoreCase(name) )
			{
				inScript = false;
			}
			else
			{
				return; // filter 
			}
		}
	
		if( "a".equalsIgnoreCase(name) )
		{
			String ts = null;
			if( atitle != null ) ts = atitle.toString();
			
			addNewLink(Ahref, ts); 		// find one Link			
			inA = false;
		}
	}
	
	private void addNewLink(String u, String title)
	{
		// Null or empty URLs are dropped silently.
		if( u == null || u.length() == 0 ) return;
		
		String[] link = new String[2];
		link[0] = u; link[1] = title;
		linklist.add(link);		
	}
	
	public List parseLinks(String html)
	{
		HtmlParse parse = new HtmlParse(this,new String[]{"a","area","link","iframe","param","embed","frame","meta","SCRIPT"});
		
		parse.parse(html);
		
		return linklist;
	}
}

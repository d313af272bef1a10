/*
 * HtmlParse callback that turns link-bearing tags into Link objects and passes each one to a
 * LinkAnalyser. Anchor state (inA, Ahref, atitle) gathers the text between <a> and </a> as the
 * link title. inScript suppresses anchor handling inside scripts, and a <base> href, once seen,
 * re-bases every later URL.
 */
package com.veldania.ispider.text.zs;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.util.SpiderHtml;

public class ZSLinkHanlder extends HtmlHandler{
	WebFile file;
	LinkAnalyser analyst;
	boolean inA=false;
	StringBuffer atitle;
	String Ahref;
	SourceDown sourcedown;
	String base_href;
	public ZSLinkHanlder(SourceDown sd,WebFile f,LinkAnalyser a){
		this.file=f;
		this.analyst=a;
		this.sourcedown=sd;
	}
	boolean inScript=false;
	public void start(String name, String value, int pos) {
		if("base".equalsIgnoreCase(name)){
			base_href=SpiderHtml.getAttribute(value, "href");
		}
		else if("SCRIPT".equalsIgnoreCase(name)){
			inScript=true;
		}
		else if(!inScript&&"a".equalsIgnoreCase(name)){
			// A new <a> while one is still open first closes the previous one, so unclosed anchors
			// still produce links.
			if(inA) end("a","</a>",pos);
			Ahref=SpiderHtml.getAttribute(value, "href");
			inA=true;
			atitle=new StringBuffer(128);
		}
		else if("area".equalsIgnoreCase(name)){
			String u=SpiderHtml.getAttribute(value, "href");
			addNewLink(u,null);
		}
		else if("iframe".equalsIgnoreCase(name)||"frame".equalsIgnoreCase(name)){
		    String u=SpiderHtml.getAttribute(value, "src");
                        // Frame sources get layer 0. Every other link uses layer 1 through the
                        // two-argument overload.
                        addNewLink(u,null,0);

		}
		else if("meta".equalsIgnoreCase(name)){
			String u=SpiderHtml.getAttribute(value, "content");
			if(u!=null){
				// Takes the "url" part of a meta content value, such as a refresh target, and
				// skips meta tags without content.
				u=SpiderHtml.getAttribute(u,"url");
				addNewLink(u,null);
			}
		}
		else if("img".equalsIgnoreCase(name)||"embed".equalsIgnoreCase(name)){
			String u=SpiderHtml.getAttribute(value, "src");
			if(u!=null){
				addNewLink(u,null);
			}
		}
	}

	public void text(String text) {
		if(inA&&atitle!=null){
			atitle.append(text);
		}

	}

	public void end(String name, String value, int pos) {
		// A stray </a> outside an open anchor adds nothing.
		if(!inScript&&inA&&"a".equalsIgnoreCase(name)){
			String ts=null;
			if(atitle!=null) ts=atitle.toString();
			// An anchor with no text is still added, with a null title.
			addNewLink(Ahref,ts);
			inA=false;
		}
		else if("SCRIPT".equalsIgnoreCase(name)){
			inScript=false;
		}
	}
	
	private void addNewLink(String u,String title){
		addNewLink(u,title,1);
	}
	private void addNewLink(String u,String title,int layer){
		if(u==null||u.length()==0) return;
		// The base href is resolved against the page's link, then the URL against that base. If
		// either step fails, the URL is kept as written.
		if(base_href!=null&&base_href.length()>0){
			Link bl=file.getLink().createSubLink(base_href,null,0);
			if(bl!=null){
				Link ul=bl.createSubLink(u,null,layer);
				if(ul!=null) u=ul.getUrlStr();
			}
		}
		
		Link l;
		// With a SourceDown present, the link is built through it. Otherwise it is resolved
		// directly from the page's link.
		if(sourcedown!=null)
			l=sourcedown.buildLink(file.getLink(),u,layer);
		else
			l=file.getLink().createSubLink(u,null,layer);
		
				
		
		// Unresolvable URLs are dropped. The title is set before the analyser decides whether to
		// keep the link.
		if(l==null) return;
		l.setTitle(title);
		analyst.addNewLink(l);
	}
	

}

/*
 * Subclass of LinkAnalyser that collects the links found on a page into a list and a numbered log
 * instead of sending them to a crawl pool. onCreate is not called, so sourcedown stays null, and
 * ZSLinkHanlder then resolves links directly from the page link. It also skips the depth limit
 * that the parent's analyse applies.
 */
package com.veldania.ispider.text.zs;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.URLMatch;

import java.util.ArrayList;
import java.util.List;

public class LinkAnaLyserTest extends LinkAnalyser{
	URLMatch urlmatch;
	URLMatch urlUnUseMatch;
	List links;
	
	public LinkAnaLyserTest(String urlas){
		super();
		urlmatch=new URLMatch(urlas);
		links=new ArrayList();
		
	}
	public void analyse(WebFile file){
		
		// Only the numbering restarts for each page. The links list and the log keep growing
		// across calls.
		anum=0;
		
		HtmlParse parse=new HtmlParse(new ZSLinkHanlder(sourcedown,file,this),
				new String[]{"base","a","area","iframe","embed"});
		parse.parse(file.getHtml());
		
	}
	int anum=0;
	StringBuffer logbuf=new StringBuffer(1024*5);
	public void addNewLink(Link l){
		if(!isMatched(l)) return;
		links.add(l);
		
		logbuf.append("[").append(++anum).append("]");
		logbuf.append(l.getUrlStr()).append(" T: ").append(l.getTitle()).append("\n");
	}
	public String getLog(){
		return logbuf.toString();
	}
	public List getLinklist(){
		return links;
	}
	public boolean isMatched(Link l){
		// The exclusion pattern is checked first, so it overrides the include pattern. A missing
		// or empty include pattern accepts every link.
		if(urlUnUseMatch!=null&&urlUnUseMatch.match(l)){
			return false;
		}
		else if(urlmatch==null||urlmatch.isEmpty()){
			
			return true;
		}
		else
			return urlmatch.match(l);
		
	}
	public static void main(String args[])throws Exception{
		
		LinkAnaLyserTest t=new LinkAnaLyserTest("http://www.sample-portal.example/[*].html");
		String url="http://www.sample-portal.example/zlzt/zgzlj/";
		WebFile f=Web.read(url);
		t.analyse(f);
		System.out.println(t.getLog());
	}
}

/*
 * Pulls the links out of a page with HtmlParse and ZSLinkHanlder and offers each accepted one to
 * the SourceDown link pool. onCreate must run before analyse, because both analyse and addNewLink
 * use sourcedown.
 */
package com.veldania.ispider.text.zs;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.down.WfLogger;
import com.veldania.ispider.parse.HtmlParse;

import org.apache.log4j.Logger;

public class LinkAnalyser {
	static final Logger log=Logger.getLogger(LinkAnalyser.class);
	SourceDown sourcedown;
	
	protected WfLogger wlog;
	
	int maxDepth;
	
	/**
	 * 初始化分析器
	 *  需要实现的方法，自定义分析器时，该方法可以实现它的一些初始化，比如读取一些文件
	 */
	public void onCreate(SourceDown sd){
		sourcedown=sd;
	}
	/**
	 * 分析文件
	 * 
	 */
	public void analyse(WebFile file){
		// A max depth of 0 means no limit. With a limit of 3, a page at depth 3 or deeper yields
		// no links.
		if(file.getLink().getDepth()>=sourcedown.getSource().getMaxDepth()
		        &&sourcedown.getSource().getMaxDepth()!=0)
			return;
		// Set before parsing, because addNewLink logs every outcome through it.
		wlog=file.getWLog();
		HtmlParse parse=new HtmlParse(new ZSLinkHanlder(sourcedown,file,this),
				new String[]{"base","a","area","iframe","embed"});
		parse.parse(file.getHtml());
		
	}
	/**
	 * 是否是匹配的
	 */
	public boolean isMatched(Link l){
		if(isExpireURL(l)) return false; 
		return true;
	}
	
	private boolean isExpireURL(Link l) {
		return false;
	}
	public void addNewLink(Link l){
		if(!isMatched(l)) return;
		// Records the deepest link depth offered so far.
		if(maxDepth<l.getDepth())
			maxDepth=l.getDepth();
		
		boolean r=sourcedown.addLinkToPool(l);
		wlog.debug(l+(r?" added ok ":" droped"));
	}


}

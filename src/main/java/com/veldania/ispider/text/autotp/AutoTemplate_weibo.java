/*
 * Pulls HTML carried inside a script block of a fetched page and decodes its JavaScript escapes.
 * It then finds repeated fragments in that HTML and builds a pick expression from them, the same
 * way AutoTemplate_BBSThread does.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.parse.JavaScriptDecode;
import com.veldania.ispider.util.SpiderExpr;

import java.util.List;

public class AutoTemplate_weibo {
	public String parseHtmlForExpr(String html) throws Exception {				
		List txtlist = new DupHtmlFinder().findDupHtmlGroup(html);
		if( txtlist == null) return null;
		if( txtlist.size()<3 ) return null;		
		return new ExprBuilder().parseSupHtmls(txtlist,0,txtlist.size()-1 );
	}
	
	/**
	 * Returns item i of the list SpiderExpr.pickUp gives for the expression, or null when pickUp
	 * gives null.
	 */
	private String getFromJS(String html1,String pick_expr,int i){
		SpiderExpr ex=new SpiderExpr(pick_expr, 0 ,true);
		List l=ex.pickUp(html1);
		if( l==null) return null;
		return (String)l.get(i);
	}
	
	private String js_convert(String html2) throws Exception{
		// Unicode escapes are converted first and the other escapes after them.
		return JavaScriptDecode.escape_convert( JavaScriptDecode.unicode_convert(html2) );
	}
	
	public static void main(String[] argv) throws Exception {
		String u1="http://s.weibo.com/weibo/%25E9%25BB%2584%25E6%258C%2596%25E6%258C%2596&b=1&nodup=1";
		String html1=Web.read(u1).getHtml();
		
		
		AutoTemplate_weibo weibo=new AutoTemplate_weibo();		
		String pick_expr="<script>STK && STK.pageletM && STK.pageletM.view({\"pid\":\"pl_weibo_feedlist\"[*]\"html\":\"[*]\"})</script>";
		// Index 1 takes the second picked item.
		String html2=weibo.getFromJS(html1, pick_expr,1);
		
		String html3= weibo.js_convert(html2);
		
		String expr=weibo.parseHtmlForExpr(html3);
		
		System.out.println("+++++++++++++++++++++++++++++++++\n");
		
		System.out.println(html3);
		
		System.out.println("+++++++++++++++++++++++++++++++++\n");
		
		System.out.println(expr);
		
		
	}
	
	
	
	
}

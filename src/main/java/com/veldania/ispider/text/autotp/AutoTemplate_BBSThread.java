/*
 * Finds a repeated group of HTML fragments in a page with DupHtmlFinder and builds one pick
 * expression from all of them. It returns null when fewer than three fragments are found. main
 * runs this on a downloaded page and prints the expression.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.debug.Web;

import java.util.List;

public class AutoTemplate_BBSThread{
	String html;
	
	public String parseHtmlForExpr(String html) throws Exception {
				
		List txtlist = new DupHtmlFinder().findDupHtmlGroup(html);
		if( txtlist == null) return null;
		if( txtlist.size()<3 ) return null;
		
		return new ExprBuilder().parseSupHtmls(txtlist,0,txtlist.size()-1 );
	}
	
	
	
	
	public static void main(String[] argv) throws Exception {
		String u1 ="http://app.sina.com.cn/catlist.php?cat=200&secondcat=201&";
		String html1=Web.read(u1).getHtml();
		AutoTemplate_BBSThread parser=new AutoTemplate_BBSThread();
		String expr=parser.parseHtmlForExpr(html1);
		System.out.println("+++++++++++++++++\n++++++++++++++++\n");
		System.out.println(expr);
		
		
	}
	
	
}

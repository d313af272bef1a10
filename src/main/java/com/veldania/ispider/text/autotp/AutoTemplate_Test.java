/*
 * Takes the element at one fixed XPath from each of three local HTML files and prints the pick
 * expression ExprBuilder builds from the three fragments.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.debug.Web;

import java.util.ArrayList;
import java.util.List;

public class AutoTemplate_Test {
	public static void main(String[] argv) throws Exception {
		
		List txtlist = new ArrayList(); 
		
		XPath xpath=new XPath("/html/body/div[2]/div/div[2]/div[2]/div/div[2]/div");
		
		String u1="e:\\blog1.html";
		String html1 = Web.read(u1).getHtml();
		String h1=xpath.pickUp(html1);
		txtlist.add(h1);
		
		String u2="e:\\blog2.html";
		String html2 = Web.read(u2).getHtml();
		String h2=xpath.pickUp(html2);
		txtlist.add(h2);
		
		String u3="e:\\blog3.html";
		String html3 = Web.read(u3).getHtml();
		String h3=xpath.pickUp(html3);
		txtlist.add(h3);
		
		
		// Indices 0 to size-1 select every fragment.
		String expr=new ExprBuilder().parseSupHtmls(txtlist,0,txtlist.size()-1 );
		System.out.println(expr);
		
	}
}

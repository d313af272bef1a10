/*
 * Turns several HTML fragments into one pick expression with "[*]" wildcards. Each selected
 * fragment is parsed into an AtTag tree, and the trees are merged into a FatTag skeleton. The
 * skeleton is written out depth first: each node's start part, then its children, then its end
 * part. Digits next to wildcards are then removed and runs of wildcards merged. At least two
 * selected fragments are needed; with fewer the result is null.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;
import com.veldania.ispider.parse.RawHtmlParse;

import java.util.ArrayList;
import java.util.List;

public class ExprBuilder{
	
		
	

	
	
	/**
	 * Both expressions are treated as fragments, so two earlier results can be merged into one.
	 */
	public String combine(String expr1,String expr2) throws Exception{
		
		List list= new ArrayList();
		list.add(expr1);
		list.add(expr2);
		
		boolean[] threadsels = new boolean[2];
		for(int i=0;i<2;i++)
			threadsels[i] = true;
		
		return parseSupHtmls( list, threadsels );
	}
	
	public String parseSupHtmls(List txtlist,int begin,int end) throws Exception{
		// Only indices begin to end are selected. Fragments past end are ignored, because
		// findSkeleton stops at the array length.
		boolean[] sels = new boolean[end+1];
		for(int i=0;i<end+1;i++)
			if( i>=begin ) sels[i]=true; else sels[i]=false;
		return parseSupHtmls(txtlist,sels);		
		
	}
	
	public String parseSupHtmls(List txtlist,boolean[] sels) throws Exception{

		if( txtlist==null || txtlist.size()==0) return null;
		
		List tagtreelist= new ArrayList (txtlist.size());
	
		for(int i=0;i<txtlist.size();i++){
			String tx =(String)txtlist.get(i);  
			AtTagHandler th= new AtTagHandler();
			RawHtmlParse parse = new RawHtmlParse(th);
			parse.parse(tx); 
			tagtreelist.add( th.getRoot());
		}
		
	
		
		
		FatTag baseroot = findSkeleton( tagtreelist,sels);
		 
		if(baseroot==null) return null;
	
		String expr = buildExpresion ( baseroot);
		
		expr = removeDigit(expr) ;
		
		expr = removeConnectedTP(expr);
		return expr;
	}
	

	 

	private FatTag findSkeleton( List tagtreelist, boolean[] sels ) {

		List<AtTag> l = new ArrayList<> ();
		for(int i=0;i<sels.length && i<tagtreelist.size();i++){
			AtTag at = (AtTag)tagtreelist.get(i); 
			if(sels[i]) l.add(at);
		}
		
		if( l.size()<2 )  return null;
		
		FatTag ft = new FatTag();
		ft.initWithSames(l);
		return ft;
	}



		
	
	private String buildExpresion(FatTag at){
		StringBuffer strb= new StringBuffer();
		strb.append( at.startExpr() );
		if(at.childs!=null)
			for(int i=0;i<at.childs.size();i++  ){
				FatTag child = at.childs.get(i);
				strb.append( buildExpresion(child) );
			}
		strb.append( at.endExpr() );
		return strb.toString();
	}
 
	
	/**
	 * Splits at each "[*]". A literal piece loses its trailing digits, and also its leading digits
	 * if it follows a wildcard. A wildcard at the start or end is dropped, and adjacent wildcards
	 * become one: "id12[*]34x" gives "id[*]x".
	 */
	public static String removeDigit(String expr){
		if(expr ==null)  return null;
		StringBuffer strb= new StringBuffer(expr.length());
		int p,lastp=0, exprlen= expr.length() ;
		while( lastp<exprlen ){
			p=expr.indexOf("[*]", lastp);
			if(p==-1) {
				// With no wildcard at all, the first piece keeps its leading digits too.
				strb.append( lastp>0 ? removeHeadDigit(expr.substring(lastp)) : expr );
				break;
			}
			if(p>lastp){
				String a=expr.substring(lastp,p);
				if(lastp>0) a=removeHeadDigit(a);
				a=removeEndDigit(a);
				strb.append(a);
				if(exprlen-p>3)
					strb.append("[*]");
				lastp=p+3;
				continue;
			}
			lastp=p+3;
		}
		return strb.toString();
	}
	

	/**
	 * Trims from the end any digits, a ':' or '-' after a digit, and a space whose five preceding
	 * characters are all digits, '-' or 年月日. "abc 12 34" stops at its last space, because the five
	 * characters before it include a space, and gives "abc 12 ". All digits give an empty string.
	 */
	private static String removeEndDigit(String txt) {
		for(int i=txt.length()-1;i>=0;i--){
			char c=txt.charAt(i);
			if( isDigit(c) ) continue;			
			if( (c==':' || c=='-') && i>0 ){
				char c1=txt.charAt(i-1);
				if( isDigit(c1) )  continue;
			}
			
			if( c==' ' && i>5 ){
				for(int j=0;j<5;j++){				
					char c1=txt.charAt(i-1-j);
					if( isDigit(c1) || c1=='-' || c1=='日' || c1=='月' || c1=='年' )  continue;
					return txt.substring(0,i+1); 
				}
				continue;
			}
			return txt.substring(0,i+1);
		}
		return "";
	}

	private static String removeHeadDigit(String txt) {
		for(int i=0;i<txt.length();i++){
			char c=txt.charAt(i);
			if( isDigit(c) ) continue;
			return txt.substring(i);
		}
		return "";
	}
	
	private static boolean isDigit(char c) {
		if(  "1234567890".indexOf(c)>=0 )
			return true;
		else
			return false;		
	}
	
	
	/**
	 * Makes the same split as removeDigit without touching digits. Then "[*] [*]" is replaced by
	 * "[*]" until the length stops changing, and a final "[*]" is cut off, so "a[*] [*] [*]b"
	 * becomes "a[*]b".
	 */
	public static String removeConnectedTP(String expr){
		if(expr ==null)  return null;
		StringBuffer strb= new StringBuffer(expr.length());
		int p,lastp=0, exprlen= expr.length() ;
		while( lastp<exprlen ){
			p=expr.indexOf("[*]", lastp);
			if(p==-1) {
				strb.append( expr.substring(lastp) );
				break;
			}
			if(p>lastp){
				String a=expr.substring(lastp,p);
				strb.append(a);
				if(exprlen-p>3)
					strb.append("[*]");
				lastp=p+3;
				continue;
			}
			lastp=p+3;
		}
		String s=strb.toString();
		int slen=s.length();
		while(true){
			String s1=Convert.replace(s, "[*] [*]", "[*]");
			int s1len=s1.length();
			if ( slen==s1len ){
				if(s.endsWith("[*]"))
					return s.substring(0, s.length()-3);
				else
					return s;
			}
			s=s1;
			slen=s1len;
		}
	}
	
	/**
	 * Demo that merges two heading expressions and prints the result.
	 */
	public static void main(String[] argv) throws Exception {
		

		String expr1 = "<h2 [*]>[[*]</h2>";
		String expr2 = "<h2 [*]>[*]</h2>";		
		
		List txtlist= new ArrayList();
		txtlist.add(expr1);
		txtlist.add(expr2);
		String expr = new ExprBuilder().parseSupHtmls( txtlist,0,txtlist.size()-1 );
		
		System.out.println(expr);
	}

	
 
	 
}

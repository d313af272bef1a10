/*
 * Turns a text node into an expression piece by comparing its cleaned text with the matching text
 * nodes of the other samples. Identical texts stay literal, and texts made only of date and time
 * characters become one wildcard. Otherwise findSmallExpr is tried, and if it gives nothing the
 * result is the shared prefix and suffix around one "[*]".
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;

import java.util.List;

public class AtTag_Text extends AtTag {

	public AtTag_Text(String v) {
		super("_TEXT_", v, 0);
	}
 
	public String startExpr(List sames){
		String v = this.reqularText( this.value);
		if( v.length()==0) return "";
		 
		// The same two flags go to every checkAndRemove_TP call below, and withTP[0] and withTP[1]
		// then decide whether a leading and a trailing "[*]" are added to the result.
		boolean[] withTP = new boolean[2]; 
		v =checkAndRemove_TP(withTP, v);		
		 
		
		String[] sa = new String[sames.size() ];
		boolean fullsame = true;
		
		for(int i=0;i<sames.size();i++){
			sa[i]= checkAndRemove_TP(withTP , this.reqularText( ((AtTag)sames.get(i) ).value ) );
			if(fullsame && !v.equals( sa[i])) fullsame = false;
		}
		
		if(fullsame) return  (withTP[0]?"[*]":"")+v+(withTP[1]?"[*]":"");
		// This runs after the identity check, so identical date texts still stay literal.
		if( isTimeFormat( v) )return "[*]";
		
		
		String r=findSmallExpr(v,sa);
		
		if( r!=null ) 
			return (withTP[0]?"[*]":"")+r+(withTP[1]?"[*]":"");
			
		
		int bl,el, psl = v.length();
		int fbl = psl, fel = fbl, slen = psl;		 	 
		
		for(int k=0;k<sa.length;k++){
			if(slen>sa[k].length()) slen = sa[k].length();
			bl = sameLenFromBegin(v, sa[k]);
			el = sameLenFromEnd(v, sa[k]); 
			if( bl < fbl ) fbl = bl;	 
			if( el < fel ) fel = el;
		}
		
		// Wildcards get a different marker on each side, so a "[*]" found in both texts never
		// counts as common text.
		String v0=Convert.replace(v,"[*]","{#}");
		for(int k=0;k<sa.length;k++){
			String v1=Convert.replace(sa[k],"[*]","<$>");
			if(slen>sa[k].length()) slen = sa[k].length();
			bl = sameLenFromBegin(v0, v1);
			el = sameLenFromEnd(v0, v1); 
			if( bl < fbl ) fbl = bl;	 
			if( el < fel ) fel = el;
		}

		// Keeps head and tail from overlapping in the shortest text: with fbl 2, fel 2 and slen 2,
		// fel drops to 0 and the tail is empty.
		if( fel+fbl>slen ) fel = slen-fbl;
		String head = v.substring(0, fbl);
		
		if( head.endsWith("=\"http://") || head.endsWith("=http://") || head.endsWith("= http://") )
			head = head.substring(0, head.length()-7);
		
		String tail = v.substring(psl-fel, psl);
		return (withTP[0]?"[*]":"")+head + "[*]" + tail + (withTP[1]?"[*]":"") ;
	}

	private boolean isTimeFormat(String v) {
		for(int i=0;i<v.length();i++){
			char c=v.charAt(i);
			if( "0123456789/: 年月日时分秒-\\".indexOf(c)<0)	return false;
		}
		return true;
	}

	public String endExpr(List sames){
		return "";
	}
}

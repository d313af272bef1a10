/*
 * Holds the tags of one visual line of a page together with the container tag that opened the
 * line. Builders add tags in document order. The other methods inspect that list to judge the
 * line: whether it reads as a same-domain category path, how much of its text is anchor text,
 * whether it is only centered images, and whether its container matches another line's. add sets
 * the body flag, and itIsBody and itIsNotBody overwrite it and push the decision down to every
 * tag.
 */
package com.veldania.ispider.text.aanew;

import java.util.ArrayList;
import java.util.List;

public class TxtLine{
	
	private final static int MAX_ONECATE_LENGTH = 10;

	AATag container;
	
	List<AATag> lists;
	
	public TxtLine(AATag ct){
		this.container = ct;
	}
	
	boolean hasBody = false;
	
	public void add(AATag tag){
		if( lists == null )lists = new ArrayList<AATag>();
		lists.add(tag);
		if( tag.isBody ) hasBody = true;
	}
	
	public void print(){
		if( lists == null )return;
		System.out.println(" container : " + container.value + (hasBody?"HasBody":"") );
		for( int i = 0; i < lists.size(); i++ )
			System.out.println(lists.get(i));
	}
	String _catePath;// calcCatePath  
	/**
	 * Scores the line as a category path: linked text alternating with unlinked separators, such
	 * as "Home > News". Any mismatch returns 0. Otherwise the result is the average anchor
	 * characters per link, capped at 10, plus any positive separator bonus, and the joined text is
	 * stored in _catePath.
	 */
	public int calcCatePath(String domain){
		if( lists == null || lists.size() == 0 )return 0;
		if( container == null )return 0;
		if( container.charnum_A + container.charnum_nA > 100 )return 0;
		
		// begin and end are the first and last linked text tags, and any tag over 100 characters
		// met on the way rejects the line.
		int begin = -1;
		for( int i = 0; i< lists.size(); i++){
			AATag ati = lists.get(i);
			if( ati.charnum_A + ati.charnum_nA > 100 )return 0;
			
			if( ati.inA && ati.isTxt() ){ begin = i; break; }
		}
		if( begin == -1 ) return 0;
		
		int end = -1;
		for( int i = lists.size()-1; i >= 0; i-- ){
			AATag ati = lists.get(i);
			if( ati.charnum_A + ati.charnum_nA > 100 )return 0;

			if( ati.inA && ati.isTxt() ){ end = i; break; }
		}
		
		StringBuffer strb = new StringBuffer();
		
		int num = 1;
		int clen = 0;
		int m = 0;
		// Steps by two from begin: each linked same-domain text tag must be followed by an
		// unlinked separator. The length limit grows with num, so the k-th link may have up to
		// 10*k characters.
		for(int i = begin; i < end; i+=2 ){
			AATag ati = lists.get(i);
			if(  ati.isTxt() && 
					ati.value.length() > MAX_ONECATE_LENGTH * num )return 0;

			AATag atii = lists.get(i+1);
			if( ati.inA && ati.isTxt() && atii.inA==false && AAUtil.sameDomain(ati, domain) ){
				strb.append(ati.value).append(">");
				clen+=ati.charnum_A;

				// A separator holding ">" adds 20. Otherwise each character beyond three subtracts
				// one, so "  |  " (length 5) subtracts 2.
				if( atii.value.indexOf(">")>=0 ) m+=20;
				else{
					int iivl = atii.value.length();
					if(iivl>3) m -= (iivl - 3);
				}

				num++;
			}else  {
				return 0;
			}
		}
		// num starts at 1 and grows once per link in the loop, so ten or more links before the
		// last one reject the line.
		if( num > 10 )return 0;
		AATag ate = lists.get(end);
		if( ate.inA && ate.isTxt() && AAUtil.sameDomain(ate, domain)){
			if( ate.value.length() > MAX_ONECATE_LENGTH * num )return 0;
			strb.append(ate.value);
			clen += ate.charnum_A;
			
			_catePath = strb.toString();
			// Example: "Home" (4 anchor chars), separator ">", then "News" (4). The loop adds 4,
			// num becomes 2 and m becomes 20. The last link adds 4, clen = 8/2 = 4, and the result
			// is 4+20 = 24.
			clen /= num;
			if( clen > MAX_ONECATE_LENGTH ) clen = MAX_ONECATE_LENGTH;
			
			return clen + (m>0?m:0);
		}
		else return 0;
	}
	
	public boolean hasBody(){
		return hasBody;
	}

	/**
	 * 父节点一样，并且自己也一样, 这样的情况可以开始划块
	 */
	public boolean similarContainerWith(TxtLine tl) {
		// True only when both containers share the same parent object and have equal value
		// strings.
		if( tl.container.parent != container.parent )return false;
		if( tl.container.value.equals(container.value) )return true;
		return false;
	}
	/**
	 * 父节点一样，并且自己也一样, 这样的情况可以开始划块
	 */
	public boolean sameContainerWith(TxtLine tl) {
		if( tl.container.parent != container.parent )return false;
		if( tl.container.value.equals(container.value) )return true;
		return false;
	}
	
	/**
	 * Different parents are still accepted when their values are equal and the two ancestor chains
	 * match tag names level by level until they meet. Reaching null on either side first rejects
	 * the pair.
	 */
	public boolean similarContainerWith_normal(TxtLine tl) {
		if( tl.container.parent != container.parent ){
			
			AATag at1 = tl.container.parent;
			AATag at2 = container.parent;
			
			if( at1 == null || at2 == null || ! at1.value.equals(at2.value) ) return false;
			while( true ){
				if( at1 == at2 )break;
				if( at1 == null || at2 == null ) return false;
				if( ! at1.name.equals(at2.name) ) return false;
				
				at1 = at1.parent;
				at2 = at2.parent;
			}
		}
		if( tl.container.value.equals(container.value) )return true;
		return false;
	}
	
	/**
	 * 
	 * @param arate 当小于这个比例时返回 true
	 */
	public boolean lessAnchor(double arate){
		// Text counts its anchor and non-anchor characters, and each img counts 3 on its side.
		// Example: 20 anchor chars out of 100 with arate 0.3 gives 20 < 30, so true.
		int cnum_a = 0;
		int cnum_na = 0;
		if( lists == null ) return false;
		for(int i = 0; i < lists.size(); i++ ){
			AATag t = lists.get(i);
			if( t.isTxt() ){
				cnum_a += t.charnum_A;
				cnum_na += t.charnum_nA;
				continue;
			}
			if( t.name.equals("img") ){
				if( t.inA )cnum_a += 3;
				else cnum_na += 3;
				continue;
			}
		}
		if( cnum_a == 0 ) return true;
		if( cnum_a < (cnum_a + cnum_na)*arate ) return true;
		return false;
	}

	public void itIsBody() {
		// With no tags the flag is left unchanged, whereas itIsNotBody clears it before checking.
		if( lists == null ) return;
		hasBody = true;
		for(int i = 0; i < lists.size(); i++ ){
			AATag t = lists.get(i);
			t.itIsBody();
		}
	}
	
	public void itIsNotBody() {
		hasBody = false;
		if( lists == null ) return;
		for(int i = 0; i < lists.size(); i++ ){
			AATag t = lists.get(i);
			t.itIsNotBody();
		}
	}
	
	public boolean inTag(AATag artag) {
		if( container == null )return false;
		return container.isIn(artag);
	}
	/**
	 * 居中显示的图片哦
	 */
	public boolean isCenterImg(){
		// lists is only created by add, so a non-null list always has a tag; true means every tag
		// is a centered img.
		if( lists == null )return false;
		for(int i = 0; i < lists.size(); i++ ){
			AATag t = lists.get(i);
			if( !"img".equals(t.name) )return false;
			if( ! t.inCenter )return false; // 不是居中图片, 不要哦
		}
		return true;
	}
	
	public boolean hasImg(){
		if(lists==null)return false;
		for(int i = 0; i < lists.size(); i++ ){
			AATag t = lists.get(i);
			if( "img".equals(t.name) ) return true;
		}
		return false;
	}
	
	public String getLineTxt(String separator) {
		if( lists == null )return null;
		StringBuffer strb = new StringBuffer();
		for(int i = 0; i < lists.size(); i++ ){
			AATag a = lists.get(i);
			if( a.isTxt() ){
				// The separator goes only between text tags, so images leave no gap.
				if( strb.length() > 0 )strb.append(separator);
				strb.append(a.value);
			}
		}
		return strb.toString();
	}
	/**
	 * Adds into the caller's array: index 0 gets anchor chars and index 1 non-anchor chars, so the
	 * caller must zero it first.
	 */
	public void statCharNum(int[] charnum) {
		if( lists == null )return;
		for(int i = 0; i < lists.size(); i++ ){
			AATag a = lists.get(i);
			charnum[0]+=a.charnum_A;
			charnum[1]+=a.charnum_nA;
		}
	}
	
	public boolean shouldNewLine(){
		if( lists == null )return false;
		for(int i = 0; i < lists.size(); i++ ){
			AATag a = lists.get(i);
			if( a.shouldNewLine() )return true;
		}
		return false;
	}

	public boolean notAllInA() {
		if( lists == null )return false;
		for(int i = 0; i < lists.size(); i++ ){
			AATag a = lists.get(i);
			if( a.inA == false )return true;
		}
		return false;
	}
}

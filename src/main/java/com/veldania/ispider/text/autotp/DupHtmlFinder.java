/*
 * Finds the part of a page that repeats and returns the raw HTML of each repetition. The page is
 * parsed into a Tag tree, and the walk goes into the child with the largest text area while that
 * area is at least a sixth of the page's. The children of the node reached are then searched for
 * similar siblings: first one tag at a time, then in groups of one, two and three tags. Fragments
 * are cut from the html field, which findDupHtmlGroup sets before the other methods read it.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.parse.RawHtmlParse;
import com.veldania.ispider.text.html.Tag;

import java.util.ArrayList;
import java.util.List;

public class DupHtmlFinder{
	String html;
	public List findDupHtmlGroup(String html){
		this.html = html;
		TagHandler_Dup th= new TagHandler_Dup();
		RawHtmlParse parse = new RawHtmlParse( th);		
		parse.parse(html );
		
		Tag root= th.getRoot();
		
		long scope = root.countWordWidth();
		scope = scope*root.countWordHeight(3);
		long scopelimit = scope/6;
		
		root.countWordTop();
		Tag t= findMaxChilds(root, scopelimit);
		
		List txtlist = findDup(t);
		// Fewer than three single-tag matches are dropped so the group searches get a turn. A null
		// from a search means the node has too few children, and the larger group sizes are then
		// skipped, since they need even more.
		if( txtlist!=null && txtlist.size()<3) txtlist.clear();
		
		if( txtlist!=null && txtlist.size()==0) txtlist = findDupGroup(t,1);
		if( txtlist!=null && txtlist.size()==0) txtlist = findDupGroup(t,2);
		if( txtlist!=null && txtlist.size()==0) txtlist = findDupGroup(t,3);
		
		
		return txtlist;
	}
	
	

	
	 
	
	/**
	 * For each child with nonzero word height, gathers it and every later sibling with the same
	 * name, child count and child names. It accepts the first set that reaches half of the
	 * children, leaving out ul tags and the zero-height children seen so far. For 10 children with
	 * 2 ul and none empty, that is 4. Returns an empty list when no set qualifies.
	 */
	private List findDup( Tag tag ){
		if( tag==null) return null;
		if( tag.childs == null) return null;
		
		int cnum =tag.childs.size();
		int ul_n=0;
		for(int i=0;i<cnum;i++){
			Tag t = (Tag)tag.childs.get(i) ;
			if( "ul".equals(t.name) ) ul_n++;
		}
		
		int zeroH=0;
		List duplist=new ArrayList(cnum );
		for(int i=0;i<cnum-1 ;i++){
			Tag t=(Tag)tag.childs.get(i) ;
			if( t.wordHeight==0 ) {
				zeroH++;
				continue;
			}
			duplist.add( getHtmlOfTag(t,(Tag)tag.childs.get(i+1) ) );
			for(int j=i+1;j<cnum;j++){
				Tag tj =(Tag)tag.childs.get(j) ;
				if( isSimilarL2(t,tj)){
					if( j+1<cnum ){
						duplist.add( getHtmlOfTag(tj, (Tag)tag.childs.get(j+1) ) );
					}else{						
						// The last sibling has no next sibling to end at, so its fragment runs to
						// the start of whatever follows the parent.
						int end = findTagEnd( tag );
						duplist.add( getHtmlOfTag(tj, end) );
					}
				}
			}
			if( duplist.size() >= (cnum-ul_n-zeroH)/2 ) return duplist;
			duplist.clear();
		}		
		return duplist;
	}
	
	/**
	 * Climbs the ancestors and returns the start of the first following sibling found at any
	 * level, or the html length when there is none.
	 */
	private int findTagEnd(Tag tag) {
		Tag t=tag;
		while(t.parent!=null){
			for(int i=0;i<t.parent.childs.size() ;i++){
				Tag ti=(Tag)t.parent.childs.get(i);
				if( ti==t ){					
					if( i<t.parent.childs.size()-1 ){
						return ((Tag)t.parent.childs.get(i+1) ).getP();
					}
					break;
				}					
			}			
			t=t.parent;
		}
		return html.length();
	}

	private String getHtmlOfTag(Tag t,Tag next_t){
		int begin=t.getP();
		int end=next_t.getP();
		return html.substring(begin, end);
	}
	
	private String getHtmlOfTag(Tag t,int end){
		int begin=t.getP();
		return html.substring(begin, end);
	}
 
	
	

	
	
	private boolean isSimilarL2(Tag t1,Tag t2){
		if( !t1.name.equals(t2.name) ) return false;
		if( t1.getChildsNum()!=t2.getChildsNum() ) return false;
		if( t1.getChildsNum()==0 ) return true; 
		for(int i=0;i<t1.childs.size();i++){
			Tag ct1=(Tag)t1.childs.get(i);
			Tag ct2=(Tag)t2.childs.get(i);
			if( !isSimilarL1(ct1,ct2) ) return false;
		}
		return true;
	}
	
	/**
	 * Ties keep the earlier child, because only a strictly larger area replaces best; a leaf is
	 * returned as it is.
	 */
	private Tag findMaxChilds(Tag tag,long scopelimit) {
		Tag cur= tag;				  
		
		while( cur.childs!=null ){
			Tag best= (Tag)cur.childs.get(0);
			long bestSize= best.wordWidth * best.wordHeight ;
			for( int i=1;i<cur.childs.size() ;i++){
				Tag ti =(Tag)cur.childs.get(i);
				long size = (long)ti.wordWidth * ti.wordHeight ;
				if( size > bestSize  ){
					best=ti;
					bestSize= size;
				}
			}
			if( bestSize<scopelimit) return cur;
			cur=best;
		}
		return cur;
	}
	
	
	
	private boolean isSimilarL1(Tag t1,Tag t2){
		if( !t1.name.equals(t2.name) ) return false;
		return true;
	}
	
	
	/**
	 * Compares the run of gsize siblings starting at i with the runs taken every gsize positions
	 * after it, matching on tag name and parameter lists. A matching run that reaches the last
	 * child is not added. More runs than (cnum-ul_n)/2/gsize ends the search; with 12 children, no
	 * ul and gsize 2 that means at least 4. A single fragment is cleared.
	 */
	private List findDupGroup( Tag tag ,int gsize){
		if( tag==null) return null;
		if( tag.childs == null) return null;
		
		int cnum =tag.childs.size();
		if( cnum<gsize+3 ) return null;
		
		int ul_n=0;
		for(int i=0;i<cnum;i++){
			Tag t = (Tag)tag.childs.get(i) ;
			if( "ul".equals(t.name) ) ul_n++;
		}		
		
		List duplist=new ArrayList(cnum );
		
		Tag[] gt = new Tag[gsize];
		
		for(int i=0;i<cnum-gsize ;i++){			
			for(int k=0;k<gsize;k++)
				gt[k]=(Tag)tag.childs.get(i+k );
			
			duplist.clear();
			duplist.add( getHtmlOfTag(gt[0],(Tag)tag.childs.get(i+gsize) ) );
			
			for(int j=i+gsize;j<cnum-gsize+1 ;j+=gsize ){
				Tag[] gtj = new Tag[gsize];
				for(int k=0;k<gsize;k++)
					gtj[k]=(Tag)tag.childs.get(j+k );
				
				if( isSimilarGT(gt, gtj) ){
					if( j+gsize<cnum){
						duplist.add( getHtmlOfTag(gtj[0],(Tag)tag.childs.get(j+gsize) ) );
					}
				}
			}
			if( duplist.size() > (cnum-ul_n)/2/gsize) 
				break;
		}		
		if( duplist.size() ==1 )
			duplist.clear();
		return duplist;
	}

	private boolean isSimilarGT(Tag[] gt, Tag[] gtj) {
		int gsize= gt.length;
		for(int i=0;i<gsize;i++)
			if( !isSimilarTagName( gt[i],gtj[i]) ) return false;
		return true;
	}

	private boolean isSimilarTagName(Tag t1, Tag t2) {
		if( !t1.name.equals(t2.name) ) return false;
		List pl1 = TagTool.getParamList(t1.value);
		List pl2 = TagTool.getParamList(t2.value);
		if( pl1.size() != pl2.size()) return false;
		for(int i=0;i<pl1.size() ;i++ ){
			String p1=(String)pl1.get(i);
			String p2=(String)pl2.get(i);
			if( !p1.equals(p2) ) return false;
		}		 
		return true;
	}
}

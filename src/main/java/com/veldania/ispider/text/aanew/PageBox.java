/*
 * Sparse table of an article's page links indexed by page number, growing when a larger index
 * arrives. max tracks the highest index ever set, and getLink turns out-of-range indices into
 * null. absorb merges another box without overwriting entries already present. A separate optional
 * link is kept for the full-text version.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.down.Link;

public class PageBox {

	
	
	Link[] links ;
	/**
	 * Initial capacity; after growth it holds the current array length.
	 */
	int size = 100;
	int max ; 
	
	public PageBox(){
		links = new Link[size];
		max = 0;
	}
	
	/**
	 * Overwrites any link already at index n; an index at or past capacity grows the array first.
	 * Numbers over 9999, such as a long id in the anchor text, are no page numbers and are ignored.
	 */
	public void add(int n,Link lk){
		if(n>9999)
			return;
		if(n>=size){
			this.extendSize(n);
		}
		links[n] = lk;
		if(max<n){
			max = n;
		}
	}
	Link full = null;
	public void setFull(Link lk){
		full = lk;
	}
	public Link getFull(){
		return full;
	}
	
	/**
	 * Grows to n plus 32 slots and copies the old ones; n 150 gives 182.
	 */
	private void extendSize(int n){
		Link[] lks = new Link[n+32];
		for(int i=0;i<size;i++){
			lks[i] = links[i];
		}
		size = n + 32;
		links = lks; 
	}
	
	public String toString(){
		StringBuffer strb = new StringBuffer();
		for(int i=0;i<=max;i++){
			if(links[i]!=null){
				strb.append("[").append(i).append("]")
				.append(links[i].getUrlStr()).append("\n");
			}
		}
		if(full!=null){
			strb.append("[全文]").append(full.getUrlStr()).append("\n");
		}
		return strb.toString();
	}

	public int getMax() {
		return max;
	}
	public Link getLink(int i ){
		if(i<0 || i>max){
			return null;
		}else{
			return links[i];
		}
		
	}
	
	/**
	 * Index 3 present in both boxes keeps this box's link; index 4 only in pb0 is copied and
	 * counted.
	 */
	public int absorb(PageBox pb0) {
		// 把 pb0 中本对象还没有的分页连接加进来，返回新加的个数
		int n = 0;
		for(int i=0;i<=pb0.getMax();i++){
			Link lk = pb0.getLink(i);
			if(lk==null ){
				continue;
			}
			if( this.getLink(i)==null ){
				this.add(i, lk);
				n++;
			}
		}
		return n;
	}
	
}

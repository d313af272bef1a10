/*
 * Splits a tag tree into TxtLine objects with a depth-first walk. A tag that starts a new line
 * closes the current line. Text, img, object and embed tags join the current line, which is
 * created lazily with the current container. The walk stops ten lines after endAt closes, and
 * titleAt keeps the index of the last line holding a title tag. parse must run before getList.
 */
package com.veldania.ispider.text.aanew;

import java.util.ArrayList;
import java.util.List;

public class TxtLineBuilder {

	AATag endAt;
	int endnum = 0;
	
	public TxtLineBuilder(AATag endAt){
		this.endAt = endAt;
	}
	
	/**
	 * Resets all walk state, so one builder can parse several trees.
	 */
	public void parse(AATag root){
		finished = false;
		endnum = 0;
		lists = new ArrayList<TxtLine>(1024);
		
		curline = null;
		titleAt = -1;
		container = root;
		
		parse_one(root);
	}
	
	private void parse_one(AATag root) {
		if( finished )return;
		
		if( root.visibility == false )return;
		begin(root);
		
		if( root.childs != null ){
			for( int i = 0; i < root.childs.size(); i++ ){
				Object o =root.childs.get(i);
				AATag c = (AATag)o;
				parse_one(c);
			}
		}
		
		end(root);
	}
	
	private void end(AATag tag) {
		if( endAt == tag ){
			// Sets the stop point ten lines past the current count, so content just after endAt is
			// still collected.
			endnum = lists.size() + 10;
			// endAt 不能结束，这个后面还要再走一段
		}
		if( forceInLine ){
			if( forceInLine_tag == tag ){
				forceInLine = false;
			}
		}
		
		if( endnum > 0 ){
			// Checked on every end, so the walk stops once the line count reaches the target;
			// finished also blocks further recursion in parse_one.
			if( endnum <= lists.size() ){
				finished = true;
				// 用 finished 后续的不用再进行 begin 和 end 了
			}
		}
		
		if( curline != null ){
			// 那么当前结束的是当前行了?
			if( curline.container == tag ){
				curline = null;
				container = null;
			}
		}
		// While no line is open, closing the current container moves container up to its parent
		// for any text that follows.
		if( curline == null ){
			if( container == tag ){
				container = tag.parent;
			}
		}
	}

	private void begin(AATag tag) {
		if( container == null ) container = tag;
		
		// A br or hr joins the current line, or opens one, without closing it.
		if( tag.name.equals("br") || tag.name.equals("hr") ){
			if( curline == null ) {
				curline = new TxtLine(container );
				lists.add(curline);
			}
			curline.add(tag); // hr, 包含在内
			return;
		}
			
		if( (!forceInLine) && tag.wouldNewLine() ){
			// 新的一行开始
			curline = null;
			container = tag;
			
			// Rows under 60 characters become a single line until end reaches this same row tag.
			if( tag.name.equals("tr") ){
				if(tag.charnum_A + tag.charnum_nA < 60 ){
					forceInLine = true;
					forceInLine_tag = tag;
				}
			}
		}else {
			if( tag.isTxt() || "img".equals(tag.name) || "object".equals(tag.name) || "embed".equals(tag.name) ){
				if( curline == null ) {
					curline = new TxtLine(container );
					lists.add(curline);
				}
				curline.add(tag);
				if( tag.isTitle ){
					titleAt = lists.size()-1;
				}
			}
		}
	}
	boolean forceInLine = false;
	AATag forceInLine_tag;
	
	TxtLine curline = null;
	
	List<TxtLine> lists;
	public List<TxtLine> getList(){
		return lists;
	}
	boolean finished = false;
	int titleAt;
	AATag container;
}

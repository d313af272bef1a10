/*
 * Walks visible tags depth-first and gathers text tags into a line buffer. The buffer is scored
 * whenever a br or hr tag, or a tag that starts a new line, closes it. Each buffered text tag
 * scores itself against title_hit through findTitleTag. The tag with the highest title_mark so far
 * becomes the result. Table rows under 60 characters stay on one line until the row ends.
 */
package com.veldania.ispider.text.aanew;

import java.util.ArrayList;
import java.util.List;

/**
 *	 根据 title_hit 选 tag
 */
public class TitleFinder{
	
	String title_hit;
	int tm_type;
	public TitleFinder( String title_hit, int tm_type )
	{
		this.title_hit = title_hit;
		this.tm_type = tm_type;
	}
	
	/**
	 * @param root
	 * @return 找到的title
	 */
	public AATag findIn( AATag root )
	{
		txtlist = new ArrayList<AATag_Text>();
		
		parse_one(root);
		// Flushes the last buffered line, which no break closed.
		checkTitle();
		
		return _titleTag;
	}
	
	AATag _titleTag;
	String _title;
	
	List<AATag_Text> txtlist;
	
	private void parse_one(AATag root) {
	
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
	int numInALine = 0;
	AATag lastTagInALine; // 一行的最后一个tag
	
	private void end(AATag tag) {
		if( forceInLine ){
			if( forceInLine_tag == tag ){
				forceInLine = false;
			}
		}
	}

	boolean forceInLine = false;
	AATag forceInLine_tag;
	private void begin(AATag tag) {
		if( tag.name.equals("br") || tag.name.equals("hr") ){
			checkTitle();
			return;
		}
			
		if( (!forceInLine) && tag.wouldNewLine() ){
			checkTitle();

			if( tag.name.equals("tr") ){
				if(tag.charnum_A + tag.charnum_nA < 60 ){
					forceInLine = true;
					forceInLine_tag = tag;
				}
			}
		}else {
			if( tag.isTxt() ){
				txtlist.add((AATag_Text)tag);
			}
		}
	}
	
	int max_m = 0;
	private void checkTitle() {
		if( txtlist.size() == 0 ) return;
		for( AATag_Text tg : txtlist ){
			// The last argument tells the tag whether it is alone on its line.
			tg.findTitleTag(title_hit, tm_type, (txtlist.size()==1) );
			
			// Strict greater-than keeps the earliest tag on ties, and only marks above zero can
			// win. max_m and _titleTag are not reset by findIn, so a later call keeps the old tag
			// unless a new mark beats the old maximum.
			if(tg.title_mark > max_m){
				_titleTag = tg;
				max_m = tg.title_mark;
			}
		}
		txtlist.clear();
	}
}

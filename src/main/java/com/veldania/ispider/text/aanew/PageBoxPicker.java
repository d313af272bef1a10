/*
 * Scans a text line's tags for anchors whose text is a page number, optionally wrapped in one
 * bracket pair, or contains "全文", and turns their hrefs into sub-links kept in a lazily created
 * PageBox. parse returns 1 once a box exists, -1 when the line had anchor tags but no box exists
 * yet, and 0 otherwise. The box lives on the picker across calls, so after one hit every later
 * call on a line with tags also returns 1.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.common.util.Convert;
import com.veldania.ispider.down.Link;

import java.util.List;

public class PageBoxPicker{
	
	Link link;
	public PageBoxPicker(Link link){
		this.link = link;
	}
	
	/**
	 * @return
	 * 	-1 : 存在可疑行
	 * 	 0 : 不是分页行
	 *   1 : 确定是分页行
	 */
	public int parse(TxtLine tl){
		List cl = tl.lists;
		if( cl == null )return 0;
		
		int ret = 0;
		for( int i = 0; i < cl.size(); i++ ){
			AATag t = (AATag)cl.get(i);
			if( t.inA ){
				ret = -1;
				
				// getPageNumStr returns the digits without their bracket pair, so "[3]" is added to the
				// box as page 3.
				String t0 = getPageNumStr(t.value);
				if( t0 != null ){
					// 是数字
					int n = Convert.getint(t0);
					
					String u = t.getInAHref();
					if( u != null ){
						Link lk = link.createSubLink(u, null, 0);
						if(lk != null){
							addToBox(n, lk);
						}
					}
				}
				
				if( t.value.indexOf("全文")>=0 ){
					String u = t.getInAHref();
					if( u != null ){
						Link lk = link.createSubLink(u, null, 0);
						if(lk != null){
							if( pagebox == null )pagebox = new PageBox();
							pagebox.setFull(lk);
						}
					}
				}
			}
		}
		if( pagebox != null )return 1; // 确定是分页行
		else return ret;
	}

	private void addToBox(int n, Link lk) {
		if( pagebox == null )pagebox = new PageBox();
		pagebox.add(n, lk);
	}
	
	private  String getPageNumStr(String txt){
		if( txt == null )return null;
		txt = txt.trim();
		if(txt.length() == 0 )return null;
		
		char begin = txt.charAt(0);
		char end = txt.charAt(txt.length()-1);
		// Only one matching pair is stripped: "(12)" becomes "12", while "[12" keeps its bracket
		// and then fails the digit check.
		if( begin == '[' && end == ']' )txt = txt.substring(1, txt.length()-1);
		else if( begin == '(' && end == ')' )txt = txt.substring(1, txt.length()-1);
		else if( begin == '<' && end == '>' )txt = txt.substring(1, txt.length()-1);
		else if( begin == '【' && end == '】' )txt = txt.substring(1, txt.length()-1);
		
		for( int i = 0; i < txt.length(); i++ ){
			char c = txt.charAt(i);
			if( c < '0' || c > '9' )return null;
		}
		return txt;
	}
	
	PageBox pagebox;
	public PageBox getPageBox(){
		return pagebox;
	}
}

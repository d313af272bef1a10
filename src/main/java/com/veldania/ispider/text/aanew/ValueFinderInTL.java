/*
 * Looks through a tag list for the first trimmed text that contains the keyword at its start,
 * after a blank, or after one of frontchars, and extracts the value that follows. On success find
 * sets _tag and _value and returns true.
 */
package com.veldania.ispider.text.aanew;

import java.util.List;

public class ValueFinderInTL {
	List atlist;
	public ValueFinderInTL(List tl){
		this.atlist = tl;
	}

	AATag _tag;
	String _value;
	public boolean find(String keywords, String frontchars, int maxlen){
		_tag = null;
		_value = null;
		
		for( int i = 0; i < atlist.size(); i++ ){
			AATag t = (AATag)atlist.get(i);
			String txt = t.value.trim();
			int p = txt.indexOf(keywords);
			if( p >= 0 ){
				if( p>0 ){
					char c = txt.charAt(p-1);
					if( frontchars.indexOf(c)>= 0 || AAUtil.isBlank(c) ){
						//ok
					}else continue;
				}
				
				// Counts what follows the keyword. Example: "作者:" has 3-0-2 = 1 < 2, so the next
				// tag's value is taken if it is longer than one character; otherwise the search
				// moves on.
				if( txt.length() - p - keywords.length() < 2 ){
					// 关键字后面没有内容时，取下一个 tag 的值
					if( i < atlist.size() - 1 ){
						AATag at = (AATag)atlist.get(i+1);
						if( at != null ){
							if( at.value != null && at.value.length()>1){
								_tag = at;
								_value = _tag.value;
								return true;
							}
						}
					}
					continue;
				}
				
				int klen = keywords.length();
				char c = txt.charAt(p+klen);
				int ab = p+klen;
				// A half- or full-width colon right after the keyword is skipped.
				if( c == '：' || c==':' )
					ab = p+klen+1;
				
				int end = txt.length();
				// The value runs to the first blank and is accepted only if shorter than maxlen; a
				// longer one lets the search continue with later tags.
				for(int j = ab; j < end; j++){
					char cj = txt.charAt(j);
					if( AAUtil.isBlank(cj) ){
						end = j;
						break;
					}
				}
				if( end - ab < maxlen ){
					_tag = t;
					_value = txt.substring(ab, end);
					return true;
				}else{
					continue;
				}
			}
		}
		return false;
	}
}

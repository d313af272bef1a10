/*
 * Walks an AATag tree depth first and builds two outputs side by side: plain text and a reduced
 * HTML copy of the article body. begin runs for a tag before its children and end after them, and
 * only children that are both visible and have body are entered. Anchor tags add spaces and
 * collect their resolved hrefs, and image tags collect their resolved src values. Text length is
 * counted both overall and inside anchors so tooManyTxtInA can judge link density. parse makes new
 * buffers, but the counters and both lists carry over from earlier calls.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.util.SpiderHtml;

import java.util.ArrayList;
import java.util.List;

/**
 * 利用 网页块分析结果 提取出 正文内容
 */
public class ContentPicker {

	StringBuffer text;
	StringBuffer html;
	Link link;
	
	/**
	 * Null until the first image resolves; holds the URL strings of sub-links made from the page
	 * Link.
	 */
	List imageList;
	List aList ; 
	
	public ContentPicker(Link link){
		this.link = link;
	}
	
	/**
	 * Running character totals of all text nodes and of text nodes inside anchors; parse does not
	 * reset them.
	 */
	int txtlen = 0;
	int inAlen = 0;
	public void parse(AATag root){

		text = new StringBuffer();
		html = new StringBuffer();
		parse_one(root) ;

		
	}
	
	private void parse_one(AATag root){

		begin(root);

		
		if(root.childs!=null){
			for(int i=0;i<root.childs.size();i++){
				AATag c = (AATag)root.childs.get(i);
				// The root passed to parse_one is always emitted; the visibility and body filter
				// applies only to its children.
				if(c.visibility &&  c.hasBody ){
					parse_one(c);
				}
			}
		}
		
		end(root);
	}
	
	private void end(AATag tag){
		if("br".equals(tag.name)){
			System.out.println("");
		}
		// Anchors are never opened in the HTML output, so their closing side becomes a space
		// instead of a closing tag.
		if(tag.hasEndPeer()){
			if(!"a".equals(tag.name)){
				html.append("</").append(tag.name).append(">\n");
			}else{
				html.append(" " );
				text.append(" " );
			}
		}	
	}
	
	private void begin(AATag tag){
		if("br".equals(tag.name)){
			System.out.println("");
		}
		if(tag.wouldNewLine()){
			// 要不要换行
			if(text.length()>0 && text.charAt(text.length()-1)!='\n'){
				text.append("\n");
			}
			if(html.length()>0 && html.charAt(html.length()-1)!='\n'){
				html.append("\n");
			}
		}
		
		if(tag.isTxt()){
			text.append(tag.value);
			int tlen = tag.value.length();
			txtlen+=tlen;
			if(tag.inA){
				inAlen += tlen;
			}
			// The same text goes escaped into the HTML, while the plain text keeps raw characters.
			html.append(html(tag.value));
		}else if("a".equals(tag.name)){
			html.append(" " );
			text.append(" " );
			
			// A href that createSubLink cannot resolve is dropped silently; the anchor still adds
			// its spaces.
			String h = SpiderHtml.getAttribute(tag.value, "href");
			if(h!=null){
				Link sub = this.link.createSubLink(h, null, 0);
				if(sub!=null){
					String u = sub.getUrlStr();
					if(aList==null){
						aList = new ArrayList();
					}
					aList.add(u);
				}
			}
		}else if("img".equals(tag.name)){
			String h = SpiderHtml.getAttribute(tag.value, "src");
			if(h!=null){
				Link sub = this.link.createSubLink(h, null, 0);
				if(sub!=null){
					String u = sub.getUrlStr();
					// The emitted img keeps only src, and attr escapes quotes so the value cannot
					// break out of the attribute.
					html.append("<img ").append("src=\"").append(attr(u)).append("\">\n");
					if(imageList==null){
						imageList = new ArrayList();
					}
					imageList.add(u);
				}
			}
		}else{
			// Every other tag is copied with at most its style and align attributes; everything
			// else is discarded.
			html.append("<").append(tag.name);
			
			String style= SpiderHtml.getAttribute(tag.value, "style");
			if(style!=null){
				html.append(" style=\"").append(attr(style)).append("\"");
			}
			String align= SpiderHtml.getAttribute(tag.value, "align");
			if(align!=null){
				html.append(" align=\"").append(attr(align)).append("\"");
			}
			html.append(">");
		}
	}
	
	/**
	 * Escapes markup characters and drops carriage returns, so "a<b\r\n" becomes "a&lt;b\n"; null
	 * or empty gives "".
	 */
	public String html(String in){
		if(in==null || in.length()==0){
			return "";
		}
		char[] charArray = in.toCharArray();
		StringBuffer strBuff = new StringBuffer ();
		for (int i = 0; i < charArray.length; i++) {
			switch (charArray[i]) {
				case '<' : strBuff.append("&lt;"); break;
				case '>' : strBuff.append("&gt;"); break;
				case '&' : strBuff.append("&amp;"); break;
				case '\r' : 
					break;
				default	: strBuff.append(charArray[i]);
			}
		}
		return strBuff.toString();
	}
	
	/**
	 * Applies html first, then escapes quotes, so say "hi" becomes say &quot;hi&quot;.
	 */
	private String attr(String in){
		String s = html(in);
		StringBuffer strBuff = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				strBuff.append("&quot;");
			} else if (c == '\'') {
				strBuff.append("&#39;");
			} else {
				strBuff.append(c);
			}
		}
		return strBuff.toString();
	}
	
	public String getText(){
		return text.toString();
	}
	public String getHtml(){
		return html.toString();
	}
	/**
	 * Returns null, not an empty list, when no image or link was found.
	 */
	public List getImageList(){
		return imageList;
	}
	public List getAList(){
		return aList;
	}

	
	/**
	 * Anchor text beyond a quarter of all text counts as too much: txtlen 100 gives 25, so inAlen
	 * 26 returns true and 25 returns false.
	 */
	boolean tooManyTxtInA(){
		if( (txtlen>>2) < inAlen ){
			return true;
		}else{
			return false;
		}
	}
	
}

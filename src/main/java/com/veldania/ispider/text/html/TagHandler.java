/*
 * Builds a tree of Tag nodes from the start, end and text callbacks an HtmlParse sends while it
 * parses HTML. The tree is rooted at a BODY, and cur marks the node that receives output.
 * Container tags move cur down through createTag on start and back through close on end. Inline
 * tags only set bold, heading level, alignment or line breaks on cur. Boolean flags mark script,
 * style, title, select and anchor regions, so text inside them is dropped, kept as the title, or
 * sent to cur as link text. After parsing, getRoot hands the tree to the caller, as main shows
 * when it collects the text lines.
 */
package com.veldania.ispider.text.html;

import com.veldania.common.util.Convert;
import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.SpiderHtml;

import java.util.ArrayList;
import java.util.List;

public class TagHandler extends HtmlHandler{

	Tag root;
	/**
	 * Whatever createTag or close returns becomes cur, and all later text, images, links and
	 * formatting go to that node.
	 */
	Tag cur;
	public TagHandler()
	{
		root = new BODY();
		cur = root;
	}

	/**
	 * These flags are plain booleans, not depth counters, so the first matching closing tag clears
	 * each one.
	 */
	boolean isTitle = false;
	boolean inSelect = false;
	boolean inScript = false;
	boolean inCSS = false;
	boolean inA = false;
	
	/**
	 * The link being built between an opening and a closing a tag; text inside the anchor is added
	 * to its title.
	 */
	ILink curilink;
	
	
	/**
	 * Only the first non-blank text inside a title element is kept; later chunks are ignored.
	 */
	String title;

	public void start(String tag, String full,int pos){

		// Script and style are tested before the guard below, so their flags get set; every other
		// opening tag inside them is then ignored.
		if("SCRIPT".equalsIgnoreCase(tag)){
			inScript=true;
			return;
		}

		if("style".equalsIgnoreCase(tag)){
			inCSS=true;
			return;
		}
		if(inScript||inCSS) return;

		// Ignored, because the root is already a BODY node.
		if("body".equalsIgnoreCase(tag)){
			return;
		}
		if("title".equalsIgnoreCase(tag)){
			isTitle=true;
			return;
		}
		
		if("table".equalsIgnoreCase(tag)){
			
			cur=cur.createTag(tag, full,pos);
			
			return;
		}
		if("iframe".equalsIgnoreCase(tag)){
			cur=cur.createTag(tag, full,pos);
			return;
		}
		if("a".equalsIgnoreCase(tag)){
			// A second opening a while one is still open first runs end for the earlier link, so
			// that link is appended to cur before curilink is replaced.
			if(inA){
				
				end("a","</a>",pos);
			}
			curilink = new ILink(SpiderHtml.getAttribute(full,"href"));
			inA=true;
			
			return;
		}
		if("br".equalsIgnoreCase(tag) || "hr".equalsIgnoreCase(tag) ){
			cur.appendReturn();
			return;
		}
		if("p".equalsIgnoreCase(tag) || "div".equalsIgnoreCase(tag) ||"tr".equalsIgnoreCase(tag) ||"th".equalsIgnoreCase(tag) ||"td".equalsIgnoreCase(tag) ){

			cur=cur.createTag(tag, full,pos);

			// Align values are compared case-sensitively, so only lowercase center, right or left
			// change the alignment.
			String align = SpiderHtml.getAttribute(full,"align");
			if("center".equals(align)){
				cur.setAlign(TextLine.CENTER)	;
			}
			if("right".equals(align)){
				cur.setAlign(TextLine.RIGHT);
			}
			if("left".equals(align)){
				cur.setAlign(TextLine.LEFT);
			}
			return;
		}

		if("select".equalsIgnoreCase(tag) ){
			inSelect=true;
			return;
		}

		if("img".equalsIgnoreCase(tag) ){
			addImage(full);
			return;
		}
		if("b".equalsIgnoreCase(tag) ){
			cur.setB();
			return;
		}
		// A heading starts on a new line and sets its level; the matching end resets the level to
		// 0 and breaks the line again.
		if("h1".equalsIgnoreCase(tag) ){
			cur.appendReturn();
			cur.setH(1);
			return;
		}
		if("h2".equalsIgnoreCase(tag) ){
			cur.appendReturn();
			cur.setH(2);
			
			return;
		}
		if("h3".equalsIgnoreCase(tag) ){
			cur.appendReturn();
			cur.setH(3);
			return;
		}
		if("h4".equalsIgnoreCase(tag) ){
			cur.appendReturn();
			cur.setH(4);
			return;
		}
		if("center".equalsIgnoreCase(tag) ){
			cur.appendReturn();
			cur.setAlign(TextLine.CENTER);
			return;
		}

	}



	private void addImage(String full) {
		if(inA) return;//将A内的图片去掉
		// A declared height or width from 1 to 49 drops the image. For example, height=30 drops
		// it, while height=50 or a value of 0 keeps it.
		int h = Convert.getint(SpiderHtml.getAttribute(full,"height"));
		if(h>0&&h<50) return;
		int w = Convert.getint(SpiderHtml.getAttribute(full,"width"));
		if(w>0&&w<50) return;
		
		String src = SpiderHtml.getAttribute(full,"src");
		// An image with no src attribute is not added.
		if(src==null) return;
		
		cur.appendImage(src);
		return;
	}



	public void end(String tag, String full,int pos){

		if("SCRIPT".equalsIgnoreCase(tag)){
			inScript=false;
			return;
		}
		if("style".equalsIgnoreCase(tag)){
			inCSS=false;
			return;
		}
		

		// Inside script or style, every closing tag except their own is ignored.
		if(inScript||inCSS) return;


		if("title".equalsIgnoreCase(tag)){
			isTitle=false;
			return;
		}
		

		if("table".equalsIgnoreCase(tag)){
			cur=cur.close(tag);
			return;
		}
		if("iframe".equalsIgnoreCase(tag)){
			cur=cur.close(tag);
			return;
		}
		
		
		

		// The link is appended to cur only when the anchor closes, after its title has collected
		// the text inside.
		if("a".equalsIgnoreCase(tag)){
			inA=false;
			cur.appendLink(curilink);
			curilink=null;
			return;
		}
		if("p".equalsIgnoreCase(tag) ||"th".equalsIgnoreCase(tag)||"td".equalsIgnoreCase(tag)){
			cur=cur.close(tag);
			return;
		}

		if("div".equalsIgnoreCase(tag) ){
			cur=cur.close(tag);
			return;
		}
		if("tr".equalsIgnoreCase(tag) ){
			cur=cur.close(tag);
			return;
		}
		
		
		
		
		if("select".equalsIgnoreCase(tag) ){
			inSelect=false;
			return;
		}
		
		// Closing a bold run also starts a new line.
		if("b".equalsIgnoreCase(tag) ){
			cur.endB();
			cur.appendReturn();
			return;
		}

		if("h1".equalsIgnoreCase(tag) ){
			cur.setH(0);
			cur.appendReturn();

			return;
		}
		if("h2".equalsIgnoreCase(tag) ){
			cur.setH(0);
			cur.appendReturn();

			return;
		}
		if("h3".equalsIgnoreCase(tag) ){
			cur.setH(0);
			cur.appendReturn();

			return;
		}
		if("h4".equalsIgnoreCase(tag) ){
			
			cur.setH(0);
			cur.appendReturn();

			return;
		}
		
		// Closing center always sets LEFT; it does not restore any alignment cur had before.
		if("center".equalsIgnoreCase(tag) ){
			cur.setAlign(TextLine.LEFT);
			cur.appendReturn();
			return;
		}
	}



	public void text(String text) {
		if(inScript||inCSS) return;
		// Whitespace-only chunks are dropped before any flag is checked, so they never become the
		// title.
		if(text.trim().length()==0) return;
			
			if(isTitle&&title==null){
				title=text;
			}
			if(isTitle) return;
			if(inSelect) return;


			// Anchor text goes to cur as link text and is also added to the open link's title.
			if(inA){
				cur.appendAText(text);
				if(curilink!=null)
					curilink.appendTitle(text);
			}
			else
				cur.appendText(text);
			
	}
	
	
	
	
	

	
	public Tag getRoot() {
		return root;
	}





	/**
	 * Demo that parses an inline snippet holding a form and a link, then prints each collected
	 * TextLine on its own line.
	 */
	public static void main(String[] argv) {
		String html="sdg<span class=yqlink><form class=yqin action=http://www.iask.com/n method=post><input type=hidden name=k value=%B3%A4%B0%D7%C9%BD></form><a href=http://www.iask.com/n?k=%B3%A4%B0%D7%C9%BD target=_blank onClick="+ "\"activateYQinl(this);return false;\""+" class=akey title=长白山>长白山</a></span>adhg";
		TagHandler th = new TagHandler();

		HtmlParse parse = new HtmlParse(th);
		parse.parse(html);
		Tag root = th.getRoot();

		List l = new ArrayList(640);

		root.getAllTextLine(l);
		
		StringBuffer strb = new StringBuffer(20480);
		for (int i = 0; i < l.size(); i++) {
			TextLine tl = (TextLine) l.get(i);
			strb.append(tl.toString()).append("\n");
		}
		System.out.println(strb.toString());
		
	}
}

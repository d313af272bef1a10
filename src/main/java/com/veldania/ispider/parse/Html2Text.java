/*
 * Turns HTML into plain text and can also collect links with their anchor text and image sources.
 * HtmlParse feeds start, end and text. Block-like tags request a newline through addReturnToText,
 * and script content is dropped. justReturn stops consecutive breaks from stacking up. With
 * collectA set, each a tag that has an href becomes a TagA in links, and text up to the closing a
 * tag is added to its title. Flags must be set before convert, and the buffer is never reset, so
 * each instance serves one page.
 */
package com.veldania.ispider.parse;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.util.SpiderHtml;

import java.util.ArrayList;
import java.util.List;

public class Html2Text extends HtmlHandler {

	public Html2Text() {
		
		strb= new StringBuffer(1024*5);
	}

	public Html2Text(boolean removeA) {

		strb= new StringBuffer(1024*5);
		this.removeA=removeA;
	}

	boolean  removeA=false;
	boolean inSelect=false;

	StringBuffer strb;
	List links;
	List imgs;
	boolean collectA=false;
	boolean collectIMG=false;
	boolean inScript=false;
	boolean inA=false;
	/**
	 * Starts true so that block tags before any text add no leading newline.
	 */
	boolean justReturn=true;

	TagA curA=null;
	
	public boolean isCollectIMG() {
		return collectIMG;
	}
	public void setCollectA(boolean collectA) {
		this.collectA = collectA;
	}
	public void setCollectIMG(boolean collectIMG) {
		this.collectIMG = collectIMG;
	}
	public boolean isCollectA() {
		return collectA;
	}
	/**
	 * Returns null when no link was collected; otherwise returns a new list of hrefs in page
	 * order.
	 */
	public List getLinks() {
		if(links==null)return null;
		List l=new ArrayList(links.size());
		for(int i=0;i<links.size();i++){
			TagA a=(TagA)links.get(i);
			l.add(a.getHref());
		}
		return l;
	}
	public List getAnchors() {
		return links;
	}
	public List getImgs() {
		return imgs;
	}
	private void addLink(String u){
		// Anchors without an href get no TagA.
		if(u==null)return;
		if(links==null)links=new ArrayList(8);
		curA=new TagA();
		links.add(curA);
		curA.setHref(u);
	}
	private void addImage(String u){
		if(u==null)return;
		if(imgs==null)imgs=new ArrayList(8);
		imgs.add(u);
	}
	public void start(String name, String value, int p) {
		if( "a".equalsIgnoreCase(name)) {
			// inA is set even when links are not collected, so removeA still drops anchor text.
			if(collectA)addLink(SpiderHtml.getAttribute(value,"href"));
			inA=true;
		}
		else if("p".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("br".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("table".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("tr".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("th".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("div".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("hr".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("script".equalsIgnoreCase(name)){
			inScript=true;
		}
		else if(collectIMG && "img".equalsIgnoreCase(name)){
			addImage(SpiderHtml.getAttribute(value,"src"));
		}
	}
	
	private void addReturnToText(){
		// For "<p><br>x</p>", p and br add nothing because justReturn is still true; after "x",
		// the closing p adds one newline.
		if(justReturn)return;
		strb.append("\n");
		justReturn=true;
	}
	public void end(String name,String value,int p){

		if("p".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("div".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("tr".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("h1".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("h2".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("h3".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("h4".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("li".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("dl".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("center".equalsIgnoreCase(name)){
			addReturnToText();
		}
		else if("script".equalsIgnoreCase(name)){
			inScript=false;
		}
		else if( "a".equalsIgnoreCase(name)) {
			inA=false;
			curA=null;
		}
	}
	
	/**
	 * Anchor text is added to the title of the link its own anchor collected; curA is reset at
	 * </a>.
	 */
	public void text(String text){
		if(inA){
			if(curA!=null)curA.appendTitle(text);
			// In removeA mode the anchor text still goes into the link title before it is dropped
			// from the output.
			if(removeA)return;
		}
		if(inSelect)return;
		if(inScript)return;
		// Whitespace-only text is ignored so it cannot clear justReturn and cause a blank line.
		if(text.trim().length()==0)return;
		strb.append(text);
		justReturn=false;
	}
	public String convert(String html){
		HtmlParse parse = new HtmlParse(this, null);
		parse.parse(html);
		return strb.toString();
	}
	public static String parse(String html) {
		Html2Text h2t=new Html2Text();
		return h2t.convert(html);
	}	
	public static void main(String[] argv) throws Exception {
		Html2Text h2t = new Html2Text();
		String html = Web.visit("http://blog.example/archive/2010/10/03/1841784.html").getContent();
		long t1 = System.currentTimeMillis();
		String text=h2t.convert(html);
		System.out.println("text=" + text);
		System.out.println("total time=" + (System.currentTimeMillis() - t1));
	}
}

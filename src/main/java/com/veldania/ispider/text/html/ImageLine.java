/*
 * A text line that also carries an image source: its plain forms read "[IMG]" plus the source, and
 * getHtml puts the image before the buffered text in one paragraph.
 */
package com.veldania.ispider.text.html;

/**封装每一行信息
*/
public class ImageLine extends TextLine {

	String src;
	public ImageLine(Tag b) {
		super(b);
	}
	
	
	public void setSrc(String src2) {
		src=src2;
	}


	/**
	 * @return the src
	 */
	public String getSrc() {
		return src;
	}
	
	public String toStateString(){
		return "[IMG]"+src;
	}
	
	public String toString(){
		return "[IMG]"+src;
	}
	
	public String getHtml(){
		return "<p><img src=\""+src+"\"/>"+textBuf.toString()+"</p>";
		
	}

}

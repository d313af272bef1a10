/*
 * Holds a news index page's URL, its link text, and its HTML.
 */
package com.veldania.ispider.text.frame;

public class FrameParser_NewsIdx {
	public String url;
	public String html;
	public String urltext;
	
	
	public FrameParser_NewsIdx(String url,String urltext){
		this.url = url;
		this.urltext = urltext;
	}
	
}

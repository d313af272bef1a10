/*
 * Holds one anchor's href and its appended link text; getTitle returns null while no text was
 * appended.
 */
package com.veldania.ispider.parse;

public class TagA
{
	StringBuffer title = new StringBuffer();
	String href;
	
	public void setHref(String h) { href = h; }
	public void appendTitle(String t) { title.append(t); }
	
	public String getHref() { return href; }
	public String getTitle() 
	{ 
		if( title.length() == 0 ) return null;
		return title.toString(); 
	}
}

/*
 * Pairs a link's href with an appendable buffer of its anchor text and a kind, A (0) or IMG (1);
 * toString and getUrlStr both return the href.
 */
package com.veldania.ispider.text.html;

/**扩展了URL的定义,加入INODE的声明类型
*/
public class ILink {
	
	public static final int A=0;
	public static final int IMG=1;
	
	String href;
	StringBuffer title;
	int type=0;
	
	/**A类型
	 * @param url
	 */
	public ILink(String url) {
		href=url;
		title=new StringBuffer(128);		
	}
	
	public ILink(String url,int type) {
		href=url;
		title=new StringBuffer(128);
		this.type=type;
	}
	
	public void appendTitle(String v){
		title.append(v);
	}
	public String toString(){
		return href;
	}
	
	public String getUrlStr(){
		return href;
	}
	
	public String getInnerText(){
		return title.toString();
	}
	
	/**
	 * A null href is never a close link.
	 */
	public boolean isCloseLink(){
		if(href!=null&&href.indexOf("window.close()")!=-1){
			return true;
		}	
		return false;
	}

}

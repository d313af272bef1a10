/*
 * Source built directly from an entry URL, a site type and a URL pattern; isNews compares the type
 * with NEWS, beginDown always returns false and close does nothing.
 */
package com.veldania.ispider.debug;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Source;

public class DebugSource extends Source {
	String url;
	int type;
	String urlpattern;
	
	public DebugSource(String url,int type, String urlpattern){
		
		this.url=url;
		this.type=type;
		this.urlpattern=urlpattern;
	}
	
	/**
	 * Leaves url and urlpattern null and type 0.
	 */
	public DebugSource(){
		
	}
	
	@Override
	public String getURLPattern() {		
		return urlpattern;		
	}

	public static void main(String[] args) {
	}

	@Override
	public boolean beginDown(Spider s) {
		return false;
	}

	@Override
	public void close() {
		
	}

	@Override
	public boolean isNews() {
		if(type==NEWS)return true;
		else return false;
	}

	@Override
	public String getEntryUrl() {
		return url;
	}

	@Override
	public int getSiteType() {
		return type;
	}
	
}

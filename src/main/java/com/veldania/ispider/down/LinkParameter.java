/*
 * Parses a query string into a key-to-value map by splitting on "&", and toString joins it back
 * together. Keys are sorted in the output unless any bare key without "=" was seen, in which case
 * the map's own iteration order is kept. remove drops a comma-separated list of keys.
 */
package com.veldania.ispider.down;

import com.veldania.common.util.Convert;

import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

public class LinkParameter extends HashMap {
	private static final long serialVersionUID = 1L;
	String pstr;
	public LinkParameter(String str){
		pstr = str;
		
		if(pstr == null)
			return ;
		StringTokenizer st = new StringTokenizer(pstr,"&");
		
		while(st.hasMoreTokens()){
			putone(st.nextToken());
		}
	}
	/**
	 * Set once a bare key is stored, and never reset.
	 */
	boolean nosort = false;
	/**
	 * Marks a bare key such as "d", so that toString writes it without "=".
	 */
	final String NOREMOVE="&";
	public void putone(String str){
		if(str == null)
			return;
		int p = str.indexOf("=");
		if(p == -1){
			super.put(str, NOREMOVE);
			nosort = true;
			return;
		}
		// "=x" has no key and is dropped; "a=" stores an empty value; a repeated key keeps its
		// last value.
		if(p == 0){
			return;
		}
		String key = str.substring(0,p).trim();
		
		if(p == str.length() - 1){
			super.put(key, "");
		}else{
			super.put(key, str.substring(p+1).trim());
		}
	}
	
	public void remove(String k){
		if(k == null)
			return;
		String[] ks = Convert.split(k, ",");
		if(ks != null){
			for(int i=0;i<ks.length;i++)
				super.remove(ks[i]);
			return;
		}
	}
	
	public String toString(){
		
		// An empty map gives null, not "".
		if(isEmpty())
			return null;
		StringBuffer strb = new StringBuffer(512);
		
		Object[] keys = keySet().toArray();
		if(!nosort)
			Arrays.sort(keys);
		
		for(int i=0;i<keys.length;i++){
			String k = (String)keys[i];
			String v = (String)get(k);
			if(strb.length() > 0)
				strb.append("&");
			strb.append(k);
			if(!NOREMOVE.equals(v))
				strb.append("=").append(get(k));
		}
		
		return strb.toString();
	}
}

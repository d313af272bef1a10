/*
 * A configuration table that also builds SpiderExpr objects from its string values and caches each
 * one by key in exprs, so later calls for the same key return the same object.
 */
package com.veldania.ispider.util;

import java.util.Hashtable;

public class HashExpr extends HashCfg{
	Hashtable exprs = new Hashtable();
	public HashExpr()
	{
	}

	public HashExpr(String values)
	{
		super(values);
	}

	public HashExpr(String values, String separator)
	{
		super(values, separator);
	}
	
	public SpiderExpr getOfExpr(String key){
		SpiderExpr e = (SpiderExpr)exprs.get(key);
		if(e != null)
			return e;
		
		String v = get(key);
		if(v == null)
			return null;
		
		e = new SpiderExpr(v);
		boolean firstUnique = getOfboolean(key+".firstUnique", true);
		int matchMaxLen = getOfint(key+".matchMaxLen", 2000);
		e.setMatchType(firstUnique, matchMaxLen);
		exprs.put(key, e);
		return e;
	}
}

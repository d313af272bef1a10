package com.veldania.ispider.util;

import com.veldania.ispider.web.WebReader;

/**
 * 
 * A group of spider expressions.
 * 
 */
public class SpiderExprGroup {

	/**
	 * The constructor ignores both arguments and stores nothing.
	 */
	public SpiderExprGroup(WebReader r, String t) {
	}

}

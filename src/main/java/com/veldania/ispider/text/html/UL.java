/*
 * A Tag subclass whose constructor passes the name "ul" to Tag.
 */
package com.veldania.ispider.text.html;

public class UL extends Tag {

	public UL() {
		super("ul");
	}

}

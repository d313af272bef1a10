/*
 * Models the div element as a Tag named "div", adding no behaviour of its own.
 */
package com.veldania.ispider.text.html;

/**这个类抽象为DIV
*/
public class DIV extends Tag{
	
	public DIV(){
		super("div");
		
	}
}

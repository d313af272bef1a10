/*
 * Models the li element as a plain Tag named "li".
 */
package com.veldania.ispider.text.html;

/**这个类抽象为LI
*/
public class LI extends Tag{
	
	public LI(){
		super("li");
	}
}

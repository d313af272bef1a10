/*
 * Models the body element as a Tag named "body", starting at 800 pixels wide.
 */
package com.veldania.ispider.text.html;

/**这个类抽象为BODY
*/
public class BODY extends Tag{
	
	public BODY(){
		super("body");
		selfPixWidth=800;//默认值
		
	}
}

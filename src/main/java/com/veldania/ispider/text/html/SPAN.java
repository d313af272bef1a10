package com.veldania.ispider.text.html;

/**这个类抽象为SPAN
*/
public class SPAN extends Tag{
	
	public SPAN(){
		// Only sets the tag name; all layout and text behaviour comes from Tag.
		super("span");
	}
}

package com.veldania.ispider.text.html;

/**这个类抽象为TABLE
*/
public class TABLE extends Tag{
	
	public TABLE(){
		// Only sets the tag name; all layout and text behaviour comes from Tag.
		super("table");
	}
}

/*
 * Models p; a p added to a p that has a parent goes to that parent instead.
 */
package com.veldania.ispider.text.html;

/**这个类抽象为P
*/
public class P extends Tag{
	
	public P(){
		super("p");
	}
	
	protected void addTag(Tag b){
		if(parent!=null&&"p".equals(b.name)){
			parent.addTag(b);
			return;
		}
		super.addTag(b);
	}
	
	
}

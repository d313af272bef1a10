package com.veldania.ispider.text.html;

/**这个类抽象为TH
*/
public class TH extends TR{
	
	public TH(){
		super();
		// Reuses the row behaviour but renames itself th.
		name="th";
	}
	
	public Tag getFullTag() {
		if(parent!=null)
			return parent.getFullTag();
		else
			return this;
	}
	
	protected void addTag(Tag b){
		// A new cell or row inside a header goes to the parent, so cells never nest.
		if(("th".equalsIgnoreCase(b.name)||"tr".equalsIgnoreCase(b.name)||"td".equalsIgnoreCase(b.name))&&parent!=null){
			parent.addTag(b);
			return;
		}
		super.addTag(b);
	}
	
	/* 
	 * 表头文字加粗并居中
	 * @see com.veldania.ispider.text.html.Tag#appendText(java.lang.String, boolean)
	 */
	public void appendText(String text,boolean link) {
		super.appendText(text, link);
		// Bold and centred only when text produced a current line.
		if(curline==null) return;
		curline.setB(1);
		curline.setH(this.H);
		curline.setAlign(TextLine.CENTER);
		
	}
	

}

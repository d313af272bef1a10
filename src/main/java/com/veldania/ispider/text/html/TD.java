/*
 * Models a table cell. A th, tr or td tag added inside it goes to its parent when there is one,
 * the cell inherits only alignment, and its full tag is whatever its parent reports.
 */
package com.veldania.ispider.text.html;

/**这个类抽象为TD
*/
public class TD extends Tag{
	
	public TD(){
		super("td");
	}

	
	
	public Tag getFullTag() {
		if(parent!=null)
			return parent.getFullTag();
		else
			return this;
	}
	
	
	protected void addTag(Tag b){
		if(("th".equalsIgnoreCase(b.name)||"tr".equalsIgnoreCase(b.name)||"td".equalsIgnoreCase(b.name))&&parent!=null){
			parent.addTag(b);
			return;
		}
		super.addTag(b);
	}
	/**继承了对齐
	 * @param b
	 */
	protected void inheritAttribute(Tag b){
		this.align=b.align;
	}

	/**表格样式时需要重写
	 *在TD中判定孩子是否相同样式
	 */
	public boolean samePath(Tag b) {
		// Same path means the same name, ignoring case, and parents that also pass samePath.
		if(this == b) return true;
		if(parent==null) return false;
		if(b.parent==null) return false;
	
		if (this.name.equalsIgnoreCase(b.name)) {
			return parent.samePath(b.parent);
		}
		return false;
	}

}

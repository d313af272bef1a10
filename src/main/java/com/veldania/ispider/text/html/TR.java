/*
 * Models a table row whose cells sit side by side. Its width is the sum of its children's widths,
 * its height is the tallest child's, every child is stretched to that height, and each child
 * starts at the row's top. A tr added inside a row goes to its parent.
 */
package com.veldania.ispider.text.html;

/**这个类抽象为TR
*/
public class TR extends Tag{
	
	public TR(){
		super("tr");
	}
	
	/**直接返回总宽度
	 */
	protected int sumChildWordWidth(){
		int sum=0;
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Tag t = (Tag) childs.get(i);
				sum+=t.countWordWidth();
			}
		}
		return sum;
	}
	
	/**返回最大高度的孩子
	 */
	protected int sumChildWordHeight(){
		// A hidden row reports zero height and leaves its children's heights as they were.
		if (!visibility) return 0;
		int sum=0;
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Tag t = (Tag) childs.get(i);
				int h=t.countWordHeight();
				if(h>sum) sum=h;
			}
		}
		// Runs after the maximum is known, so child heights of 2, 5 and 3 all become 5.
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Tag t = (Tag) childs.get(i);
				t.wordHeight=sum;	
			}
			return sum;
		}
		return sum;
	}
	
	
	/**返回最大高度的孩子,并把所有孩子的高度设为该值
	 * @param h
	 * @return
	 */
	protected int sumChildWordHeight(int h) {
		if (!visibility) return 0;
		int sum=0;
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Tag t = (Tag) childs.get(i);
				int h2=t.countWordHeight(h);
				if(h2>sum) sum=h2;
			}
		}
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Tag t = (Tag) childs.get(i);
				t.wordHeight=sum;
			}
			return sum;
		}
		return sum;
	}
	
	public Tag getFullTag() {
		if(parent!=null)
			return parent.getFullTag();
		else
			return this;
	}
	
	protected void addTag(Tag b){
		if(("tr".equalsIgnoreCase(b.name))&&parent!=null){
			parent.addTag(b);
			return;
		}
		super.addTag(b);
	}

	/**
	 * 孩子继承本节点的top
	 */
	public void countWordTop(){
		int top0 = this.wordTop;
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Tag t = (Tag) childs.get(i);
				t.wordTop=top0;
				t.countWordTop();
			}
			return;
		}
	}

}

/*
 * Contract for a store that records strings and reports repeats.
 */
package com.veldania.ispider.linkpool.zs;

public interface ExclusiveTree {

	//往链接池中添加一个链接
	boolean add(String str);
	
	//判断是否已经存在
	boolean indexOf(String str);
	
	//销毁节点
	void destory();
}

/*
 * Character trie that remembers strings so it can tell whether one was seen before. Each node
 * holds parallel arrays: ch[i] is a character and childs[i] is the subtree below it, and both grow
 * by one slot for each new character. add appends a '#' terminator, then walks or extends the path
 * one character at a time. indexOf walks the same path and succeeds only if every character,
 * terminator included, is found. The public methods are synchronized on the instance, but the node
 * counter is static and shared by every tree.
 */
package com.veldania.ispider.linkpool.zs;

public class BTree1 implements ExclusiveTree{

	private char[] ch = new char[0];
	private BTree1[] childs = new BTree1[0];

	private static int nodeNum = 0;

	public int getNodeNum() {
		return nodeNum;
	}

	//销毁节点
	public void destory() {
		// Recurses into every child before dropping this node's characters; childs keeps its
		// references.
		for (int i = 0; i < ch.length; i++) {
			childs[i].destory();
		}
		ch = null;
	}

	//打印某个节点下的所有字符
	public String toString(StringBuffer sb) {

		for (int i = 0; i < ch.length; i++) {
			sb.append(ch[i]);
			childs[i].toString(sb);
		}

		return sb.toString();
	}

	private BTree1 add(char chr) {
		if (chr == 0x0)
			return null;
		char[] temp = new char[ch.length + 1];
		System.arraycopy(ch, 0, temp, 0, ch.length);
		temp[ch.length] = chr;
		ch = temp;

		BTree1 bt1 = null;
		BTree1[] bt = new BTree1[childs.length + 1];
		System.arraycopy(childs, 0, bt, 0, childs.length);
		bt[childs.length] = bt1 = new BTree1();
		childs = bt;
		nodeNum++;
		return bt1;
	}

	//往链接池中添加一个链接
	@Override
	public synchronized boolean add(String str) {
		if(str == null)
			return false;
		if(str.trim().length() < 1)
			return false;
		// The '#' terminator keeps a stored string apart from its prefixes: after storing "ab" the
		// path is a,b,#, so looking up "a" needs a,# and fails.
		char[] chr = (str + '#').toCharArray();
		// A string already present returns false and leaves the tree unchanged.
		if(indexOf(chr))
			return false;
		BTree1 ct = null;
		BTree1 pt = this;

		for (int i = 0; i < chr.length; i++) {
			ct = pt.indexOf(chr[i]);
			if (ct == null)
				pt = pt.add(chr[i]);
			else
				pt = ct;
		}
		// Counted once per stored string, on top of the one count per created node.
		nodeNum++;
		return true;
	}

	//判断是否已经存在
	@Override
	public synchronized boolean indexOf(String str) {
		if(str == null)
			return false;
		if(str.trim().length() < 1)
			return false;
		char[] chr = (str + '#').toCharArray();
		return indexOf(chr);
	}

	//根据查找判断是否存在
	private boolean indexOf(char[] chr) {
		if(chr.length < 1)
			return false;
		BTree1 bt = this;

		// Stops at the first missing character; bt is then null and the result is false.
		for (int i = 0; i < chr.length; i++) {
			if((bt = bt.indexOf(chr[i])) == null)
				break;
		}

		if (bt == null)
			return false;
		else
			return true;
	}
	
	private BTree1 indexOf(char chr) {
		for (int i = 0; i < ch.length; i++) {
			if (chr == ch[i])
				return childs[i];
		}
		return null;
	}

	/**
	 * Stores one sample URL and prints whether it is then found.
	 */
	public static void main(String[] argv) throws Exception {
		BTree1 bt = new BTree1();

		String str = "http://www.news.example/html/2008-12/12/node_4232.htm";

		bt.add(str);

		System.out.println("is exited=" + bt.indexOf(str));
	}
}

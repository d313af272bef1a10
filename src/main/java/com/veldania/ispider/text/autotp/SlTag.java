/*
 * Builds a tree of tag nodes as a handler feeds it start and end events. createTag adds a child
 * and returns the node that becomes current, and close returns the node to continue from after an
 * end tag. setUseful raises the useful flag along the ancestor chain, and startExpr and endExpr
 * emit either the node's own markup or a "[*]" placeholder.
 */
package com.veldania.ispider.text.autotp;

import java.util.ArrayList;
import java.util.List;

public class SlTag {

	public String name;

	public String value;

	public int p;

	public String end_value;

	public int end_p;

	boolean useful = false;

	public List childs;

	public SlTag parent;

	public SlTag(String name, String v, int p) {
		this.name = name;
		this.value = v;
		this.p = p;
	}

	public int getChildsNum() {
		if (childs == null) {
			return 0;
		}
		return childs.size();
	}

	/**
	 * A node named hr, br, img or input, or starting with "!", takes no children, so it is closed
	 * first and the new tag goes to its parent. A repeated li, td, th, dt or dd is handled the
	 * same way, e.g. a new td under a current td becomes a sibling under the tr.
	 */
	public SlTag createTag(String t_name, String t_value, int t_p) {

		SlTag t = new SlTag(t_name, t_value, t_p);

		if (name.equals("hr") || name.equals("br") || name.equals("img")
				|| name.equals("input") || name.startsWith("!")) {
			return close(name, "", t_p).createTag(t_name, t_value, t_p);
		}
		if (name.equals(t_name)) {
			if (name.equals("li") || name.equals("td") || name.equals("th")
					|| name.equals("dt") || name.equals("dd")) {
				return close(name, "", t_p).createTag(t_name, t_value, t_p);
			}
		}
		this.addTag(t);
		return t;

	}

	protected void addTag(SlTag t) {
		if (childs == null) {
			childs = new ArrayList(8);
		}
		t.parent = this;
		childs.add(t);
	}

	/**
	 * Number of ancestors close searches for a matching start tag.
	 */
	int backNum = 4;

	/**
	 * On an exact name match the end data is stored and the parent becomes current; a root instead
	 * keeps the end text as a text child. Otherwise up to backNum ancestors are searched, ignoring
	 * case. With no match, the end text becomes a text child here. With a match, each node in
	 * between is closed with empty end text, then the match is closed and its parent returned.
	 */
	public SlTag close(String en, String ev, int ep) {

		if (en == null) {
			return this;
		}
		if (en.equals(name)) {
			this.end_value = ev;
			this.end_p = ep;
			if (parent == null) {
				addTag(new SlTag_Text(ev));
				return this;
			} else {
				return parent;
			}
		} else {
			if (parent == null) {
				addTag(new SlTag_Text(ev));
				return this;
			}
			SlTag t = this;
			SlTag mt = null;
			for (int i = 0; i < backNum; i++) {
				if (t.parent == null) {
					break;
				}
				t = t.parent;
				if (en.equalsIgnoreCase(t.name)) {
					mt = t;
					break;
				}
			}
			if (mt == null) {
				addTag(new SlTag_Text(ev));
				return this;
			}
			t = this;
			for (int i = 0; i < backNum;) {
				if (t == mt) {
					break;
				}
				t.close(t.name, "", ep);
				t = t.parent;
				i++;
			}

			mt.close(en, ev, ep);
			return mt.parent;
		}
	}

	public void visit(int n) {

		String s = "";
		for (int i = 0; i < n; i++) {
			s += "  ";
		}
		s += name + " " + value + " " + p + " " + end_p;
		if (useful) {
			s += " USEFUL";
		}
		System.out.println(s);
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				SlTag c = (SlTag) childs.get(i);
				c.visit(n + 1);
			}
		}
	}

	public String toString() {
		String s = name + " " + value + " " + p + " " + end_p;
		if (useful) {
			s += " USEFUL";
		}
		return s;
	}

	public boolean isInParent(SlTag tag) {
		if (tag == this) {
			return true;
		}
		if (tag.parent == null) {
			return false;
		}
		if (parent == tag.parent) {
			return false;
		}
		if (tag.parent == this) {
			return true;
		}
		return isInParent(tag.parent);
	}

	public void release() {
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				SlTag t = (SlTag) childs.get(i);
				t.release();
			}
			childs.clear();
		}

	}

	public String startExpr() {
		if (useful) {
			return value;
		} else {
			return "[*]";
		}
	}

	/**
	 * Nothing is emitted when the end position equals the start position, or when a useful node
	 * has no recorded end text.
	 */
	public String endExpr() {
		if (p == end_p) {
			return "";
		}
		if (useful) {
			if (end_value == null) {
				return "";
			} else {
				return end_value;
			}
		} else {
			return "[*]";
		}
	}

	public void setUseful() {
		useful = true;
		if (parent != null) {
			parent.setUseful();
		}
	}

	public void useful_extend() {

		if (!useful) {
			return;
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				SlTag at_c = (SlTag) childs.get(i);
				at_c.useful_extend();
			}
		}

	}

}

/*
 * Leaf node for text, named _TEXT_ at position 0, whose end expression is always empty and whose
 * useful_extend spreads the useful flag between neighbouring siblings.
 */
package com.veldania.ispider.text.autotp;

public class SlTag_Text extends SlTag {

	public SlTag_Text(String v) {
		super("_TEXT_", v, 0);
	}

	public String startExpr() {
		if (useful) {
			return value;
		} else {
			return "[*]";
		}
	}

	public String endExpr() {
		return "";
	}

	public void useful_extend() {

		// A text that is not useful becomes useful when it is its parent's first child or when its
		// previous sibling is useful.
		if (!useful) {
			int n = -1;
			for (int i = 0; i < parent.childs.size(); i++) {
				SlTag at_c = (SlTag) parent.childs.get(i);
				if (at_c == this) {
					n = i;
					break;
				}
			}
			if (n == 0) {
				useful = true;
			} else {
				SlTag at_c = (SlTag) parent.childs.get(n - 1);
				if (at_c.useful) {
					useful = true;
				}
			}
			return;
		}

		// A useful text starting with "[*]" marks its previous sibling, and one ending with "[*]"
		// marks the next sibling, which the parent's in-order loop then extends in turn.
		if (value.startsWith("[*]")) {
			for (int i = 0; i < parent.childs.size(); i++) {
				SlTag at_c = (SlTag) parent.childs.get(i);
				if (at_c == this) {
					if (i > 0) {
						SlTag at_c0 = (SlTag) parent.childs.get(i - 1);
						at_c0.useful = true;
					}
					break;
				}
			}
		}
		if (value.endsWith("[*]")) {
			for (int i = 0; i < parent.childs.size(); i++) {
				SlTag at_c = (SlTag) parent.childs.get(i);
				if (at_c == this) {
					if (i < parent.childs.size() - 1) {
						SlTag at_c0 = (SlTag) parent.childs.get(i + 1);
						at_c0.useful = true;
					}
					break;
				}
			}
		}

		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				SlTag at_c = (SlTag) childs.get(i);
				at_c.useful_extend();
			}
		}

	}

}

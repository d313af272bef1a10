/*
 * Builds a tree of HTML element nodes while a page is scanned, collecting text lines, images and
 * links for each node, and then scores that tree to pick out the article region. A parser opens
 * children with createTag, fills the current node with appendText, appendImage and appendLink, and
 * climbs back up with close. Later passes do three things: mark sets body, close-link and title
 * flags and pushes the has-flags up to every ancestor; removeTagByA prunes link-heavy nodes; the
 * word width, height and top counts estimate layout. findArticle, findFirstBody, checkBody and
 * findMaxScopeTag then walk the flagged tree to choose a region. The removed and visibility flags
 * are shared across these traversals and make most of them skip subtrees.
 */
package com.veldania.ispider.text.html;

import com.veldania.common.util.Convert;
import com.veldania.ispider.util.SpiderHtml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Tag {
	public String name;
	/**
	 * Starts as the name, then holds the raw tag text given to setValue; samePath and insidePath
	 * compare it case-insensitively.
	 */
	public String value;
	int p;

	/**
	 * Set from the tag's style in setValue; false keeps the node out of text counts, height
	 * estimates and body character counts.
	 */
	boolean visibility = true;

	/**
	 * Holds only Tag children, in creation order. elements holds those same children interleaved
	 * with this node's text and image lines in document order, for the title search and
	 * getAllTextLine.
	 */
	public List childs;
	public Tag parent;
	List elements;

	/**
	 * Only CENTER is ever set here, by setValue; the value is copied onto the current line on each
	 * text append.
	 */
	int align;

	public int getChildsNum() {
		if (childs == null)
			return 0;
		return childs.size();
	}

	public void setAlign(int a) {
		align = a;
	}

	public final static int LEFT = 0;
	public final static int CENTER = 1;
	public final static int RIGHT = 2;

	/**
	 * Contains both plain TextLines and ImageLines; curline receives appended text until
	 * appendReturn clears it.
	 */
	List textLines;
	TextLine curline;
	List ilinks;

	public Tag(String name) {
		this.name = name;
		value = name;
	}

	/**
	 * Picks a subclass by case-insensitive name, otherwise a plain Tag. addTag must run before
	 * setValue, because a percentage width is resolved against the parent's selfPixWidth and the
	 * parent link is set only by addTag; reversed, every percentage would be taken of 800.
	 */
	public Tag createTag(String name, String value, int p) {
		Tag t;
		if ("body".equalsIgnoreCase(name)) {
			t = new BODY();
		} else if ("div".equalsIgnoreCase(name)) {
			t = new DIV();
		} else if ("p".equalsIgnoreCase(name)) {
			t = new P();
		} else if ("table".equalsIgnoreCase(name)) {
			t = new TABLE();
		} else if ("tr".equalsIgnoreCase(name)) {
			t = new TR();
		} else if ("th".equalsIgnoreCase(name)) {
			t = new TH();
		} else if ("td".equalsIgnoreCase(name)) {
			t = new TD();
		} else if ("span".equalsIgnoreCase(name)) {
			t = new SPAN();
		} else if ("iframe".equalsIgnoreCase(name)) {
			t = new IFrame();
		} else if ("li".equalsIgnoreCase(name)) {
			t = new LI();
		} else if ("ul".equalsIgnoreCase(name)) {
			t = new UL();
		} else {
			t = new Tag(name);
		}
		t.p = p;
		t.inheritAttribute(this);
		addTag(t);
		t.setValue(value);

		// An invisible parent makes the new child invisible and removed, overriding the visibility
		// the child's own style just set in setValue.
		if (!visibility) {
			t.visibility = false;
			t.removed = true;
		}
		return t;
	}

	public void setValue(String v) {
		value = v;
		// A width without % is read as pixels; with %, it is a share of the parent's width, e.g.
		// parent 600 and "50%" give (int)(600*50/100) = 300.
		String w = SpiderHtml.getAttribute(v, "width");
		if (w != null) {
			int p = w.indexOf("%");
			if (p == -1) {
				selfPixWidth = Convert.getint(w);
			} else {
				float sw = Convert.getfloat(w.substring(0, p));
				selfPixWidth = (int) (((float) getParentSelfPixWidth()) * sw / 100.0f);
			}
		}

		// A missing width, or one that converts to 0, falls back to the parent's width, so widths
		// flow down the tree.
		if (selfPixWidth == 0) {
			selfPixWidth = getParentSelfPixWidth();
		}

		// Only center and middle are recognised; any other align value leaves align as it was.
		String alignValue = SpiderHtml.getAttribute(v, "align");
		if ("center".equalsIgnoreCase(alignValue)
				|| "middle".equalsIgnoreCase(alignValue)) {
			align = CENTER;
		}
		visibility = SpiderHtml.styleVisibility(value);
	}

	public String getValue() {
		return value;
	}

	public int getP() {
		return p;
	}

	/**
	 * The root node measures percentages against an assumed 800 pixels.
	 */
	private int getParentSelfPixWidth() {
		if (parent == null)
			return 800;
		return parent.selfPixWidth;
	}

	/**
	 * The child is registered in both childs and elements so its position relative to this node's
	 * text lines is kept.
	 */
	protected void addTag(Tag t) {
		if (childs == null) {
			childs = new ArrayList(8);
		}
		t.parent = this;
		childs.add(t);
		addElement(t);
	}

	/**
	 * Does nothing in this class; createTag calls it with the new tag's parent before the tag is
	 * attached.
	 */
	protected void inheritAttribute(Tag tag) {

	}

	public void appendText(String text) {
		appendText(text, false);
	}

	public void appendAText(String text) {
		appendText(text, true);
	}

	/**
	 * Null or empty text is ignored. Consecutive calls join the same TextLine until appendReturn.
	 * B and H are applied after the append, and only in one direction: B never clears a line's
	 * setting and H is copied only when positive.
	 */
	public void appendText(String text, boolean inA) {
		if (text == null)
			return;
		if (text.length() == 0)
			return;

		if (curline == null) {
			curline = new TextLine(this);
			if (textLines == null) {
				textLines = new ArrayList(16);
			}
			textLines.add(curline);
			addElement(curline);
		}
		curline.append(text, inA);

		if (B == 1) {
			curline.setB(1);
		}
		if (H > 0) {
			curline.setH(H);
		}
		curline.setAlign(align);
	}

	/**
	 * Ends the current line so the next text starts a new TextLine.
	 */
	public void appendReturn() {
		curline = null;
	}

	public void appendLink(ILink iLink) {
		if (iLink == null) {
			return;
		}
		if (ilinks == null) {
			ilinks = new ArrayList(8);
		}
		ilinks.add(iLink);
	}

	int H = 0;

	public void setH(int h) {
		H = h;
	}

	int B = 0;

	public void setB() {
		B = 1;
	}

	public void endB() {
		B = 0;
	}

	/**
	 * close searches at most this many levels upward.
	 */
	int backNum = 4;

	/**
	 * Ends lines on this node and on each ancestor passed, then returns the parent of the nearest
	 * node with a matching name, which becomes the new current node. Example: td in tr in table
	 * with close("table") checks td, then tr, then table, and returns table's parent. With no
	 * match within backNum levels, or on reaching the root, it returns this, so an unmatched close
	 * is ignored.
	 */
	public Tag close(String n) {
		appendReturn();
		if (n == null) {
			return this;
		}
		Tag t = this;
		for (int i = 0; i < backNum; i++) {
			if (t.parent == null) {
				return this;
			}
			if (n.equalsIgnoreCase(t.name)) {
				return t.parent;
			}
			t = t.parent;
			t.appendReturn();
		}
		return this;
	}

	/**
	 * Prints one indented line per node to standard output and recurses; with noRemoved, removed
	 * subtrees are skipped. Upper-case flag letters are subtree has-flags, lower-case ones are set
	 * on the node itself.
	 */
	public void visit(int n, boolean noRemoved) {
		if (noRemoved && removed) {
			return;
		}
		String s = "";
		for (int i = 0; i < n; i++) {
			s += "  ";
		}
		s = s + name + " " + countTextLength() + " ";
		if (visibility)
			s = s + "V";
		if (hasBody)
			s = s + "B";
		if (hasTitle)
			s = s + "T";
		if (hasClose)
			s = s + "E";
		if (isBody)
			s = s + "b";
		if (isTitle)
			s = s + "t";
		if (isClose)
			s = s + "e";
		s = s + "{" + selfPixWidth + "}";
		s = s + "[B=" + B + "H=" + H + "a=" + align + "]";
		s = s + wordWidth + "X" + wordHeight + "-" + wordTop + "|";
		s = s + " " + value + " |" + countSelfTextLength() + ":"
				+ countSelfATextLength() + "=" + getStateText();
		System.out.println(s);
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag c = (Tag) childs.get(i);
				c.visit(n + 1, noRemoved);
			}
		}
	}

	/**
	 * The same summary visit prints, without indentation or recursion.
	 */
	public String toString() {
		String s = "";
		s = s + name + " " + countTextLength() + " ";
		if (visibility)
			s = s + "V";
		if (hasBody)
			s = s + "B";
		if (hasTitle)
			s = s + "T";
		if (hasClose)
			s = s + "E";
		if (isBody)
			s = s + "b";
		if (isTitle)
			s = s + "t";
		if (isClose)
			s = s + "e";
		s = s + "{" + selfPixWidth + "}";
		s = s + "[B=" + B + "H=" + H + "a=" + align + "]";
		s = s + wordWidth + "X" + wordHeight + "-" + wordTop + "|";
		s = s + " " + value + " |" + countSelfTextLength() + ":"
				+ countSelfATextLength() + "=" + getStateText();
		return s;
	}

	public int countSelfTextLength() {
		if (textLines == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < textLines.size(); i++) {
			TextLine tl = (TextLine) textLines.get(i);
			n += tl.getCharNum();
		}
		return n;
	}

	/**
	 * This node's own lines always count; only visible, non-removed children add their subtree
	 * totals.
	 */
	public int countTextLength() {
		int n = countSelfTextLength();
		if (childs == null) {
			return n;
		}
		for (int i = 0; i < childs.size(); i++) {
			Tag t = (Tag) childs.get(i);
			if (t.visibility && !t.removed) {
				n += t.countTextLength();
			}
		}
		return n;
	}
	
	public int countATextLength() {
		int n = countSelfATextLength();
		if (childs == null) {
			return n;
		}
		for (int i = 0; i < childs.size(); i++) {
			Tag t = (Tag) childs.get(i);
			if (t.visibility && !t.removed) {
				n += t.countATextLength();
			}
		}
		return n;
	}
	

	/**
	 * Counts text that comes before tag: own lines in full, then each earlier child's whole
	 * subtree, until the visible child containing tag, which it enters. It returns 0 when it
	 * reaches tag itself.
	 */
	public int countTextLength_Stop(Tag tag) {
		if (tag == this) {
			return 0;
		}
		int n = countSelfTextLength();
		if (childs == null) {
			return n;
		}
		for (int i = 0; i < childs.size(); i++) {
			Tag t = (Tag) childs.get(i);
			if (t.visibility && t.isInParent(tag)) {
				return n + t.countTextLength_Stop(tag);
			}
			n += t.countTextLength();
		}
		return n;
	}

	/**
	 * Walks tag's ancestors to see whether tag is in this node's subtree. It stops with false as
	 * soon as this is a sibling of the ancestor being checked, or that ancestor is the root.
	 */
	public boolean isInParent(Tag tag) {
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

	public int countSelfATextLength() {
		if (textLines == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < textLines.size(); i++) {
			TextLine tl = (TextLine) textLines.get(i);
			n += tl.getALength();
		}
		return n;
	}

	/**
	 * Clears children depth-first before emptying this node's child list, along with its text
	 * lines and links.
	 */
	public void release() {
		if (textLines != null) {
			textLines.clear();
		}
		if (ilinks != null) {
			ilinks.clear();
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				t.release();
			}
			childs.clear();
		}
	}

	/**
	 * Set by removeTagByA or inherited under an invisible parent. Most traversals skip removed
	 * subtrees, but getAllTextLine still collects their images.
	 */
	boolean removed = false;

	/**
	 * A leaf is removed when it has no text or its link text exceeds three quarters of its text in
	 * integer maths, e.g. tl=8 gives 6, so atl=7 removes it. A leaf only ever gets removed set,
	 * never cleared. An inner node stays when its link text is under that share, or when any child
	 * survives.
	 */
	public void removeTagByA() {
		int tl = countSelfTextLength();
		int atl = countSelfATextLength();
		if (childs == null) {
			if (tl == 0) {
				removed = true;
			}
			if (tl * 3 / 4 < atl) {
				removed = true;
			}
			return;
		}
		removed = true;
		if (tl > 0 && tl * 3 / 4 > atl) {
			removed = false;
		}
		for (int i = 0; i < childs.size(); i++) {
			Tag t = (Tag) childs.get(i);
			t.removeTagByA();
			if (!t.removed) {
				removed = false;
			}
		}
	}

	boolean hasTitle;
	boolean hasBody;
	boolean hasClose;

	boolean isTitle;
	boolean isBody;
	boolean isClose;

	/**
	 * Width in pixels from setValue; countWordWidth caps word width at one sixteenth of it.
	 */
	int selfPixWidth;
	int selfHeight;
	int pixWidth;
	int height;
	boolean selfPixWidthIsRate;

	/**
	 * Joins the lines' text with no separator; null when the node has no lines.
	 */
	public String getText() {
		if (textLines == null) {
			return null;
		}
		StringBuffer strb = new StringBuffer(5120);
		for (int i = 0; i < textLines.size(); i++) {
			TextLine tl = (TextLine) textLines.get(i);
			strb.append(tl.toString());
		}
		return strb.toString();
	}

	public String getStateText() {
		if (textLines == null) {
			return null;
		}
		StringBuffer strb = new StringBuffer(5120);
		for (int i = 0; i < textLines.size(); i++) {
			TextLine tl = (TextLine) textLines.get(i);
			strb.append(tl.toStateString());
		}
		return strb.toString();
	}

	/**
	 * Any body-like line makes this node isBody and sets hasBody on it and every ancestor. The
	 * recursion skips removed children.
	 */
	public void markBody() {
		if (textLines != null) {
			boolean found = false;
			for (int i = 0; i < textLines.size(); i++) {
				TextLine tl = (TextLine) textLines.get(i);
				if (tl.likeBody()) {
					found = true;
				}
			}
			if (found) {
				Tag t = this;
				t.hasBody = true;
				t.isBody = true;
				while ((t = t.parent) != null) {
					t.hasBody = true;
				}
			}
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (!t.removed) {
					t.markBody();
				}
			}
		}
	}

	/**
	 * A close link makes this node isClose, sets hasClose up the chain, and flags lines whose link
	 * text contains the link's inner text. The lines' own close flags are checked only if no link
	 * set hasClose. Unlike markBody, this recursion also enters removed children.
	 */
	private void markClose() {
		if (ilinks != null) {
			for (int i = 0; i < ilinks.size(); i++) {
				ILink il = (ILink) ilinks.get(i);
				if (il.isCloseLink()) {
					Tag t = this;
					t.hasClose = true;
					t.isClose = true;
					while ((t = t.parent) != null) {
						t.hasClose = true;
					}
					String at = il.getInnerText();
					if (textLines != null && at != null) {
						for (int j = 0; j < textLines.size(); j++) {
							TextLine tl = (TextLine) textLines.get(j);
							if (tl.AtextBuf.indexOf(at) != -1) {
								tl.hasClose = true;
							}
						}
					}
				}
			}
		}
		if (!hasClose && textLines != null) {
			for (int i = 0; i < textLines.size(); i++) {
				TextLine tl = (TextLine) textLines.get(i);
				if (tl.hasClose()) {
					Tag t = this;
					t.hasClose = true;
					t.isClose = true;
					while ((t = t.parent) != null) {
						t.hasClose = true;
					}
				}
			}
		}

		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				t.markClose();
			}
		}

	}

	/**
	 * Body and close marks come first; title scoring runs only for a non-empty title.
	 */
	public void mark(String title) {
		markBody();
		markClose();
		if (title != null && title.length() > 0)
			computeTitle(title);
	}

	/**
	 * The line with the best title score marks its tag isTitle and every ancestor hasTitle.
	 */
	private void computeTitle(String titlestr) {
		TextLine tl = findMaxTitleMarkTextLine(titlestr);
		if (tl == null)
			return;
		tl.isTitle = true;
		Tag tag = tl.parent;
		tag.hasTitle = true;
		tag.isTitle = true;
		while ((tag = tag.parent) != null) {
			tag.hasTitle = true;
		}
	}

	/**
	 * Goes depth-first through elements in document order, removed tags included, scoring every
	 * line against the title. A later line replaces the best only with a strictly higher
	 * titleMark, so ties go to the earlier line.
	 */
	private TextLine findMaxTitleMarkTextLine(String titlestr) {
		TextLine title = null;
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				Object e = elements.get(i);
				if (e instanceof TextLine) {
					TextLine tl = (TextLine) e;
					tl.computeTitleMark(titlestr);
					if (title == null) {
						title = tl;
					} else if (title.titleMark < tl.titleMark) {
						title = tl;
					}
				} else if (e instanceof Tag) {
					Tag t = (Tag) e;
					TextLine tl = t.findMaxTitleMarkTextLine(titlestr);

					if (title == null) {
						title = tl;
					} else if (tl != null && title.titleMark < tl.titleMark) {
						title = tl;
					}
				}
			}
		}
		return title;
	}

	/**
	 * Compares only the three subtree has-flags.
	 */
	public boolean equalsMark(Tag t) {
		if (hasTitle != t.hasTitle) {
			return false;
		}
		if (hasBody != t.hasBody) {
			return false;
		}
		if (hasClose != t.hasClose) {
			return false;
		}
		return true;
	}

	/**
	 * Scans children in order. It stops at this node when a kept child is itself body or title,
	 * and otherwise descends into the first kept child whose has-flags match this node's. The
	 * result is the deepest node that still carries the same mix of marks.
	 */
	public Tag findArticle() {
		if (childs == null) {
			return this;
		}
		for (int i = 0; i < childs.size(); i++) {
			Tag t = (Tag) childs.get(i);
			if (!t.removed && (t.isBody || t.isTitle)) {
				return this;
			}
			if (!t.removed && t.equalsMark(this)) {
				return t.findArticle();
			}
		}
		return this;
	}

	/**
	 * Adds lines in document order from kept subtrees; a removed subtree contributes only its
	 * ImageLines.
	 */
	public void getAllTextLine(List l) {
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				Object e = elements.get(i);
				if (e instanceof Tag) {
					Tag t = (Tag) e;
					if (!t.removed) {
						t.getAllTextLine(l);
					} else {
						t.getAllImageLine(l);
					}
				} else {
					l.add(e);
				}
			}
		}
	}

	private void getAllImageLine(List l) {
		if (textLines != null) {
			for (int i = 0; i < textLines.size(); i++) {
				TextLine tl = (TextLine) textLines.get(i);
				if (tl instanceof ImageLine) {
					l.add(tl);
				}
			}
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				t.getAllImageLine(l);
			}
		}
	}

	/**
	 * Collects URL strings from kept subtrees; duplicates are not filtered.
	 */
	public void getInnerLinks(List l) {
		if (ilinks != null) {
			for (int i = 0; i < ilinks.size(); i++) {
				ILink il = (ILink) ilinks.get(i);
				l.add(il.getUrlStr());
			}
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (!t.removed) {
					t.getInnerLinks(l);
				}
			}
		}
	}

	/**
	 * Follows the first kept child with hasBody until it reaches an isBody node, or returns the
	 * last node reached.
	 */
	public Tag findFirstBody() {
		if (isBody) {
			return this;
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (!t.removed && t.hasBody) {
					return t.findFirstBody();
				}
			}
		}
		return this;
	}

	/**
	 * True when both chains of raw tag texts match level by level until they meet at one shared
	 * node. Two distinct roots, or chains of unequal depth, give false.
	 */
	public boolean samePath(Tag tag) {
		if (this == tag) {
			return true;
		}
		if (parent == null) {
			return false;
		}
		if (tag.parent == null) {
			return false;
		}
		if (value.equalsIgnoreCase(tag.value)) {
			return parent.samePath(tag.parent);
		}
		return false;
	}

	/**
	 * Marks this node and its lines as body when it has the same path as first or sits under an
	 * ancestor equal to first or with first's tag text; otherwise only its lines lose body
	 * marking, and isBody is not cleared. hasBody becomes whether this node or any kept descendant
	 * matched.
	 */
	public boolean checkBody(Tag first) {
		boolean matchone = false;
		if (!samePath(first) && !insidePath(first)) {
			if (textLines != null) {
				for (int i = 0; i < textLines.size(); i++) {
					TextLine tl = (TextLine) textLines.get(i);
					tl.isBody = false;
				}
			}
		} else {
			matchone = true;
			if (textLines != null) {
				for (int i = 0; i < textLines.size(); i++) {
					TextLine tl = (TextLine) textLines.get(i);
					tl.isBody = true;
				}
			}
			isBody = true;
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (!t.removed && t.checkBody(first)) {
					matchone = true;
				}
			}
		}
		hasBody = matchone;
		return matchone;
	}

	/**
	 * True when any ancestor is first or has the same raw tag text as first.
	 */
	private boolean insidePath(Tag first) {
		if (parent == null) {
			return false;
		}
		if (parent == first) {
			return true;
		}
		if (parent.value.equalsIgnoreCase(first.value)) {
			return true;
		}
		return parent.insidePath(first);
	}

	public int wordWidth = 0;
	public int wordHeight = 0;
	public int wordTop = 0;
	public int wordLeft = 0;

	static final int Max_Word_Width = 60;

	/**
	 * Takes the longest own line, capped at 60, raises it to the widest child, then caps it at
	 * selfPixWidth/16. Example: width 800 and a 70-char line give 60, then 50. The result
	 * accumulates in the field, so call it once per tree.
	 */
	public int countWordWidth() {

		if (textLines != null) {
			for (int i = 0; i < textLines.size(); i++) {
				TextLine tl = (TextLine) textLines.get(i);
				if (tl.length > wordWidth) {
					wordWidth = tl.length;
				}
			}
		}
		if (wordWidth > Max_Word_Width)
			wordWidth = Max_Word_Width;
		int cw = sumChildWordWidth();
		if (wordWidth < cw)
			wordWidth = cw;

		if (wordWidth > (selfPixWidth >> 4)) {
			wordWidth = (selfPixWidth >> 4);
		}
		return wordWidth;
	}

	protected int sumChildWordWidth() {
		int w = 0;
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				int cw = t.countWordWidth();
				if (w < cw)
					w = cw;
			}
		}
		return w;
	}

	/**
	 * Each line takes ceil(length/maxchar) rows, weighted 6 when it has no link text and more than
	 * 5 chars. Example: wordWidth 20 and a 45-char plain line give 3*6 = 18. It adds to the field,
	 * so repeat calls accumulate, and it falls back to 60 chars unless countWordWidth ran first.
	 */
	public int countWordHeight() {
		if (!visibility) {
			return 0;
		}
		int maxchar = (wordWidth > 0) ? wordWidth : Max_Word_Width;
		if (textLines != null) {
			for (int i = 0; i < textLines.size(); i++) {
				TextLine tl = (TextLine) textLines.get(i);
				int hh = 1;
				if (tl.Alength == 0 && tl.length > 5) {
					hh = 6;
				}
				wordHeight += (tl.length + maxchar - 1) / maxchar * hh;
			}
		}
		wordHeight += sumChildWordHeight();
		return wordHeight;
	}

	protected int sumChildWordHeight() {
		int h = 0;
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (t.visibility) {
					h += t.countWordHeight();
				}
			}
		}
		return h;
	}

	/**
	 * maxH caps only the own-line part before child heights are added, and each child is capped
	 * separately, so the total can exceed maxH.
	 */
	public int countWordHeight(int maxH) {
		if (!visibility) {
			return 0;
		}
		int maxchar = (wordWidth > 0) ? wordWidth : Max_Word_Width;
		if (textLines != null) {
			for (int i = 0; i < textLines.size(); i++) {
				TextLine tl = (TextLine) textLines.get(i);
				int hh = 1;
				if (tl.Alength == 0 && tl.length > 5) {
					hh = 6;
				}
				wordHeight += (tl.length + maxchar - 1) / maxchar * hh;
			}
		}
		if (wordHeight > maxH) {
			wordHeight = maxH;
		}
		wordHeight += sumChildWordHeight(maxH);
		return wordHeight;
	}

	protected int sumChildWordHeight(int maxH) {
		int h = 0;
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (t.visibility) {
					h += t.countWordHeight(maxH);
				}
			}
		}
		return h;
	}

	/**
	 * Runs setValue on a percentage width and prints the default string form of a byte array.
	 */
	public static void main(String[] argv) throws UnsupportedEncodingException {
		Tag t = new Tag("a");
		t.setValue("<a width='90%'>");
		System.out.println("asdasd".getBytes());
	}

	/**
	 * Descends into the first child with hasTitle whose width-times-height area beats scope; the
	 * long product keeps large estimates from overflowing int.
	 */
	public Tag findMaxScopeTag(long scope) {
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (t.hasTitle) {
					long s = ((long) t.wordWidth) * ((long) t.wordHeight);
					if (s > scope) {
						return t.findMaxScopeTag(scope);
					}
				}
			}
		}
		return this;
	}
	
	/**
	 * Returns the node itself in this class; getSameWidthFullTag reaches the parent through it.
	 */
	public Tag getFullTag(){
		return this;
	}

	/**
	 * Climbs while the parent has the same wordWidth, stopping at a node with hasBody or at the
	 * root. Where widths differ, it returns the parent if that is a td, otherwise this node.
	 */
	public Tag getSameWidthFullTag() {
		if (parent == null) {
			return this;
		}
		if (hasBody) {
			return this;
		}
		Tag t = parent.getFullTag();
		if (wordWidth == t.wordWidth) {
			return t.getSameWidthFullTag();
		}
		if (parent != null && parent.name.equalsIgnoreCase("td")) {
			return parent;
		}
		return this;
	}

	/**
	 * Ends the current line first, so the image stands alone and later text starts a new line; an
	 * empty src still ends the line.
	 */
	public void appendImage(String src) {
		appendReturn();
		if (src == null) {
			return;
		}
		if (src.length() == 0) {
			return;
		}
		if (textLines == null) {
			textLines = new ArrayList(16);
		}
		ImageLine il = new ImageLine(this);
		il.setSrc(src);
		textLines.add(il);
		addElement(il);
	}

	public void addElement(Object e) {
		if (elements == null) {
			elements = new ArrayList(16);
		}
		elements.add(e);
	}

	/**
	 * Sums lengths of body lines, descending only into kept children with hasBody; an invisible
	 * node gives 0.
	 */
	public int countBodyCharNum() {
		if (!visibility) {
			return 0;
		}
		int m = 0;

		if (textLines != null) {
			for (int i = 0; i < textLines.size(); i++) {
				TextLine tl = (TextLine) textLines.get(i);
				if (tl.isBody) {
					m += tl.length;
				}
			}
		}
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (!t.removed) {
					if (t.hasBody) {
						m += t.countBodyCharNum();
					}
				}
			}
		}
		return m;
	}

	/**
	 * Post-order, so descendants are added before this node; removed subtrees are skipped.
	 */
	public void findAllBobyTag(List l) {
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				if (!t.removed) {
					t.findAllBobyTag(l);
				}
			}
		}
		if (isBody) {
			l.add(this);
		}
	}

	/**
	 * Gives each child a top of this node's top plus the heights of earlier siblings, e.g. top 0
	 * and heights 3 and 5 give 0 and 3; wordHeight must be computed first.
	 */
	public void countWordTop() {
		int m = this.wordTop;
		if (childs != null) {
			for (int i = 0; i < childs.size(); i++) {
				Tag t = (Tag) childs.get(i);
				t.wordTop = m;
				m += t.wordHeight;
				t.countWordTop();
			}
		}
	}
}

/*
 * Builds an SlTag tree from parser callbacks, keeping cur as the open node, and handles comments
 * as text. Each "[*]" in a start tag, end tag or text gets the next number from tpseq in document
 * order. When useinfos is true at that number, the node holding the placeholder and all its
 * ancestors are marked useful.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.parse.RawHtmlParse;

public class SlTagHandler extends HtmlHandler {

	boolean[] useinfos;

	SlTag root;
	SlTag cur;

	public SlTagHandler(boolean[] useinfos) {
		handleComment = true;
		root = new SlTag("", "", 0);
		cur = root;
		this.useinfos = useinfos;
	}

	int tpseq = 0;

	/**
	 * A null array or a number outside its range counts as not used.
	 */
	private boolean isUsed(int seq) {
		if (useinfos == null)
			return false;
		if (seq >= useinfos.length)
			return false;
		if (seq < 0)
			return false;
		return useinfos[seq];
	}

	/**
	 * The node is created before scanning so the placeholders mark the new node. For example,
	 * `<tbody id="[*]" [*]>` takes numbers 0 and 1, and with flags starting true, false only
	 * number 0 marks it.
	 */
	public void start(String name, String value, int p) {
		cur = cur.createTag(name, value, p);
		if (value != null) {
			int pp = value.indexOf("[*]");
			while (pp >= 0) {
				if (isUsed(tpseq))
					cur.setUseful();
				tpseq++;
				pp = pp + 3;

				pp = value.indexOf("[*]", pp);
			}
		}
	}

	public void end(String name, String value, int p) {
		// End tag placeholders are counted only when cur did not start at this position, and they
		// mark cur before close moves away from it.
		if (cur.p != p && value != null) {
			int pp = value.indexOf("[*]");
			while (pp >= 0) {
				if (isUsed(tpseq))
					cur.setUseful();
				tpseq++;
				pp = pp + 3;

				pp = value.indexOf("[*]", pp);
			}
		}

		cur = cur.close(name, value, p);
	}

	public void comment(String text, int p) {
		text(text);
	}

	public void text(String text) {
		SlTag st = new SlTag_Text(text);
		cur.addTag(st);
		if (text != null) {
			int pp = text.indexOf("[*]");
			while (pp >= 0) {
				if (isUsed(tpseq))
					st.setUseful();
				tpseq++;

				pp = pp + 3;
				pp = text.indexOf("[*]", pp);
			}
		}
	}

	public SlTag getRoot() {
		return root;
	}

	public static void main(String argv[]) {
		String html = "<tbody id=\"[*]\" [*]><tr><td class=\"folder\"><a href=\"thread-[*]-1-1.html\" title=\"[*]\" target=\"_blank\"><img src=\"images/default/[*].gif\" alt=\"[*]\" /></a></td><th class=\"subject [*]\"><em>[<a href=\"forum-[*]-1.html\">[*]</a>]</em><span id=\"thread_[*]\"><input name=\"txt_title\" type=\"text\" value=\"[*]\" style=\"width:550px; display:none;\" rel=\"[*]\" /><a href=\"thread-[*]-1-1.html\" [*]target=\"_blank\" title=\"[*]\">[*]</a></span>[*]<!--\u6c38\u8bda\u9c9c\u82b1\u9e21\u86cbV7-->[*]<!--\u6c38\u8bda\u9c9c\u82b1\u9e21\u86cbV7-->[*]</th><td class=\"author\"><cite><a href=\"space-uid-[*].html\" target=\"_blank\">[*]</a></cite><em>[*]</em></td><td class=\"nums\"><strong>[*]</strong>/<em>[*]</em></td><td class=\"lastpost\"><cite><a target=\"_blank\" href=\"space.php?username=[*]\">[*]</a></cite><em><a href=\"redirect.php?tid=[*]&amp;goto=lastpost#lastpost\">[*]</a></em></td></tr></tbody>";

		boolean flags[] = { true, false, true, false, true, false, true, };
		boolean useinfos[] = flags;
		SlTagHandler th = new SlTagHandler(useinfos);

		RawHtmlParse parse = new RawHtmlParse(th);
		parse.parse(html);
		SlTag root = th.getRoot();
		root.visit(2);
	}

}

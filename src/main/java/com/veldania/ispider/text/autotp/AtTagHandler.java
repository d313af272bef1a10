/*
 * Builds an AtTag tree from the start, end, comment and text callbacks that RawHtmlParse delivers.
 * Every start or end replaces the cursor cur with what createTag or close returns, so unbalanced
 * markup is repaired as it arrives. All nodes hang under a root with an empty name at offset 0.
 * lastp tracks the offset just past the last piece consumed, which finish uses when closing every
 * element still open; main reads getRoot after parse returns.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.parse.RawHtmlParse;

/***
 * 构建AtTag元素树的html标签处理器
 *
 */
public class AtTagHandler extends HtmlHandler {

	/***
	 * 构造函数
	 */
	public AtTagHandler() {
		handleComment = true;
		root = new AtTag("", "", 0);
		cur = root;
	}

	int lastp = 0;

	AtTag root;

	AtTag cur;

	/***
	 * 处理开始标签
	 */
	public void start(String name, String value, int p) {
		// The returned tag becomes the cursor; it may be attached above the old cursor after an
		// implicit close.
		cur = cur.createTag(name, value, p);
		lastp = p + value.length();
	}

	/***
	 * 处理结束标签
	 */
	public void end(String name, String value, int p) {
		// close may return an ancestor several levels up, or leave cur unchanged when the end tag
		// matched nothing and was stored as text.
		cur = cur.close(name, value, p);
		lastp = p + value.length();
	}

	/***
	 * 处理注释
	 */
	public void comment(String text, int p) {
		// Comments become leaf children and never move the cursor.
		cur.addTag(new AtTag_Comment(text));
		lastp = p + text.length();
	}

	/***
	 * 给元素添加子文本
	 */
	public void text(String text) {
		cur.addTag(new AtTag_Text(text));
		// No offset is passed for text, so lastp advances by its length from the previous end.
		lastp += text.length();
	}

	/***
	 * 获取根元素
	 *
	 * @return
	 */
	public AtTag getRoot() {
		return root;
	}

	public void finish() {
		while (cur != root) {
			// Each open element is closed by its own name with null end text, moving to its
			// parent; endExpr later returns "" for such elements.
			cur = cur.close(cur.name, null, lastp);
			if (cur == null) break;
		}
		root.close(null, null, lastp);
		// Only the offset is reset; root and its tree remain.
		lastp = 0;
	}

	public static void main(String[] argv) throws Exception {
		String html = "<tbody id=\"[*]\" [*]><tr><td class=\"folder\"><a href=\"thread-[*]-1-1.html\" title=\"[*]\" target=\"_blank\"><img src=\"images/default/[*].gif\" alt=\"[*]\" /></a><br/><br/><br/><br/><br/><br><br><br><br><br><br><br><br><br/><br/><br/></td><th class=\"subject [*]\"><em>[<a href=\"forum-[*]-1.html\">[*]</a>]</em><span id=\"thread_[*]\"><input name=\"txt_title\" type=\"text\" value=\"[*]\" style=\"width:550px; display:none;\" rel=\"[*]\" /><a href=\"thread-[*]-1-1.html\" [*]target=\"_blank\" title=\"[*]\">[*]</a></span>[*]<!--永诚鲜花鸡蛋V7-->[*]<!--永诚鲜花鸡蛋V7-->[*]</th><td class=\"author\"><cite><a href=\"space-uid-[*].html\" target=\"_blank\">[*]</a></cite><em>[*]</em></td><td class=\"nums\"><strong>[*]</strong>/<em>[*]</em></td><td class=\"lastpost\"><cite><a target=\"_blank\" href=\"space.php?username=[*]\">[*]</a></cite><em><a href=\"redirect.php?tid=[*]&amp;goto=lastpost#lastpost\">[*]</a></em></td></tr></tbody>";
		String u1 = "http://news.sina.com.cn/c/2012-11-08/043925533290.shtml";

		int len = html.length();
		System.out.println("len=" + len);
		AtTagHandler th = new AtTagHandler();
		RawHtmlParse parse = new RawHtmlParse(th);
		parse.parse(html);
		AtTag root = th.getRoot();
		root.visit(2);
	}
}

/*
 * Converts parser callbacks into a Tag tree rooted at a BODY node, with cur as the tag that
 * receives content. Container tags such as body, form, table, div, tr, cells and lists open child
 * tags, and their end tags close them. Line breaks, bold, headings and center only change the
 * current tag. Link text is gathered into an ILink and handed over at the link's end, small or
 * linked images are left out, and text inside script, style, select and title is dropped, although
 * the first title text is saved.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;
import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.text.html.BODY;
import com.veldania.ispider.text.html.ILink;
import com.veldania.ispider.text.html.Tag;
import com.veldania.ispider.util.SpiderHtml;

/**
 * 对body进行转换
 */

public class TagHandler_Dup extends HtmlHandler {

	Tag root;
	Tag cur;

	public TagHandler_Dup() {
		root = new BODY();
		cur = root;
	}

	boolean isTitle = false;

	/**
	 * The script and style flags make start, end and text ignore everything until their own end
	 * tag. The select flag only suppresses text, and the link flag sends text into the open link.
	 */
	boolean inSelect = false;
	boolean inScript = false;
	boolean inCSS = false;
	boolean inA = false;

	/**
	 * Link being collected; it is created at an a start tag and appended to cur at its end.
	 */
	ILink curilink;

	String title;

	public void start(String name, String value, int p) {

		// These checks come before the skip test, so script and style tags still update their
		// flags while content is being skipped.
		if ("SCRIPT".equalsIgnoreCase(name)) {
			inScript = true;
			return;
		}
		if ("style".equalsIgnoreCase(name)) {
			inCSS = true;
			return;
		}
		if (inScript || inCSS) {
			return;
		}

		if ("body".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		} else if ("form".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		} else if ("title".equalsIgnoreCase(name)) {
			isTitle = true;
		} else if ("table".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		} else if ("tbody".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		} else if ("iframe".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		}

		else if ("a".equalsIgnoreCase(name)) {

			// An a tag opened while another is still open first ends the previous one, so the
			// earlier link is appended before the new one replaces it.
			if (inA) {
				end("a", "</a>", p);
			}
			curilink = new ILink(SpiderHtml.getAttribute(value, "href"));
			inA = true;
		}

		else if ("br".equalsIgnoreCase(name) || "hr".equalsIgnoreCase(name)
				|| "p".equalsIgnoreCase(name)) {
			cur.appendReturn();
		} else if ("div".equalsIgnoreCase(name) || "tr".equalsIgnoreCase(name)) {
			// Only the exact lowercase align values change alignment; any other or absent value
			// leaves the new tag as it is.
			cur = cur.createTag(name, value, p);
			// align: 0 left, 1 center, 2 right
			String align = SpiderHtml.getAttribute(value, "align");
			if ("center".equals(align)) {
				cur.setAlign(Tag.CENTER);
			}
			if ("right".equals(align)) {
				cur.setAlign(Tag.RIGHT);
			}
			if ("left".equals(align)) {
				cur.setAlign(Tag.LEFT);
			}
		} else if ("select".equalsIgnoreCase(name)) {
			inSelect = true;
		} else if ("img".equalsIgnoreCase(name)) {
			addImage(value);
		}

		else if ("b".equalsIgnoreCase(name)) {
			cur.setB();
		}

		else if ("h1".equalsIgnoreCase(name)) {
			cur.appendReturn();
			cur.setH(1);
		} else if ("h2".equalsIgnoreCase(name)) {
			cur.appendReturn();
			cur.setH(2);
		} else if ("h3".equalsIgnoreCase(name)) {
			cur.appendReturn();
			cur.setH(3);
		} else if ("h4".equalsIgnoreCase(name)) {
			cur.appendReturn();
			cur.setH(4);
		} else if ("li".equalsIgnoreCase(name)) {
			// A new cell or list item whose name matches the current tag closes that tag first, so
			// `<td>a<td>b` yields two sibling cells instead of one nested in the other. The name
			// match is case-sensitive.
			if (cur.name.equals(name)) {
				cur = cur.close(name);
			}
			cur = cur.createTag(name, value, p);
		} else if ("td".equalsIgnoreCase(name)) {
			if (cur.name.equals(name)) {
				cur = cur.close(name);
			}
			cur = cur.createTag(name, value, p);
		} else if ("th".equalsIgnoreCase(name)) {
			if (cur.name.equals(name)) {
				cur = cur.close(name);
			}
			cur = cur.createTag(name, value, p);
		} else if ("dd".equalsIgnoreCase(name)) {
			if (cur.name.equals(name)) {
				cur = cur.close(name);
			}
			cur = cur.createTag(name, value, p);
		} else if ("dt".equalsIgnoreCase(name)) {
			if (cur.name.equals(name)) {
				cur = cur.close(name);
			}
			cur = cur.createTag(name, value, p);

		} else if ("ul".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		} else if ("ol".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		} else if ("dl".equalsIgnoreCase(name)) {
			cur = cur.createTag(name, value, p);
		} else if ("center".equalsIgnoreCase(name)) {
			// Center sets alignment on the existing tag instead of opening a child, and its end
			// tag sets it back to left.
			cur.appendReturn();
			cur.setAlign(Tag.CENTER);
		}

	}

	/**
	 * Images inside a link are skipped, as are those with a declared height or width from 1 to 49.
	 * For example, width 40 drops the image while width 50 keeps it. An image without src is not
	 * added.
	 */
	private void addImage(String value) {
		if (inA)
			return;
		// 跳过声明的高度或宽度小于50的小图
		int height = Convert.getint(SpiderHtml.getAttribute(value, "height"));
		if (height > 0 && height < 50) {
			return;
		}
		int width = Convert.getint(SpiderHtml.getAttribute(value, "width"));
		if (width > 0 && width < 50) {
			return;
		}
		String src = SpiderHtml.getAttribute(value, "src");
		if (src != null) {
			cur.appendImage(src);
		}
	}

	/**
	 * Container end tags close the current tag, while bold, heading and center end tags reset
	 * state on it and add a line break.
	 */
	public void end(String name, String value, int p) {

		if ("SCRIPT".equalsIgnoreCase(name)) {
			inScript = false;
			return;
		}
		if ("style".equalsIgnoreCase(name)) {
			inCSS = false;
			return;
		}
		if (inScript || inCSS) {
			return;
		}

		if ("title".equalsIgnoreCase(name)) {
			isTitle = false;
		} else if ("body".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("form".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("table".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("tbody".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("iframe".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("a".equalsIgnoreCase(name)) {
			// The collected link is appended to the current tag and cleared, so later text goes to
			// the tag as plain text.
			inA = false;

			cur.appendLink(curilink);
			curilink = null;

		} else if ("th".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("td".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("div".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("tr".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("select".equalsIgnoreCase(name)) {
			inSelect = false;
		} else if ("b".equalsIgnoreCase(name)) {
			cur.endB();
			cur.appendReturn();
		} else if ("h1".equalsIgnoreCase(name)) {
			cur.setH(0);
			cur.appendReturn();
		} else if ("h2".equalsIgnoreCase(name)) {
			cur.setH(0);
			cur.appendReturn();
		} else if ("h3".equalsIgnoreCase(name)) {
			cur.setH(0);
			cur.appendReturn();
		} else if ("h4".equalsIgnoreCase(name)) {
			cur.setH(0);
			cur.appendReturn();
		} else if ("center".equalsIgnoreCase(name)) {
			cur.setAlign(Tag.LEFT);
			cur.appendReturn();
		} else if ("ul".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("li".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("ol".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("dl".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("dd".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		} else if ("dt".equalsIgnoreCase(name)) {
			cur = cur.close(name);
		}
	}

	public void text(String text) {
		if (inScript || inCSS) {
			return;
		}

		if (text.trim().length() == 0) {
			return;
		}

		// Whitespace-only text is already ignored, and title text is stored only while title is
		// still null, ahead of the title skip, so later title chunks are lost.
		if (isTitle && title == null) {
			title = text;
		}

		if (isTitle) {
			return;
		}

		if (inSelect) {
			return;
		}
		// Inside a link the text goes to the current tag as link text and is also added to the
		// link's title.
		if (inA) {
			cur.appendAText(text);
			if (curilink != null)
				curilink.appendTitle(text);
		} else {

			cur.appendText(text);
		}
	}

	public Tag getRoot() {
		return root;
	}

	public static void main(String argv[]) {
		String html = "<div class=\"threadlist_detail\u007fclearfix\">"
				+ "\t\t<div class=\"threadlist_text\">"
				+ "\t\t\t<div class=\"threadlist_abs threadlist_abs_onlyline\"> <!----></div>"
				+ "\t\t\t<ul class=\"threadlist_media j_threadlist_media\" id=\"fm1923814505\">"
				+ "\t\t\t  <li>"
				+ "\t\t\t     <div class=\"threadlist_video\"><img src=\"http://static.tieba.baidu.com/tb/static-frs/img/v2/video_background.jpg?v=1\"/><a href=\"#\" data-video=\"http://player.56.com/v_NzUzMjMwMDM.swf\" class=\"threadlist_btn_play j_m_flash\"></a>"
				+ "\t\t     </ul>" + "\t\t</div>"
				+ "\t\t<div class=\"threadlist_author\">"
				+ "\t\t\t<span class=\"tb_icon_author_rely j_replyer\" title=\"最后回复人\"><a href=\"/i/sys/jump?un=sample_user\" target=\"_blank\">示例用户</a></span>"
				+ "\t\t\t<span class=\"threadlist_reply_date j_reply_data\" title=\"最后回复时间\">20:38</span>"
				+ "\t\t</div>" + "\t</div>" + "\t";

		TagHandler_Dup th = new TagHandler_Dup();
		HtmlParse parse = new HtmlParse(th);
		parse.parse(html);
		Tag root = th.getRoot();
		root.visit(2, true);
	}
}

/*
 * Reduces a template with "[*]" placeholders. slim parses it into an SlTag tree with the chosen
 * placeholders marked through useinfos, then spreads the marks with useful_extend. It rebuilds the
 * string so that useful nodes keep their markup and the others become "[*]", and passes the result
 * to ExprBuilder.removeConnectedTP.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.parse.RawHtmlParse;

public class SlimExpr {

	public String slim(String expr, boolean useinfos[]) {
		SlTagHandler th = new SlTagHandler(useinfos);
		RawHtmlParse parse = new RawHtmlParse(th);
		parse.parse(expr);
		SlTag root = th.getRoot();
		root.useful_extend();
		return ExprBuilder.removeConnectedTP(buildExpr(root));
	}

	/**
	 * Writes the start expression, then the children in order, then the end expression. The root
	 * has an empty value and equal start and end positions, so it adds nothing itself. A
	 * non-useful element whose end position differs from its start gets "[*]" on each side.
	 */
	private String buildExpr(SlTag at) {
		StringBuffer strb = new StringBuffer();
		strb.append(at.startExpr());

		if (at.childs != null) {
			for (int i = 0; i < at.childs.size(); i++) {
				SlTag at_c = (SlTag) at.childs.get(i);
				strb.append(buildExpr(at_c));
			}
		}

		strb.append(at.endExpr());
		return strb.toString();
	}

	public static void main(String argv[]) throws Exception {

		 String html =
		 "<tbody id=\"[*]\" [*]><tr><td class=\"folder\"><a href=\"thread-[*]-1-1.html\" title=\"[*]\" target=\"_blank\"><img src=\"images/default/[*].gif\" alt=\"[*]\" /></a></td><th class=\"subject [*]\"><em>[<a href=\"forum-[*]-1.html\">[*]</a>]</em><span id=\"thread_[*]\"><input name=\"txt_title\" type=\"text\" value=\"[*]\" style=\"width:550px; display:none;\" rel=\"[*]\" /><a href=\"thread-[*]-1-1.html\" [*]target=\"_blank\" title=\"[*]\">[*]</a></span>[*]<!--\u6c38\u8bda\u9c9c\u82b1\u9e21\u86cbV7-->[*]<!--\u6c38\u8bda\u9c9c\u82b1\u9e21\u86cbV7-->[*]</th><td class=\"author\"><cite><a href=\"space-uid-[*].html\" target=\"_blank\">[*]</a></cite><em>[*]</em></td><td class=\"nums\"><strong>[*]</strong>/<em>[*]</em></td><td class=\"lastpost\"><cite><a target=\"_blank\" href=\"space.php?username=[*]\">[*]</a></cite><em><a href=\"redirect.php?tid=[*]&amp;goto=lastpost#lastpost\">[*]</a></em></td></tr></tbody>";

		boolean flags[] = { true, false, true, false, true, false, true, };
		boolean useinfos[] = flags;
		SlimExpr se = new SlimExpr();
		System.out.println(se.slim(html, useinfos));
	}

}

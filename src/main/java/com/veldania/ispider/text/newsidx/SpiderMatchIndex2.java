/*
 * Works like SpiderMatchIndex but adds two per-link attributes: POST_METHOD when usePOST is true,
 * and KEY_URL built from the url.key template. Each match's captured values fill the url, title,
 * datetime and url.key templates. Matches are consumed without overlap, and only matches that
 * produce a url are pooled.
 */
package com.veldania.ispider.text.newsidx;

import com.veldania.common.util.Convert;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.HashExpr;
import com.veldania.ispider.util.SpiderDateFormat;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 包装匹配算法表达式实现取link和title
 * 
 * 配置示例:
 * expr=匹配表达式
 * url=http://news.example/sports/<$0$>
 * title=<$1$>
 * expr : 匹配表达式 url : 由匹配结果组装的链接 title : 标题
 * 
 */

public class SpiderMatchIndex2 extends Analyser {

	public int analyse(WebFile webfile, String exprChain, Properties props) {
		HashExpr exprs = new HashExpr(exprChain, "\n");
		SpiderExpr expr = exprs.getOfExpr("expr");
		String text = webfile.getContent();
		SpiderMatch match = new SpiderMatch(text);
		String url;
		String title;
		String keyurl;
		String datestr;
		String dtes;
		Date date = null;
		// Read once, so the flag applies to every link on the page.
		boolean usepost = exprs.getOfboolean("usePOST");
		for (int i = 0; i < text.length(); i++) {
			List list = new ArrayList(16);
			int len = expr.match(match, i, list);
			if (len > 0) {
				url = assemble(exprs.get("url"), list);
				title = assemble(exprs.get("title"), list);
				dtes = exprs.get("datetime");
				// Reset for each match so that a date from an earlier match is not reused.
				date = null;
				if (dtes != null) {
					datestr = assemble(exprs.get("datetime"), list);
					if (datestr != null) {
						date = new SpiderDateFormat(
								exprs.get("datetime.format")).parse(datestr);
					}
				}
				// Null when url.key is not configured, in which case addLink sets no KEY_URL
				// attribute.
				keyurl = assemble(exprs.get("url.key"), list);
				if (url != null)
					addLink(webfile, url, title, date, keyurl, usepost);
				// Jumps past the match. Example: a match of length 10 at i=5 makes the next try
				// start at 15.
				i += len - 1;
			}
		}
		webfile.needLinkAnalyse = false;
		webfile.setPageType(WebFile.INDEX_PAGE);
		return SUCCESS;

	}

	private void addLink(WebFile webfile, String url, String title, Date date,
			String keyurl, boolean usepost) {
		Link alink = createSubLink(webfile, url, 1);
		if (alink == null)
			return;
		// When set, the flag is applied to every link on the page before the title and date.
		if (usepost)
			alink.setAttribute("POST_METHOD", "true");
		alink.setTitle(Convert.removeTag(title));
		if (date != null)
			alink.setAttribute("datetime_index", String.valueOf(date
					.getTime()));
		if (keyurl != null) {
			alink.setAttribute("KEY_URL", keyurl);
		}
		addLinkToPool(alink);
	}

	/**
	 * Replaces each <$n$> in f with params[n]. Example: "id=<$2$>" with params [a, b, c] gives
	 * "id=c". An index beyond the list stays literal, and an unclosed "<$" leaves the rest as is.
	 * Returns null when f or params is null.
	 */
	protected String assemble(String f, List params) {
		if (f == null)
			return null;
		StringBuffer strb = new StringBuffer(128);

		if (params == null)
			return null;
		int start = 0;
		int open = f.indexOf("<$", start);
		while (open >= 0) {
			if (open > start)
				strb.append(f.substring(start, open));
			int close = f.indexOf("$>", open);
			if (close == -1) {
				start = open;
				break;
			}
			int key = Convert.getint(f.substring(open + 2, close));
			if (key < params.size()) {
				String v = (String) params.get(key);
				strb.append(v);
			} else
				strb.append(f.substring(open, close + 2));
			start = close + 2;
			open = f.indexOf("<$", start);
		}
		strb.append(f.substring(start));
		return strb.toString();
	}

}

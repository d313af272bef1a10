/*
 * Handles multi-page articles whose body arrives in separate script files rather than in the page
 * itself. Before the inherited matching runs, getRealSource finds script URLs in the page with the
 * ext.expr pattern and builds each one with the ext.url mask. It downloads each script using
 * ext.charset and appends their joined content to the page HTML between two marker comments. The
 * article's own expr can then match inside the fetched text like any other part of the page.
 */
package com.veldania.ispider.text.news;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.HashExpr;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻正文内容解析，正文分多页且有递增参数或分多篇文章分页 正文内容在一JS中返回
 * 
 * 
 */
public class NewsArticalAna_MSEx
	extends NewsArticalAna_MS {
    /**
     * 获取正文内容JS
     * 
     * @see com.veldania.ispider.text.news.NewsArticalAna_MS#getRealSource(com.veldania.ispider.down.WebFile,
     *      com.veldania.ispider.util.HashCfg)
     */
    @Override
    protected WebFile getRealSource(WebFile source, HashCfg htable) {
	String content = source.getContent();
	// The marker comments surround the fetched text, so the article pattern can anchor on them.
	content = content + "\n<!--fetch begin-->\n"
		+ fetchExtContent(content, htable) + "\n<!--fetch end-->\n";
	source.setHtml(content);
	return source;
    }

    private String fetchExtContent(String pagecontent, HashCfg htable) {
	if (pagecontent == null)
	    return null;

	StringBuffer buf = new StringBuffer(512);
	// Rebuilds a two-key setting string so HashExpr can compile ext.expr as a pattern.
	buf.append("ext.expr=").append(htable.get("ext.expr")).append("\n")
		.append("ext.url=").append(htable.get("ext.url")).append("\n");
	String jsCharset = htable.get("ext.charset");
	List urls = jsUrls(pagecontent, buf.toString());
	StringBuffer sb = new StringBuffer(10240);
	if (urls.size() > 0) {
	    WebFile jsFile = null;
	    for (int i = 0; i < urls.size(); i++) {
		try {
		    // A script that fails to download is printed and skipped, so the appended text holds
		    // only the scripts that were read.
		    jsFile = Web.read((String) urls.get(i), jsCharset);
		    sb.append(jsFile.getContent()).append("\n");
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	return sb.toString();
    }

    private List jsUrls(String text, String config) {
	HashExpr htable = new HashExpr(config, "\n");
	SpiderExpr expr = htable.getOfExpr("ext.expr");
	SpiderMatch match = new SpiderMatch(text);
	List elements;
	List urls = new ArrayList(16);
	String url;
	int len;
	// Every start offset is tried with no skip after a match, so each offset where the pattern
	// matches adds its own URL.
	for (int i = 0; i < text.length(); i++) {
	    elements = new ArrayList(16);
	    len = expr.match(match, i, elements);
	    if (len > 0) {
		url = assemble(htable.get("ext.url"), elements);
		if (url != null) {
		    urls.add(url);
		}
	    }
	}
	return urls;
    }
}

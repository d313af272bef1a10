/*
 * Extracts links from an index page whose anchors carry script calls instead of plain URLs. As the
 * HTML parse handler it sees a and SCRIPT tags. For each anchor outside a script, it matches the
 * configured attribute against fun.expr and, on a match, builds a URL by filling the link.url
 * template with the captured values. Anchors that do not match can fall back to their href when
 * analyse_hreflink is true, optionally filtered by analyse_hreflink.pattern. The pending link is
 * held in alink from start to end, where it is pooled.
 */
package com.veldania.ispider.text.newsidx;

import com.veldania.common.util.Convert;
import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.Handler;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.HashExpr;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderHtml;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class JavaScriptIndex extends Analyser implements Handler {
    HashExpr expr;

    WebFile file;

    /**
     * <p>
     * 下载页输入格式 a.attribute=<metohd> fun.expr=<href_pattern>
     */
    public int analyse(WebFile webfile, String expr_value, Properties properties) {
        expr = new HashExpr(expr_value, "\n");
        this.file = webfile;
        HtmlParse parser = new HtmlParse(this, new String[] { "a", "SCRIPT" });
        parser.parse(file.getContent());
        // Link analysis stays enabled only when linkanalyse is true.
        if (!expr.getOfboolean("linkanalyse"))
            file.needLinkAnalyse = false;
        file.setPageType(WebFile.INDEX_PAGE);
        return SUCCESS;
    }

    public void comment(String str, int i) {
    }

    boolean inScript = false;

    public void end(String tag, String description, int rowno) {
        if ("SCRIPT".equalsIgnoreCase(tag)) {
            inScript = false;
        }
        else if ("a".equalsIgnoreCase(tag)) {
            inA = false;
            if (alink != null)
                addLinkToPool(alink);
            // Cleared so that text after the anchor does not become this link's title.
            alink = null;
        }
    }

    public void finish() {
    }

    public boolean isHandleComment() {
        return false;
    }

    public boolean isHandleText() {
        return true;
    }

    public void text(String text) {
        if (inA) {
            if (alink != null)
                alink.setTitle(text);
        }
    }

    Link alink = null;

    boolean inA;

    public void start(String tag, String description, int rowno) {
        if ("SCRIPT".equalsIgnoreCase(tag)) {
            inScript = true;
        }
        else if (!inScript&&"a".equalsIgnoreCase(tag)) {
            inA = true;
            String url = SpiderHtml.getAttribute(description, expr.get("a.attribute"));
            SpiderExpr f = expr.getOfExpr("fun.expr");
            List params = new ArrayList();
            // params collects the captured values in order, and a result above 0 means the
            // attribute matched.
            if (f.match(url, 0, params) > 0) {
                // Example: a single captured value page.html fills <$0$> in link.url, giving the
                // template's prefix followed by page.html.
                String u = assembleScriptHref(expr.get("link.url"), params);
                alink = createSubLink(file, u, 1);
            }
            else if (expr.getOfboolean("analyse_hreflink")) {
                Link hrefLink=createSubLink(file, SpiderHtml.getAttribute(description, "href"), 1);
                SpiderExpr pattern=expr.getOfExpr("analyse_hreflink.pattern");
                // A missing pattern accepts every href link.
                if(pattern==null||pattern.match(hrefLink.getUrlStr())>0)
                    alink=hrefLink;
            }
        }
    }

    /**
     * Fills a template by replacing each <$n$> with params[n]. Example: "a/<$0$>/<$1$>" with
     * params [x, y] gives "a/x/y". An index past the end, such as <$5$>, is kept literally. An
     * unclosed "<$" stops the scan, and the rest is copied unchanged. Returns null when f or
     * params is null.
     */
    protected String assembleScriptHref(String f, List params) {
        StringBuffer strb = new StringBuffer(128);
        if (f == null)
            return null;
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
            }
            else
                strb.append(f.substring(open, close + 2));
            start = close + 2;
            open = f.indexOf("<$", start);
        }
        strb.append(f.substring(start));
        return strb.toString();
    }

    boolean debug = false;

    /**
     * Manual run in which anchors whose href is a winp script call are rebuilt under link.url, and
     * other anchors fall back to their href.
     */
    public static void main(String[] args) throws Exception {
        JavaScriptIndex analyser = new JavaScriptIndex();
        analyser.debug = true;
        WebFile webfile = Web.read("http://www.zsoaf.gov.cn/news/more.asp?langmu2=27");

        String expr_value = "a.attribute=href\n" +
                "fun.expr=javascript:winp('[*]');\n" +
                "link.url=http://www.zsoaf.gov.cn/news/<$0$>\n" +
                "analyse_hreflink=true";
        analyser.analyse(webfile, expr_value, null);

        System.out.println(webfile.getPageType());
        System.out.println(webfile.getTextTitle());
        System.out.println(webfile.getTextContent());
    }
}

/*
 * Extracts links from an index page by parsing its HTML and acting as the parser's tag handler.
 * analyse reads the configuration, builds the URL matcher and runs the parser over the page
 * content. During the parse, start keeps an anchor whose resolved URL passes the matcher, text
 * passes it a title, and end adds it to the link pool. The fields expr, file, umObj and
 * isImportantNews are shared with subclasses, which set them before parsing. Anchors inside SCRIPT
 * elements are ignored.
 */
package com.veldania.ispider.text.newsidx;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.HashExpr;
import com.veldania.ispider.util.SpiderHtml;
import com.veldania.ispider.util.URLMatch;

import java.util.Properties;

public class HandtailorAnalyseUrl extends com.veldania.ispider.text.ana.Analyser
                                    implements com.veldania.ispider.parse.Handler {

    HashExpr expr = null;

    WebFile file = null;

    URLMatch umObj = null;

    boolean isImportantNews = false;

    /**
     * <p>
     * 下载页输入格式 a.attribute=<metohd> fun.expr=<href_pattern>
     */
    public int analyse(WebFile webfile, String expr_value, Properties properties) {
        // The configuration has one key=value per line: a.attribute names the anchor attribute
        // holding the URL, and fun.expr is the pattern that links must match.
        expr = new HashExpr(expr_value, "\n");
        umObj = new URLMatch(expr.get("fun.expr"));
        this.file = webfile;
        // The parser reports only a and SCRIPT tags, and the start, text and end callbacks below
        // run during parse.
        HtmlParse parser = new HtmlParse(this, new String[] { "a", "SCRIPT" });
        parser.parse(file.getContent());
        // Links were gathered here, so the page is flagged as needing no further link analysis.
        file.needLinkAnalyse = false;
        file.setPageType(WebFile.INDEX_PAGE);
        return SUCCESS;
    }

    public void comment(String str, int i) {
    }

    public void end(String tag, String description, int rowno) {
        if ("SCRIPT".equalsIgnoreCase(tag)) {
            inScript = false;
        }
        else if ("a".equalsIgnoreCase(tag)) {
            inA = false;
            try {
                if (alink != null) {
                    // isImportantNews is set per section by a subclass before each parse, so every
                    // link found in that section carries the flag.
                    if (isImportantNews)
                        alink.setAttribute("isImportantNews", "TRUE");
                    addLinkToPool(alink);
                }
            } catch (Exception ex) {
                debug_error(ex.toString());
            }
            // Cleared so that text after the closing tag is not given to this link as its title.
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

    private Link alink = null;

    private boolean inA = false;

    private boolean inScript = false;

    public void start(String tag, String description, int row) {
        if ("SCRIPT".equalsIgnoreCase(tag)) {
            inScript = true;
        }
        else if (!inScript&&"a".equalsIgnoreCase(tag)) {
            inA = true;

            String url = SpiderHtml.getAttribute(description, expr.get("a.attribute"));

            Link link = createSubLink(file, url, 1);
            // createSubLink may return null. A link that fails the matcher leaves alink null, so
            // text and end ignore that anchor.
            if (link != null && umObj.match(link)) {
                alink = link;
            }
        }
    }

    public void text(String text) {
        if (inA) {
            if (alink != null)
                alink.setTitle(text);
        }
    }

    /**
     * Manual run that analyses a live page, takes URLs from href, filters them with one fun.expr
     * pattern and prints the file's log info.
     */
    public static void main(String[] args) throws Exception {
        HandtailorAnalyseUrl indexanalyser = new HandtailorAnalyseUrl();
        WebFile webfile = com.veldania.ispider.debug.Web
                .read("http://news.sina.com.cn/society/");

        String expr_value = "a.attribute=href\n" +
                "fun.expr=http://[*].shtml\n";

        indexanalyser
                .analyse(webfile, expr_value, null);

        System.out.println(webfile.getLogInfo());
    }
}

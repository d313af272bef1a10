/*
 * HTML handler that walks a web file's content and collects child links whose URL passes a
 * SpiderExpr. parse feeds the content to HtmlParse, which calls start, text and end as it meets
 * tags and text. Anchor hrefs are paired with their text as the link title. area and frame hrefs
 * or srcs, meta content url values, and img and embed sources are added without a title. Each
 * accepted link receives the extra attributes and goes through Analyser.addLinkToPool.
 */
package com.veldania.ispider.text.ana;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderHtml;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 链接分析
 */
public class LinkAna_Expr extends HtmlHandler {
    Analyser ana;
    SpiderExpr expr;
    int max;
    HashMap<String, String> linkAttr;
    WebFile file;

    public LinkAna_Expr(Analyser ana, SpiderExpr expr, HashMap<String, String> linkAttr, int max) {
        this.ana = ana;
        this.expr = expr;
        this.max = max;
        this.linkAttr = linkAttr;
    }

    public void parse(WebFile wfile) {
        file = wfile;
        HtmlParse parse = new HtmlParse(this, null);
        parse.parse(file.getContent());
    }

    /**
     * Counts only links the pool accepted, so rejected links do not use up the max.
     */
    int linknum;
    boolean inA = false;
    StringBuffer atitle;
    String Ahref;
    boolean inScript = false;

    @Override
    public void start(String name, String value, int pos) {
        // Anchors inside a script block are ignored until its end tag, but the other tags there
        // are still handled.
        if ("SCRIPT".equalsIgnoreCase(name)) {
            inScript = true;
        }
        else if (!inScript && "a".equalsIgnoreCase(name)) {
            // An anchor that opens before the previous one closed first flushes the previous
            // anchor as a link.
            if (inA)
                end("a", "</a>", pos);
            Ahref = SpiderHtml.getAttribute(value, "href");
            inA = true;
            atitle = new StringBuffer(128);
        } else if ("area".equalsIgnoreCase(name)) {
            String u = SpiderHtml.getAttribute(value, "href");
            addNewLink(u, null);
        }else if ("iframe".equalsIgnoreCase(name) || "frame".equalsIgnoreCase(name)) {
            String u = SpiderHtml.getAttribute(value, "src");
            addNewLink(u, null);
        } else if ("meta".equalsIgnoreCase(name)) {
            String u = SpiderHtml.getAttribute(value, "content");
            if (u != null) {
                u = SpiderHtml.getAttribute(u, "url");
                addNewLink(u, null);
            }
        }
        else if ("img".equalsIgnoreCase(name) ||
                "embed".equalsIgnoreCase(name) ) {
            String u =SpiderHtml.getAttribute(value, "src");
            if (u != null) {
                addNewLink(u, null);
            }
        }
    }

    @Override
    public void text(String text) {
        if (inA && atitle != null)
            atitle.append(text);
    }

    @Override
    public void end(String name, String value, int pos) {
        if (!inScript && "a".equalsIgnoreCase(name)) {
            String ts = null;
            if (atitle != null)
                ts = atitle.toString();
            addNewLink(Ahref, ts);
            inA = false;
        } else if ("SCRIPT".equalsIgnoreCase(name)) {
            inScript = false;
        }
    }

    private void addNewLink(String u, String title) {
        // A max of zero or less means no limit; with max 10, adding stops after ten accepted
        // links.
        if (max > 0 && linknum >= max)
            return;
        // A negative match result drops the URL.
        if (expr.match(u) < 0)
            return;
        // createSubLink may return null, in which case the URL is skipped.
        Link link = file.getLink().createSubLink(u, null, 1);
        if (link != null) {
            link.setTitle(title);
            if (linkAttr != null) {
                Iterator<String> it = linkAttr.keySet().iterator();
                while (it.hasNext()) {
                    String k = it.next();
                    String v = linkAttr.get(k);
                    link.setAttribute(k, v);
                }
            }
            if (ana.addLinkToPool(link))
                linknum++;
        }
    }

}

/*
 * Collects links from named regions of an index page. analyse reads the scope names listed under
 * scopes and walks them in order with one cursor. Each region starts at its prefix match and ends
 * at its suffix match, and the next search resumes at that end, so regions must be listed in page
 * order. A region's links come either from a placeholder expression (urlExpr with the url and
 * urltitle templates) or from a LinkFetch URL pattern. saveLink stamps each link with the scope's
 * properties and name, keeps it in the page's linksInPage list and adds it to the pool.
 */
package com.veldania.ispider.text.newsidx;

import com.veldania.common.util.Convert;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.LinkFetch;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.HashExpr;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ScopeIndexAna extends Analyser {

    /**
     * 设置要抽取的网页区域,注意搜索这些区域一定要按出现的顺序,否则会抽取不到.
     */
    public int analyse(WebFile webfile, String exprChain, Properties props) {
        HashExpr exprs = new HashExpr(exprChain, "\n");
        // Without a scopes entry nothing is extracted, and the page is not marked as an index
        // page.
        String[] scopes = exprs.getParts("scopes");
        if (scopes == null)
            return FAILURE;
        
        String buf = webfile.getContent();
        if (buf == null)
            return FAILURE;
        boolean ignoreBlankWhenMatch = Convert.getboolean(exprs
                .get("ignoreBlankWhenMatch"));
        SpiderMatch match = new SpiderMatch(buf, !ignoreBlankWhenMatch);
        int p = 0;
        for (int i = 0; i < scopes.length; i++) {
            // Example: if scope a ends at position 500, scope b's prefix is searched from 500. A
            // scope that fails to match returns the cursor unchanged, so the next scope searches
            // from the same point.
            p = matchOneScope(scopes[i], match, exprs, webfile, p);
        }
        webfile.setPageType(WebFile.INDEX_PAGE);
        webfile.needLinkAnalyse = false;
        return SUCCESS;
    }

    private int matchOneScope(String scopename, SpiderMatch match,
            HashExpr exprs, WebFile webfile, int fromp) {
        SpiderExpr prefixExpr = exprs.getOfExpr(scopename + ".prefix");
        if (prefixExpr == null)
            return fromp;
        // The prefix is searched from fromp, and the returned position is where the region begins.
        int startPos = prefixExpr.indexInEnd(match, fromp);
        if (startPos == -1)
            return fromp;
        SpiderExpr suffixExpr = exprs.getOfExpr(scopename + ".suffix");
        if (suffixExpr == null)
            return fromp;
        // endPos is both the end of this region and the cursor returned for the next scope.
        int endPos = suffixExpr.indexIn(match, startPos);
        if (endPos == -1)
            return fromp;
        String buf = webfile.getContent();
        String subhtml = buf.substring(startPos, endPos);

        // The .properties value is split on & into settings, and saveLink copies them onto every
        // link of this scope.
        HashCfg cfg = new HashCfg(exprs.get(scopename + ".properties"), "&");
        String urlExpr = exprs.get(scopename + ".urlExpr");
        // A urlExpr key selects expression mode, and its mere presence is what is checked.
        if (urlExpr != null) { // expr是若干个占位符，对应哪个位置是url一类的预先已知
            matchURLByExpr(exprs, webfile, subhtml, cfg, scopename);
        } else {
            matchURLByPattern(exprs, webfile, subhtml, cfg, scopename);
        }
        return endPos;
    }

    private void matchURLByExpr(HashExpr exprs, WebFile webfile, String subhtml,
            HashCfg cfg, String scopename) {
        SpiderExpr expr = exprs.getOfExpr(scopename + ".urlExpr");
        String urlf = exprs.get(scopename + ".url");
        String urltf = exprs.get(scopename + ".urltitle");
        List params = new ArrayList();
        // Tries the expression at every offset without skipping past a match, so overlapping
        // matches are all taken. params is cleared after each try so that captures from one offset
        // do not carry into the next.
        for (int i = 0; i < subhtml.length(); i++) {
            if (expr.match(subhtml, i, params) > 0) {
                String url = assembleScriptHref(urlf, params);
                String title = assembleScriptHref(urltf, params);
                Link link = createSubLink(webfile, url, 1);
                link.setTitle(title);
                saveLink(link, webfile, cfg, scopename);
            }
            params.clear();
        }

    }

    private void saveLink(Link link, WebFile webfile, HashCfg cfg,
            String scopename) {
        link.setAttribute(cfg.toString("\n"));
        link.setAttribute("scope", scopename);
        // linksInPage is created on first use and shared by all scopes of the page, so it holds
        // every link saved in this run, in order.
        List links = (List) webfile.getAttribute("linksInPage");
        if (links == null) {
            links = new java.util.ArrayList(64);
            webfile.setAttribute("linksInPage", links);
        }
        links.add(link);
        // A pool failure is logged, and the link stays in linksInPage.
        try {
            if (link != null)
                addLinkToPool(link);
        } catch (Exception ex) {
            debug_error(ex.toString());
        }

    }

    /**
     * Replaces each <$n$> in f with params[n]. Example: "u/<$1$>" with params [a, b] gives "u/b".
     * Out-of-range placeholders are kept literally, an unclosed "<$" leaves the rest unchanged,
     * and a null f or params yields null.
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
            } else
                strb.append(f.substring(open, close + 2));
            start = close + 2;
            open = f.indexOf("<$", start);
        }
        strb.append(f.substring(start));
        return strb.toString();
    }

    private void matchURLByPattern(HashExpr exprs, WebFile webfile,
            String subhtml, HashCfg cfg, String scopename) {
        LinkFetch fetch = new LinkFetch(webfile, exprs.get(scopename
                + ".urlPattern"));
        // Each entry is a String array holding the URL at index 0 and the title at index 1.
        java.util.List urls = fetch.parseLinks(subhtml);
        String[] u;
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                u = (String[]) urls.get(i);
                Link alink = createSubLink(webfile, u[0],
                        1);
                alink.setTitle(u[1]);
                saveLink(alink, webfile, cfg, scopename);
            }

        }
    }

}

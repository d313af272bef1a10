/*
 * Extracts links by running one placeholder expression over the raw page text. Wherever expr
 * matches, the captured values fill the url, title and datetime templates, and the date is parsed
 * with datetime.format. addLink then pools a link with the tag-stripped title and the date stored
 * as milliseconds in datetime_index. Scanning resumes after each match, so matches never overlap.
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

public class SpiderMatchIndex extends Analyser {

    public int analyse(WebFile webfile, String exprChain, Properties props) {
        HashExpr exprs = new HashExpr(exprChain, "\n");
        SpiderExpr expr = exprs.getOfExpr("expr");
        String text = webfile.getContent();
        SpiderMatch match = new SpiderMatch(text);
        for (int i = 0; i < text.length(); i++) {
            // A fresh list per position keeps captures from a failed attempt out of the next one.
            List list = new ArrayList(16);
            // len is the number of characters matched from i, and 0 or less means no match here.
            int len = expr.match(match, i, list);
            if (len > 0) {
                String url = assemble(exprs.get("url"), list);
                String title = assemble(exprs.get("title"), list);
                String datestr = assemble(exprs.get("datetime"), list);
                Date date = null;
                // datestr is null only when no datetime template is configured.
                if (datestr != null) {
                    date = new SpiderDateFormat(exprs
                            .get("datetime.format")).parse(datestr);
                }
                if (url != null)
                    addLink(webfile, url, title, date);
                // Example: a 40-character match at i=100 sets i to 139, and the loop increment
                // moves on to 140, the first position after the match.
                i += len - 1;
            }
        }
        webfile.needLinkAnalyse = false;
        webfile.setPageType(WebFile.INDEX_PAGE);
        return SUCCESS;

    }

    protected void addLink(WebFile webfile, String url, String title, Date date) {
        Link alink = createSubLink(webfile, url, 1);
        // URLs for which createSubLink returns null are dropped.
        if (alink == null)
            return;
        alink.setTitle(Convert.removeTag(title));
        if (date != null)
            alink.setAttribute("datetime_index", String.valueOf(date
                    .getTime()));

        addLinkToPool(alink);
    }

    /**
     * Builds a string from template f by replacing each <$n$> with params[n]. Example:
     * "<$0$>.html" with params [a] gives "a.html". Placeholders past the list end stay literal,
     * and an unclosed "<$" copies the remainder unchanged. Returns null for a null template or
     * list.
     */
    protected String assemble(String f, List params) {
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
}

/*
 * Extracts links from an index page using several numbered match expressions read from a
 * newline-separated setting, and queues them as sub-links of the page. For each expression the
 * whole content is scanned, and each match yields a list of captured groups; assemble substitutes
 * these groups into "<$n$>" templates to build the url, title, optional date and key url. When
 * needConvert is set, a url must also match originPattern, and an address rebuilt through
 * appointPattern becomes the link's read url, while useOrign picks which of the two addresses the
 * link itself keeps. Afterwards the page is marked as an index page with link analysis switched
 * off.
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
import com.veldania.ispider.util.URLMatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class SpiderMatchIndex2More extends Analyser
{
    @Override
    public int analyse(WebFile file, String setting,Properties props)
    {

        HashExpr exprs = new HashExpr(setting, "\n");
        // patternCount sets how many numbered key groups are read (expr_1, url_1, title_1 up to
        // expr_N, url_N, title_N); a count below 1 fails the page before anything is queued.
        int patternCount = exprs.getOfint("patternCount");
        if (patternCount < 1)
        {
            return FAILURE;
        }
        boolean needConvert = exprs.getOfboolean("needConvert");
        String originPattern = null;
        String appointPattern = null;

        URLMatch um = null;
        SpiderExpr se = null;
        boolean useOrign = true;

        // um and se are only built here, so they stay null without needConvert; the loop below
        // only uses them inside the same needConvert branch.
        if (needConvert)
        {
            useOrign = exprs.getOfboolean("useOrign");
            originPattern = exprs.get("originPattern");
            appointPattern = exprs.get("appointPattern");

            se = new SpiderExpr(originPattern);

            um = new URLMatch(originPattern);
        }

        for (int count = 1; count <= patternCount; count++)
        {
            SpiderExpr expr = exprs.getOfExpr("expr_" + count);
            // Each expression rescans the content from its start, so one place on the page can
            // produce links for several expressions.
            String text = file.getContent();
            SpiderMatch match = new SpiderMatch(text);

            boolean usepost = exprs.getOfboolean("usePOST_" + count);

            // The expression is tried at every offset; after a match of length l, the step at the
            // end of this block skips past it, so matches of one expression never overlap. A
            // 40-character match at i=10 sets i to 49, and the loop increment resumes at 50.
            for (int i = 0; i < text.length(); i++)
            {
                // A fresh list for each attempt keeps groups captured by a failed try out of the
                // next match.
                List list = new ArrayList(16);
                int l = expr.match(match, i, list);
                if (l > 0)
                {
                    String url = assemble(exprs.get("url_" + count), list);
                    String title = assemble(exprs.get("title_" + count), list);

                    Date date = null;
                    // The date is only parsed when a datetime template exists; datetime.format_N
                    // gives the pattern for that expression.
                    if (exprs.get("datetime_" + count) != null)
                    {
                        String datestr = assemble(
                                exprs.get("datetime_" + count), list);
                        if (datestr != null)
                            date = new SpiderDateFormat(exprs
                                    .get("datetime.format_" + count))
                                    .parse(datestr);
                    }
                    String keyurl = assemble(exprs.get("url.key_" + count), list);
                    if (url != null)
                    {
                        if (needConvert)
                        {
                            String desturl = null;

                            // With needConvert, a url that does not match originPattern is dropped
                            // and never queued.
                            if (um.match(url))
                            {
                                List list1 = new ArrayList(16);
                                int pos = se.match(new SpiderMatch(url), 0, list1);
                                // If se does not match the url, or assemble returns null, desturl
                                // falls back to the matched url itself.
                                if (pos > 0)
                                    desturl = assemble(appointPattern, list1);
                                if (desturl == null)
                                    desturl = url;
                                // With useOrign the link keeps the matched url and only its read
                                // url is rewritten; otherwise both are the rewritten address.
                                if (useOrign)
                                {
                                    addLink(file, url,	title, date,keyurl, usepost, desturl);
                                }
                                else
                                {
                                    addLink(file, desturl, title, date,keyurl, usepost, desturl);
                                }
                            }
                            
                        }
                        else
                        {
                            addLink(file, url, title, date,keyurl, usepost);
                        }
                    }
                    i += l - 1;
                }
            }
        }

        file.needLinkAnalyse = false;
        file.setPageType(WebFile.INDEX_PAGE);
        return SUCCESS;
    }

    
    /**
     * Creates a sub-link of the page and returns quietly if createSubLink gives null. It then sets
     * the POST flag, the tag-stripped title, the date as epoch milliseconds under datetime_index,
     * and KEY_URL, stores desturl as the read url and adds the link to the pool.
     */
    private void addLink(WebFile file, String url, String title, Date date, String keyurl,
            boolean usepost, String desturl)
    {
        Link alink = createSubLink(file, url, 1);
        if (alink == null)
            return;
        if (usepost)
            alink.setAttribute("POST_METHOD", "true");
        alink.setTitle(Convert.removeTag(title));
        if (date != null)
        {
            alink.setAttribute("datetime_index", String.valueOf(date.getTime()));
        }
        if (keyurl != null)
        {
            alink.setAttribute("KEY_URL", keyurl);
        }
        alink.setReadUrl(desturl);
        addLinkToPool(alink);
    }

	/**
	 * Same as the overload above, but without setting a read url.
	 */
	private void addLink(WebFile file, String url, String title, Date date, String keyurl,
            boolean usepost)
    {
        Link alink = createSubLink(file, url, 1);
        if (alink == null)
            return;
        if (usepost)
            alink.setAttribute("POST_METHOD", "true");
        alink.setTitle(Convert.removeTag(title));
        if (date != null)
        {
            alink.setAttribute("datetime_index", String.valueOf(date.getTime()));
        }
        if (keyurl != null)
        {
            alink.setAttribute("KEY_URL", keyurl);
        }
        addLinkToPool(alink);
    }

    protected String assemble(String f, List params)
    {
        if (f == null)
            return null;
        StringBuffer strb = new StringBuffer(128);
        if (params == null)
            return null;
        int open, close, key, start = 0;
        open = f.indexOf("<$", start);
        while (open >= 0)
        {
            if (open > start)
                strb.append(f.substring(start, open));
            close = f.indexOf("$>", open);
            if (close == -1)
            {
                // unterminated placeholder: keep the rest as literal text
                start = open;
                break;
            }

            key = Convert.getint(f.substring(open + 2, close));
            if (key < params.size())
            {
                String v = (String) params.get(key);
                strb.append(v);
            }
            else
                strb.append(f.substring(open, close + 2));
            start = close + 2;
            open = f.indexOf("<$", start);
        }
        // Appends the text after the last placeholder, or everything from an unterminated "<$"
        // onward.
        strb.append(f.substring(start));
        return strb.toString();
    }
}

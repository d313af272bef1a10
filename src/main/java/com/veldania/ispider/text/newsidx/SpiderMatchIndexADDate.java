/*
 * Extracts links from an index page with a single match expression and appends a publishtime query
 * parameter to each url. The parameter is formatted with adddateformat, which defaults to
 * yyyyMMdd, from the item's parsed date, or from the current time when there is none. The page is
 * then marked as an index page with link analysis turned off.
 */
package com.veldania.ispider.text.newsidx;

import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.util.HashExpr;
import com.veldania.ispider.util.SpiderDateFormat;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpiderMatchIndexADDate extends SpiderMatchIndex
{

    /**
     * Always returns true, even when nothing matches.
     */
    public boolean analyse(WebFile file, String setting)
    {

        HashExpr exprs = new HashExpr(setting, "\n");

        {
            SpiderExpr expr = exprs.getOfExpr("expr");

            String text = file.getContent();
            SpiderMatch match = new SpiderMatch(text);

            String dateformat = exprs.get("adddateformat");
            if (dateformat==null) dateformat = "yyyyMMdd";
            
            // Same non-overlapping scan as the numbered variant: after each match, i jumps past
            // the matched text.
            for (int i = 0; i < text.length(); i++)
            {
                List list = new ArrayList(16);
                int l = expr.match(match, i, list);
                if (l > 0)
                {
                    String url = assemble(exprs.get("url"), list);
                    String title = assemble(exprs.get("title"), list);

                    Date date = null;
                    // assemble returns null when no datetime key is set, so date stays null.
                    String datestr = assemble(exprs.get("datetime"), list);
                    if (datestr != null)

                        date = new SpiderDateFormat(exprs.get("datetime.format"))
                                .parse(datestr);
                    
                    if (url != null)
                    {
                        // The current time is only used for the appended parameter; addLink still
                        // receives the parsed date, which may be null.
                        Date d = null;
                        if (date != null) d = date;
                              else d = new Date();
                        // Appended as a query parameter; e.g. a date of 1 March 2020 gives
                        // "?publishtime=20200301", or "&publishtime=20200301" after a query.
                        String append = (url.indexOf('?') == -1 ? "?" : "&")+"publishtime="+new SimpleDateFormat(dateformat).format(d);
                        
                        addLink(file, url+append, title, date);
                    }

                    i += l - 1;
                }
            }
        }

        file.needLinkAnalyse = false;
        file.setPageType(WebFile.INDEX_PAGE);
        return true;
    }
    
    
    
}

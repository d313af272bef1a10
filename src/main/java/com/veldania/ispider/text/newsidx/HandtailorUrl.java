/*
 * Adds each non-blank line of the configuration straight to the link pool without parsing the
 * page, then marks the page as an index page that needs no further link analysis.
 */
package com.veldania.ispider.text.newsidx;

import com.veldania.ispider.down.WebFile;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 手工指定url窗口
 */
public class HandtailorUrl extends com.veldania.ispider.text.ana.Analyser {

    /**
     * 输入的格式: 每行一个url
     */
    public int analyse(WebFile file, String str, Properties properties) {
        StringTokenizer token = new StringTokenizer(str, "\n");
        String url;
        while (token.hasMoreElements()) {
            url = ((String) token.nextElement()).trim();
            if (!"".equals(url)) {
                try {
                    // A failing URL is logged, and the loop goes on with the next line.
                    addLinkToPool(file, url, 1);
                } catch (Exception ex) {
                    debug_error(ex.toString());
                }
            }
        }
        file.setPageType(WebFile.INDEX_PAGE);
        file.needLinkAnalyse = false;
        return SUCCESS;
    }

}

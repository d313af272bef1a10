/*
 * Abstract base for template analysers. SpdTextTemplet creates one per run, calls initialise with
 * the web file and TextAnalyser, and then calls the subclass's analyse. The link helpers build
 * child links through the TextAnalyser. They reject URLs containing both <$ and $>, and flag that
 * error. onListAnaFinish folds the list-match and link-error counts into the TextAnalyser's totals
 * and logs a summary warning.
 */
package com.veldania.ispider.text.ana;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.down.WfLogger;
import com.veldania.ispider.text.TextAnalyser;

import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 *文本分析器，供分析模板类继承
 */
public abstract class Analyser {
    static final Logger log = Logger.getLogger(Analyser.class);

    public final static int UNDEFINE = 2;
    public final static int SUCCESS = 1;
    public final static int WARNING = 0;
    public final static int FAILURE = -1;

    protected TextAnalyser analyser;
    protected WfLogger wlog;
    WebFile webfile;

    /**
     * Must be called before any other method, since wlog, analyser and webfile are all set only
     * here.
     */
    public void initialise(WebFile wfile, TextAnalyser analyser) throws Exception {
        this.analyser = analyser;
        this.webfile = wfile;
        this.wlog = wfile.getWLog();
    }

    //-----------------------------------------------------------------------
    public void debug_debug(String msg) {
        wlog.debug(msg);
    }

    public void debug_info(String msg) {
        wlog.info(msg);
    }

    public void debug_warn(String msg) {
        wlog.warn(msg);
    }

    public void debug_error(String msg) {
        wlog.error(msg);
    }

    public void debug_blankLine() {
        wlog.blankLine();
    }

    //-----------------------------------------------------------------------

    /**
     * 先根据网址生成新链接，再将新链接放入待下载的链接池中
     *
     * @param wfile
     * @param urls
     * @param layer
     */
    public void addURLsToPool(WebFile wfile, List urls, int layer) {
        if (urls == null)
            return;
        for (int i = 0; i < urls.size(); i++) {
            String u = (String) urls.get(i);
            Link link = analyser.buildLink(wfile, u, layer);
            addLinkToPool(link);
        }
    }

    /**
     * 根据网址生成新链接，并放入待下载的链接池中
     */
    public Link addLinkToPool(WebFile wfile, String url, int layer) {
        Link link = analyser.buildLink(wfile, url, layer);
        addLinkToPool(link);
        return link;
    }

    // 将新连接放入待下载的链接池中
    public void putLinkToPool(Link link) {
        analyser.putLinkToPool(link);
    }

    /**
     * Set when a link is rejected and never cleared, so onListAnaFinish reports link errors for
     * the rest of this instance's life.
     */
    boolean meetErrLink = false;

    public boolean addLinkToPool(Link alink) {
        String u = alink.getUrlStr();
        if (u.indexOf("<$") >= 0 && u.indexOf("$>") >= 0) {
            meetErrLink = true;
            analyser.errLinkNum++;
            wlog.warn(" error link :" + u);
            return false;
        }
        boolean r=analyser.addLinkToPool(alink);
        wlog.debug(alink+(r?" added ok ":" droped"));
        return r;
    }

    /**
     * 根据网址生成网页的子链接
     *
     * @param wfile
     * @param url
     * @param layer
     * @return
     */
    public Link createSubLink(WebFile wfile, String url, int layer) {
        return analyser.createSubLink(wfile, url, layer);
    }

    public SourceDown getSourceDown() {
        if (analyser != null) {
            return analyser.sourcedown;
        } else return null;
    }

    /**
     * 网页正文分析方法。
     *
     * @param wfile   收集的网页对象
     * @param str_par 定义模板时候填写的分析参数
     */
    public abstract int analyse(WebFile wfile, String str_par, Properties analyseParams);

    /**
     * Not changed in this class; onListAnaFinish reads it as the number of failed list-expression
     * matches and stores it on the file.
     */
    protected int errListMatch = 0;

    /**
     * 列表分析结束后调用，匹配条数 > 0 时记录匹配错误次数并输出警告
     */
    public void onListAnaFinish(int matched_num) {
        // Nothing is recorded or logged when the list matched no items.
        if (matched_num > 0) {
            webfile.setAttribute("list_expr_match_failed_num", String.valueOf(errListMatch));
            if (errListMatch > 0) {
                debug_warn("表达式循环匹配错误次数为：" + errListMatch);
                if (analyser != null) {
                    analyser.errListMatch += errListMatch;
                }
            } else {
                debug_info("表达式循环匹配错误次数为：" + errListMatch);
            }

            if (analyser != null) {
                analyser.totalThreadNum += matched_num;// 解析出的子链接总数
            }

            String logwarn = null;
            // Example: 3 matched items with 5 failed matches adds the mismatch warning, while 5
            // matched with 5 failed does not.
            if (matched_num < errListMatch) {
                logwarn = "缺配高 ";
            }

            // Any value of the BuildOtherListLink attribute on the file is read as a failed list
            // paging analysis.
            if (webfile.getAttribute("BuildOtherListLink") != null) {
                if (logwarn != null) {
                    logwarn += "AND 列表翻页分析失败 ";
                } else {
                    logwarn = "列表翻页分析失败 ";
                }
            }

            if (meetErrLink) {
                if (logwarn != null) {
                    logwarn += "AND 链接分析有错误 ";
                } else {
                    logwarn = "链接分析有错误  ";
                }
            }

            // The warning names the source, its site type and the page URL, and relies on analyser
            // having been set by initialise.
            if (logwarn != null) {
                Source source = getSourceDown().getSource();
                log.warn(logwarn + source.getName() + " " + source.getSiteTypeName() + " " + webfile.getLink().getUrlStr());
            }
        }
    }
}

/*
 * Narrows link extraction to configured slices of an index page. analyse first puts each manually
 * listed URL straight into the link pool and builds the URL matcher. analyseScope then either
 * parses the whole page or, when a section count is given, cuts each numbered section between its
 * prefix and suffix and feeds it to the inherited HTML handler. Before each section is parsed,
 * isImportantNews is set when that section's number is listed, so the inherited end callback tags
 * its links. analyse assigns file and expr first because the helpers read them.
 */
package com.veldania.ispider.text.newsidx;

import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.HashExpr;
import com.veldania.ispider.util.SpiderMatch;
import com.veldania.ispider.util.URLMatch;

import java.util.StringTokenizer;

/**
 * 手工指定分析网页中URL的最小窗口
 * 
 */
public class HandtailorMatchUrl extends HandtailorAnalyseUrl {
    /**
     * 输入的配置格式:
     * 
     * <pre>
     * scope.SubsectionNum=分段数
     * scope.prefix0=第0段的前缀
     * scope.suffix0=第0段的后缀
     * scope.ImportantNews=重要新闻所在的段号,以逗号分隔
     * a.attribute=href
     * fun.expr=URL匹配表达式,以逗号分隔
     * scope.HandtailorUrl=直接加入链接池的URL,以逗号分隔
     * </pre>
     */
    public boolean analyse(WebFile webfile, String expr_value) {
        // file must be set before saveHandtailorUrlToPool, which uses it as the parent page of the
        // manual links.
        file = webfile;
        expr = new HashExpr(expr_value, "\n");
        String scheme = expr.get("scope.HandtailorUrl");
        saveHandtailorUrlToPool(scheme);
        String fun = expr.get("fun.expr");
        umObj = new URLMatch(fun);
        analyseScope(webfile.getContent());
        file.setPageType(WebFile.INDEX_PAGE);
        file.needLinkAnalyse = false;
        return true;
    }

    private void analyseScope(String buf) {
        // One parser is reused for every section, with the same handler state.
        HtmlParse parser = new HtmlParse(this, new String[] { "a","SCRIPT" });
        String nums = expr.get("scope.SubsectionNum");
        // Without scope.SubsectionNum the whole page is parsed, as in the parent class.
        if(nums == null || "".equals(nums)){
            parser.parse(buf);
            return;
        }
        // A non-numeric count throws NumberFormatException out of analyse.
        int num_of_frag = Integer.parseInt(nums);

        SpiderMatch se = new SpiderMatch(buf);
        String importantNews = expr.get("scope.ImportantNews");
        for (int i = 0; i < num_of_frag; i++) {
            // The flag is a field, so it is reset on every pass. Example: with
            // scope.ImportantNews=0 and two sections, links from section 0 are flagged and links
            // from section 1 are not.
            if(importantNews != null && comprise(importantNews,String.valueOf(i))){
                isImportantNews = true;
            }else{
                isImportantNews = false;
            }
            // getScopeCotent returns null when the section's keys are missing or empty, or when
            // the section is not found.
            parser.parse(getScopeCotent(i,se,buf));
        }
    }

    /**
     * Compares comma-separated tokens exactly, so "1" matches in "0,1" but not in "10". Tokens are
     * not trimmed, so "0, 1" does not match "1".
     */
    private boolean comprise(String allNum, String num) {
        if("".equals(allNum))
            return false;
        String temp;
        StringTokenizer token = new StringTokenizer(allNum,",");
        while(token.hasMoreElements()){
            temp = token.nextToken();
            if(num.equals(temp)){
                return true;
            }
        }
        return false;
    }

    private String getScopeCotent(int scope,SpiderMatch se,String buf) {
        int start = 0;
        int end = 0;
        String prefix = null;
        String suffix = null;
        // Keys are numbered from 0. Example: section 1 uses scope.prefix1 and scope.suffix1.
        prefix = expr.get("scope.prefix" + scope);
        suffix = expr.get("scope.suffix" + scope);
        if(prefix == null||suffix ==null||"".equals(prefix)||"".equals(suffix))
            return null;
        start = se.indexEnd(prefix);  //查找子匹配块的前缀判断
        // The suffix is searched only from start onward, so it has to appear after the prefix in
        // the page.
        end = se.indexEnd(suffix,start);  //查找子匹配块的后缀
        if(-1 == start || -1 == end || start >= end)  //说明没有此子匹配块
            return null;
        return buf.substring(start, end);
    }

    /**
     * Each comma-separated URL is trimmed and blank entries are skipped. A failure on one URL is
     * logged, and the remaining URLs are still added.
     */
    private void saveHandtailorUrlToPool(String scheme) {
        if (scheme == null)
            return;
        String singleUrl;
        StringTokenizer token = new StringTokenizer(scheme,",");
        while(token.hasMoreElements()){
            singleUrl = ((String)token.nextElement()).trim();
            if(!"".equals(singleUrl)){
                try {
                    addLinkToPool(file,singleUrl,1);
                } catch (Exception e) {
                    debug_error(e.toString());
                }                
            }
        }
    }

    /**
     * Manual run with two sections, where section 0 is marked important, together with several URL
     * patterns and five manual URLs.
     */
    public static void main(String[] args) throws Exception {
        HandtailorMatchUrl indexanalyser = new HandtailorMatchUrl();
        WebFile webfile = com.veldania.ispider.debug.Web
                .read("http://news.sina.com.cn");

        String expr_value = "scope.prefix0=<table width=319 border=0 cellpadding=0 cellspacing=0>\n" +
                "scope.suffix0=<table width=281 border=0 cellpadding=0 cellspacing=0 style=\"border:1 solid #959595;margin-top:5px\">\n" +
                "scope.prefix1=<!--MOTO MPX220 国内新闻 结束-->\n" +
                "scope.suffix1=<!--MOTO MPX220 国际新闻 开始-->\n" +
                "a.attribute=href\n" +
                "fun.expr=http://news.sina.com.cn/z/run/rollnews/[$]/[*].shtml," +
                "http://news.sina.com.cn/c/[$]-[$]-[$]/[$].shtml," +
                "http://news.sina.com.cn/[*]/[$]-[$]-[$]/[*].shtml," +
                "http://finance.sina.com.cn/[*]/[*]/[*]/[$]/[$].shtml\n" +
                "scope.HandtailorUrl=http://news.sina.com.cn/comment.html," + 
                "http://news.sina.com.cn/china/," + 
                "http://news.sina.com.cn/society/," + 
                "http://finance.sina.com.cn/column/gncj.html," + 
                "http://news.sina.com.cn/env/index.shtml\n" + 
                "scope.SubsectionNum=2\n" +
                "scope.ImportantNews=0";
        
        indexanalyser.analyse(webfile, expr_value);
    }
}

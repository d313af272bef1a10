/*
 * Decides whether a URL is accepted by a list of SpiderExpr patterns, split from one string by
 * newlines or by the caller's delimiter characters, skipping blank entries. A URL matches when any
 * pattern's result equals its whole length. A null or empty pattern list instead returns the
 * mrIfEmpty flag given at construction, which defaults to true.
 */
package com.veldania.ispider.util;

import com.veldania.ispider.down.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class URLMatch {
    /**
     * Holds SpiderExpr objects and stays null when the constructor received a null pattern, which
     * isEmpty and match both handle.
     */
    List patterns;
    boolean mrIfEmpty;
    
    public URLMatch(String pattern){
        this(pattern,true);
    }
    
    ///mrIfEmpty:如果pattern为空，则认为是否全匹配
    public URLMatch(String pattern,boolean mrIfEmpty){
        this.mrIfEmpty = mrIfEmpty;
        if(pattern == null)
            return;
        StringTokenizer st = new StringTokenizer(pattern,"\n");
        patterns = new ArrayList(4);
        while (st.hasMoreTokens()) {
            String key = st.nextToken().trim();
            if(key.length() > 0){
                SpiderExpr expr = new SpiderExpr(key);
                patterns.add(expr);
            }
        }
    }
    
    public URLMatch(String pattern, String s){
        this(pattern,s,true);
    }
    
    public URLMatch(String pattern, String s, boolean mrIfEmpty) {
        this.mrIfEmpty = mrIfEmpty;
        if(pattern == null)
            return;
        // StringTokenizer treats each character of s as its own delimiter, so passing ",;" splits
        // on either comma or semicolon.
        StringTokenizer st = new StringTokenizer(pattern,s);
        patterns = new ArrayList(4);
        while (st.hasMoreTokens()) {
            String key = st.nextToken().trim();
            if(key.length() > 0){
                SpiderExpr expr = new SpiderExpr(key);
                patterns.add(expr);
            }
        }
    }
    
    public boolean isEmpty(){
        if(patterns == null||patterns.size() == 0)
            return true;
        return false;
    }
    
    public boolean match(Link l){
        return match(l.getOriginURLStr());
    }
    
    public boolean match(String url) {
        if(patterns == null||patterns.size() == 0)
            return mrIfEmpty;
        
        for (int i = 0; i < patterns.size(); i++) {
            SpiderExpr expr = (SpiderExpr)patterns.get(i);
            // Only a result equal to the URL's length counts, so a pattern whose match returns
            // fewer characters than the URL holds is rejected.
            if(expr.match(url) == url.length()){
                return true;
            }            
        }
        
        return false;
    }

    public static void main(String[] argv) throws Exception {
        String url = "http://club.auto.163.com/bbs/auto_01ji/171663705,2.html";
        String match = "http://club.auto.163.com/bbs/[*].html";
        
        URLMatch um = new URLMatch(match);
        if(um.match(url))
            System.out.println("ok");
        else
            System.out.println("failed");
    }
}

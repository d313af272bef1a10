/*
 * Static helpers for the article analysis: testing whether a link stays on a domain, trimming
 * trailing blanks, and picking words out of text around a position.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.down.WebDomain;
import com.veldania.ispider.util.SpiderHtml;

public class AAUtil {

    public static boolean sameDomainWith(String u, String domain) {
        if (u == null)
            return false;

        if (u.length() == 0)
            return false;

        if (u.startsWith("."))
            return true;

        if (u.startsWith("/"))
            return true;

        if (u.startsWith("http://") || u.startsWith("https://")) {
            WebDomain wd = new WebDomain(u);
            if (domain.equals(wd.getDomain())) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /*
     * 检查ati所在的超级链接是否指向同一个域名
     */
    public static boolean sameDomain(AATag ati, String domain) {
        // Only the nearest enclosing a decides. An a without href counts as same domain, and a tag
        // outside any a returns false.
        for (AATag t = ati.parent; t != null; t = t.parent) {
            if ("a".equals(t.name)) {
                String u = SpiderHtml.getAttribute(t.value ,"href");
                if (u == null)
                    return true;
                return AAUtil.sameDomainWith(u, domain);
            }
        }
        return false;
    }

    /**
     * Strips trailing spaces, tabs, CR and LF; a string that is all blank gives an empty string.
     */
    public static String cutBlankAtEnd(String tx) {
        if (tx == null)
            return null;
        int len = tx.length();
        for (int i = len - 1; i >= 0; i--) {
            char c = tx.charAt(i);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                ; // continue
            } else {
                return tx.substring(0, i + 1);
            }
        }
        return "";
    }

    public static boolean isBlank(char cj) {
        // Word ends include the full-width space and some ASCII and full-width brackets. The |
        // operator evaluates every comparison.
        if (cj == ' ' | cj == '　' | cj == '\t' | cj == '\r' | cj == '\n' | cj == '('
                | cj == ')' | cj == '<' | cj == '>' | cj == '[' | cj == ']' | cj == '）'
                | cj == '（' | cj == '】')
            return true;
        else
            return false;
    }

    /**
     * 找到从tp开始的第一个word <br>
     * blank 包括中文括号
     */

    public static String findWord(String txt, int tp) {
        // The leading skip uses only ASCII whitespace, while the word ends at any isBlank
        // character. Example: "  foo(bar)" from 0 gives "foo". A tp at or past the end, or only
        // whitespace, gives null.
        int len = txt.length();
        int begin = -1;

        for (int i = tp; i < len; i++) {
            char c = txt.charAt(i);
            if (c == ' ' || c == '\r' || c == '\t' || c == '\n')
                continue;
            else {
                begin = i;
                break;
            }
        }
        if (begin == -1)
            return null;

        for (int i = begin + 1; i < len; i++) {
            char c = txt.charAt(i);
            if (isBlank(c)) {
                return txt.substring(begin, i);
            }
        }
        return txt.substring(begin);
    }

    /**
     * 找到刚好到tp结尾的那个word
     */
    public static String findWordBackward(String txt, int tp) {
        // tp is the exclusive end. Example: "ab cd  " with tp 7 skips back over two spaces to end
        // 4, stops at the space at 2, and gives "cd".
        if (tp == 0)
            return null;

        int end = -1;
        for (int i = tp - 1; i >= 0; i--) {
            char c = txt.charAt(i);
            if (c == ' ' || c == '\r' || c == '\t' || c == '\n')
                continue;
            else {
                end = i;
                break;
            }
        }
        if (end == -1)
            return null;

        for (int i = end - 1; i >= 0; i--) {
            char c = txt.charAt(i);
            if (c == ' ' || c == '\r' || c == '\t' || c == '\n') {
                return txt.substring(i + 1, end + 1);
            }
        }
        return txt.substring(0, end + 1);
    }

    public static String pickUpValue(String txt, String name) {
        int p = txt.indexOf(name);
        if (p < 0)
            return null;

        // The value is read two characters past the match start, which fits a two-character name.
        // An optional full- or half-width colon there is skipped, and findWord takes the next
        // word: "ab: xyz" with name "ab" gives "xyz". At least four characters from the match are
        // required.
        if (txt.length() - p - 2 < 2)
            return null;
        char c = txt.charAt(p + 2);
        int ab = p + 2;
        if (c == '：' || c == ':')
            ab = p + 3;

        return AAUtil.findWord(txt, ab);
    }
}

/*
 * One flat token from parsed markup (begin tag, end tag, text or comment) with name, raw value and
 * position p. similarityWith gives ExprBuilder2 and MatchPathFinder their alignment scores. It
 * gives 0 when type or name differ, and larger scores for identical or pattern-matching values.
 * Otherwise it gives a prefix-overlap score between 0.1 and 1.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

public class NlTag {
    public static final int TYPE_BEGIN = 0;

    public static final int TYPE_END = 1;

    public static final int TYPE_TEXT = 2;

    public static final int TYPE_COMMENT = 3;

    int type;

    public String name;

    public String value;

    public int p;

    public NlTag(int type, String name, String v, int p) {
        this.type = type;
        this.name = name;
        this.value = v;
        this.p = p;
    }

    public double similarityWith(NlTag atj) {
        if ( this.type != atj.type )
            return 0;

        if ( ! this.name.equals(atj.name) )
            return 0;
        
        // 对type和name相同情况下进行处理
        if (this.value.equals(atj.value)) {
            if ( this.value.equals("[*]") )
                return 1;
            if ( this.type == NlTag.TYPE_END )
                return 1;
            if ( this.value.indexOf("[*]") >= 0 )
                return this.value.length();
            return 2 * this.value.length();
        }
        
        // 尝试模式匹配，如果任何一方能找到对方，则是相似
        SpiderExpr se = new SpiderExpr(this.value);
        // If either value, used as a SpiderExpr, matches the other, the score is the pattern's own
        // length.
        if (se.match(new SpiderMatch(atj.value, false)) > 0)
            return this.value.length();
        SpiderExpr se2 = new SpiderExpr(atj.value);
        if (se2.match(new SpiderMatch(this.value, false)) > 0)
            return atj.value.length();

        // 用空格作为分割符，共有字符越多，分值越高
        String[] vv = Convert.split(this.value, " ");
        String[] vvk = Convert.split(atj.value, " ");
        int len2 = 0;
        double len = 0;
        // Each word pair at the same index contributes its common-prefix length. For words
        // {"<a","x>"} against {"<a","y>"}, len2 is 2, longest length 5, score 2/5*0.9+0.1 = 0.46.
        for (int j = 0; j < vv.length && j < vvk.length; j++) {
            for (int i = 0; i < vvk[j].length() && i < vv[j].length(); i++) {
                if (vv[j].charAt(i) != vvk[j].charAt(i))
                    break;
                len2++;
            }
        }
        len = this.value.length();
        if ( atj.value.length() > len )
            len = atj.value.length();
        return len2 / len * 0.9 + 0.1;
    }
    
    public String toString() {
        return this.value;
    }
}

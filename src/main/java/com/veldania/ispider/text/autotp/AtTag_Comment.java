/*
 * Represents an HTML comment as a leaf element named "_COMMENT_" at offset 0, with its own pattern
 * rules. startExpr strips an outer "[*]" from this comment's normalized text and from each similar
 * comment's, compares what remains, and rewraps the result with "[*]" on each side where any of
 * them had one. endExpr always returns "" because a comment has no end tag.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;

import java.util.List;

/***
 * 注释标签
 *
 */
public class AtTag_Comment extends AtTag {

    public AtTag_Comment(String v) {
        super("_COMMENT_", v, 0);
    }

    public String startExpr(List sames) {
        String v = reqularText(value);
        if (v.length() == 0) return "";
        boolean[] withTP = new boolean[2];
        withTP[0] = false;
        withTP[1] = false;
        v = checkAndRemove_TP(withTP, v);

        //看看是否有完全相同的值
        String[] sa = new String[sames.size()];
        boolean fullsame = true;
        for (int i = 0; i < sames.size(); i++) {
            sa[i] = checkAndRemove_TP(withTP, reqularText(((AtTag) sames.get(i)).value));
            if (fullsame && !v.equals(sa[i]))
                fullsame = false;
        }

        if (fullsame) return (withTP[0] ? "[*]" : "") + v + (withTP[1] ? "[*]" : "");

        // As in AtTag, a candidate matching all the others in full beats a computed prefix and
        // suffix.
        String r = findSmallExpr(v, sa);
        if (r != null) return (withTP[0] ? "[*]" : "") + r + (withTP[1] ? "[*]" : "");

        int psl = v.length();
        int fbl = psl;
        int fel = fbl;
        int slen = psl;

        for (int i = 0; i < sa.length; i++) {
            if (slen > sa[i].length())
                slen = sa[i].length();
            int bl = sameLenFromBegin(v, sa[i]);
            int el = sameLenFromEnd(v, sa[i]);
            if (bl < fbl)
                fbl = bl;
            if (el < fel)
                fel = el;
        }
        //再替代[*]
        String v0 = Convert.replace(v, "[*]", "{#}");
        for (int i = 0; i < sa.length; i++) {
            String v1 = Convert.replace(sa[i], "[*]", "<$>");
            if (slen > sa[i].length())
                slen = sa[i].length();
            int bl = sameLenFromBegin(v0, v1);
            int el = sameLenFromEnd(v0, v1);
            if (bl < fbl)
                fbl = bl;
            if (el < fel)
                fel = el;
        }

        // Example: "start A" against "start B", when neither is representative, shares 6 leading
        // and no trailing characters, giving "start [*]".
        if (fel + fbl > slen) fel = slen - fbl;
        return (withTP[0] ? "[*]" : "") + v.substring(0, fbl) + "[*]" + v.substring(psl - fel, psl) + (withTP[1] ? "[*]" : "");
    }

    public String endExpr(List sames) {
        return "";
    }

}

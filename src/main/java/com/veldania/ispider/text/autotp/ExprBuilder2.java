/*
 * Merges two HTML-like strings, either of which may already hold "[*]" wildcards, into one
 * expression: tags that line up are merged and tags that do not are replaced by "[*]". Each string
 * is parsed into a flat NlTag list by RawHtmlParse feeding an NlTagHandler. findSkeleton scores
 * every tag pair, then caps the scores of tags that repeat inside a list. It passes the matrix to
 * MatchPathFinder, which picks an order-preserving alignment, and walks both lists to build the
 * text. The merged text then goes through ExprBuilder.removeDigit and after that
 * ExprBuilder.removeConnectedTP.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.parse.RawHtmlParse;

import java.util.ArrayList;
import java.util.List;

public class ExprBuilder2 {

    public ExprBuilder2 (){
    }

    public String combine(String expr1, String expr2)
        throws Exception {

        // If either side is missing there is nothing to align, so the result is a single wildcard.
        if (expr1 == null || expr2 == null)
            return "[*]";

        NlTagHandler th2 = new NlTagHandler();
        RawHtmlParse parse2 = new RawHtmlParse(th2);
        parse2.parse(expr2);
        List<NlTag> taglist2 = th2.getNlTags(); 
        
        NlTagHandler th1 = new NlTagHandler();
        RawHtmlParse parse1 = new RawHtmlParse(th1);
        parse1.parse(expr1);
        List<NlTag> taglist1 = th1.getNlTags(); 
        String expr = null;
        // The list with at least as many tags becomes the matrix rows (x axis), and the shorter
        // one becomes the y axis whose alignment MatchPathFinder computes; on equal sizes expr2's
        // list goes first.
        if (taglist2.size() < taglist1.size())
            expr = findSkeleton(taglist1, taglist2);
        else
            expr = findSkeleton(taglist2, taglist1);
        if (expr == null) return null;
        
        expr = ExprBuilder.removeDigit(expr);
        expr = ExprBuilder.removeConnectedTP(expr);
        
        return expr;

    }

    private String buildExpresion(FatTag baseroot) {
        return null;
    }

    /**
     * metrix is row-major with len0 rows and len1 columns, so cell (i, j) sits at i*len1+j; with
     * len0=3 and len1=2, cell (2,1) is index 5.
     */
    private String findSkeleton(List<NlTag> taglist1, List<NlTag> taglist2) {

        int len0 = taglist1.size();
        int len1 = taglist2.size();
        double[] metrix = new double[len1 * len0];
        for (int i = 0; i < len0; i++) {
            NlTag fti = taglist1.get(i);
            for (int j = 0; j < len1; j++) {
                NlTag ftj = taglist2.get(j);
                metrix[i * len1 + j] = fti.similarityWith(ftj);
            }
        }

        // 对taglist1内部重复出现的tag降低权重
        for (int i = 0; i < len0; i++) {
            NlTag fti = taglist1.get(i);
            // sn counts fti itself as well, so sn > 1 means at least one other tag in the same
            // list has an identical value.
            int sn = 0;
            for (int j = 0; j < len0; j++) {
                NlTag ftj = taglist1.get(j);
                if (fti.value.equals(ftj.value))
                    sn++;
            }
            // 如果有2个以上相同，则降低权重
            if (sn > 1) {
                // 第i行的得分上限设为1
                for (int j = 0; j < len1; j++) {
                    // Identical non-wildcard values score twice their length, so a tag that
                    // recurs, such as a plain "<td>", could pull the alignment towards a wrong
                    // copy; capping its row at 1 keeps repeated tags from acting as strong
                    // anchors.
                    if (metrix[i * len1 + j] > 1)
                        metrix[i * len1 + j] = 1;
                }
            }
        }

        // 对taglist2内部重复出现的tag降低权重
        for (int i = 0; i < len1; i++) {
            NlTag fti = taglist2.get(i);
            int sn = 0;
            for (int j = 0; j < len1; j++) {
                NlTag ftj = taglist2.get(j);
                if (fti.value.equals(ftj.value))
                    sn++;
            }
            // 如果有2个以上相同，则降低权重
            if (sn > 1) {
                // 第i列的得分上限设为1
                for (int j = 0; j < len0; j++) {
                    // Same cap applied column-wise, because taglist2 indexes the columns.
                    if (metrix[j * len1 + i] > 1)
                        metrix[j * len1 + i] = 1;
                }
            }
        }
        
        // jorder[j] is the taglist1 index aligned with taglist2[j], or -1; matched indices rise
        // with j, which is what lets the walk below move both cursors forward only.
        int[] jorder = new MatchPathFinder(metrix, len0, len1, taglist1, taglist2).findYOrder();

        StringBuffer strb = new StringBuffer();
        int ci = 0;
        int cj = 0;
        // Example with jorder={1,-1} and len0=2: at (0,0) 1>0 emits "[*]" and moves ci; at (1,0)
        // the tags merge; the loop then ends because ci reaches len0. Tags left over in either
        // list after one runs out add nothing.
        while ((ci < len0) && (cj < len1)) {
            NlTag fti = taglist1.get(ci);
            NlTag ftj = taglist2.get(cj);
            // 如果自己在j中唯一的oi 大于 ci,则ci需要被略掉
            if (jorder[cj] > ci) {
                // 如果不匹配，则跳到下一个 fti
                strb.append("[*]");
                ci++;
                continue;
            }
            // 如果自己在j中唯一的oi 等于 ci,则合并生成表达式
            if (jorder[cj] == ci) {
                // Each merge wraps both tags as AtTag objects and asks the first for its
                // expression given the second as the only "same" tag; begin, comment and text tags
                // use startExpr.
                if ( fti.type == NlTag.TYPE_BEGIN) {
                AtTag ati = new AtTag(fti.name, fti.value, fti.p);
                AtTag atj = new AtTag(ftj.name, ftj.value, ftj.p);
                List sames = new ArrayList();
                sames.add(atj);
                strb.append(ati.startExpr(sames));
                }
                else if (fti.type == NlTag.TYPE_END) {
                    // End tags are built with an empty start value and then closed, so endExpr
                    // sees the end-tag name, value and position.
                    AtTag ati = new AtTag(fti.name, "", 0);
                    ati.close(fti.name, fti.value, fti.p);
                    AtTag atj = new AtTag(ftj.name, "", 0);
                    atj.close(ftj.name, ftj.value, ftj.p);
                    List sames = new ArrayList();
                    sames.add(atj);
                    strb.append(ati.endExpr(sames));
                }
                else if (fti.type == NlTag.TYPE_COMMENT) {
                    AtTag ati = new AtTag_Comment(fti.value);
                    AtTag atj = new AtTag_Comment(ftj.value);
                    List sames = new ArrayList();
                    sames.add(atj);
                    strb.append(ati.startExpr(sames));
                }
                else {
                    AtTag ati = new AtTag_Text(fti.value);
                    AtTag atj = new AtTag_Text(ftj.value);
                    List sames = new ArrayList();
                    sames.add(atj);
                    strb.append(ati.startExpr(sames));
                }
                ci++;
                cj++;
                continue;
            }
            // 如果 jorder[cj] < ci, 则cj往后移动
            strb.append("[*]");
            cj++;
        }
        return strb.toString();
    }

    /**
     * Sample run merging a wildcard pattern with a concrete link and comment; the call passes
     * expr2 as the first argument.
     */
    public static void main(String[] argv) throws Exception {
        String expr2 = "<a href=\"/[*]/[*]/download/?dl=1\" class=\"pDown\">/[*]/[*]/download/?dl=1</a><!--/[*]/[*]/-->";
        String expr1 = "<a href=\"/game/com.glu.samuzombie2/download/?dl=1\" class=\"pDown\">/game/com.glu.samuzombie2/download/?dl=1</a[*]><!--/game/com.glu.samuzombie2/-->";
        List txtlist = new ArrayList();
        txtlist.add(expr1);
        txtlist.add(expr2);
        String expr = new ExprBuilder2().combine(expr2, expr1);
        System.out.println(expr);
    }
}

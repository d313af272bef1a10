/*
 * Merges several AtTag trees, the "sames", that stand for one repeated page element into one node
 * whose start and end expressions cover them all. initWithSames takes its expressions from the
 * first same. It groups the sames by child structure and aligns the children of every group into
 * FatTag children with FatTagArray. It then repeats this on each child still marked isbone. isbone
 * is cleared by FatTagArray for children that found no partner; such nodes render as a "[*]" start
 * and an empty end.
 */
package com.veldania.ispider.text.autotp;

import java.util.ArrayList;
import java.util.List;

public class FatTag {
    String startexpr;

    String endexpr;

    /**
     * Cleared by FatTagArray.combinewith when this node has no counterpart in another group.
     */
    boolean isbone = true;

    List<AtTag> sames;

    List<FatTag> childs;

    public FatTag() {
    }

    /**
     * fss must be non-empty because its first element drives the expressions. Only bone children
     * are expanded, so non-bone children keep their sames but never get expressions.
     */
    public void initWithSames(List<AtTag> fss) {
        sames = fss;
        AtTag at = sames.get(0);
        startexpr = at.startExpr(fss);
        endexpr = at.endExpr(fss);

        groupSamesChilds();

        if (childs != null)
            for (int i = 0; i < childs.size(); i++) {
                FatTag ft = childs.get(i);
                if (ft.isbone)
                    ft.initWithSames(ft.sames);
            }
    }

    private void groupSamesChilds() {

        int len0 = sames.size();
        // 先分组，并且找出child中最多的那一组
        // 一个按顺序找出所有孩子的列表

        List<List> groups = new ArrayList();

        // 第一步，分组
        List<AtTag> one = new ArrayList();
        one.add(sames.get(0));
        groups.add(one);
        for (int i = 1; i < sames.size(); i++) {
            AtTag ati = sames.get(i);
            boolean found = false;
            for (int j = 0; j < groups.size(); j++) {
                List g = groups.get(j);
                AtTag atj = (AtTag) g.get(0);
                // Grouping is first-fit: each tag is compared only with the first member of every
                // existing group.
                if (ati.sameChildsStructureWith(atj)) {
                    g.add(ati);
                    found = true;
                    break;
                }
            }
            // 本循环未出现，则新建一个组
            if (!found) {
                List<AtTag> g = new ArrayList();
                g.add(ati);
                groups.add(g);
            }
        }

        // 第2步，从多到少把组排序
        List[] gs = new List[groups.size()];
        int ord = 0;
        // Selection by child count of each group's first tag, largest first; the strict > keeps
        // the earlier group on ties, so counts 5,3,5 yield the order of groups 0, 2, 1.
        while (groups.size() > 0) {
            List g0 = groups.get(0);
            AtTag at0 = (AtTag) g0.get(0);
            int maxchilds = 0;
            if (at0.childs != null)
                maxchilds = at0.childs.size();

            int maxat = 0;
            for (int i = 1; i < groups.size(); i++) {
                List gi = groups.get(i);
                AtTag ati = (AtTag) gi.get(0);
                int mc = 0;
                if (ati.childs != null)
                    mc = ati.childs.size();
                if (mc > maxchilds) {
                    maxchilds = mc;
                    maxat = i;
                }
            }
            // Removing the chosen group shrinks the list, so the loop runs once per group and
            // fills gs completely.
            gs[ord++] = groups.get(maxat);
            groups.remove(maxat);
        }

        // The group with the most children seeds the column array; the other groups are folded in
        // from most to fewest children.
        FatTagArray ftarray = new FatTagArray();
        ftarray.initAtTagFatherList(gs[0]);
        for (int i = 1; i < gs.length; i++) {
            FatTagArray fta = new FatTagArray();
            fta.initAtTagFatherList(gs[i]);
            ftarray.combinewith(fta);
        }

        childs = ftarray.array;
    }

    public void addSame(AtTag at) {
        if (sames == null)
            sames = new ArrayList();
        sames.add(at);
    }

    /**
     * Before initWithSames sets the expressions, the raw start and end values of the first same
     * are shown in double brackets instead.
     */
    public String toString() {
        StringBuffer strb = new StringBuffer();
        if (startexpr != null)
            strb.append(startexpr);
        else if (sames != null && sames.size() > 0) {
            AtTag at = sames.get(0);
            strb.append("[[ ").append(at.value).append(" ]]");
        }

        strb.append("  ||--||  ");

        if (endexpr != null)
            strb.append(endexpr);
        else if (sames != null && sames.size() > 0) {
            AtTag at = sames.get(0);
            strb.append("[[ ").append(at.end_value).append(" ]]");
        }

        if (this.isbone)
            strb.append(" isbone");
        return strb.toString();
    }

    public double similarityWith(FatTag ft) {
        double ss = 0;
        for (int i = 0; i < sames.size(); i++) {
            AtTag ati = sames.get(i);
            for (int j = 0; j < ft.sames.size(); j++) {
                AtTag atj = ft.sames.get(j);
                ss += ati.similarityWith(atj);
            }
        }
        // Mean pairwise AtTag similarity: with 2 sames here and 3 in ft, the 6 pair scores are
        // summed and divided by 6.
        return ss / sames.size() / ft.sames.size();
    }

    /**
     * Moves ftj's sames into this node and returns this, so the merged column keeps this node's
     * identity.
     */
    public FatTag add(FatTag ftj) {

        if (ftj.sames != null) {
            for (int i = 0; i < ftj.sames.size(); i++) {
                AtTag at = ftj.sames.get(i);
                addSame(at);
            }
            return this;
        }
        return this;
    }

    /**
     * Prints the subtree depth-first, indenting two spaces per level below n.
     */
    public void visit(int n) {
        String s = "";
        for (int i = 0; i < n; i++)
            s += "  ";
        s += toString();
        System.out.println(s);

        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                FatTag c = childs.get(i);
                c.visit(n + 1);
            }
        }
    }

    public String startExpr() {
        if (isbone)
            return startexpr;
        return "[*]";
    }

    public String endExpr() {
        if (isbone)
            return endexpr;
        return "";
    }
}

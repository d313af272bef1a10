/*
 * Represents one element of a parsed HTML tree and derives wildcard patterns from groups of
 * similar elements. The tree is built by repeated createTag and close calls. Each call returns the
 * element that should receive the next content, so the caller keeps a moving cursor. close repairs
 * unbalanced markup by searching up to backNum ancestors. startExpr and endExpr compare this
 * element's normalized start or end text with that of a list of similar elements and emit text in
 * which the differing stretches become "[*]"; similarityWith and sameChildsStructureWith score how
 * alike two elements are by start text and by the names of their direct children.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.ArrayList;
import java.util.List;

/***
 * 每个元素对应于一个html标签
 *
 */
public class AtTag {

    public AtTag(String tag_name, String text, int tag_position) {
        name = tag_name;
        value = text;
        p = tag_position;
    }

    /**
     * Set by addTag; null only for a root or an unattached tag, which is where close stops
     * climbing.
     */
    public AtTag parent; //所属父元素
    public String name; //标签名字
    public String value; //开始标签的文本
    public int p; //开始标签的位置

    public String end_value; //结束标签的文本
    /**
     * Offsets into the parsed input; end_p stays 0 until close runs, which is why endExpr treats p
     * == end_p as having no end tag.
     */
    public int end_p;//结束标签的位置
    /**
     * Raw list of AtTag children, null until the first addTag; readers treat null as no children.
     */
    public List childs; //子元素

    public int getChildsNum() {
        if (childs == null) return 0;
        return childs.size();
    }

    /***
     * 创建一个子元素
     *
     * @param t_name
     * @param t_value
     * @param t_p
     * @return
     */
    public AtTag createTag(String t_name, String t_value, int t_p) {
        // Returns the element that should receive the following content: the new tag when it is
        // attached here, or the result of attaching it further up after an implicit close.
        AtTag t = new AtTag(t_name, t_value, t_p);
        //自关闭的标签和无结束声明的特殊标签
        if (name.equals("hr") || name.equals("br") || name.equals("wbr")
                || name.equals("img") || name.equals("input") || name.equals("meta")
                || name.equals("link") || name.startsWith("!")) {
            // This element is void or a declaration such as "!DOCTYPE" and cannot hold children,
            // so it is closed with empty end text at the new tag's offset and the new tag is
            // attached to what close returns, normally the parent.
            return close(name, "", t_p).createTag(t_name, t_value, t_p);
        }
        //同名的li/td/th/dt/dd自动关闭
        if (name.equals(t_name) && (name.equals("li") || name.equals("td")
                || name.equals("th") || name.equals("dt") || name.equals("dd"))) {
            // A new li, td, th, dt or dd arriving directly inside one of the same name ends the
            // previous one, so "<li>a<li>b" yields two sibling items rather than nesting.
            return close(name, "", t_p).createTag(t_name, t_value, t_p);
        }

        addTag(t);

        return t;
    }

    /***
     * 添加一个子元素
     *
     * @param t
     */
    protected void addTag(AtTag t) {
        if (childs == null) {
            childs = new ArrayList(8);
        }
        // This back link is what lets close walk up the tree.
        t.parent = this;
        childs.add(t);
    }

    /**
     * Maximum number of ancestor levels close searches for a matching open tag, and the most
     * elements it will close implicitly on the way.
     */
    int backNum = 4;

    /***
     * 关闭指定标签元素
     *
     * @param en
     * @param ev
     * @param ep
     */
    public AtTag close(String en, String ev, int ep) {
        // A null name closes nothing and leaves the cursor where it is.
        if (en == null) return this;
        // Like the ancestor search below, the direct match ignores case.
        if (en.equalsIgnoreCase(name)) {
            // The end text and offset recorded here are what endExpr later reads.
            end_value = ev;
            end_p = ep;
            // The root has no parent to return, so its end text is kept as a text child and the
            // root stays the cursor.
            if (parent == null) {
                addTag(new AtTag_Text(ev));
                return this;
            }
            return parent;
        }
        // A non-matching end tag reaching the root is kept as text rather than dropped.
        if (parent == null) {
            addTag(new AtTag_Text(ev));
            return this;
        }

        //向上寻找4次parent，看看是否有匹配正确的可以结束元素
        AtTag t = this;
        AtTag mt = null;//匹配的标签
        // Example: with the cursor on span inside a inside div, "</div>" finds div two levels up;
        // the nearest match wins because the loop stops at the first.
        for (int i = 0; i < backNum && t.parent != null; i++) {
            t = t.parent;
            if (en.equalsIgnoreCase(t.name)) {
                mt = t;
                break;
            }
        }
        if (mt != null) {
            t = this;
            int i = 0;
            // Each element between the cursor and the match is closed with empty end text at the
            // same offset; close's return value is not needed because t follows the parent chain
            // itself.
            while (i < backNum && t != mt) {
                t.close(t.name, "", ep);
                t = t.parent;
                i++;
            }
            // Only the matched element gets the real end text; its parent becomes the new cursor.
            return mt.close(mt.name, ev, ep);
        }

        // No open element within backNum levels has this name, so the stray end tag becomes a text
        // child and the cursor does not move.
        addTag(new AtTag_Text(ev));
        return this;
    }

    /***
     * 打印输出该元素
     *
     * @param n
     */
    public void visit(int n) {
        // Prints one line per element, indented two spaces per depth level n, then recurses into
        // the children at n + 1.
        String s = "";
        for (int i = 0; i < n; i++)
            s += "  ";
        s += name + " " + value + " " + p + " " + end_p;
        System.out.println(s);
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                AtTag c = (AtTag) childs.get(i);
                c.visit(n + 1);
            }
        }
    }

    /***
     * 打印到字符串
     */
    public String toString() {
        return name + " " + value + " " + p + " " + end_p;
    }

    /***
     * 是否属于该tag元素的子元素
     *
     * @param tag
     * @return
     */
    public boolean isInParent(AtTag tag) {
        // Walks tag's parent chain: true on reaching this element, false at the top of the tree or
        // once tag's parent equals this element's parent, meaning the chain has reached a sibling
        // of this element.
        if (tag == this) return true;
        if (tag.parent == null) return false;
        if (parent == tag.parent) return false;
        if (tag.parent == this) return true;
        return isInParent(tag.parent);
    }

    /***
     * 清除元素对象
     */
    public void release() {
        // Empties every child's list depth first, then this one; parent links and the other fields
        // are left as they are.
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                AtTag t = (AtTag) childs.get(i);
                t.release();
            }
            childs.clear();
        }
    }

    /***
     * 根据相同元素，构建起始标签的规则表达式
     *
     * @param sames
     * @return
     */
    public String startExpr(List sames) {
        // Whitespace is normalized first so that differences only in spacing or line breaks do not
        // count as variation.
        String v = reqularText(value);
        if (v.length() == 0) return "";
        //看看是否有完全相同的值
        String[] sa = new String[sames.size()];
        // With an empty sames list this flag stays true and the normalized text is returned as is.
        boolean fullsame = true;
        for (int i = 0; i < sames.size(); i++) {
            sa[i] = reqularText(((AtTag) sames.get(i)).value);
            if (fullsame && !v.equals(sa[i]))
                fullsame = false;
        }
        if (fullsame) return v;

        // From here each value is a sequence of tokens from TagTool.divideParam_Expr: vs for this
        // element, sas[i] for sames[i].
        String[] vs = splitTagValue(v);

        String[][] sas = new String[sames.size()][];
        for (int i = 0; i < sames.size(); i++) {
            sas[i] = splitTagValue(sa[i]);
        }

        StringBuffer strb = new StringBuffer();
        // lastistp is true when nothing needs to separate the next token from the output, at the
        // start and right after a " [*]"; it also prevents two wildcards in a row, and is why
        // output such as "[*]target=..." has no space after the wildcard.
        boolean lastistp = true;
        // pp[i] is the index of the token in sas[i] paired with vs[i]; it can run ahead of i when
        // a same has extra tokens.
        int[] pp = new int[sames.size()];
        for (int i = 0; i < vs.length; i++) {
            // 0 means every same has a token of this name at its cursor, 1 that some cursors were
            // moved forward to find one, 2 that at least one same lacks it.
            int amn = allMatchName(i, pp, vs, sas);
            if (amn == 0) {
                // Tokens identical in every element are copied literally.
                if (allParamAreSame(i, pp, vs, sas)) {
                    String pe = vs[i];
                    if (lastistp) {
                        strb.append(pe);
                        lastistp = false;
                    } else {
                        strb.append(" ");
                        strb.append(pe);
                    }
                    // The last token carries the tag's closing bracket, so nothing more needs
                    // appending.
                    if (i == vs.length - 1) break;
                } else {
                    if (i == vs.length - 1) {
                        // With islast the closing "/>" or ">" is stripped first, so an empty name
                        // means the token is only the closing bracket.
                        String pn = getParamName(vs[i], true);
                        if (pn.length() == 0) {
                            if (lastistp) strb.append(">");
                            else strb.append(" [*]>");
                            break;
                        } else {
                            String pe = buildParamExpr(i, pp, vs, sas);
                            if (lastistp) {
                                strb.append(pe);
                                lastistp = false;
                            } else {
                                strb.append(" ");
                                strb.append(pe);
                            }
                            // A same that still has tokens after its cursor has extra attributes,
                            // covered by a wildcard.
                            boolean reachEnd = true;
                            for (int j = 0; j < pp.length; j++) {
                                if (pp[j] < sas[j].length - 1) {
                                    reachEnd = false;
                                    break;
                                }
                            }
                            if (!reachEnd) strb.append(" [*]");
                            //判断是否都有"/>"
                            if (allEndWith(i, pp, vs, sas, "/>")) {
                                // buildParamExpr stripped the closing bracket, so it is written
                                // again; "/>" is used only when this token and every paired token
                                // end with it.
                                strb.append("/>");
                                break;
                            } else if (someEndWith(i, pp, vs, sas, "/>")) {
                                //有一个以/>结束，但是不是所有都以/>结束
                                if (pe.endsWith("[*]")) {
                                    strb.append(">");
                                    break;
                                } else {
                                    strb.append(" [*]>");
                                    break;
                                }
                            }
                            strb.append(">");
                            break;
                        }
                    } else {
                        // A middle attribute that differs is generalized by buildParamExpr.
                        String pe = buildParamExpr(i, pp, vs, sas);
                        if (lastistp) {
                            strb.append(pe);
                            lastistp = false;
                        } else {
                            strb.append(" ");
                            strb.append(pe);
                        }
                    }
                }
                //继续指向下一个参数
                boolean reachEnd = false;
                for (int j = 0; j < pp.length; j++) {
                    // All cursors advance together; as soon as one same runs out of tokens the tag
                    // is closed here, with a wildcard for this element's remaining tokens unless
                    // one was just written.
                    pp[j]++;
                    if (pp[j] < sas[j].length) continue;
                    //结束
                    if (lastistp) strb.append(">");
                    else strb.append(" [*]>");
                    reachEnd = true;
                    break;
                }
                if (reachEnd) break;
            } else {
                if (amn == 1) {
                    // The tokens skipped in the moved sames are covered by one wildcard, then i--
                    // retries the same token of vs against the new cursor positions.
                    if (!lastistp) {
                        strb.append(" [*]");
                        lastistp = true;
                    }
                    i--;//继续循环
                } else {
                    // This token of vs has no counterpart in some same, so it becomes a wildcard
                    // and the cursors stay put for the next token.
                    if (!lastistp) {
                        strb.append(" [*]");
                        lastistp = true;
                    }
                    // If this was the last token, the closing bracket it carried still has to be
                    // written.
                    if (i == vs.length - 1) {
                        if (allEndWith(i, pp, vs, sas, "/>")) {
                            strb.append("/>");
                        } else {
                            strb.append(">");
                        }
                    }
                }
            }
        }

        return strb.toString();
    }

    /***
     * 判断是否所有属性值都以指定后缀结尾
     * @param n
     * @param pp
     * @param vs
     * @param sas
     * @param str
     * @return
     */
    private boolean allEndWith(int n, int[] pp, String[] vs, String[][] sas,
                               String str) {
        // Tests this element's token n and each same's token at its cursor pp[i]; someEndWith
        // below is the any-of counterpart.
        if (!vs[n].endsWith(str))
            return false;
        for (int i = 0; i < sas.length; i++) {
            if (!sas[i][pp[i]].endsWith(str))
                return false;
        }
        return true;
    }

    /***
     * 判断是否有一个属性值以指定后缀结尾
     * @param n
     * @param pp
     * @param vs
     * @param sas
     * @param str
     * @return
     */
    private boolean someEndWith(int n, int[] pp, String[] vs, String[][] sas,
                                String str) {
        if (vs[n].endsWith(str))
            return true;
        for (int i = 0; i < sas.length; i++) {
            if (sas[i][pp[i]].endsWith(str))
                return true;
        }
        return false;
    }

    /***
     * 拆分元素具体的值
     *
     * @param v
     * @return
     */
    private String[] splitTagValue(String v) {
        List l = TagTool.divideParam_Expr(v);
        String[] vs = new String[l.size()];
        for (int i = 0; i < l.size(); i++) {
            vs[i] = (String) l.get(i);
        }
        return vs;
    }

    /***
     * 根据相同元素的参数表达式，构建期望表达式
     *
     * @param n
     * @param pp
     * @param vs
     * @param sas
     * @return
     */
    private String buildParamExpr(int n, int[] pp, String[] vs, String[][] sas) {
        // Only each element's last token has its closing bracket removed, so it compares like a
        // middle attribute.
        String ps = getWholeParam(vs[n], n == vs.length - 1);
        String[] sss = new String[sas.length];
        for (int i = 0; i < sas.length; i++) {
            sss[i] = getWholeParam(sas[i][pp[i]], pp[i] == sas[i].length - 1);
        }
        //查看是否用其中某个表达式有代表性
        String r = findSmallExpr(ps, sss);
        // A candidate that already matches all the others in full is preferred to a computed
        // prefix and suffix.
        if (r != null) return r;

        // fbl and fel end as the shortest common prefix and suffix against any same; slen is the
        // shortest length among ps and the sames.
        int psl = ps.length();
        int fbl = psl;
        int fel = fbl;
        int slen = psl;
        String ps0 = Convert.replace(ps, "[*]", "<$>");
        for (int i = 0; i < sas.length; i++) {
            String psi = sss[i];
            if (slen > psi.length())
                slen = psi.length();
            int bl = sameLenFromBegin(ps, psi);
            int el = sameLenFromEnd(ps, psi);
            if (bl < fbl)
                fbl = bl;
            if (el < fel)
                fel = el;
            // The second comparison replaces "[*]" with "<$>" in both; keeping the smaller result
            // stops a common prefix or suffix from reaching into a "[*]" only one string has, e.g.
            // "a[*]b" against "a[*c" gives 1 instead of 3.
            String psi0 = Convert.replace(psi, "[*]", "<$>");
            bl = sameLenFromBegin(ps0, psi0);
            el = sameLenFromEnd(ps0, psi0);
            if (bl < fbl)
                fbl = bl;
            if (el < fel)
                fel = el;
        }
        // ps is a common prefix of every same, so no wildcard is needed.
        if (fbl == psl) return ps;
        // Keeps prefix and suffix from overlapping in the shortest string: "abab" against "ab"
        // gives fbl = 2 and fel = 2 over slen = 2, so fel becomes 0 and the result is "ab[*]".
        if (fel + fbl > slen) fel = slen - fbl;
        String a = ps.substring(0, fbl);
        if (a.endsWith("=\"http://") || a.endsWith("=http://") || a.endsWith("= http://")) {
            a = a.substring(0, a.length() - 7);
        }
        // Example: href="a1.html" against href="a22.html" gives fbl = 7 and fel = 6, producing
        // href="a[*].html".
        return a + "[*]" + ps.substring(psl - fel, psl);
    }

    /***
     * 寻找一个具备代表性的规则表达式
     *
     * @param ps
     * @param sss
     * @return
     */
    protected String findSmallExpr(String ps, String[] sss) {
        //先用ps检测是否都符合
        SpiderExpr se = new SpiderExpr(ps, 0, true);
        // A value counts as representative only when its SpiderExpr consumes the entire length of
        // every other value; ps is tried first, then each same against ps and the other sames, and
        // the first success is returned, otherwise null.
        boolean m = true;
        for (int i = 0; i < sss.length; i++) {
            SpiderMatch sm = new SpiderMatch(sss[i], false);
            if (se.match(sm) != sss[i].length()) {
                m = false;
                break;
            }
        }
        if (m) return ps;
        //再用其它匹配
        for (int j = 0; j < sss.length; j++) {
            se = new SpiderExpr(sss[j], 0, true);
            m = true;
            for (int i = 0; i < sss.length; i++) {
                String t = ps;
                if (i != j) t = sss[i];
                SpiderMatch sm = new SpiderMatch(t, false);
                if (se.match(sm) != t.length()) {
                    m = false;
                    break;
                }
            }
            if (m) return sss[j];
        }
        return null;
    }

    /***
     * str1和str2从开头头算起相同的长度
     *
     * @param tx1
     * @param tx2
     * @return
     */
    protected int sameLenFromBegin(String tx1, String tx2) {
        // Counts equal characters from the start until the first difference or the end of the
        // shorter string; "abcx" and "abcy" give 3, and a null gives 0.
        if (tx1 == null || tx2 == null) return 0;
        int len1 = tx1.length();
        int len2 = tx2.length();
        int m = 0;
        int i = 0;
        while (i < len1 && i < len2) {
            char c1 = tx1.charAt(i);
            char c2 = tx2.charAt(i);
            if (c1 != c2) break;
            m++;
            i++;
        }
        return m;
    }

    /***
     * str1和str2从末尾头算起相同的长度
     *
     * @param tx1
     * @param tx2
     * @return
     */
    protected int sameLenFromEnd(String tx1, String tx2) {
        // Same as sameLenFromBegin but from the ends; "xabc" and "yabc" give 3.
        if (tx1 == null || tx2 == null) return 0;
        int len1 = tx1.length();
        int len2 = tx2.length();
        int m = 0;
        int i = 0;
        while (i < len1 && i < len2) {
            char c1 = tx1.charAt(len1 - i - 1);
            char c2 = tx2.charAt(len2 - i - 1);
            if (c1 != c2) break;
            m++;
            i++;
        }
        return m;
    }

    /***
     * 获取完整参数，最后一个参数去掉结尾的/>或>
     *
     * @param txt
     * @param islast
     * @return
     */
    private String getWholeParam(String txt, boolean islast) {
        // "/>" is tested before ">" so a self-closing end is removed whole rather than leaving a
        // trailing "/"; tokens other than the last are returned unchanged.
        if (islast) {
            if (txt.endsWith("/>"))
                return txt.substring(0, txt.length() - 2);
            if (txt.endsWith(">"))
                return txt.substring(0, txt.length() - 1);
        }
        return txt;
    }

    /***
     * 判断所有的参数是否相同
     *
     * @param n
     * @param pp
     * @param vs
     * @param sas
     * @return
     */
    private boolean allParamAreSame(int n, int[] pp, String[] vs,
                                    String[][] sas) {
        // Exact string comparison of token n with each same's token at its cursor; true when there
        // are no sames.
        String p = vs[n];
        for (int i = 0; i < pp.length; i++) {
            if (!p.equals(sas[i][pp[i]])) return false;
        }
        return true;
    }

    /***
     * 判断是否所有的参数名字都能匹配成功
     *
     * @param n
     * @param pp
     * @param vs
     * @param sas
     * @return
     */
    private int allMatchName(int n, int[] pp, String[] vs, String[][] sas) {
        // For each same whose cursor token has another name, the search starts after the cursor
        // and moves it to the first hit; a return of 2 happens at once, so cursors of sames
        // checked earlier may already have moved.
        String pn = getParamName(vs[n], n == vs.length - 1);
        int rnt = 0;
        for (int i = 0; i < sas.length; i++) {
            String pni = getParamName(sas[i][pp[i]], pp[i] == sas[i].length - 1);
            if (!pn.equals(pni)) {
                int atj = -1;
                for (int j = pp[i] + 1; j < sas[i].length; j++) {
                    String pnj = getParamName(sas[i][j], j == sas[i].length - 1);
                    if (pnj.equals(pn)) {
                        atj = j;
                        break;
                    }
                }
                if (atj == -1) return 2;
                pp[i] = atj;
                rnt = 1;
            }
        }
        return rnt;
    }

    /***
     * 获取参数名字
     *
     * @param text
     * @param islast
     * @return
     */
    private String getParamName(String text, boolean islast) {
        String txt = text;
        // The name is the text before the first "=", e.g. class from class="x"; an "=" at index 0
        // or none leaves the whole token, minus the closing bracket when last, so "disabled>"
        // gives "disabled" and a bare ">" gives "".
        int p = txt.indexOf("=");
        if (p > 0) return txt.substring(0, p);

        if (islast) {
            if (text.endsWith("/>"))
                txt = text.substring(0, text.length() - 2);
            else if (text.endsWith(">"))
                txt = text.substring(0, text.length() - 1);
        }
        return txt;
    }

    /***
     * 正则化字符串
     *
     * @param txt
     * @return
     */
    protected String reqularText(String txt) {
        if (txt == null) return null;
        // Starting with lastIsBlank true drops leading blanks; runs of spaces and tabs become one
        // space and CR and LF vanish without a space, so "  a \t b\r\nc" becomes "a bc". Null
        // input returns null.
        boolean lastIsBlank = true;
        StringBuffer strb = new StringBuffer(txt.length());
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            if (c == ' ' || c == '\t') {
                if (lastIsBlank) continue;
                lastIsBlank = true;
                strb.append(" ");
                continue;
            }
            if (c == '\r' || c == '\n') continue;
            strb.append(c);
            lastIsBlank = false;
        }
        return strb.toString().trim();
    }

    /***
     * 构建结束标签的规则表达式
     *
     * @param sames
     * @return
     */
    public String endExpr(List sames) {
        // An element whose end offset equals its start, such as a comment node created at 0 and
        // never closed, has no end expression.
        if (p == end_p) return "";
        // Elements closed by AtTagHandler.finish have a null end text.
        if (end_value == null) return "";
        String v = reqularText(end_value);
        if (v.length() == 0) return "";
        //看看是否有完全相同的值
        String[] sa = new String[sames.size()];
        boolean fullsame = true;
        for (int i = 0; i < sames.size(); i++) {
            sa[i] = reqularText(((AtTag) sames.get(i)).end_value);
            // A same without end text forces a bare wildcard.
            if (sa[i] == null) return "[*]";
            if (fullsame && !v.equals(sa[i]))
                fullsame = false;
        }
        if (fullsame) return v;

        // The fallback below is the same prefix and suffix search as buildParamExpr, without the
        // "<$>" pass.
        String r = findSmallExpr(v, sa);
        if (r != null) return r;

        int psl = v.length();
        int fbl = v.length();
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
        if (fel + fbl > slen) fel = slen - fbl;
        // Example: "</td>" against "</th>", when neither is representative, shares 3 leading and 1
        // trailing character, giving "</t[*]>".
        return v.substring(0, fbl) + "[*]" + v.substring(psl - fel, psl);
    }

    /***
     * 计算两个元素的相似程度，用0-1来表示
     *
     * @param atj
     * @return
     */
    public double similarityWith(AtTag atj) {
        if (!name.equals(atj.name)) return 0;
        if (value.equals(atj.value)) return 1;
        String[] vv = Convert.split(value, " ");
        String[] vvk = Convert.split(atj.value, " ");
        // Each space-separated piece is compared with the piece at the same position, counting
        // characters that agree from its start; the sum over the longer value's length is mapped
        // into 0.1 to 1.0.
        int len2 = 0;
        for (int j = 0; j < vv.length && j < vvk.length; j++) {
            for (int i = 0; i < vvk[j].length() && i < vv[j].length(); i++) {
                if (vv[j].charAt(i) != vvk[j].charAt(i)) break;
                len2++;
            }
        }
        double len = value.length();
        if (atj.value.length() > len) len = atj.value.length();
        // len is a double, so the division is not truncated: "a href=x1" and "a href=x22" agree on
        // 1 + 6 = 7 of 10 characters, giving 7 / 10 * 0.9 + 0.1 = 0.73.
        return len2 / len * 0.9 + 0.1;
    }

    /***
     * 判断子元素结构是否一致
     *
     * @param at
     * @return
     */
    boolean sameChildsStructureWith(AtTag at) {
        // Compares only direct children, by count and by names in order; grandchildren and values
        // are ignored, and two childless elements count as the same.
        if (childs == null) {
            if (at.childs == null) return true;
            return false;
        }
        if (at.childs == null) return false;
        if (childs.size() != at.childs.size()) return false;
        for (int i = 0; i < childs.size(); i++) {
            AtTag c0 = (AtTag) childs.get(i);
            AtTag c1 = (AtTag) at.childs.get(i);
            if (!c0.name.equals(c1.name)) return false;
        }
        return true;
    }

    /***
     * 检查并删除[*]
     *
     * @param withTP
     * @param v
     * @return
     */
    protected String checkAndRemove_TP(boolean[] withTP, String v) {
        // Removes at most one leading and one trailing "[*]" and records each in withTP[0] or
        // withTP[1]; flags are only ever set, so an array shared across calls collects them.
        // "[*]abc[*]" becomes "abc" with both set.
        if (v.startsWith("[*]")) {
            withTP[0] = true;
            v = v.substring(3);
        }
        if (v.endsWith("[*]")) {
            withTP[1] = true;
            v = v.substring(0, v.length() - 3);
        }
        return v;
    }

}

/*
 * Decides whether a downloaded page is an article and, if it is, extracts the title, body text and
 * HTML, images, links and publication date. parse builds a tag tree with AATagHandler, counts link
 * and non-link characters, and marks the body and title nodes. It then narrows to the article
 * node, hides link blocks between body blocks, splits the tree into text lines, verifies the
 * content and looks near the title for a date. type ends as 1 when a check rejects the page and 2
 * on success.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.WebDomain;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 做法：统计所有的字符的信息
 *
 */
public class AutoAnaNormal {

    String html;

    /**
     * Title of the link that led to this page; it becomes the title hint when its trimmed length
     * exceeds four.
     */
    String link_title;

    String url;
    String domain;

    int type = 0;

    /*
     * 0=> not known 1=> list page 2=> article
     */

    public AutoAnaNormal(WebFile wfile) {
        this.wfile = wfile;

        this.html = wfile.getHtml();
        this.link_title = wfile.getLink().getTitle();
        this.url = wfile.getTextURL();

    }

    WebFile wfile;

    public boolean parse() {
        type = 0;
        domain = new WebDomain(url).getDomain();

        // 转化成标签树型结构

        AATagHandler th = new AATagHandler();
        HtmlParse parse = new HtmlParse(th);
        parse.parse(html);

        AATag root = th.getRoot();

        final String[] htmlbody = {"html", "body"};
        AATag htmlbody0 = root.getTagByPath(htmlbody);

        if (htmlbody0 == null) // 没有body的情况下
            htmlbody0 = root;

        // The character counts must be in place before the ratio tests below read charnum_A and
        // charnum_nA.
        htmlbody0.countChars();

        // Shift binds tighter than <. Example: 100 non-link characters and 3201 link characters
        // give 3200 < 3201, so the page is a list page.
        if (htmlbody0.charnum_nA << 5 < htmlbody0.charnum_A) { // 超级链接的字符量大于正文的32倍
            type = 1;
            return false;
        }

        AATag body = markBodyTitle(root, htmlbody0);

        if (!body.hasBodyTitle()) {
            type = 1;
            return false;
        }
        AATag artag = findArticleBody(body);
        if (debug) {
            System.out.println("=======article=======");
            artag.visit(2);
        }
        // + binds tighter than >>, so the second test divides the body's whole total by four.
        // Example: body 800 + 200 and article 150 + 80 give 150 < 200 and 230 < 250, so the area
        // test runs.
        if (artag.charnum_nA < (body.charnum_nA >> 2) // 正文少于整体的1/4
                && (artag.charnum_nA + artag.charnum_A) < (body.charnum_nA + body.charnum_A >> 2)) {
            long scope = body.countWordWidth();
            scope *= body.countWordHeight();

            if (debug) {
                System.out.println("scope =" + scope);
                System.out.println("artag.wordHeight*artag.wordWidth =" + artag.wordHeight
                        * artag.wordWidth);
            }

            // Rejects when the article's width times height is under a quarter of the body's; for
            // example, body area 4000 against article area 900 gives 1000 > 900.
            if (scope >> 2 > artag.wordHeight * artag.wordWidth) { // 面积少于整体的1/4
                type = 1;
                return false;
            }
        }

        removeADBlock(artag);

        // Lines are built from the whole body, with the article node passed separately;
        // tlb.titleAt then goes to confirmContent as the suggested title line.
        TxtLineBuilder tlb = new TxtLineBuilder(artag);
        tlb.parse(body);
        List txtlines = tlb.getList();

        if (debug) {
            for (int i = 0; i < txtlines.size(); i++) {
                System.out.println("=========" + i + "==============");
                TxtLine tl = (TxtLine) txtlines.get(i);
                tl.print();
            }
        }

        if (!confirmContent(artag, txtlines, tlb.titleAt)) {// 尝试寻找文章中的主体部分
            type = 1;
            return false;
        }

        if (debug) {
            for (int i = 0; i < txtlines.size(); i++) {
                System.out.println("++++++++++" + i + "++++++++++++++");
                TxtLine tl = (TxtLine) txtlines.get(i);
                tl.print();
            }
        }
        findOthersAroundTitle(txtlines, 0, tlb.titleAt);

        if (debug)
            body.visit(2);

        type = 2;
        return true;
    }

    public int getType() {
        return this.type;
    }

    /**
     * 判断一下这个TxtList是否是article 规则：标题到正文结束之间的超级链接字符不超过200，或不多于其余字符
     *
     * @param txtlines
     */
    private boolean isAricle_txtlines(List txtlines) {
        // Runs only after confirmContent has stored a title line and a positive body end;
        // otherwise the page is not an article. Example: 250 link and 300 other characters pass,
        // while 250 and 200 fail.
        if (this._bodyEndAt > 0 && _titleAt >= 0) {
            int[] charnum = new int[2];//0=A \1=nA

            for (int i = _titleAt; i < _bodyEndAt; i++) {
                TxtLine tl = (TxtLine) txtlines.get(i);
                tl.statCharNum(charnum);
            }
            if (charnum[0] > 200 && charnum[0] > charnum[1]) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void removeADBlock(AATag artag) {
        // Slides a window over each run of three consecutive children. A middle child that has no
        // body and is not body itself, sitting between two children with body, is hidden when its
        // link characters outnumber the rest and it holds more than one a element. Needs at least
        // three children, then recurses into each child with body.
        List at_childs = artag.childs;
        if (at_childs != null && at_childs.size() > 2) {
            AATag up = (AATag) at_childs.get(0);
            AATag cur = (AATag) at_childs.get(1);
            for (int i = 2; i < at_childs.size(); i++) {
                AATag down = (AATag) at_childs.get(i);

                if (up.hasBody && down.hasBody && !cur.hasBody && !cur.isBody) {// 夹在两块正文之间的元素
                    if (debug) {
                        System.out.println("~~~~~~~~~~AD block~~~~~~~~~~" + cur);
                    }
                    if (cur.charnum_A > cur.charnum_nA) {
                        // check element "a"

                        if (howManyAIn(cur) > 1) {
                            cur.visibility = false;
                        }
                    }
                }
                up = cur;
                cur = down;
            }

            for (int i = 0; i < at_childs.size(); i++) {
                AATag ati = (AATag) at_childs.get(i);
                if (ati.hasBody) removeADBlock(ati);
            }
        }
    }

    private int howManyAIn(AATag cur) {
        // Counts a elements below cur, without looking inside an a once it is found; cur itself is
        // not counted.
        List cs = cur.childs;
        int n = 0;
        if (cs == null) return n;
        for (int i = 0; i < cs.size(); i++) {
            AATag ci = (AATag) cs.get(i);
            if ("a".equals(ci.getName()))
                n++;
            else
                n += howManyAIn(ci);
        }

        return n;
    }

    /**
     * 在标题附近查找发布时间
     */
    private void findOthersAroundTitle(List txtlines, int cateAt, int titleAt) {

        // Candidates are text tags after the title up to the first line with body text, then a
        // NULL marker, then the lines between cateAt and the title. A date below the title
        // therefore wins over one above it.
        List al = new ArrayList();

        for (int i = titleAt + 1; i < txtlines.size(); i++) {
            TxtLine tl = (TxtLine) txtlines.get(i);
            if (tl.hasBody) break;

            if (tl.lists != null)
                for (int j = 0; j < tl.lists.size(); j++) {
                    AATag a = tl.lists.get(j);
                    if (a.isTxt())
                        al.add(a);
                }
        }
        al.add(new AATag("NULL", ""));
        for (int i = cateAt + 1; i < titleAt; i++) {
            TxtLine tl = (TxtLine) txtlines.get(i);
            if (tl.lists != null)
                for (int j = 0; j < tl.lists.size(); j++) {
                    AATag a = tl.lists.get(j);
                    if (a.isTxt())
                        al.add(a);
                }
        }

        if (al.size() == 0)
            return;

        DateParser dp = new DateParser();
        int dateAt = -1;
        int date_begin = 0;
        int date_end = -1;
        // The first text that DateParser accepts sets _pubDateTag and _pubDate; if none is
        // accepted, both keep their earlier values.
        for (int i = 0; i < al.size(); i++) {
            AATag t = (AATag) al.get(i);
            String txt = t.value;
            if (!dp.parse(txt))
                continue;
            _pubDateTag = t;
            _pubDate = dp.getDate();
            dateAt = i;
            date_begin = dp.getBeginOfText();
            date_end = dp.getEndOfText();
            break;
        }
    }

    /*
     * 文章正文开始和正文结束(不包含)的行数
     */
    int _bodyEndAt = 0;
    int _bodyBeginAt = -1;
    /**
     * Index of the title line as NormalContentVerify settles it; it stays -1 until confirmContent
     * sets it.
     */
    int _titleAt = -1;

    private boolean confirmContent(final AATag artag, List txtlines,
                                   int titleAt // 咱们建议的titleAt
    ) {
        // NormalContentVerify may move the suggested title line. shrink gives the content node,
        // which is rejected when missing or when it holds under an eighth of the article's
        // non-link characters: 90 against 800 fails, since 800 / 8 = 100.
        NormalContentVerify cv = new NormalContentVerify(artag, txtlines, titleAt);
        cv.verify();

        _contentTag = cv.shrink();
        if (this._contentTag == null)
            return false;

        if (_contentTag.charnum_nA < (artag.charnum_nA >> 3)) {
            return false;
        }

        this._bodyBeginAt = cv._bodyBeginAt;
        this._bodyEndAt = cv._bodyEndAt;
        this._titleAt = cv.titleAt;

        if (!isAricle_txtlines(txtlines))
            return false;

        // The content fields are filled before the tooManyTxtInA check, so a rejected page can
        // still leave text, HTML, images and links set.
        ContentPicker cp = new ContentPicker(wfile.getLink());
        cp.parse(_contentTag);

        this._content_text = cp.getText();
        this._content_html = cp.getHtml();
        this._imagelist = cp.getImageList();
        this._alist = cp.getAList();

        if (cp.tooManyTxtInA())
            return false;
        return true;
    }

    /**
     * 找到article(文章的主体) 查找方法：逐层下行，找到第一个含有正文和标题的儿子；
     * 若该儿子的正文少于父亲的1/4，就停在父亲
     */
    private AATag findArticleBody(AATag body) {
        if (body.childs != null)
            for (int i = 0; i < body.childs.size(); i++) {
                AATag c = (AATag) body.childs.get(i);
                if (!c.hasBodyTitle())
                    continue;

                // Example: parent 1000 and child 200 give 800 < 1000, so the parent is returned.
                // Only the first child with body and title is considered.
                if (c.charnum_nA << 2 < body.charnum_nA) // 儿子的正文少于父亲的1/4
                    return body;

                return findArticleBody(c);

            }

        return body;
    }

    /**
     * Title hint: the link title when its trimmed length exceeds four (tm_type 0), otherwise a
     * non-blank HTML head title (tm_type 1), otherwise none (-1). The found title node and all its
     * ancestors get hasTitle, and body is returned either way.
     */
    private AATag markBodyTitle(AATag root, AATag body) {
        body.markBody();

        String html_title = root.getInnerText(new String[]{"html", "head", "title"});

        String title = null;
        int tm_type = -1;

        if (this.link_title != null && link_title.trim().length() > 4) {
            title = this.link_title;
            tm_type = 0;
        } else if (html_title != null && html_title.trim().length() > 0) {
            title = html_title;
            tm_type = 1;
        }

        TitleFinder tf = new TitleFinder(title, tm_type);
        this._titleTag = tf.findIn(body);

        if (_titleTag != null) {

            this._title = this._titleTag.value;
            AATag t = this._titleTag;
            t.hasTitle = true;
            t.isTitle = true;
            for (t = t.parent;
                 t != null; t = t.parent) {
                t.hasTitle = true;
            }

            return body;
        }
        return body;
    }

    /**
     * Null unless confirmContent reached ContentPicker.
     */
    public String getArticle_text() {
        return this._content_text;
    }

    public String getArticle_html() {
        return this._content_html;
    }

    public Date getArticle_datetime() {

        return this._pubDate;
    }

    public String getArticle_title() {

        return this._title;
    }

    /**
     * 网页正文信息部分
     */
    // 文章标题
    String _title;

    // 网页正文的时间。

    Date _pubDate;

    // 图片
    List _imagelist;
    // 文章主体标签
    AATag _contentTag;

    String _content_html;
    String _content_text;

    // 文章的超级链接
    List _alist;

    // 文章标题
    AATag _titleTag;

    // 出版时间
    AATag _pubDateTag;

    public void printDetail() {

        System.out.println("++++++find title+++++++");
        System.out.println("TITLE " + this._title);
        System.out.println(this._titleTag);

        System.out.println("=====_content_text========");

        System.out.println(this._content_text);
        System.out.println("content tag : " + this._contentTag);

        System.out.println("=====_content_html========");

        System.out.println(this._content_html);

        System.out.println("=====_imagelist========");

        System.out.println(this._imagelist);

        System.out.println("pubdate :" + this._pubDate);
        System.out.println(this._pubDateTag);
    }

    /**
     * Fetches one page with Web.read and runs test on it.
     */
    public static void main(String[] argv) throws Exception {
        String u2 = "http://club.china.com/data/thread/12171906/2770/52/49/5_1.html";
        WebFile file = Web.read(u2);
        System.out.println("analysis");
        test(file, 2);
    }

    /**
     * When true, parse prints the article tree, text lines and sizes; test turns it on.
     */
    boolean debug = false;

    /**
     * Runs parse with debug output, then prints the extracted details or a list-page notice.
     */
    public static void test(WebFile file, int type) throws Exception {
        System.out.println("read ok");

        AutoAnaNormal a = new AutoAnaNormal(file);
        a.debug = true;
        boolean isArticle = a.parse();

        System.out.println("\n\n\n\n\n\nfile.url=" + file.getLink().getUrlStr());

        if (isArticle) {
            System.out.println("it is a article");
            a.printDetail();
        } else {
            System.out.println("index page");
        }

    }

    public List getImageurllist() {

        return this._imagelist;
    }

    public List getInArticleLinks() {

        return this._alist;
    }

}

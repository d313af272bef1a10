/*
 * Runs the same field extraction as NewsArticalAna_M, then derives further attributes from fields
 * already stored on the page. Each numbered "fromElement.N" group names a source attribute, a
 * pattern, an element list and one mask per element. Groups are tried in order from 1 to
 * fromElement.num, and only the first group whose pattern matches and captures something writes
 * its elements. main shows the intended use: a listing title captured between two markers is split
 * into agent, price, house type and region. If the first group's pattern needs a dash that the
 * title lacks, the second group applies instead.
 */
package com.veldania.ispider.text.news;

import com.veldania.common.util.Convert;
import com.veldania.common.util.MatchDate;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 新闻正文内容的抓取和解析
 *
 */
public class NewsArticalAna_MDraw extends Analyser {
    /**
     * @see com.veldania.ispider.text.ana.Analyser#analyse(com.veldania.ispider.down.WebFile,
     *      java.lang.String, java.util.Properties)
     */
    @Override
    public int analyse(WebFile webfile, String configString,
                       Properties configProperties) {
        // The image settings are handed to NewsHandler2 unchanged and have no other effect.
        int minimgw = Convert.getint((String) configProperties
                .get("image_attachment.down.image.minimumWidth"));
        boolean downimage = false;

        if (configProperties != null) {
            downimage = Convert.getboolean((String) configProperties
                    .get("image_attachment.down"));
        }
        HashCfg hashConf = new HashCfg(configString, "\n");
        SpiderExpr expr = new SpiderExpr(hashConf.get("expr"), 0, false);
        String content = webfile.getContent();
        if (content == null) return FAILURE;
        // ignoreBlank=true turns into a false second argument here.
        SpiderMatch match = new SpiderMatch(content, !hashConf.getOfboolean("ignoreBlank"));
        String[] parts = Convert.split(hashConf.get("element"), ",");
        if (parts == null) return FAILURE;
        // When the main pattern captures nothing, the page fails and assembleDrawElement is never
        // reached.
        List elements = expr.pickUp(match);
        if (elements.size() == 0) {
            webfile.setAttribute("NewsArticalAna_M.ERROR", "匹配出错");
            return FAILURE;
        }
        String value;
        for (int i = 0; i < parts.length; i++) {
            value = hashConf.get(parts[i]);
            value = assemble(value, elements);
            // A date that cannot be parsed fails the whole page, and no derived attributes are
            // produced.
            if ("datetime".equals(parts[i])) {
                String dateFormat = hashConf.get("datetime.format");
                Date date = MatchDate.getDate(value, dateFormat);
                if (date == null) {
                    webfile.setAttribute("NewsArticalAna_MDraw_ERROR", "时间格式解析错误");
                    return FAILURE; //时间错误，不保存此网页
                }
                webfile.setLastModify(date);
                webfile.setAttribute("datetime", date);
            }
            else if ("content".equals(parts[i])) {
                // The unparsed content HTML is stored under "content.html" before the handler
                // runs.
                webfile.setAttribute("content.html", value);
                boolean addLink = hashConf.getOfboolean("addLinkOfContentToPool");
                NewsHandler2 nh = new NewsHandler2(this, webfile, addLink, downimage, minimgw);
                HtmlParse hp = new HtmlParse(nh);
                hp.parse(value);
                webfile.setAttribute("content_NewsHandler", nh);
                List imglist = nh.getImageList();

                if (imglist != null) {
                    webfile.setAttribute("ARTICLE_IMAGE_LIST", imglist);
                }
            }
            else {
                // The tag-stripped values stored here are what fromElement groups read as their
                // source. For example, source=title reads the attribute set here for "title".
                webfile.setAttribute(parts[i], Convert.removeTag(value));
            }
        }
        webfile.setPageType(WebFile.ARTICLE_PAGE);

        // This call must follow the field loop, because each group's source is an attribute set
        // inside that loop. If it ran earlier, the lookup would return null and every group would
        // be skipped.
        assembleDrawElement(hashConf, webfile);

        webfile.needLinkAnalyse = hashConf.getOfboolean("addLinkOfContentToPool");
        return SUCCESS;
    }

    /**
     * Tries each fromElement group against its source attribute. It stops after the first group
     * that matches with at least one capture and stores its masks' results as attributes.
     */
    private void assembleDrawElement(HashCfg hashConf, WebFile webfile) {
        int i, j;
        int fromnum = hashConf.getOfint("fromElement.num");
        // The bounds are inclusive and start at 1. With fromElement.num=2, groups 1 and 2 are
        // tried.
        for (i = 1; i <= fromnum; i++) {
            String prelabel = "fromElement." + i + ".";
            SpiderExpr expr = new SpiderExpr(hashConf.get(prelabel + "expr"), 0, false);

            // The source names a page attribute, which is cast to String. A group whose source
            // names the Date-valued datetime attribute cannot be cast.
            String content = (String) webfile.getAttribute(hashConf.get(prelabel + "source"));
            if (content == null) continue;
            // This uses the single-argument constructor, without the ignoreBlank flag that the
            // main match uses.
            SpiderMatch match = new SpiderMatch(content);
            String[] parts = Convert.split(hashConf.get(prelabel + "element"), ",");
            if (parts == null) continue;
            List elements = new ArrayList(8);
            // Matching starts at offset 0 of the source text. A negative result means no match,
            // and the next group is tried.
            int result = expr.match(match, 0, elements);
            if (result < 0) {
                // Results at or below -10 carry a position, reported as -result - 9. For example,
                // -12 is reported as 3.
                if (result <= -10) {
                    webfile.setAttribute("NewsArticalAna_MDraw_fromElement.ERROR", "匹配出错位置：" + (-result - 9));
                }
                continue;
            }
            else {
                // A successful match that captured nothing also falls through to the next group.
                if (elements.size() == 0) {
                    continue;
                }
            }

            String value;
            for (j = 0; j < parts.length; j++) {
                value = hashConf.get(prelabel + parts[j]);
                value = assemble(value, elements);
                // Derived values are stored as assembled, without tag removal, and replace any
                // attribute of the same name.
                webfile.setAttribute(parts[j], value);
            }
            // Leaving after the first group that succeeds makes later groups act only as
            // fallbacks.
            break;
        }
    }

    protected String assemble(String mask, List elements) {
        StringBuffer strb = new StringBuffer(128);
        if (mask == null) return null;
        if (elements == null) return null;
        int e, b, p, i;
        String s;
        p = 0;
        b = mask.indexOf("<$", p);
        while (b >= 0) {
            if (b > p) strb.append(mask.substring(p, b));
            e = mask.indexOf("$>", b);
            if (e == -1) {
                p = b;
                break;
            }
            s = mask.substring(b + 2, e);
            i = Convert.getint(s);
            if (i < elements.size()) {
                s = (String) elements.get(i);
                strb.append(s);
            }
            else strb.append(mask.substring(b, e + 2));
            p = e + 2;
            b = mask.indexOf("<$", p);
        }
        strb.append(mask.substring(p));
        return strb.toString();
    }

    public static void main(String[] argv) throws Exception {
        // Builds a page from inline HTML, with no download, so the derived-element path can be run
        // on its own.
        WebFile webfile = new WebFile(null);

        String content = "<begin>2600元/1居 - 三元桥附近一居出租 (三元桥) <end>";

        webfile.setHtml(content);

        NewsArticalAna_MDraw ana = new NewsArticalAna_MDraw();
        Properties prop = new Properties();
        prop.setProperty("image_attachment.down", "false");
        String setting =
            "expr=<begin>[*]<end>\n" +
            "ignoreBlank=false\n" +
            "element=title\n" +
            "title=<$0$>\n" +
            "addLinkOfContentToPool=false\n" +
            "addLinkOfPageToPool=false\n" +
            "fromElement.num=2\n" +
            "fromElement.1.element=agent,price,houseType,region\n" +
            "fromElement.1.source=title\n" +
            "fromElement.1.expr=[*]-[*]元/[*]居[*]([*])\n" +
            "fromElement.1.agent=<$0$>\n" +
            "fromElement.1.price=<$1$>\n" +
            "fromElement.1.houseType=<$2$>\n" +
            "fromElement.1.region=<$4$>\n" +
            "fromElement.2.element=price,houseType,region\n" +
            "fromElement.2.source=title\n" +
            "fromElement.2.expr=[*]元/[*]居[*]([*])\n" +
            "fromElement.2.price=<$0$>\n" +
            "fromElement.2.houseType=<$1$>\n" +
            "fromElement.2.region=<$3$>\n";

        ana.analyse(webfile, setting, prop);
        System.out.println(webfile.getDownDetail());
    }

}

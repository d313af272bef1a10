/*
 * Builds ten synthetic div AtTags in three child layouts, differing only in the thread id inside
 * the links. It merges them through FatTag.initWithSames and prints the resulting tree. kind1 has
 * 5 children, kind3 has 3 and kind2 has 2. Because groups are ordered by child count, kind1's
 * children seed the columns and the other layouts are aligned onto them.
 */
package com.veldania.ispider.text.autotp;

import java.util.ArrayList;
import java.util.List;

public class FatTagTest {
    
    public static void test(){
        List l = prepareATList();
        FatTag ft = new FatTag();
        ft.initWithSames(l);
        ft.visit(2);
    }
    
    private static List prepareATList() {
        List l = new ArrayList();
        // The kinds are interleaved so that grouping has to look beyond the first group for a
        // match.
        l.add(kind1AtTag("3468947"));
        l.add(kind2AtTag("2365647"));
        l.add(kind3AtTag("3457324"));
        l.add(kind3AtTag("7536563"));
        l.add(kind1AtTag("34545345"));
        l.add(kind1AtTag("64452435"));
        l.add(kind2AtTag("34525"));
        l.add(kind1AtTag("63536"));
        l.add(kind3AtTag("43454363"));
        l.add(kind1AtTag("34534"));
        return l;
    }

    private static AtTag kind1AtTag(String id) {

        AtTag at = new AtTag("div", "<div>", 0);
        at.close("div", "</div>", 1000);

        AtTag at0 = new AtTag_Text("[");
        at.addTag(at0);

        AtTag at1 = new AtTag("a", "<a href=\"/forum.php?fid=112&type=1\" target=\"_blank\">", 0);
        at1.close("a", "</a>", 0);
        at.addTag(at1);

        AtTag at2 = new AtTag_Text("]");
        at.addTag(at2);

        // Only the id varies, so these link values differ between instances while the other
        // children repeat verbatim.
        AtTag at3 = new AtTag("a", "<a href=\"/112/thread-" + id
                + "-1-1.html\" style=\"color:#000\" target=_blank name='13'>", 0);
        at3.close("a", "</a>", 0);
        at.addTag(at3);

        AtTag at4 = new AtTag_Comment("<!--add by abc 增加问答来源的判断-->");
        at.addTag(at4);

        return at;
    }

    private static AtTag kind2AtTag(String id) {

        AtTag at = new AtTag("div", "<div>", 0);
        at.close("div", "</div>", 1000);

        AtTag at3 = new AtTag("a", "<a href=\"/112/thread-" + id
                + "-1-1.html\" style=\"color:#000\" target=_blank name='13'>", 0);
        at3.close("a", "</a>", 0);
        at.addTag(at3);

        AtTag at4 = new AtTag_Comment("<!--add by abc 增加问答来源的判断-->");
        at.addTag(at4);

        return at;
    }

    private static AtTag kind3AtTag(String id) {

        AtTag at = new AtTag("div", "<div>", 0);
        at.close("div", "</div>", 1000);

        AtTag at3 = new AtTag("a", "<a href=\"/112/thread-" + id
                + "-1-1.html\" style=\"color:#000\" target=_blank name='13'>", 0);
        at3.close("a", "</a>", 0);
        at.addTag(at3);

        AtTag at4 = new AtTag_Comment("<!--add by abc 增加问答来源的判断-->");
        at.addTag(at4);

        AtTag at5 = new AtTag("a", "<a href=\"/112/thread-" + id + "-1-1.html\" target=\"_blank\">",
                0);
        at5.close("a", "</a>", 0);
        at.addTag(at5);

        return at;
    }

    public static void main(String[] argv) throws Exception {
        test();
    }

}

/*
 * Leaf node for a run of page text, created by AATagHandler with the link, bold, heading and
 * center flags of its position. The constructor counts blanks and sentence marks. getTextWW and
 * countChars measure width, counting characters above 0xff double, and cache the result in
 * textlen. findTitleTag scores the text against a title hint and its formatting, and likeBody
 * treats any counted sentence mark as body text.
 */
package com.veldania.ispider.text.aanew;

public class AATag_Text extends AATag {

    boolean inB = false;
    boolean inH = false;
    int signNum;

    public AATag_Text(String v) {
        super("_TEXT_", v);
        count_sign(v);
    }

    int blankNum = 0;
    int length = 0;

    /**
     * Full-width 。！？ always count. A half-width . or ! counts only when more than 15 characters
     * separate it from the previous one, so the first never counts. Example: marks at 3 and 20
     * give 20 - 3 = 17 and add one.
     */
    private void count_sign(String v) {

        if (v == null)
            return;

        length = v.length();

        int p = 0;
        for (int i = 0; i < length; i++) {
            char c = v.charAt(i);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\t') {
                blankNum++;
            }
            if (c == '。' || c == '！' || c == '？') {
                signNum++;
            }
            if (c == '.' || c == '!') {
                if (p > 0) // 中间超过15个字符
                {
                    if (i - p > 15) {
                        signNum++;
                    }
                }
                p = i;
            }
        }
    }

    /**
     * True when every character is a digit, slash, colon, space, hyphen, backslash or a Chinese
     * date or time unit; an empty string also gives true.
     */
    private boolean isTimeFormat(String v) {

        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (("0123456789/: 年月日时分秒-\\").indexOf(c) < 0)
                return false;
        }
        return true;
    }

    int textlen;

    /**
     * Example: two ASCII letters and two Chinese characters give 2 + 4 = 6. A width of 0 is
     * recomputed on each call.
     */
    public int getTextWW() {
        if (value == null)
            return 0;

        // calculate word width;
        if (textlen == 0) {
            int len = 0;
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c > 0xff) {
                    len += 2;
                } else {
                    len++;
                }
            }
            textlen = len;
        }

        return this.textlen;
    }

    protected int roughLineNum() {
        if (textlen > 0)
            return 1;
        else
            return 0;
    }

    /**
     * Rounds textlen up to whole lines of the inherited wordWidth, with a minimum of one: 45 units
     * at width 20 give (45 + 19) / 20 = 3. It only reads textlen, so getTextWW or countChars must
     * run first.
     */
    protected int getTextWH() {
        if (wordWidth == 0)
            return 0;

        int h = (textlen + wordWidth - 1) / wordWidth;

        if (h <= 1)
            return 1;
        else
            return h;

    }

    protected String getInnerText() {
        return value;
    }

    /**
     * 本控件好像是一篇文章的主体 <br/>
     * 含有句号、叹号等句末标点的文本被看作正文。
     */
    protected boolean likeBody() {
        if (signNum > 0)
            return true;
        else
            return false;
    }

    protected boolean initVisibility() {
        return true;
    }

    /**
     * 统计txt1中在txt2里出现的字符数；长度相差4倍以上返回-100，匹配不足较长者的1/4返回0
     */
    private int compareWith(String txt1, String txt2, int type) {
        // Example from main: a 10-character title whose characters all occur in a 20-character
        // text. 20 lies within 10/4 and 10*4, and a = 10 exceeds 20/4 = 5, so 10 is returned.
        int a = 0;
        int len2 = txt2.length();
        int len1 = txt1.length();
        if (len2 < (len1 >> 2))
            return -100;

        if (len2 > (len1 << 2))
            return -100;

        for (int i = 0; i < len1; i++) {
            char c = txt1.charAt(i);
            int p = txt2.indexOf(c);
            if (p >= 0)
                a++;
        }

        if (len1 > len2) {
            if (a > (len1 >> 2))
                return a;
        } else {
            if (a > (len2 >> 2))
                return a;
        }

        return 0;
    }

    /*
     * @see com.veldania.ispider.text.aanew.AATag#countChars()
     */
    public void countChars() {
        // Adds the width to the inherited link or non-link total, so each text leaf feeds exactly
        // one of the two counters.
        if (this.textlen == 0) {
            int len = 0;
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c > 0xff) {
                    len += 2;
                } else {
                    len++;
                }
            }
            this.textlen = len;
        }

        if (this.inA)
            this.charnum_A += textlen;
        else
            this.charnum_nA += textlen;

    }

    public boolean isTxt() {
        return true;
    }

    public AATag findTitleTag(String title, int tm_type, boolean singleInLine) {

        // A length mismatch beyond four times returns -100 and so costs 2000. Link text is then
        // reset to -200, which discards the match score, before the bold +50, heading +100, center
        // +75 and single-in-line +100 bonuses are added.
        if (tm_type >= 0) {
            // 比较一下这个text和title之间的关系
            int score = this.compareWith(title, value, tm_type);

            this.title_mark += score * 20;
        }

        if (this.inA)
            this.title_mark = -200;
        if (this.inB)
            this.title_mark += 50;
        if (this.inH)
            this.title_mark += 100;
        if (this.inCenter)
            this.title_mark += 75;

        if (singleInLine) // 所在的行只有这一个TAG
            this.title_mark += 100;

        return this;
    }

    public boolean hasEndPeer() {
        return false;
    }

    public String toString() {
        String s = super.toString();
        if (inA)
            s += " inA";
        if (inB)
            s += " inB";
        if (inH)
            s += " inH";
        return s;
    }

    public static void main(String[] argv) throws Exception {
        AATag_Text at = new AATag_Text("");
        int score = at.compareWith("大学生公开信拨动心弦", "11名维吾尔大学生公开信拨动全国网民心弦", 0);
        System.out.println("a=" + score);

    }

}

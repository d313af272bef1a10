/*
 * Finds the most likely date or time in free text and returns it as a Date, along with the span of
 * text it came from. parse tries English month words first and falls back to numeric Chinese-style
 * dates only when the English path returns null. The English path finds a month name and reads the
 * numbers just before and after it into a Calendar. The numeric path groups nearby digit runs,
 * turns the text between them into a format pattern and hands it to SpiderDateFormat. Both paths
 * write _date_start and _date_end, which getBeginOfText and getEndOfText report after parse.
 */
package com.veldania.ispider.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 找到文本中最可能的那时日期的文本，并返回Date对象。
 * 因为是找最可能的值，所以有可能不是找到的值错，而不是算法不对
 */
public class DateParser {
    /**
     * Result of the last parse call; cleared at its start so a failed parse leaves getDate
     * returning null.
     */
    Date _date;
    /**
     * Offsets of the matched text, start inclusive and end exclusive; the English path can leave
     * end at -1 when the match runs to the end of the text. parse does not reset them, so a path
     * that skips setting one keeps the value from an earlier call.
     */
    int _date_start;
    int _date_end;

    /**
     * 分析文本中的时间，结果可以用 getDate() 取得
     * @param text  文本
     * @return 是否匹配成功
     */
    public boolean parse(String text) {
        _date = null;
        if (text == null)
            return false;

        Date d;
        try {
            d = findDate_en(text);
        } catch (NumberFormatException e) {
            d = null; // a digit run too long for a date
        }
        if (d != null) { _date = d; return true; }

        _date = findDate_cn(text);
        if (_date != null) return true;

        return false;
    }


    /**
     * 针对中文时间的分析。
     */
    public Date findDate_cn(String text) {
        if (text == null) return null;

        int txtlen = text.length();
        int start = 0;
        int[] g = new int[12];
        // Each pass collects a chain of digit runs from start; g holds each run's start and end
        // offsets in pairs (g[2i], g[2i+1]), and an end of -1 means the run reaches the end of the
        // text.
        do {

            int group = 0;

            // collect up to six digit runs, each separated by at most one visible character
            for (int i = 0; i < 6; i++) {
                g[i * 2] = findDigit(text, start);
                if (g[i * 2] == -1) break;
                group++;
                g[i * 2 + 1] = findNonDigit(text, g[i * 2]);
                // A run reaching the end of the text is dropped if it stands alone or is too far
                // from the previous run; otherwise it is kept and its -1 end stops collection just
                // below.
                if (g[i * 2 + 1] == -1 && (i == 0 || textLen(text, g[2 * i - 1], g[2 * i]) > 1)) {
                    group--;
                    break;
                }
                start = g[2 * i + 1];
                if (start == -1) break;
                // textLen ignores spaces and line breaks, so "年 " counts as one character and
                // keeps the chain, while two visible characters between runs end it.
                if (i > 0 && textLen(text, g[2 * i - 1], g[2 * i]) > 1) {
                    group--;
                    break;
                }
            }

            // For "  2014年05月12日 1346" the runs are 2014, 05, 12 and 1346, so group is 4; the
            // pattern becomes "yyyy年MM月dd日 HH" and, since 1346 runs to the end, the text parsed is
            // "2014年05月12日 13".
            if (group > 1) {
                StringBuffer strb = new StringBuffer(128);
                String datestr = null;
                // The text between runs is copied verbatim into the pattern between field letters,
                // so separators must match the text exactly; a colon in a chosen gap switches to
                // time fields.
                switch (group) {
                    case 2:

                        // Two runs: HH:mm when the gap has a colon, otherwise month then day;
                        // "12:59" gives pattern "HH:mm".
                        if (isColon(text, g[1], g[2])) {
                            strb.append("HH").append(text.substring(g[1], g[2]));
                            strb.append("mm");
                        } else { // separator:space/dash/slash/dot/en
                            //#.#/月日    /空格
                            strb.append("MM").append(text.substring(g[1], g[2]));
                            strb.append("dd");
                        }

                        _date_start = g[0];
                        // When the last run reaches the text end and has more than two characters
                        // left, only its first two digits are included; for "12:59", txtlen 5
                        // minus g[2] 3 is 2, so the whole text is kept.
                        if (g[3] == -1) {
                            if (txtlen - g[2] > 2)
                                _date_end = g[2] + 2;
                            else
                                _date_end = txtlen;
                        } else
                            _date_end = g[3];
                        datestr = text.substring(_date_start, _date_end);

                        break;
                    // Three runs: if the second gap has a colon, H:M:S when the first gap also has
                    // one, else month, day and hour; otherwise a date whose first run is yy when
                    // two digits long and yyyy otherwise.
                    case 3:

                        // date separator
                        if (isColon(text, g[3], g[4])) {
                            // time-time-time
                            if (isColon(text, g[1], g[2])) {
                                // H:M:S
                                strb.append("HH").append(text.substring(g[1], g[2])).append("mm");
                                strb.append(text.substring(g[3], g[4]));
                                strb.append("ss");
                            } else {
                                // MM.dd-HH
                                strb.append("MM").append(text.substring(g[1], g[2])).append("dd");
                                strb.append(text.substring(g[3], g[4]));
                                strb.append("HH");
                            }

                        } else { // separator:space/dash/slash/dot/en
                            //#.#.#/空格
                            if (g[1] - g[0] == 2)
                                strb.append("yy");
                            else
                                strb.append("yyyy");
                            strb.append(text.substring(g[1], g[2]));
                            strb.append("MM").append(text.substring(g[3], g[4]));
                            strb.append("dd");
                        }


                        _date_start = g[0];
                        if (g[5] == -1) {
                            if (txtlen - g[4] > 2)
                                _date_end = g[4] + 2;
                            else
                                _date_end = txtlen;
                        } else
                            _date_end = g[5];
                        datestr = text.substring(_date_start, _date_end);

                        break;
                    // Four runs: month, day, hour and minute when the third gap has a colon,
                    // otherwise year, month, day and hour.
                    case 4:

                        if (isColon(text, g[5], g[6])) {
                            //MM.dd-HH:mm
                            strb.append("MM").append(text.substring(g[1], g[2])).append("dd");
                            strb.append(text.substring(g[3], g[4]));
                            strb.append("HH").append(text.substring(g[5], g[6]));
                            strb.append("mm");

                        } else {
                            //yyyy.mm.dd-HH
                            if (g[1] - g[0] == 2)
                                strb.append("yy");
                            else
                                strb.append("yyyy");
                            strb.append(text.substring(g[1], g[2]));

                            strb.append("MM").append(text.substring(g[3], g[4]));
                            strb.append("dd").append(text.substring(g[5], g[6]));
                            strb.append("HH");

                        }
                        _date_start = g[0];
                        if (g[7] == -1) {
                            if (txtlen - g[6] > 2)
                                _date_end = g[6] + 2;
                            else
                                _date_end = txtlen;
                        } else
                            _date_end = g[7];
                        datestr = text.substring(_date_start, _date_end);

                        break;
                    // Five runs: month through second when the third gap has a colon, otherwise
                    // year through minute.
                    case 5:
                        if (isColon(text, g[5], g[6])) {
                            //MM.dd-HH:mm:ss
                            strb.append("MM").append(text.substring(g[1], g[2])).append("dd");
                            strb.append(text.substring(g[3], g[4]));
                            strb.append("HH").append(text.substring(g[5], g[6]));
                            strb.append("mm").append(text.substring(g[7], g[8]));
                            strb.append("ss");
                        } else {
                            //yyyy.MM.dd-HH:mm
                            if (g[1] - g[0] == 2)
                                strb.append("yy");
                            else
                                strb.append("yyyy");
                            strb.append(text.substring(g[1], g[2]));

                            strb.append("MM").append(text.substring(g[3], g[4]));
                            strb.append("dd").append(text.substring(g[5], g[6]));
                            strb.append("HH").append(text.substring(g[7], g[8]));
                            strb.append("mm");
                        }
                        _date_start = g[0];
                        if (g[9] == -1) {
                            if (txtlen - g[8] > 2)
                                _date_end = g[8] + 2;
                            else
                                _date_end = txtlen;
                        } else
                            _date_end = g[9];
                        datestr = text.substring(_date_start, _date_end);

                        break;
                    // Six runs are always read as year, month, day, hour, minute and second
                    // without checking for colons.
                    case 6:

                        // yy.mm.dd-HH:mm:ss
                        if (g[1] - g[0] == 2)
                            strb.append("yy");
                        else
                            strb.append("yyyy");

                        strb.append(text.substring(g[1], g[2]));
                        strb.append("MM").append(text.substring(g[3], g[4]));
                        strb.append("dd").append(text.substring(g[5], g[6]));
                        strb.append("HH").append(text.substring(g[7], g[8]));
                        strb.append("mm").append(text.substring(g[9], g[10]));
                        strb.append("ss");

                        _date_start = g[0];
                        if (g[11] == -1) {
                            if (txtlen - g[10] > 2)
                                _date_end = g[10] + 2;
                            else
                                _date_end = txtlen;
                        } else
                            _date_end = g[11];
                        datestr = text.substring(_date_start, _date_end);

                        break;
                    default:
                        break;
                }

                // Any exception from parsing ends the search with null; later digit chains in the
                // text are not tried.
                try {
                    String pattern = strb.toString();
                    return new SpiderDateFormat(pattern).parse(datestr);
                } catch (Exception e) {
                    return null;
                }

            }

            // Either no digits remain or the only run reaches the end of the text.
            if (group == 0) {
                return null;
            }
            // A single isolated run: the next pass starts just after it, so the run that broke the
            // chain, if any, leads the next chain.
            start = g[1];
            if (start == -1) break;
        } while (true);
        return null;
    }


    /**
     * True when any character in [b, e) is ':'.
     */
    private boolean isColon(String text, int b, int e) {
        for (int i = b; i < e; i++) {
            if (text.charAt(i) == ':') return true;
        }
        return false;
    }

    /**
     * Counts characters in [b, e) other than ASCII space, \n and \r, so a full-width space still
     * counts as one.
     */
    private int textLen(String text, int b, int e) {
        int n = 0;
        for (int i = b; i < e; i++) {
            char c = text.charAt(i);
            if (c != ' ' && c != '\n' && c != '\r')
                n++;
        }
        return n;
    }

    /**
     * Index of the first ASCII digit at or after begin, or -1 if none; other Unicode digits are
     * not recognized.
     */
    private int findDigit(String text, int begin) {
        for (int i = begin; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') return i;
        }
        return -1;
    }

    /**
     * Index of the first character at or after begin that is not an ASCII digit, or -1 if the
     * digits run to the end.
     */
    private int findNonDigit(String text, int begin) {
        for (int i = begin; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') return i;
        }
        return -1;
    }


    /**
     * Lowercase three-letter prefixes in calendar order; the index is used directly as the
     * Calendar.MONTH value, January being 0.
     */
    final static String[] month = {"jan", "feb", "mar", "apr", "may", "jun",
            "jul", "aug", "sep", "oct", "nov", "dec"};

    /**
     * 针对英文时间的分析。
     */
    private Date findDate_en(String text) {
        int p;

        // Months are tried in calendar order, not text order, so text holding both "may" and "jan"
        // is read around "jan"; the first month found decides, even when getDateByMonth then
        // returns null.
        for (int i = 0; i < 12; i++) {
            p = indexOfIgoreCase(text, month[i]);
            if (p > -1) {
                return getDateByMonth(text, i, p);
            }
        }

        return null;
    }


    /**
     * A number above 1900 is taken as the year and one below 32 as the day, others ignored; if
     * either is still missing a third run fills it. For "aaaaa 23 may 2005 b" the month is at 9,
     * 23 sets day and _date_start 6, and 2005 at 13..17 sets year and _date_end 17.
     */
    private Date getDateByMonth(String text, int month, int p) {
        int v;
        int year = 0;
        int day = 0;

        // test "4dd may"
        v = getHeaderDigit(text, p);

        // Without a number before it, the date text starts at the month word.
        if (v < 0) _date_start = p;
        else if (v > 1900) year = v;
        else if (v < 32) day = v;

        // Searching from the month word is fine because its letters are skipped by findDigit.
        int p0 = findDigit(text, p);// "May 01"
        if (p0 == -1) return null;
        int p1 = findNonDigit(text, p0);
        // The end covers only this second number, even when a third is read below.
        _date_end = p1;
        if (p1 == -1)
            v = Integer.parseInt(text.substring(p0));
        else
            v = Integer.parseInt(text.substring(p0, p1));
        if (v > 1900) year = v;
        else if (v < 32) day = v;

        if (year == 0 && day == 0) return null;

        // get year?
        if ((year == 0 || day == 0) && p1 != -1) {
            int p2 = findDigit(text, p1);// "May 01, 2005"
            if (p2 != -1) {
                int p3 = findNonDigit(text, p2);
                if (p3 == -1)
                    v = Integer.parseInt(text.substring(p2));
                else
                    v = Integer.parseInt(text.substring(p2, p3));
                if (v > 1900) year = v;
                else if (v < 32) day = v;
            }
        }

        // Starts from the current date and time in the default time zone, so unfound fields and
        // the time of day come from now.
        // Today's day is cut to the month's last day.
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month);
        if (year > 0) c.set(Calendar.YEAR, year);
        c.set(Calendar.DAY_OF_MONTH, day > 0 ? day : Math.min(today, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTime();

    }

    /**
     * Returns the number ending two characters before the month word, one separator away, and sets
     * _date_start to its first digit; runs of 1, 2 or 4 digits qualify, or any length starting the
     * text. Otherwise -1, leaving _date_start untouched.
     */
    private int getHeaderDigit(String text, int p) {
        if (p < 2) return -1;
        int i = p - 2;
        while (i >= 0) {
            char c = text.charAt(i);
            if (c < '0' || c > '9')
                break;
            if (i == 0) {
                _date_start = 0;
                return Integer.parseInt(text.substring(0, p - 1));
            }
            i--;
        }
        if (p - 2 - i == 2 || p - 2 - i == 4 || p - 2 - i == 1) {
            _date_start = i + 1;
            return Integer.parseInt(text.substring(i + 1, p - 1));
        }
        return -1;

    }

    /**
     * Returns the start of the first ASCII-letter word that begins with str, ignoring case;
     * matches inside a word are skipped, so "mayor" matches "may" but "dismay" does not.
     */
    private int indexOfIgoreCase(String text, String str) {
        boolean word = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                if (!word) {
                    word = true;
                    int p = matchWordIgoreCase(text, i, str);
                    if (p >= 0) return p;
                }
            } else
                word = false;
        }
        return -1;
    }


    // match ignore case, compatible with only normal english
    private int matchWordIgoreCase(String text, int i, String str) {
        // Expects lowercase str: a character matches if equal or if it is the uppercase form. If
        // the text ends partway, the prefix read so far still counts as a match.
        for (int j = 0; j < str.length(); j++) {
            if (text.length() <= i + j) break;
            char c0 = text.charAt(i + j);
            char c1 = str.charAt(j);
            if (c0 != c1 && c0 + 'a' - 'A' != c1)
                return -1;
        }
        return i;
    }


    /**
     * Results of the most recent parse call.
     */
    public Date getDate() {
        return _date;
    }

    public int getBeginOfText() {
        return _date_start;
    }

    public int getEndOfText() {
        return _date_end;
    }

    /**
     * Prints the outcome of parsing sample strings.
     */
    public static void main(String[] argv) {
        System.out.println(findDate("  2014年05月12日 1346"));

        System.out.println(findDate("aaaaa 23 may 2005 b"));
        System.out.println(findDate("12:59"));

        System.out.println(findDate("http://www.zjsr.com　  2005年11月17日　浙商网　                        文字大小[大中小] [打印] [关闭"));

        System.out.println(findDate("时间：2005-11-03　　　文章来源：北京青年报"));
        System.out.println(findDate("2005 may 5"));
        System.out.println(findDate("may 5 2005 "));

        System.out.println(findDate("http://news.163.com　2005-10-26 16:59:22　来源: 世界新闻报"));

        System.out.println(findDate("央视国际 (2005) "));
        System.out.println(findDate("央视国际 (2005年10月15日 21:54) "));

        System.out.println(findDate("http://news.dg169.com2005-10-25东莞新闻网"));
    }


    /**
     * Parses with a fresh parser and reports the matched span; an end of -1 means the span runs to
     * the end of the text.
     */
    private static Object findDate(String text) {
        DateParser dp = new DateParser();
        if (!dp.parse(text))
            return "failed to parse " + text;
        else {
            System.out.println(text + " -> " + dp.getDate()
                    + " begin=" + dp.getBeginOfText() + " end=" + dp.getEndOfText());
            if (dp.getEndOfText() == -1)
                return "parse ok [" + text.substring(dp.getBeginOfText()) + "]";
            else
                return "parse ok [" + text.substring(dp.getBeginOfText(), dp.getEndOfText()) + "]";
        }
    }
}

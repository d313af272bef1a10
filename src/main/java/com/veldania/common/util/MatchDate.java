/*
 * Finds the first substring of free text that fits a date pattern and parses it with
 * SpiderDateFormat, returning null when nothing fits. getStr tries each start position in turn. At
 * each position isMatchedDateFormat walks text and pattern together and returns the matched length
 * or -1. englishMonth, isHeaderOf and isdigit are its helpers.
 */
package com.veldania.common.util;

import com.veldania.ispider.util.SpiderDateFormat;

import java.text.ParseException;
import java.util.Date;

public class MatchDate
{
  public static Date getDate(String s, String f)
  {
    String r = getStr(s, f);
    if (r == null) {
      return null;
    }
    SpiderDateFormat sdf = new SpiderDateFormat(f);

    return sdf.parse(r);
  }

  public static String getStr(String s, String f)
  {
    if (s == null) return null;
    if (f == null) return null;
    if (f.length() == 0) return null;

    // Start positions are tried left to right, so the earliest match wins.
    for (int i = 0; i < s.length(); i++) {
      int p = isMatchedDateFormat(s, f, i);

      if (p != -1)
      {
        return s.substring(i, i + p);
      }
    }

    return null;
  }

  private static int isMatchedDateFormat(String s, String f, int p)
  {
    int i = p; int j = 0;
    while (i < s.length()) {
      char c0 = s.charAt(i);
      char cf = f.charAt(j);

      // A quote is skipped and the following pattern character is matched instead; a quote as the
      // last pattern character ends the match with the text consumed so far.
      if (cf == '\'') {
        j++;
        if (j >= f.length()) return i - p;
        cf = f.charAt(j);
      }
      switch (cf)
      {
      case 'd':
      case 'D':
      case 'm':
      case 'M':
      case 'h':
      case 'H':
      case 's':
      case 'S':
        // Month or minute letters accept digits or an English month word. A whole run of the same
        // letter (MM, MMM) is consumed at once, and a second text digit is taken if present.
        if ((cf == 'm') || (cf == 'M')) {
          if (!isdigit(c0)) {
            int el = englishMonth(s, i);
            if (el <= 0) return -1;
            i += el - 1;
          }
          while ((j < f.length() - 1) && (f.charAt(j + 1) == cf)) j++;
          if ((i < s.length() - 1) && (isdigit(s.charAt(i + 1)))) i++; break;
        }

        if (!isdigit(c0)) return -1;
        // Other letters consume at most one repeat and take one or two digits, so 'd' and 'dd'
        // both match "5" and "15".
        if ((j < f.length() - 1) && (f.charAt(j + 1) == cf)) j++;
        if ((i < s.length() - 1) && (isdigit(s.charAt(i + 1)))) i++;
        break;
      case 'y':
        // one year digit per pattern letter
        if (!isdigit(c0)) return -1;
        break;
      default:
        if (c0 != cf) {
          return -1;
        }
      }

      // Reaching the last pattern character is a full match; the length counts from p through i
      // inclusive.
      if (j == f.length() - 1)
      {
        return i - p + 1;
      }i++; j++;
    }

    // The text may end just before a pattern's closing quote.
    if ((j == f.length() - 1) && (f.charAt(j) == '\'')) return i - p;
    return -1;
  }

  private static int englishMonth(String text, int p) {
    String[] month = { "jan", "feb", "mar", "apr", "may", "jun", 
      "jul", "aug", "sep", "oct", "nov", "dec" };
    // The three-character minimum lets isHeaderOf read without bounds checks. The method returns
    // the whole letter run, e.g. 5 for "March 24", or 0 when no prefix matches or the word runs to
    // the text's end.
    if (text.length() - p < 3) return 0;
    for (int i = 0; i < month.length; i++) {
      String head = month[i];
      if (isHeaderOf(text, p, head)) {
        for (int j = p + 3; j < text.length(); j++) {
          char c = text.charAt(j);
          if(!isLetter(c)) {
            return j - p;
          }
        }
      }
    }
    return 0;
  }

  private static boolean isLetter(char c) {
    if ((c >= 'a') && (c <= 'z')) return true;
    if ((c >= 'A') && (c <= 'Z')) return true;
    return false;
  }

  private static boolean isHeaderOf(String text, int p, String head) {
    for (int j = 0; j < head.length(); j++) {
      char c0 = head.charAt(j);
      char c1 = text.charAt(p + j);
      // c0 - ' ' is the upper-case form of a lower-case head letter, so "MAR", "Mar" and "mar" all
      // match.
      if ((c1 != c0) && ((c0 - ' ') != c1)) return false;
    }
    return true;
  }

  private static final boolean isdigit(char c0) {
    if ((c0 < '0') || (c0 > '9')) return false;
    return true;
  }

  public static void main(String[] argv) throws ParseException
  {
    System.out.println(getStr("05-Mar-2008 09:27", "dd-MMM-yyyy HH:mm"));
    System.out.println(
      getDate(" Previous Volume 352:1252-1254  March 24, 2005 ", "MMM dd, yyyy"));

    System.out.println(getDate("sdsdgsdg2003年6月5日sdgsd", "yyyy'年'MM'月'dd'日'"));

    System.out.println(getDate("sdsdgsdg2003年16月15日sdgsd", "yyyy'年'M'月'd'日'"));

    System.out.println(getDate("sdsdgsdg2003年6月5日 12:34:55sdgsd", "yyyy'年'MM'月'dd'日' H:m:s"));

    System.out.println(getDate("sdsdgsdg2003年6月5日 12:34:5sdgsd", "yyyy'年'MM'月'dd'日' H:m:s"));

    System.out.println(getDate("sdsdgsdg2003年6月5日 12:34:5sdgsd", "yyyy'年'MM'月'dd'日' H:m:ss"));

    System.out.println(getDate("sdsdgsdg2003年6月5日 12:34:5", "yyyy'年'MM'月'dd'日' H:m:s"));

    System.out.println(getDate("sdsdgsdg2003年6月5日 12:34:5", "yyyy'年'MM'月'dd'日' H:m:ss"));
  }
}

/*
 * Helpers for a web spider: opening an HTTP stream with retries, reading a page into a string with
 * gzip and character set detection, saving a stream to a file, mapping a URL to a local file path,
 * and scanning HTML text for positions and a meta refresh. downloadStringResource drives the
 * decoding path: it buffers every byte, ungzips when the response says gzip, then tries a charset
 * declared in the first 20000 characters, then a UTF-8 byte statistic, then GBK. URLToLocalFile
 * builds on transformURL, which turns the path into a file name with an HTML suffix, and then
 * collapses dot segments. All methods are static and share only the logger.
 */
package com.veldania.ispider.util;

import com.veldania.common.util.ByteBuffer;
import com.veldania.ispider.SpiderException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SpiderUtilities {

    /**
     * Shared logger; several methods log an error and return a marker value instead of throwing.
     */
    final static Logger log = Logger.getLogger(SpiderUtilities.class);

    /**
     * Tries getInputStream up to three times, logging each IOException, and throws SpiderException
     * only when all three fail, so callers get either a non-null stream or an exception.
     */
    public static InputStream getSafeInputStream(HttpURLConnection huc) throws SpiderException {
        InputStream inputstream = null;
        // up to three attempts to open the stream
        for (int i = 0; i < 3; i++) {
            try {
                inputstream = huc.getInputStream();
                break;
            } catch (IOException ioexception1) {
                log.error("error opening connection " + ioexception1);
            }
        }

        if (inputstream == null)
            throw new SpiderException("error opening connection ");
        else {
            return inputstream;
        }
    }

    /**
     * Reads the whole stream into memory and decodes it; a null stream yields null, and a
     * non-empty defaultcharset skips detection. Example: with no default and a page declaring
     * charset=gb2312, getCharSet returns GBK and the bytes are decoded as GBK.
     */
    public static String downloadStringResource(String defaultcharset, InputStream inputstream, HttpURLConnection conn)
            throws UnsupportedEncodingException, IOException {

        if (inputstream == null)
            return null;
        String encoding = defaultcharset;
        int size = 20480;

        // Initial capacity 204800 bytes, filled in chunks of up to 20480 bytes until read returns
        // -1.
        ByteBuffer content = new ByteBuffer(204800);
        byte[] bytes = new byte[size];
        for (int len = inputstream.read(bytes, 0, size); len != -1; len = inputstream.read(bytes, 0, size)) {
            content.append(bytes, 0, len);
        }

        // 处理gzip格式的页面
        if (isGZipHtml(conn)) {
            // Decompression must come before charset sniffing, which works on the raw page bytes.
            content.ungzip();
        }
        if (encoding == null || encoding.length() == 0) {
            // ISO8859-1 maps each byte to one char, so ASCII declarations can be searched whatever
            // the real encoding; only the first 20000 bytes are examined.
            String str = content.toString(20000, "ISO8859-1");
            encoding = getCharSet(str);
            if (encoding == null || encoding.length() == 0) {
                // With no declaration, byte statistics decide between UTF-8 and GBK.
                if (isutf8(content))
                    encoding = "utf-8";
                else {
                    encoding = "GBK";
                }
            }

        }
        String htmlcontent = null;
        // A detected name that cannot be used for decoding falls back to GBK and then to
        // ISO-8859-1, which accepts any byte sequence.
        try {
            htmlcontent = content.toString(encoding);
        } catch (Exception e) {
            encoding = "GBK";
            try {
                htmlcontent = content.toString(encoding);
            } catch (Exception e1) {
                encoding = "ISO-8859-1";
                htmlcontent = content.toString(encoding);
            }
        }

        return htmlcontent;

    }

    /**
     * Counts lead bytes by the sequence length they start and counts continuation bytes over the
     * whole buffer, then answers true when the continuations the leads promise (1, 2 or 3 each)
     * match those found within 10. Example: 100 three-byte leads and 205 continuation bytes give n
     * = 200, inside 195..215, so true; pure ASCII gives 0 against 0 and is also true.
     */
    private static boolean isutf8(ByteBuffer content) {
        int len = content.length();
        byte[] bb = content.array();
        int number = 0;
        int number2 = 0, number3 = 0, number4 = 0, other = 0;
        for (int i = 0; i < len; i++) {
            int b = isutfbyte(bb[i]);
            if (b == 1)
                number++;
            else if (b == -1)
                other++;
            else if (b == 2)
                number2++;
            else if (b == 3)
                number3++;
            else if (b == 4)
                number4++;
        }

        // continuation bytes expected by the lead bytes vs. continuation bytes found
        int n = number2 + number3 * 2 + number4 * 3;
        if (n >= number - 10 && n <= number + 10) {
            return true;
        }
        return false;
    }

    /**
     * Classifies a byte by its high bits: 0 for ASCII, 1 for a continuation byte, and for a lead
     * byte the length of the sequence it starts, which isutf8 uses as a weight.
     */
    private static int isutfbyte(byte b) {
        if ((b & 0x80) == 0) {// 0xxxxxxx 00-7f
            return 0;
        } else if ((b & 0xc0) == 0x80) { // 10xxxxxx 80-bf
            return 1;
        } else if ((b & 0xe0) == 0xc0) { // 110xxxxx,10xxxxxx c0-df
            return 2;
        } else if ((b & 0xf0) == 0xe0) { // 1110xxxx,10xxxxxx,10xxxxxx e0-ef
            return 3;
        } else if ((b & 0xf0) == 0xf0) { // 11110xxx,10xxxxxx,10xxxxxx,10xxxxxx f0-ff
            return 4;
        } else {
            return -1;// 无法识别
        }
    }

    /**
     * True only when the Content-Encoding header, trimmed and lowercased, is exactly gzip; a
     * missing header or any other value gives false.
     */
    private static boolean isGZipHtml(HttpURLConnection conn) {
        String connenc = conn.getContentEncoding();
        if (connenc == null)
            return false;
        else if (connenc.trim().toLowerCase().equals("gzip"))
            return true;
        else
            return false;
    }

    /**
     * Tries a charset declaration first and, when that yields null or an empty value, an encoding
     * declaration such as an XML prolog; each search looks only at the first occurrence of its
     * key.
     */
    private static String getCharSet(String str) {
        if (str == null)
            return null;
        String charset = getCharSet_byCharset(str, "charset");
        if (charset != null && charset.length() > 0)
            return charset;
        charset = getCharSet_byEncoding(str, "encoding");
        return charset;
    }

    /**
     * Same parse as getCharSet_byCharset except that a quote may sit up to 6 characters after '='.
     * Example: encoding="utf-8" has its quote right after '=', the value ends at the closing
     * quote, and UTF-8 is returned.
     */
    private static String getCharSet_byEncoding(String str, String key) {
        int p = str.toLowerCase().indexOf(key);
        if (p == -1)
            return null;

        int p1 = str.indexOf("=", p);// 找到“=”
        if (p1 == -1)
            return null;

        // First single or double quote at or after '='; without one the value is read right after
        // '='.
        int p11 = findInstr(str, p1, "\"\'");// 找到=号后的"或‘
        if (p11 == -1)
            p11 = p1;

        // A quote further than 6 characters past '=' is not taken as the start of the value.
        if ((p11 - p1) > 6)// 引号离=太远时不视为值的开头
            p11 = p1;

        // The value ends at the first quote, '>', space, tab or line break after its start; with
        // no such character there is no result.
        int p2 = findInstr(str, p11 + 1, "\"\'> \n\r\t");
        if (p2 == -1)
            return null;

        String charset = str.substring(p11 + 1, p2);
        charset = charset.trim().toUpperCase();
        // GB2312 is widened to GBK, its superset, for decoding.
        if ("GB2312".equals(charset))
            return "GBK";
        return charset;
    }

    /**
     * Finds the first case-insensitive occurrence of key and the next '='; the value starts after
     * a quote at most 2 characters past '=', else right after '='. Example: content="text/html;
     * charset=utf-8" has its next quote 6 characters past '=', so reading starts after '=' and
     * stops at that quote, giving UTF-8.
     */
    private static String getCharSet_byCharset(String str, String key) {
        int p = str.toLowerCase().indexOf(key);
        if (p == -1)
            return null;

        int p1 = str.indexOf("=", p);// 找到“=”
        if (p1 == -1)
            return null;

        int p11 = findInstr(str, p1, "\"\'");// 找到=号后的"或‘
        if (p11 == -1)
            p11 = p1;

        if ((p11 - p1) > 2)// 引号离=太远时不视为值的开头
            p11 = p1;

        int p2 = findInstr(str, p11 + 1, "\"\'> \n\r\t");
        if (p2 == -1)
            return null;

        // The value is trimmed and uppercased; it is empty when a terminator directly follows its
        // start, and getCharSet then falls through to the encoding search.
        String charset = str.substring(p11 + 1, p2);
        charset = charset.trim().toUpperCase();
        if ("GB2312".equals(charset))
            return "GBK";
        return charset;
    }

    /**
     * Index of the first character at or after p that appears in end, or -1; a p at or past the
     * string end gives -1.
     */
    private static int findInstr(String str, int p, String end) {
        for (int i = p; i < str.length(); i++) {
            char c = str.charAt(i);
            if (end.indexOf(c) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the stream to outputfile, creating parent directories, and returns the byte count; a
     * null stream returns 0 without touching the file, and an IOException while copying returns
     * -1.
     */
    public static long writeToDisk(InputStream inputstream, File outputfile) {
        long writtenBytesCount = 0;
        try {

            if (inputstream == null) {
                System.out.print("inputstream is null: " + outputfile);

                return writtenBytesCount;

            }

            outputfile.getParentFile().mkdirs();

            FileOutputStream fileoutputstream = new FileOutputStream(outputfile);
            // Once the file is open, both streams are closed in the finally block whether copying
            // succeeds or not.
            try {

            byte[] buffer = new byte[10240];
            int len;
            while ((len = inputstream.read(buffer)) >= 0) {
                fileoutputstream.write(buffer, 0, len);
                writtenBytesCount += len;
            }

            } finally {
            fileoutputstream.close();
            inputstream.close();
            }

        } catch (FileNotFoundException fnfe) {
            log.error(fnfe);
        } catch (IOException ioexception) {
            log.error(ioexception);
            return -1; // a broken download is no complete file
        }
        return writtenBytesCount;

    }

    public static URL transformURL(URL url) {
        URL transformed_url = null;
        String query = url.getQuery();
        if (query == null) {
            query = "";
        } else {
            query = "!" + query;
        }
        String pathname = url.getPath() + query;
        char chs[] = pathname.toCharArray();

        // replace characters that are not allowed in local file names
        for (int i = 0; i < chs.length; i++) {
            if (chs[i] == ':')
                chs[i] = '.';
            else if (chs[i] == '*')
                chs[i] = 'X';
            else if (chs[i] == '?')
                chs[i] = '!';
            else if (chs[i] == '"')
                chs[i] = '\'';
            else if (chs[i] == '<')
                chs[i] = '(';
            else if (chs[i] == '>')
                chs[i] = ')';
            else if (chs[i] == '|')
                chs[i] = '_';

        }
        pathname = new String(chs);
        String pathname_lower = pathname.toLowerCase();
        if (!pathname_lower.endsWith(".html") && !pathname_lower.endsWith(".htm") && !pathname_lower.endsWith(".shtml")) {
            pathname = pathname + ".html";
        }
        try {
            transformed_url = new URL(url.getProtocol(), url.getHost(), url.getPort(), pathname);
        } catch (MalformedURLException e) {
            log.error(e);
        }
        return transformed_url;
    }

    public static String URLToLocalFile(String basepath, URL url) {
        url = transformURL(url);
        int port = url.getPort();
        String strPort = "";
        if (port != -1)
            strPort = ";" + port;
        String localpathname = url.getHost() + strPort + url.getPath();
        return basepath + removeDotSegments(localpathname);
    }

    private static String removeDotSegments(String pathname) {
        List<String> segments = new ArrayList<String>();
        // Splits on both '/' and '\'; limit -1 keeps empty trailing segments, and the result is
        // rejoined with '/' only.
        for (String segment : pathname.split("[/\\\\]", -1)) {
            if (segment.equals("."))
                continue;
            if (segment.equals("..")) {
                // The size check keeps the first segment, the host, so '..' never climbs above it.
                if (segments.size() > 1)
                    segments.remove(segments.size() - 1);
                continue;
            }
            segments.add(segment);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0)
                sb.append('/');
            sb.append(segments.get(i));
        }
        return sb.toString();
    }

    /**
     * Scans backward from pos inclusive for a character in limitchars and returns the index just
     * after it, or -1 if none is found down to index 0. Example: content "a href=x", pos 7,
     * limitchars "=" finds '=' at 6 and returns 7.
     */
    public static int findLeftLimit(String content, int pos, String limitchars) {
        int lpos = -1;
        for (int i = pos; i > -1; i--) {
            char ch = content.charAt(i);
            if (limitchars.indexOf(ch) != -1) {
                lpos = i + 1;
                break;
            }
        }
        return lpos;
    }

    /**
     * Scans forward from pos inclusive and returns the index of the limit character itself, or -1
     * when none remains.
     */
    public static int findRightLimit(String content, int pos, String limitchars) {
        int rpos = -1;
        for (int i = pos; i < content.length(); i++) {
            char ch = content.charAt(i);
            if (limitchars.indexOf(ch) != -1) {
                rpos = i;
                break;
            }
        }
        return rpos;
    }

    /**
     * Uses the Last-Modified header only when it is positive and earlier than now; a missing
     * header (0) or a future time gives the current time.
     */
    public static Date readLastModified(HttpURLConnection conn) {
        long lm = conn.getLastModified();
        Date lastModify;
        if (lm > 0 && lm < System.currentTimeMillis())
            lastModify = new Date(lm);
        else
            lastModify = new Date();
        return lastModify;
    }

    /**
     * Returns the CONTENT attribute of a meta tag such as
     * &lt;meta http-equiv="Refresh" Content='0;url=...'&gt;
     */
    public static String findRefreshMetaContent(String html) {
        int p = 0;
        // Walks meta tags one by one: findMetabegin returns the index just past '<', the tag text
        // runs to the next '>', and when HTTP-EQUIV is not refresh (compared ignoring case)
        // scanning resumes after that '>'. Null is returned once no meta tag or no closing '>'
        // remains.
        while (p >= 0) {
            p = findMetabegin(html, p);
            if (p > 0) {
                int end = html.indexOf(">", p + 1);
                if (end != -1) {
                    String meta = html.substring(p, end);
                    String equiv = SpiderHtml.getAttribute(meta, "HTTP-EQUIV");
                    if ("REFRESH".equalsIgnoreCase(equiv)) {
                        return SpiderHtml.getAttribute(meta, "CONTENT");
                    } else
                        p = end + 1;
                } else
                    return null;
            }
        }
        return null;

    }

    /**
     * Returns the index just past the '<' of the first case-insensitive "<meta " at or after p, or
     * -1. Opening script and noscript tags set a flag that suppresses matches until a closing tag
     * clears it. The loop stops 12 characters before the end so the charAt look-ahead of up to 10
     * positions stays in range.
     */
    public static int findMetabegin(String content, int p) {
        int begin = 0;
        boolean inNoScript = false;
        for (int i = p; i < content.length() - 12; i++) {
            if (content.charAt(i) == '<') {
                if (!inNoScript && (content.charAt(i + 1) == 'M' || content.charAt(i + 1) == 'm')
                        && (content.charAt(i + 2) == 'E' || content.charAt(i + 2) == 'e')
                        && (content.charAt(i + 3) == 'T' || content.charAt(i + 3) == 't')
                        && (content.charAt(i + 4) == 'A' || content.charAt(i + 4) == 'a') && content.charAt(i + 5) == ' ') {
                    begin = i;
                    return begin + 1;
                } else if ((content.charAt(i + 1) == 'N' || content.charAt(i + 1) == 'n')
                        && (content.charAt(i + 2) == 'O' || content.charAt(i + 2) == 'o')
                        && (content.charAt(i + 3) == 'S' || content.charAt(i + 3) == 's')
                        && (content.charAt(i + 4) == 'C' || content.charAt(i + 4) == 'c')
                        && (content.charAt(i + 5) == 'R' || content.charAt(i + 5) == 'r')
                        && (content.charAt(i + 6) == 'I' || content.charAt(i + 6) == 'i')
                        && (content.charAt(i + 7) == 'P' || content.charAt(i + 7) == 'p')
                        && (content.charAt(i + 8) == 'T' || content.charAt(i + 8) == 't')
                        && (content.charAt(i + 9) == ' ' || content.charAt(i + 9) == '>')) {
                    inNoScript = true;
                    // Jumps to the last letter of the tag name; the loop increment then moves past
                    // it.
                    i += 8;
                }
                // script uses the same flag as noscript, so meta tags inside either block are
                // ignored.
                if ((content.charAt(i + 1) == 'S' || content.charAt(i + 1) == 's')
                        && (content.charAt(i + 2) == 'C' || content.charAt(i + 2) == 'c')
                        && (content.charAt(i + 3) == 'R' || content.charAt(i + 3) == 'r')
                        && (content.charAt(i + 4) == 'I' || content.charAt(i + 4) == 'i')
                        && (content.charAt(i + 5) == 'P' || content.charAt(i + 5) == 'p')
                        && (content.charAt(i + 6) == 'T' || content.charAt(i + 6) == 't')
                        && (content.charAt(i + 7) == ' ' || content.charAt(i + 7) == '>')) {

                    inNoScript = true;

                    i += 6;
                }

                if (content.charAt(i + 1) == '/' && (content.charAt(i + 2) == 'N' || content.charAt(i + 2) == 'n')
                        && (content.charAt(i + 3) == 'O' || content.charAt(i + 3) == 'o')
                        && (content.charAt(i + 4) == 'S' || content.charAt(i + 4) == 's')
                        && (content.charAt(i + 5) == 'C' || content.charAt(i + 5) == 'c')
                        && (content.charAt(i + 6) == 'R' || content.charAt(i + 6) == 'r')
                        && (content.charAt(i + 7) == 'I' || content.charAt(i + 7) == 'i')
                        && (content.charAt(i + 8) == 'P' || content.charAt(i + 8) == 'p')
                        && (content.charAt(i + 9) == 'T' || content.charAt(i + 9) == 't')
                        && (content.charAt(i + 10) == ' ' || content.charAt(i + 10) == '>')) {
                    // The flag is a single boolean, not a depth count, so the first closing script
                    // or noscript tag ends the skipping.
                    inNoScript = false;
                    i += 8;
                }

                if (content.charAt(i + 1) == '/' && (content.charAt(i + 2) == 'S' || content.charAt(i + 2) == 's')
                        && (content.charAt(i + 3) == 'C' || content.charAt(i + 3) == 'c')
                        && (content.charAt(i + 4) == 'R' || content.charAt(i + 4) == 'r')
                        && (content.charAt(i + 5) == 'I' || content.charAt(i + 5) == 'i')
                        && (content.charAt(i + 6) == 'P' || content.charAt(i + 6) == 'p')
                        && (content.charAt(i + 7) == 'T' || content.charAt(i + 7) == 't')
                        && (content.charAt(i + 8) == ' ' || content.charAt(i + 8) == '>')) {
                    inNoScript = false;
                    i += 7;
                }

            }
        }
        return -1;
    }

    /**
     * Manual check: fetches a fixed page with a browser-like User-Agent, prints its
     * Content-Encoding header, then the page decoded with charset detection.
     */
    public static void main(String[] argv) throws IOException {
        URL url = new URL("http://vip.bokee.com/");
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        huc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
        huc.setInstanceFollowRedirects(true);
        System.out.println(huc.getContentEncoding());
        InputStream inputstream = huc.getInputStream();
        System.out.println(downloadStringResource(null, inputstream, huc));
    }
}

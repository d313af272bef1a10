/*
 * Holds string configuration keys and values parsed from key=value lines and converts them on
 * request to int, boolean or comma-separated parts. The puts methods split input into tokens,
 * putone splits each token at its first '=' and put stores the trimmed pair. Comma-split arrays
 * are cached per key in parts, and put drops a key's cached entry so getParts re-splits the new
 * value. toString writes the pairs back in the map's iteration order.
 */
package com.veldania.ispider.util;

import com.veldania.common.util.Convert;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;

/**
 * 配置参数类。同hashtable类似，但增加了多个解析方法。
 * 对于输入和输出都可以是字符串。输入是 key=value 由 \n 或 separator 分隔的多行字符串，键和值两端的空格会被去掉。
 * 输出时每对参数用 \n 或 separator 分割。
 * <p>
 * 输入格式： key=value 由 \n 或 separator 分隔。 key=value 指每行都是这个结构。
 * 输出格式： key=value 由 \n 或 separator 分隔。
 */
public class HashCfg {
    /**
     * Key to value, both Strings; put never stores a null.
     */
    HashMap map = new HashMap();
    /**
     * Key to the String[] from splitting its value on commas, filled lazily by getParts.
     */
    HashMap parts = new HashMap();

    /**
     * 定义一个空对象，以后用put()方法进行多次设置参数。
     */
    public HashCfg() {
    }

    /**
     * 由以key=value 用 \n 分割的字符串定义一个参数。
     */
    public HashCfg(String values) {
        puts(values);
    }

    /**
     * 由以key=value 用 separator 分割的字符串定义一个参数。
     */
    public HashCfg(String values, String separator) {
        puts(values, separator);
    }

    public String get(String key) {
        return (String) map.get(key);
    }

    public int getOfint(String key) {
        return Convert.getint(get(key));
    }

    /**
     * 取key的值，如果没有对该值的设置，则返回默认值
     *
     * @param key
     * @param defaultv 默认值
     * @return 不可能为null
     */
    public int getOfint(String key, int defaultv) {
        // The default applies only when the key is absent; a present but non-numeric value still
        // goes to Convert.getint.
        String v = get(key);
        if (v == null)
            return defaultv;
        else
            return Convert.getint(get(key));
    }


    public boolean getOfboolean(String key) {
        return Convert.getboolean(get(key));
    }

    /**
     * 取key的值，如果没有对该值的设置，则返回默认值
     *
     * @param key
     * @param defaultv 默认值
     * @return 不可能为null
     */
    public boolean getOfboolean(String key, boolean defaultv) {
        String v = get(key);
        if (v == null)
            return defaultv;
        else
            return Convert.getboolean(v);
    }

    public void put(String key, String value) {
        // Null keys and values are ignored, so get returns null only for keys never set.
        if (key == null) return;
        if (value == null) return;
        map.put(key, value);
        // drop the cached split of the old value
        parts.remove(key);
    }

    /**
     * 由 key=value 的字符串加入一个参数值。
     *
     * @param str
     */
    public void putone(String str) {
        if (str == null) return;
        // Splits at the first '=', so "a=b=c" stores key a with value "b=c"; tokens without '=' or
        // starting with it are skipped, and a key of only spaces trims to "".
        int p = str.indexOf("=");
        if (p == -1) return;
        if (p == 0) return;
        String key = str.substring(0, p).trim();
        if (p == str.length() - 1)
            put(key, "");
        else
            put(key, str.substring(p + 1).trim());
    }

    /**
     * 由以key=value 用 \n 分割的字符串定义若干个参数。
     */
    public void puts(String str) {
        puts(str, "\n");
    }

    /**
     * 由以key=value 用 separator 分割的字符串定义若干个参数。
     */
    public void puts(String str, String separator) {
        if (str == null) return;
        // StringTokenizer treats every character of separator as a delimiter and skips empty
        // tokens, so blank lines and repeated separators are ignored.
        StringTokenizer st = new StringTokenizer(str, separator);
        while (st.hasMoreTokens())
            putone(st.nextToken());
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /**
     * Live key view of the backing map.
     */
    public Set keySet() {
        return map.keySet();
    }


    @Override
    public String toString() {
        return toString("\n");
    }

    /**
     * Every call for a key returns the same cached array until put replaces the value, so changing
     * the returned array changes the cache.
     */
    public String[] getParts(String key) {
        String[] ps = (String[]) parts.get(key);
        if (ps != null) return ps;
        String v = get(key);
        if (v == null) return null;
        ps = Convert.split(v, ",");
        if (ps == null) return null;
        parts.put(key, ps);
        return ps;
    }

    public int getPartNum(String key) {
        String[] ps = getParts(key);
        if (ps == null) return 0;
        return ps.length;
    }

    public String getPart(String key, int p) {
        String[] ps = getParts(key);
        if (ps == null) return null;
        // A negative or too large index yields null instead of an exception.
        if (p < 0 || p >= ps.length) return null;
        return ps[p];
    }

    public int getPartOfint(String key, int p) {
        return Convert.getint(getPart(key, p));
    }

    /**
     * 按照每行key=value的格式输出整个HashCfg，为空时返回null。
     *
     * @param separator
     * @return
     */
    public String toString(String separator) {
        // Returns null rather than an empty string when no keys are set; the separator goes only
        // between pairs.
        if (isEmpty()) return null;
        StringBuffer strb = new StringBuffer(512);
        Iterator it = keySet().iterator();
        while (it.hasNext()) {
            String k = (String) it.next();
            if (strb.length() > 0) strb.append(separator);
            strb.append(k).append("=").append(get(k));
        }
        return strb.toString();
    }

    /**
     * Demonstrates building and printing a config and encoding sample values.
     */
    public static void main(String[] argv) throws Exception {
        HashCfg hc = new HashCfg("qq=qq\nss=22");
        hc.put("1", "11");
        hc.put("2", "22");
        System.out.println(hc);

        String a = "123\n3445";

        System.out.println(URLEncoder.encode(a, "utf8"));

        Map m = new HashMap();
        m.put("tt", "ss");
        m.put("tvt", "s\ns");
        System.out.println("s\ns");

        JSONArray ja = new JSONArray(m.values());
        System.out.println(ja.toString());
    }

}

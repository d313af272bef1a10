/*
 * Fetches pages over HTTP or from disk and wraps each one as a WebFile holding its text and, on
 * the main HTTP path, its last-modified date, cookies, headers and response code. The read
 * overloads funnel into two workers: strings starting with 'http' go to the HttpURLConnection
 * reader, and any other string is read as a local file. safeRead adds one round of meta-refresh
 * following and carries cookies along. safeReadWithLogin first posts login data to a home URL and
 * reuses the cookies that response sets. Cookies pass between calls only as the 'cookie' Hashtable
 * attribute on a WebFile, which getCookieStr turns back into a header string.
 */
package com.veldania.ispider.debug;

import com.veldania.common.util.Convert;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.util.SpiderHtml;
import com.veldania.ispider.util.SpiderUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 该类用于实际读取网页内容,提供了各种不同的重载方法
 */
public class Web
{

    /**
     * getResponseCode sends the GET before the body is read; redirects follow the connection
     * default, and no cookies or last-modified date are recorded.
     */
    public static WebFile visit(String urlstr) throws Exception
    {
        URL url = new URL(urlstr);
        
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        huc.setRequestProperty("User-Agent",
            "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
        System.out.println(" responsecode =" + huc.getResponseCode());

        WebFile wf = getWebFile(huc, urlstr);

        huc.disconnect();

        return wf;
    }

    public static String readContent(HttpURLConnection huc, String urlstr) throws Exception
    {
        return readContent(null, huc, urlstr);
    }

    /**
     * The whole body is read with the given charset; a null charset leaves the choice to
     * downloadStringResource. The connection is disconnected afterwards, so it cannot be read
     * again.
     */
    public static String readContent(String charset, HttpURLConnection huc, String urlstr) throws Exception
    {
        InputStream inputstream = huc.getInputStream();
        String html = SpiderUtilities.downloadStringResource(charset, inputstream, huc);
        inputstream.close();
        huc.disconnect();
        return html;
    }

    public static WebFile getWebFile(HttpURLConnection huc, String urlstr) throws Exception
    {
        return getWebFile(null, huc, urlstr);
    }

    /**
     * Unlike the worker read, this sets no cookie, header or response-code attributes on the
     * WebFile.
     */
    public static WebFile getWebFile(String charset, HttpURLConnection huc, String urlstr) throws Exception
    {
        Link link = new Link(urlstr);
        WebFile file = new WebFile(link);
        String html = readContent(charset, huc, urlstr);
        file.setHtml(html);
        return file;
    }

    /**
     * The shorter overloads default redir to false and the extra cookie to null.
     */
    public static WebFile safeReadWithLogin(String urlstr,String home,String userpwd,String encode) throws Exception
    {
        return safeReadWithLogin(urlstr, home, userpwd, encode,false);
    }
    public static WebFile safeReadWithLogin(String urlstr,String home,String userpwd,String encode,boolean redir) throws Exception
    {
        return safeReadWithLogin(urlstr, home, userpwd, encode,redir,null);
    }                                           
    /**
     * With a blank home, no login happens and this is a plain safeRead. Otherwise the login
     * response's cookies, followed by any extra cookie string, are sent with the read, and the
     * meta-refresh step of safeRead is skipped.
     */
    public static WebFile safeReadWithLogin(String urlstr,String home,String userpwd,String encode,boolean redir,String cook) throws Exception
    {
        if(home == null || home.trim().length()==0)
            return safeRead(urlstr,encode,redir,cook);
        
        WebFile file = login(home,userpwd);
        String cookie = getCookieStr(file);
        if(cook!=null && cook.length()>0) {
            cookie = cookie == null ? cook : cookie + ";" + cook;
        }
        return read(urlstr,encode,cookie,redir);
    }
    /**
     * Goes through read(url, encode, cookie, post), so redirects are not followed and the login
     * response's own Set-Cookie headers are kept. A home that does not start with 'http' is read
     * as a local file, and userpwd is then ignored.
     */
    private static WebFile login(String home,String userpwd) throws Exception
    {
        // the login data is sent as the POST body
        return read(home, null, null, userpwd);
     }

    /**
     * These overloads default encode, cookie and post to null and redir to false.
     */
    public static WebFile safeRead(String urlstr) throws Exception
    {
        return safeRead(urlstr,(String)null);
    }
    public static WebFile safeRead(String urlstr,String encode) throws Exception
    {
        return safeRead(urlstr,encode,false);
    }

    
    public static WebFile safeRead(String urlstr,String encode,boolean redir) throws Exception
    {
        return safeRead(urlstr,encode,redir,null);
    }
    /**
     * Follows at most one meta refresh: the refreshed page is read without checking it for another
     * refresh tag.
     */
    public static WebFile safeRead(String urlstr,String encode,boolean redir,String cookie) throws Exception
    {
        WebFile file = read(urlstr,encode,cookie,redir);
        if(file == null) return null;
        
        Link re = equivRefresh(file.getHtml(),file.getLink());
        if(re==null)
            return file;
        
        {
            // Cookies set by the first response come first, then the caller's; for example 'a=1'
            // and 'sid=9' give 'a=1;sid=9'. If the response set none, only the caller's cookie is
            // sent.
            String c = getCookieStr(file);
            if(cookie!=null && c==null) c = cookie;
            else
            if(cookie!=null && c!=null) c+=";"+cookie;
            // The five-argument read always builds a URL, so a refresh target that is not a valid
            // URL throws here instead of being read from disk.
            return read(re.getUrlStr(),encode,c,null,redir);
        }
        

    }

    /**
     * Returns the link to load after a meta refresh tag, or null when there is none or the delay
     * is over 10 seconds. It sleeps for the delay first, so content '5;URL=next.html' blocks the
     * caller 5 seconds and then yields a sub link of link for next.html. An interrupt cuts the
     * wait short, and the link is still returned.
     */
    public static Link equivRefresh(String html,Link link)
    {
        if(html==null) return null;
        String refCont = SpiderUtilities.findRefreshMetaContent(html);
        if(refCont==null)
            return null;
        int p = refCont.indexOf(";");
        String url = null;
        int delaysec;
        if(p==-1)
            delaysec = Convert.getint(refCont);
        else {
            delaysec = Convert.getint(refCont.substring(0,p));
            // The URL attribute is read only from the text after the first ';'.
            url = SpiderHtml.getAttribute(refCont.substring(p+1),"URL");
        }
        
        if(delaysec>10) return null;
        try
        {
            Thread.sleep(delaysec*1000);
        }
        catch (InterruptedException e1)
        { }
        
        if(url==null)
            return link;//no URL given: the refresh reloads the same page
        
       return link.createSubLink(url,null,1);
    }
    
    /**
     * Joins the cookie table as 'name=value' pairs separated by '; ', in Hashtable order, which
     * need not match header order. Returns null, not an empty string, when the attribute is
     * missing or empty.
     */
    public static String getCookieStr(WebFile file)
    {   
        String cookieString = "";
        Hashtable theCookies = (Hashtable)file.getAttribute("cookie"); 
       if(theCookies==null || theCookies.size()==0) return null;
        Enumeration keys = theCookies.keys();
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            cookieString += key + "=" + theCookies.get(key);
            if (keys.hasMoreElements())
            {
                cookieString += "; ";
            }
        }
        return cookieString;
    }

    /**
     * These overloads default encode and cookie to null and redir to false.
     */
    public static WebFile read(String urlstr) throws Exception
    {
        return read(urlstr,(String)null);
    }
    
    public static WebFile read(String urlstr,String encode) throws Exception
    {
        return read(urlstr,encode,(String)null);
    }
    
    public static WebFile readWithCookie(String urlstr,String cookie) throws Exception
    {
        return read(urlstr,(String)null,cookie);
    }
    
    public static WebFile read(String urlstr,String encode,String cookie) throws Exception
    {
        return read(urlstr,encode,cookie,false);
    }
    /**
     * The URL is trimmed, then routed to HTTP when it starts with 'http' (which also matches
     * 'https') and to the file reader otherwise.
     */
    public static WebFile read(String urlstr,String encode,String cookie,boolean redir) throws Exception
    {
        urlstr = urlstr.trim();
        if(urlstr.startsWith("http"))
            return read(urlstr,encode,cookie,null,redir);
        else {
            return readLocal(urlstr,encode,cookie,false);
        }
        
    }
    /**
     * Unlike the boolean overload, this one does not trim the URL; for local files, the post body
     * and cookie are dropped.
     */
    public static WebFile read(String urlstr,String encode,String cookie,String post) throws Exception
    {
        if(urlstr.startsWith("http"))
            return read(urlstr,encode,cookie,post,false);
        else {
            return readLocal(urlstr,encode,cookie,false);
        }
        
    }

    /**
     * The whole file is read into one buffer; the cookie and flag arguments are not used. When the
     * file does not exist, a message is printed and null is returned.
     */
    private static WebFile readLocal(String urlstr,String encode,String cookie,boolean b) throws Exception 
    {
        File f = new File(urlstr);
        if(f.exists()) {
            int size = (int)f.length();
            byte[] fbuf = new byte[size];
            InputStream is = new FileInputStream(f);
            try {
                is.read(fbuf);
            }
            finally {
                is.close();
            }
            // A LocalFileLink is used so that links in the page resolve against this file's
            // directory.
            Link link = new LocalFileLink(f.getAbsolutePath());
            WebFile file = new WebFile(link);
            file.setLastModify(new Date(f.lastModified()));
            // Without an encoding, the platform default charset decodes the bytes.
            if(encode != null && encode.length()>0) {
                file.setHtml(new String(fbuf,encode));
            }
            else {
                file.setHtml(new String(fbuf));
            }
            return file;
        }
        else {
            System.out.println("can not find the file:"+urlstr);
        }
        return null;
    }
    
    /**
     * The worker behind all HTTP reads. It sets the cookie and a fixed browser User-Agent, chooses
     * whether redirects are followed and optionally posts. It then reads the body and records the
     * last-modified date, final URL, cookies, headers and response code.
     */
    public static WebFile read(String urlstr,String encode,String cookie,String post,boolean redir) throws Exception
    {   
        Link link = new Link(urlstr);
        URL url = new URL(urlstr);
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        if (cookie != null)
        {
            huc.setRequestProperty("Cookie", cookie);
        }
        huc.setRequestProperty("User-Agent",
            "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
        if(redir) huc.setInstanceFollowRedirects(true);
        else
            huc.setInstanceFollowRedirects(false);
        
        // A blank post keeps the default GET; a non-blank one is sent as US-ASCII bytes, with no
        // Content-Type set here.
        if(post!=null && post.trim().length()>0) {
            huc.setRequestMethod("POST");
            huc.setDoOutput(true);
            OutputStream os = huc.getOutputStream();
            os.write(post.getBytes("US-ASCII"));
            os.close();
            huc.connect();
        }
        
        // For a 4xx or 5xx status, getInputStream throws, so callers get an exception rather than
        // a WebFile.
        InputStream inputstream = huc.getInputStream();
        String html = SpiderUtilities.downloadStringResource(encode, inputstream, huc);

        WebFile file = new WebFile(link);
        Date d = SpiderUtilities.readLastModified(huc);
        file.setLastModify(d);
        file.setHtml(html);
        // When redirects are followed, this is the final URL, which can differ from the Link's
        // urlstr.
        file.setAttribute("HttpConnect_URL", huc.getURL().toString());
        
        // 读取cookie信息
            readCookies(file, huc);
        
        file.setAttribute("ResponseCode", String.valueOf(huc.getResponseCode()));

        inputstream.close();
        huc.disconnect();
        return file;
    }

    /**
     * Walks header fields from index 1, as index 0 holds the status line. Every header is appended
     * to headerInfo, and every Set-Cookie name/value pair is stored in a table saved as the
     * 'cookie' attribute.
     */
    private static void readCookies(WebFile file, HttpURLConnection huc)
    {   
        Hashtable theCookies = new Hashtable();
        StringBuffer headerInfo = new StringBuffer(1024);
        String hdrKey;
        for (int i = 1; (hdrKey = huc.getHeaderFieldKey(i)) != null; i++)
        {
            String hdrString = huc.getHeaderField(i);
            headerInfo.append(hdrKey).append(":").append(hdrString).append("\n");
            // Only the exact spelling 'Set-Cookie' is matched; a header named 'set-cookie' is not
            // parsed.
            if (hdrKey.equals("Set-Cookie"))
            {
                String aCookie;
                // Splitting on ',' lets one header value carry several cookies. Each piece is cut
                // at its first ';', so 'a=1; Path=/' yields name 'a' and value '1', and a piece
                // with no '=' is skipped.
                StringTokenizer st = new StringTokenizer(hdrString, ",");
                while (st.hasMoreTokens())
                {
                    String s = st.nextToken();
                    if (s.indexOf(";") > 0)
                    {
                        aCookie = s.substring(0, s.indexOf(";"));
                    }
                    else
                    {
                        aCookie = s;
                    }
                    int i2 = aCookie.indexOf("=");
                    if (i2 != -1)
                    {
                        // keep the first value seen for each cookie name
                        if (!theCookies.containsKey(aCookie.substring(0, i2)))
                        {
                            theCookies.put(aCookie.substring(0, i2), aCookie.substring(i2 + 1));
                        }
                    }
                }
            }
        }
        file.setAttribute("cookie", theCookies);
        file.setAttribute("headerInfo", headerInfo.toString());
    }

    /**
     * 读取指定URL的内容(不设置User-Agent)
     */
    public static WebFile readFile(String urlstr, String encode, String cookie) throws Exception
    {
        // Follows the same steps as the worker read, but sends no User-Agent, never posts, leaves
        // redirects at the default and records no HttpConnect_URL.
        Link link = new Link(urlstr);
        URL url = new URL(urlstr);
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        if (cookie != null)
        {
            huc.setRequestProperty("Cookie", cookie);
        }
        System.out.println(" responsecode =" + huc.getResponseCode());

        InputStream inputstream = huc.getInputStream();
        String html = SpiderUtilities.downloadStringResource(encode, inputstream, huc);

        WebFile file = new WebFile(link);
        Date d = SpiderUtilities.readLastModified(huc);
        file.setLastModify(d);
        file.setHtml(html);
        readCookies(file, huc);
        file.setAttribute("ResponseCode", String.valueOf(huc.getResponseCode()));

        inputstream.close();
        huc.disconnect();
        return file;
    }

 /**
  * Returns the response headers of a GET as text; the body is never read.
  */
 public static String getHeader(String urlstr) throws Exception{
     URL url = new URL(urlstr);
     HttpURLConnection huc = (HttpURLConnection) url.openConnection();
     huc.setRequestProperty("User-Agent",
      "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
     String h = readHeader(huc);
     huc.disconnect();
     return h;
 }
    
    public static String readHeader(URLConnection urlConn) {
        StringBuffer strb = new StringBuffer(1024);
        // Header keys start at index 1, and the loop stops at the first index with a null key.
        for (int i = 1; urlConn.getHeaderFieldKey(i) != null; i++) {
          strb.append("Header: \t").append(urlConn.getHeaderFieldKey(i)).append("=")
            .append(urlConn.getHeaderField(i)).append("\n");
        }
        strb.append("getContentType=").append(urlConn.getContentType()).append("\n");
        strb.append("getContentEncoding()=").append(urlConn.getContentEncoding()).append("\n");
        return strb.toString();
      }

    /**
     * Manual run. Sets the connect and read timeouts in milliseconds (100 s and 300 s), an HTTP
     * proxy and no keep-alive as system properties. Then times one safeReadWithLogin with no login
     * and redirects followed, and prints the page.
     */
    public static void main(String[] argv) throws Exception
    {
        Properties prop = System.getProperties();
        
        prop.setProperty("sun.net.client.defaultConnectTimeout","100000");
        prop.setProperty("sun.net.client.defaultReadTimeout","300000");
        prop.setProperty("http.proxyHost", "192.168.211.134");
        prop.setProperty("http.proxyPort", "9000");
        prop.setProperty("http.keepAlive","false");
        
        long t0 =System.currentTimeMillis();
        WebFile file = safeReadWithLogin("http://www.baidu.com/link?url=ny1_GJqjJ4zBBpC8yDF8xDhiqDSn1JZyC8UAr9UONBud3-wkGzt7wx2n0K",null,null,null,true,null);
        System.out.println("time="+(System.currentTimeMillis()-t0));
        System.out.println(file.getHtml());
    }
}

/*
 * Opens HTTP connections for the crawler. onCreate must run before anything else: it stores the
 * SourceDown that every other method reads, performs the optional page login, and loads a fixed
 * cookie string. connect rewrites the link's URL to the proxy when the source uses one, then
 * getValidConnection makes up to five attempts. Each attempt sends stored and default cookies, the
 * Referer, Basic auth headers and an optional POST body. A 200, 301 or 302 response returns the
 * open connection, code 600 or a non-HTTP connection retries, and any other code or IO error
 * throws SpiderException.
 */
package com.veldania.ispider.web.zs;

import com.veldania.common.util.Convert;
import com.veldania.ispider.SpiderException;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.web.cookie.CookieManager;
import com.veldania.ispider.web.cookie.MemoryCookieManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

import java.util.Base64;

public class URLConnect {
	static final Logger log = Logger.getLogger(URLConnect.class);
	/**
	 * Applied to each connection opened in getValidConnection_once; the login request ignores it
	 * and never follows redirects.
	 */
	boolean followRedirect;// 是否自动跳转
	private CookieManager mcm;
	/**
	 * Appended after the cookie manager's cookies on every request; a null value means none is
	 * added.
	 */
	String defaultCookie;
	SourceDown sourcedown;	
	
	public URLConnect(boolean redir) {
		this.followRedirect = redir;
		mcm = new MemoryCookieManager();
	}
	
	public void onCreate(SourceDown sd) throws Exception{
		this.sourcedown = sd;
		login();
		defaultCookie = sd.getSource().getProperty("default_cookie");
		// A cookie_file property replaces any default_cookie value with the file's first line.
		String cf = sd.getSource().getProperty("cookie_file");
		if (cf != null) {
			defaultCookie = loadFromFile(cf);
		}
	}
	
	/**
	 * Only the first line is read; an empty file yields null, which disables the default cookie. A
	 * missing file throws and aborts onCreate.
	 */
	private String loadFromFile(String cf) throws Exception  {
		File f = new File(cf);
		if (!f.exists()) {
			throw new Exception("没有找到文件" + cf);
		}
		BufferedReader in = new BufferedReader(new FileReader(f));
		String line = in.readLine();
		in.close();
		return line;
	}
	
	/**
	 * Drops cookies collected by login and earlier responses.
	 */
	public void onDestroy() {
		this.mcm.clear();
	}
	/**
	 * Counts connect calls, including ones that later throw.
	 */
	int totalnum = 0;
	public HttpURLConnection connect(Link link) throws Exception {
		totalnum ++;
		URL url = getURL(link);
		HttpURLConnection conn = null;
		conn = getValidConnection(url,link);
		return conn;
	}
	
	/**
	 * With a proxy, host and port are swapped for the proxy's while the full link string becomes
	 * the file part, so the proxy receives the absolute URL in the request line.
	 */
	public URL getURL(Link l) throws Exception {
		URL url = l.getReadUrl();
		Source source = sourcedown.getSource();
		if (source.isUseProxy()) {
			return new URL(url.getProtocol(), source.getProxyAddr(), source.getProxyPort(), l.getUrlStr());
		}
		return url;
	}

	/**
	 * Returns at once unless the source needs a page login. The form is built as field=value pairs
	 * with the values appended as they stand. For example, user field "u", user "bob", password
	 * field "p" and password "x" give "u=bob&p=x".
	 */
	public void login() throws Exception {
		Source source = sourcedown.getSource();
		if (!source.needPageLogin())
			return;
		StringBuffer strb = new StringBuffer(256);
		strb.append(source.getLoginUserField()).append("=").append(
				source.getLoginUser()).append("&");
		strb.append(source.getLoginPWDField()).append("=").append(
				source.getLoginPWD());
		if (source.getProperty("login.other.postinfo") != null) {
			strb.append("&").append(source.getProperty("login.other.postinfo"));
		}
		String page = source.getLoginPage();
		// A GET login sends the fields in the query, since a body would turn it into a POST.
		if (source.getLoginSubmitMethod() == Source.GET)
			page += (page.indexOf('?') == -1 ? "?" : "&") + strb;
		Link link = new Link(page);
		URL url = getURL(link);
		HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();

		if (Convert.getboolean(source.getProperty("WAP"))) {
			urlconn.setRequestProperty("Accept", "text/vnd.wap.wml, text/vnd.wap.wmlscript, image/vnd.wap.wbmp, image/png, */*");
			urlconn.setRequestProperty("User-Agent", "NokiaN-GageQD/1.0 SymbianOS/6.1 Series60/1.2 Profile/MIDP-1.0 Configuration/CLDC-1.0");
		} else {
			urlconn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)" );
		}
		// Redirects stay off so the cookies are read from the login page's own response.
		urlconn.setInstanceFollowRedirects(false);
		if (source.getLoginSubmitMethod() == Source.GET)
			urlconn.setRequestMethod("GET");
		else
			urlconn.setRequestMethod("POST");
		// setDoOutput plus getOutputStream is what sends the body of a POST, so all headers must
		// be set before getOutputStream is called.
		// 请求头必须在打开输出流之前设置
		setServerAttestation(urlconn);
		if (source.getLoginSubmitMethod() != Source.GET) {
		urlconn.setDoOutput(true);
		OutputStream os = urlconn.getOutputStream();

		// The form is sent as a US-ASCII request body, which only the POST branch does.
		os.write(strb.toString().getBytes("US-ASCII"));
		os.close();
		}
		// The body is drained and discarded before cookies are read; read errors are only printed,
		// so cookies are still collected.
		readContent(urlconn);
		// Cookies are stored under the login link's own URL, not the proxy-rewritten one.
		mcm.readCookies(urlconn, link.getURL());
		urlconn.disconnect();
	}
	
	private void readContent(HttpURLConnection urlconn) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					urlconn.getInputStream()));
			// 读完响应内容并丢弃
			while (in.readLine() != null) {
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The header value is "Basic " plus the Base64 of "user:password" bytes in the platform
	 * default charset; for "a:b" that is "Basic YTpi". It must run before the connection sends its
	 * request.
	 */
	private URLConnection setServerAttestation(URLConnection conn) {
		Source source = sourcedown.getSource();
		if (!source.needServerAuth())
			return conn;
		String userAndPassword = source.getSvrAuthUser() + ":" + source.getSvrAuthPWD();
		String encodedAuth = null;
		encodedAuth = "Basic " + Base64.getEncoder()
				.encodeToString(userAndPassword.getBytes());
		conn.setRequestProperty("Authorization", encodedAuth);
		return conn;
	}

	/**
	 * Sent whenever the source uses a proxy, built the same way as the server Authorization
	 * header.
	 */
	private URLConnection setProxyAuthorization(URLConnection conn) {
		Source source = sourcedown.getSource();
		if (!source.isUseProxy())
			return conn;
		String userAndPassword = source.getProxyUser() + ":" + source.getProxyPwd();
		String encodedAuth = "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes());
		conn.setRequestProperty("Proxy-Authorization", encodedAuth);
		return conn;
	}

	/**
	 * Only a null result from an attempt is retried; a SpiderException from an attempt propagates
	 * on the first try.
	 */
	public HttpURLConnection getValidConnection(URL url, Link link) throws SpiderException {
		for (int i = 0; i < 5; i++) {
			HttpURLConnection c = getValidConnection_once(url, link);
			if (c != null) {
				return c;
			}
		}
		throw new SpiderException("unable to connect: " + link);
	}

	private HttpURLConnection getValidConnection_once(URL url, Link link) throws SpiderException {
		HttpURLConnection httpConn = null;
		try {
			URLConnection urlConn = url.openConnection();
			String cookieStr = getCookieStr(url);
			if (cookieStr != null) {
				urlConn.setRequestProperty("Cookie", cookieStr);
				log.info("write cookie to url " + url.toString());
			}
			if (link.getAttribute("parent_url") != null) {
				urlConn.setRequestProperty("Referer", link
						.getAttribute("parent_url"));
			}
			setServerAttestation(urlConn);
			setProxyAuthorization(urlConn);
			urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)" );
			// The body is sent only when POST_METHOD is "true" and a parameter string exists.
			// Otherwise the request stays a GET. getOutputStream opens the connection, so every
			// header must already be set.
			if ("true".equals(link.getAttribute("POST_METHOD"))) {
				if (link.getParamStr() != null) {
					HttpURLConnection urlconn = (HttpURLConnection) urlConn;
					urlconn.setRequestMethod("POST");
					urlconn.setDoOutput(true);
					OutputStream os = urlconn.getOutputStream();
					os.write(link.getParamStr().getBytes("US-ASCII"));
					os.close();
				}
			}
			urlConn.connect();
			if (!(urlConn instanceof HttpURLConnection)) {
				log.error("Not an http connection: " + url);
				return null;
			}
			httpConn = (HttpURLConnection) urlConn;
			httpConn.setInstanceFollowRedirects(followRedirect);

			int responseCode = httpConn.getResponseCode();

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
				return httpConn; // normal cases
			// 600 is not a standard HTTP status; it is treated as a temporary failure and retried
			// by getValidConnection.
			case 600:
				return null; // return null, 重试
			default:
				httpConn.disconnect();
				throw new SpiderException("Invalid response code: "	+ responseCode + " " + url + " [Referer:"
						+ link.getAttribute("parent_url") + "]");
			}

		} catch (IOException e) {
			if (httpConn != null)
				httpConn.disconnect();
			throw new SpiderException("unable to connect: " + e);
		}
	}

	/**
	 * The stored cookies come first, then the default one. For example, "a=1" and default "b=2"
	 * give "a=1;b=2". With no stored cookies, only the default is sent.
	 */
	private String getCookieStr(URL url) {
		String c = mcm.cookiesForURL(url);
		if (defaultCookie != null) {
			if (c == null)
				c = defaultCookie;
			else
				c = c + ";" + defaultCookie;
		}
		return c;
	}
	
	/**
	 * Prints how a "./info/..." path resolves against a base ending in "/info/", giving a path
	 * under ".../info/info/".
	 */
	public static void main(String[] argv) throws Exception {
		URL u = new URL("http://www.ce.cn/cysc/sp/info/");
		System.out.println( new URL( u, "./info/201304/03/t20130403_21460679.shtml"));
	}
}

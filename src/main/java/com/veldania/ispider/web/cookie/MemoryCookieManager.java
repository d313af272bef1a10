/*
 * Keeps cookies in one in-memory list, and every method is synchronized on the manager.
 * readCookies parses the Set-Cookie headers of a response into the list through add. cookiesForURL
 * builds the Cookie request header from the entries that match a URL.
 */
package com.veldania.ispider.web.cookie;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 在内存中保存cookie的管理器
 */
public class MemoryCookieManager implements CookieManager {
	static final Logger log = Logger.getLogger(MemoryCookieManager.class);
	List cookies = new ArrayList();

	public synchronized void readCookies(URLConnection conn, URL addr) {
		Map headers = conn.getHeaderFields();
		for (Object k : headers.keySet()) {
			// Header names are compared ignoring case; the null key, which URLConnection uses for
			// the status line, is skipped.
			if (k == null || !((String) k).equalsIgnoreCase("Set-Cookie"))
				continue;
			for (Object h : (List) headers.get(k)) {
				try {
					// Each cookie defaults to the page's host and to path "/", not the page's own
					// path. A header that fails to parse is logged, and the remaining headers are
					// still read.
					add(Cookie.parse((String) h, addr.getHost(), "/"));
				} catch (CookieException e) {
					log.warn(e.getMessage());
				}
			}
		}
	}

	/**
	 * "a=1; b=2" for the cookies that match the URL, or null when none does.
	 */
	public synchronized String cookiesForURL(URL addr) {
		StringBuffer strb = new StringBuffer();
		String path = addr.getPath().length() == 0 ? "/" : addr.getPath();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie c = (Cookie) cookies.get(i);
			if (c.matches(addr.getHost(), path))
				strb.append(strb.length() == 0 ? "" : "; ").append(c);
		}
		return strb.length() == 0 ? null : strb.toString();
	}

	/**
	 * A cookie with the same name, domain and path replaces the one held.
	 */
	public synchronized void add(Cookie c) {
		for (int i = 0; i < cookies.size(); i++) {
			if (((Cookie) cookies.get(i)).sameAs(c)) {
				cookies.set(i, c);
				return;
			}
		}
		cookies.add(c);
	}

	public synchronized int countCookies() {
		return cookies.size();
	}

	public synchronized void clear() {
		cookies.clear();
	}
}

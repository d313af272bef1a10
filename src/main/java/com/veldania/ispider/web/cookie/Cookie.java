package com.veldania.ispider.web.cookie;

/**
 * 一个cookie: 名称、值以及它所属的域和路径
 */
public class Cookie {
	String name;
	String value;
	String domain;
	String path;

	public Cookie(String name, String value, String domain, String path) {
		this.name = name;
		this.value = value;
		this.domain = domain.toLowerCase();
		this.path = path;
	}

	/**
	 * Parses one Set-Cookie header; the domain and path default to those of the page.
	 */
	public static Cookie parse(String header, String host, String path) throws CookieException {
		String[] parts = header.split(";");
		int p = parts[0].indexOf('=');
		if (p <= 0)
			throw new CookieException("invalid cookie: " + header);
		Cookie c = new Cookie(parts[0].substring(0, p).trim(), parts[0].substring(p + 1).trim(), host, path);
		for (int i = 1; i < parts.length; i++) {
			String a = parts[i].trim();
			int e = a.indexOf('=');
			String k = e == -1 ? a : a.substring(0, e).trim();
			String v = e == -1 ? "" : a.substring(e + 1).trim();
			if (k.equalsIgnoreCase("domain") && v.length() > 0)
				c.domain = (v.startsWith(".") ? v.substring(1) : v).toLowerCase();
			else if (k.equalsIgnoreCase("path") && v.length() > 0)
				c.path = v;
		}
		return c;
	}

	/**
	 * True when the host is the cookie's domain or below it, and the path lies under its path.
	 */
	public boolean matches(String host, String urlPath) {
		host = host.toLowerCase();
		boolean d = host.equals(domain) || host.endsWith("." + domain);
		return d && urlPath.startsWith(path);
	}

	public boolean sameAs(Cookie c) {
		return name.equals(c.name) && domain.equals(c.domain) && path.equals(c.path);
	}

	public String toString() {
		return name + "=" + value;
	}
}

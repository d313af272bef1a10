/*
 * Derives a site's domain from a URL host so that other links can be tested for belonging to the
 * same site. A constructor takes the host, getDomainFromHost cuts it down to its last two or three
 * labels, and match tests another link's host against that result by suffix. If the URL cannot be
 * parsed, host and domain stay null and match always returns false.
 */
package com.veldania.ispider.down;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * 根据主机名求出站点所属域名的对象
 */
public class WebDomain {

	String domain;

	String host;

	public WebDomain(Link link) {
		try {
			host = link.getURL().getHost();
			domain = getDomainFromHost(host);
		} catch (MalformedURLException e) {}
	}
	public WebDomain(String linkstr) {
		try {
			host = new URL(linkstr).getHost();
			domain = getDomainFromHost(host);
		} catch (MalformedURLException e) {}
	}
	public String getDomain() {
		return domain;
	}

	public String getHost() {
		return host;
	}

	private  String getDomainFromHost(String host) {
		if (host == null)
			return null;

		if (isIP(host)) {
			return getDmainFromIP(host);
		}
		// StringTokenizer drops empty tokens, so leading, trailing or doubled dots add no labels,
		// and a host made only of dots gives none.
		String[] key = split(host, ".");
		if (key.length == 0)
			return null;
		if (key.length == 1)
			return host.toLowerCase();

		int len = key.length;

		String s = key[len - 1];
		if (isDomainSuffix(s)) {
			return (key[len - 2] + "." + key[len - 1]).toLowerCase();
		}
		// A known suffix in second-to-last place keeps three labels, so news.site.com.cn becomes
		// site.com.cn; with only two labels, as in com.cn, the whole host is returned.
		s = key[len - 2];
		if (isDomainSuffix(s) && len > 2) {
			return (key[len - 3] + "." + key[len - 2] + "." + key[len - 1]).toLowerCase();
		}

		// Any other host keeps its last two labels, so a.b.jp gives b.jp.
		return (key[len - 2] + "." + key[len - 1]).toLowerCase();
	}

	private final String getDmainFromIP(String host) {
		return host;
	}

	private boolean isIP(String host) {
		boolean result = true;
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if ((c != '.') && (c < '0' || c > '9')) {
				result = false;
				break;
			}
		}
		return result;
	}

	private String[] split(String host, String s) {
		StringTokenizer st = new StringTokenizer(host, s);
		String[] keys = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens()) {
			String id = st.nextToken();
			keys[i++] = id;
		}

		return keys;
	}

	private boolean isDomainSuffix(String s) {
		s = s.toLowerCase();
		if ("com".equals(s)) {
			return true;
		} else if ("net".equals(s)) {
			return true;
		} else if ("gov".equals(s)) {
			return true;
		} else if ("org".equals(s)) {
			return true;
		} else if ("cc".equals(s)) {
			return true;
		} else if ("biz".equals(s)) {
			return true;
		} else if ("info".equals(s)) {
			return true;
		} else if ("edu".equals(s)) {
			return true;
		}
		return false;
	}

	/**判断一个url是否隶属于该站点
	 *
	 * @param l url
	 * @return true为是本站点
	 */
	public boolean match(Link l) {
		if (domain == null)
			return false;
		if (l == null)
			return false;
		URL u;
		try {
			u = l.getURL();
		} catch (MalformedURLException e) {
			return false;
		}
		if (u == null)
			return false;
		String host = u.getHost();
		if (host == null)
			return false;
		host = host.toLowerCase();
		int len = host.length();
		if (len < domain.length())
			return false;
		// 域名前必须是主机名的开头或一个点
		if (len > domain.length() && host.charAt(len - domain.length() - 1) != '.')
			return false;
		// For host news.site.com and domain site.com, the character just before the last eight is
		// a dot, so the suffix is compared and matches; host badsite.com fails at the dot test
		// instead.
		String s = host.substring(len - domain.length());
		return domain.equals(s);
	}

	public static void main(String[] argv) throws MalformedURLException {
		WebDomain wd = new WebDomain(new Link("http://sina.com"));
		System.out.print(wd.match(new Link("http://news.sina.com.cn/sdgsdgh.html")));
	}

}

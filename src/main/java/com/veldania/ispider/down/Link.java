/*
 * Models one crawl link. It splits the address into a base URI and a parsed query with some keys
 * filtered out, keeps a lazily built URL, and carries the link's depth and its parent's id. A
 * string attribute map holds alternate addresses (origin, read, show, key), and each getter falls
 * back to urlstr when its attribute is absent. createSubLink resolves an href found on this page
 * against this link's URL: it strips the fragment, rejects non-http schemes and repairs slashes
 * with verifyURL. It then resolves the address through java.net.URL or combineURL's own ".." walk,
 * and builds a child whose depth adds the layer to this link's depth.
 */
package com.veldania.ispider.down;

import com.veldania.common.util.Convert;
import com.veldania.ispider.util.HashCfg;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class Link {

	/**
	 * A root link has depth 1; a child gets its parent's depth plus the layer passed to
	 * createSubLink.
	 */
	protected int depth;

	protected URL url;

	protected String urlstr;

	protected long parentid;

	protected int matchNum = 0; // 模式匹配的记录

	protected String textMD5;// md5校验

	/**
	 * Stays 0 until setID is called; a child copies it into parentid when it is created, so a
	 * later setID is not seen by children already made.
	 */
	long id;
	// 这几个常量作为attributes的key使用

	public static final String IMG_URL = "IMG_URL";

	public static final String PARENT_URL = "parent_url";

	/**
	 * Null when the address has no query or ends in a bare "?", until addParameter creates an
	 * empty one.
	 */
	LinkParameter param;

	private String parameterFilterStr;// 不读取的参数的关键字

	/**
	 * The address up to the first "?", set by initParam; it stays null when the address is null.
	 */
	private String URI;

	/**
	 * 构造方法
	 * 
	 * @param u
	 * @param father
	 * @param layer
	 * @param filterstr
	 */
	private Link(String u, Link father, int layer, String filterstr) {

		if (father == null) {
			depth = 1;
		}
		// Father depth 2 with layer 1 gives a child at depth 3.
		depth = father.getDepth() + layer;
		parentid = father.getID();
		urlstr = u;
		initParam(u, filterstr);
	}

	/**
	 * Builds a root link: depth 1, parent id 0 and no parameter filter.
	 */
	public Link(String u) {
		urlstr = u;
		depth = 1;
		initParam(u, null);
	}

	public void setID(long id) {
		this.id = id;
	}

	private void initParam(String u, String filterstr) {

		parameterFilterStr = filterstr;
		if (u == null)
			return;
		int p = u.indexOf("?");
		if (p == -1) {
			URI = u;
			return;
		}
		if (p == u.length() - 1) {
			URI = u.substring(0, p);
			return;
		}

		param = new LinkParameter(u.substring(p + 1));
		param.remove(parameterFilterStr);
		URI = u.substring(0, p);

		urlstr = URI + "?" + param.toString();
		setAttribute("ORIGIN_URL", u);

	}

	/**
	 * Adds the pair both to the normalised query (urlstr) and to the ORIGIN_URL query, so the key
	 * string and the fetch address both carry it.
	 */
	public void addParameter(String key, String value) {

		if (param == null) {
			param = new LinkParameter(null);
		}

		if (key != null && value != null) {
			param.put(key, value);
		}

		urlstr = URI + "?" + param.toString();
		String originurl = getAttribute("ORIGIN_URL");
		if (originurl == null) {
			return;
		}

		originurl = addParameterToURL(originurl, key, value);

		setAttribute("ORIGIN_URL", originurl);
		// Drops the cached URL so the next getURL parses the updated origin address.
		url = null;

	}

	private final String addParameterToURL(String u, String key, String value) {

		if (u == null)
			return u;
		// No query, or an empty one after "?", leaves the address unchanged; otherwise the query
		// is reparsed and re-serialised, which may reorder its keys.
		int p = u.indexOf("?");
		if (p == -1 || p == u.length() - 1)
			return u;
		// The original query keeps its unfiltered keys apart from the field param.
		LinkParameter oparam = new LinkParameter(u.substring(p + 1));
		if (key != null && value != null) {
			oparam.put(key, value);
		}
		return u.substring(0, p + 1) + oparam.toString();
	}

	public final String getParamStr() {
		// null when the link has no query
		return param == null ? null : param.toString();
	}

	public String getOriginURLStr() {
		String ourl = getAttribute("ORIGIN_URL");
		if (ourl != null) {
			return ourl;
		}
		return urlstr;
	}

	/**
	 * 获取用于补充显示用的URL
	 * 
	 * @return
	 */
	public String getSHOWURL() {

		String ourl = getAttribute("SHOW_URL");
		if (ourl != null) {
			return ourl;
		}
		return urlstr;
	}

	/**
	 * Stores the address and replaces the cached URL only when it parses as a URL; a malformed
	 * string is ignored silently.
	 */
	public void setOriginURLStr(String str) {
		if (str == null)
			return;
		try {
			URL u = new URL(str);
			setAttribute("ORIGIN_URL", str);
			url = u;
		} catch (MalformedURLException e) {

		}

	}

	public void setReadUrl(String str) {
		if (str == null)
			return;
		setAttribute("READ_URL", str);
	}

	/**
	 * Uses READ_URL when it is set and parses; otherwise it falls back to getURL and its origin
	 * address.
	 */
	public URL getReadUrl() throws MalformedURLException {
		String readurl = getAttribute("READ_URL");
		if (readurl != null) {
			try {
				return new URL(readurl);
			} catch (MalformedURLException e) {
			}
		}
		return getURL();
	}

	public String getUrlStr() {
		return urlstr;
	}

	/**
	 * 链接是以什么字符串为唯一标示的
	 * 
	 * @return
	 */
	public String getKeyStr() {
		// Without KEY_URL the identity is the normalised urlstr, so two addresses that differ only
		// in key order or filtered keys share one key.
		String k = getAttribute("KEY_URL");
		if (k != null) {

			return k;
		}
		return urlstr;
	}

	/**
	 * Built once from the origin address and cached; it throws when that address is malformed and
	 * nothing is cached yet.
	 */
	public URL getURL() throws MalformedURLException {
		if (url == null) {
			url = new URL(getOriginURLStr());
		}
		return url;
	}

	public void setURL(URL u) {
		url = u;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int d) {
		depth = d;
	}

	/**
	 * 根据相对或绝对地址创建子链接，不支持的地址返回null
	 * 
	 * @param urlstr
	 * @param filterStr
	 * @param layer
	 * @return
	 */
	public Link createSubLink(String urlstr, String filterStr, int layer) {

		URL linkurl = null;
		if (urlstr == null)
			return null;
		urlstr = urlstr.trim();

		// A "#" at position 0 is an in-page anchor and yields no link; any other fragment is cut
		// off for fetching, but the full text is kept to build SHOW_URL.
		int hashIndex = urlstr.indexOf("#");
		if (hashIndex == 0)
			return null;

		String showurl = null;
		if (hashIndex != -1) {
			showurl = urlstr;
			urlstr = urlstr.substring(0, hashIndex);
		}

		if (urlstr.length() == 0)
			return null;
		String lowurl = urlstr.toLowerCase();
		if (lowurl.startsWith("javascript:"))
			return null;
		if (lowurl.startsWith("mailto:"))
			return null;
		// Only plain http links are followed, so https addresses are dropped here, before any
		// resolution.
		if (lowurl.startsWith("https://"))
			return null;
		urlstr = verifyURL(urlstr);
		try {

			if (urlstr.length() > 7
					&& urlstr.substring(0, 7).equalsIgnoreCase("http://")) {
				linkurl = new URL(urlstr);
			} else if (urlstr.charAt(0) == '/') {
				linkurl = new URL(getURL(), urlstr);
			} else if (urlstr.charAt(0) == '.') {
				// 判断.的层数
				int len = urlstr.length();
				int d = 0;
				int i = 0;
				char[] cs = urlstr.toCharArray();
				while (i < len) {
					if (i + 2 < len && cs[i] == '.' && cs[i + 1] == '.'
							&& (cs[i + 2] == '/' || cs[i + 2] == '\\')) {
						d++;
						i += 3;
						continue;
					} else if (i + 2 == len && cs[i] == '.' && cs[i + 1] == '.') {
						d++;
						i += 2;
						continue;
					} else if (i + 1 < len && cs[i] == '.'
							&& (cs[i + 1] == '/' || cs[i + 1] == '\\')) {
						i += 2;
						continue;
					} else if (i + 1 == len && cs[i] == '.') {
						i++;
						continue;
					}
					break;
				}
				String s = combineURL(getURL().toString(), d,
						urlstr.substring(i));

				linkurl = new URL(s);
			} else {
				linkurl = new URL(combineURL(getURL().toString(), 0, urlstr));
			}

		} catch (Exception e) {

			return null;
		}

		// Drops links whose resolved protocol is anything other than http.
		if (!linkurl.getProtocol().equalsIgnoreCase("http"))
			return null;
		Link link = new Link(linkurl.toString(), this, layer, filterStr);
		// Reuses the already resolved URL so the child does not parse its address again.
		link.url = linkurl;

		link.setAttribute(PARENT_URL, getOriginURLStr());
		if (showurl != null) {
			link.setAttribute("SHOW_URL", getShowURL(showurl));
		}
		return link;
	}

	/**
	 * 获取用于补充显示用的URL
	 * 
	 * @param showurl
	 * @return
	 */

	private String getShowURL(String showurl) {
		URL linkurl = null;
		try {
			// Resolves the fragment-bearing address: an absolute http form is taken as is,
			// anything else is resolved against this link; a malformed result gives null.
			if (showurl.length() > 7
					&& showurl.substring(0, 7).equalsIgnoreCase("http://")) {
				linkurl = new URL(showurl);
			} else {
				linkurl = new URL(getURL(), showurl);
			}
		} catch (MalformedURLException e) {
			return null;
		}
		if (linkurl == null) {
			return null;
		}
		return linkurl.toString();
	}

	/**
	 * Trims the address and drops the line breaks and tabs a page may wrap into it.
	 */
	protected String removeIllegalChar(String urlstr) {
		return Convert.removeInvalidChar(urlstr.trim(), "\r\n\t");
	}

	/**
	 * 分析URL
	 * <p>
	 * 对于错误的URL进行纠错
	 * <p>
	 * 定义:在?之前,出现//说明为非重叠路径错误,在?之后,不作判断
	 */
	protected String verifyURL(String urlstr) {
		// 对&amp; 分析
		urlstr = Convert.replace(urlstr, "&amp;", "&");
		// 对\分析

		urlstr = Convert.replace(urlstr, "\\", "/");

		// 对//分析
		// 1.过滤'http://中的//
		int begin = 0;
		int end = -1;
		if (urlstr.length() > 7
				&& urlstr.substring(0, 7).equalsIgnoreCase("http://")) {
			begin = 8;
		} else if (urlstr.startsWith("//")) {
			// a link without scheme: the "//" before its host is kept
			begin = 2;
		}
		end = urlstr.indexOf("?");
		// 2 从begin查找不合法的//
		int p = urlstr.indexOf("//", begin);

		if (p == -1)
			return urlstr;
		if (end != -1 && p > end)
			return urlstr;
		// 需要对文章中的地址进行分析

		StringBuffer strb = new StringBuffer(urlstr.length());
		// Each run of slashes before the query collapses to one "/"; once the next "//" lies past
		// the "?", the rest is copied untouched.
		if (p > 0) {
			strb.append(urlstr.substring(0, p));
		}
		strb.append("/");
		p += 2;
		while (true) {
			while (p < urlstr.length() && urlstr.charAt(p) == '/') {
				p++;
			}
			if (p == urlstr.length())
				break;
			// 下面应该移动到p,p1之间的路径字符串 如果??中未找到"//"
			int p1 = urlstr.indexOf("//", p);
			if (p1 == -1) {
				strb.append(urlstr.substring(p));
				break;
			} else {
				if (end != -1 && p1 > end) {// 包含在??内,到最后
					strb.append(urlstr.substring(p));
					break;
				} else {
					strb.append(urlstr.substring(p, p1)).append("/");
					p = p1;
				}
			}

		}

		return strb.toString();
	}

	/**
	 * 根据父路径和子路径获得正确的绝对路径
	 * 
	 * @param parent
	 *            父路径
	 * @param backdepth
	 *            父路径回退的文件深度
	 * @param u
	 *            子路径
	 * @return 正确的绝对路径
	 */
	private String combineURL(String parent, int backdepth, String u) {
		if (u == null)
			return null;

		// 分离Servlet部分
		boolean isServlet = false;
		// A query on the parent is stripped, and isServlet makes the walk drop one more trailing
		// segment.
		int queryIndex = parent.indexOf('?');
		if (queryIndex != -1) {
			parent = parent.substring(0, queryIndex);
			isServlet = true;

		}

		// 如果parent结尾是“/.” 时去掉.字符
		int len = parent.length();
		if (len > 2 && parent.charAt(len - 1) == '.'
				&& (parent.charAt(len - 2) == '/' || parent.charAt(len - 2) == '\\')) {
			parent = parent.substring(0, len - 1);// remove the last '.'
		}

		// A child that is only a query steps back one level less; a negative result later appends
		// it straight to the parent.
		if (u.length() > 0 && u.charAt(0) == '?') {
			backdepth--;
		}
		if (isServlet) {
			backdepth++;
		}

		String head;

		// 加上某个到头,以防parent最后一位不是'/'的情况
		if (isServlet || parent.charAt(parent.length() - 1) == '\\'
				|| parent.charAt(parent.length() - 1) == '/') {
			head = parent;
		} else {
			// A parent ending in a page file name such as ".htm" steps back one more level to drop
			// the file name.
			if (!ispath(parent)) // 不是路径
			{
				backdepth++;

			} else { // 是路径
				// A directory-like parent with a directory-like child steps back one more level,
				// unless the parent is only scheme and host.
				if (ispath(u)) {
					if (!withOutQuery(parent)) { // 有其他路径
						backdepth++;
					}
				}
			}

			head = parent + "/";
		}

		// Searched from index 10 so the scheme's "//" is skipped; the backward walk never cuts at
		// or before this slash.
		int pathbegin = head.indexOf("/", 10);

		// 走到可移动的尽头
		String returl;
		if (backdepth > 0) {
			for (int i = head.length() - 2; i > pathbegin; i--) {
				char c = head.charAt(i);
				if (c == '\\' || c == '/') {
					backdepth--;
				}
				if (backdepth == 0) {
					head = head.substring(0, i + 1);
					break;
				}
			}
		}

		if (backdepth == 0) {
			returl = head + u;
		} else if (backdepth < 0) {
			returl = parent + u;
		} else {
			// More ".." steps than directories resolve to the host root.
			returl = head.substring(0, pathbegin + 1) + u;
		}

		// Without a query, a trailing separator is removed from the result.
		if (returl.length() > 0 && returl.indexOf("?") == -1) {
			char c = returl.charAt(returl.length() - 1);
			if (c == '/' || c == '\\') {
				returl = returl.substring(0, returl.length() - 1);
			}
		}

		return returl;
	}

	/**
	 * 判断是否是个路径
	 * 
	 * @param u
	 * @return
	 */
	private boolean ispath(String u) {
		// The text from the last '.' to the end must equal one of these extensions exactly, so
		// anything after the extension makes the string count as a path.
		int p = u.lastIndexOf('.');
		if (p != -1) {
			String e = u.substring(p);
			if (e != null
					&& (e.equalsIgnoreCase(".jsp") || e.equalsIgnoreCase(".asp")
							|| e.equalsIgnoreCase(".php")
							|| e.equalsIgnoreCase(".htm")
							|| e.equalsIgnoreCase(".shtml")
							|| e.equalsIgnoreCase(".html")
							|| e.equalsIgnoreCase(".cgi")
							|| e.equalsIgnoreCase(".aspx")
							|| e.equalsIgnoreCase(".dll")
							|| e.equalsIgnoreCase(".cfm")))
				return false;
		}
		return true;
	}

	/**
	 * 判断是否有其他upath
	 * 
	 * @param u
	 *            路径
	 * @return true 没有其他upath false 有其他upath
	 */
	private boolean withOutQuery(String u) {
		// True when the string starts with "http" and has no '/' from index 8 on, meaning it holds
		// only scheme and host.
		if (u.substring(0, 4).equalsIgnoreCase("http")
				&& u.indexOf('/', 8) == -1) {
			return true;
		} else {
			return false;
		}
	}

	public long getID() {
		return id;
	}

	public int getMatchNum() {
		return matchNum;
	}

	public long getParentid() {
		return parentid;
	}

	public String getTextMD5() {
		return textMD5;
	}

	public String getTitle() {
		return getAttribute("TITLE");
	}

	public void setMatchNum(int matchNum) {
		this.matchNum = matchNum;
	}

	public void setTextMD5(String textMD5) {
		this.textMD5 = textMD5;
	}

	public void setTitle(String title) {
		setAttribute("TITLE", title);
	}

	public void addMatchNum() {
		matchNum++;
	}

	public void decreaseMatchNum() {
		matchNum--;
	}

	public void save() {

	}

	/**
	 * Holds the string attributes; after getAttrFrom several links may share this same map.
	 */
	protected HashCfg attributes = new HashCfg();

	/**
	 * Created on the first putObject; getObject returns null until then.
	 */
	HashMap objMap;

	public String getAttribute(String key) {

		return attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String str) {
		attributes.puts(str);
	}

	public String getAttributeStr() {

		return attributes.toString();

	}

	public Set attrKeySet() {
		return attributes.keySet();
	}

	/**
	 * Prints the normalised address, the attribute map and the depth.
	 */
	public String toString() {
		StringBuffer strb = new StringBuffer(512);
		strb.append(urlstr);
		strb.append("[").append(attributes).append("]"); 
		strb.append("(depth=").append(String.valueOf(depth)).append(")");
		return strb.toString();
	}

	public synchronized void putObject(String key, Object obj) {
		if (key == null || obj == null)
			return;
		if (objMap == null) {
			objMap = new HashMap();
		}
		objMap.put(key, obj);

	}

	public Object getObject(String key) {
		if (objMap == null)
			return null;
		return objMap.get(key);
	}

	public void getAttrFrom(Link link) {

		// Shares the map object instead of copying it, so later changes made through either link
		// show up in both.
		attributes = link.attributes;
	}

	/**
	 * Takes 0 for unknown, 1 for an index page and 2 for an article page; setIndexURL(false)
	 * leaves it unchanged.
	 */
	int page_type = 0;// 0:unkown

	public void setIndexURL(boolean iu) {
		if (iu) {
			page_type = 1;
		}
	}

	public boolean isIndexURL() {
		if (page_type == 1)
			return true;
		return false;
	}

	public boolean isArticleURL() {
		if (page_type == 2)
			return true;
		return false;

	}

	public void setArticleURL() {
		page_type = 2;

	}

	public static void main(String[] args) throws MalformedURLException {

		Link link = new Link("http://www.163.com");
		link.setAttribute("11", "1111");
		link.setAttribute("date", "date");
		Link link1 = new Link("http://www.163.com");
		link1.getAttrFrom(link);
		System.out.println(link1);
		System.out.println(link1.createSubLink("123?a=b&c=&d", null, 1));

		System.out.println("&".endsWith("&&"));
	}

}

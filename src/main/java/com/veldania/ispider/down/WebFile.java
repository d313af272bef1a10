/*
 * Holds the result of downloading one Link: integer codes for file format, source type and page
 * type, the page text and its size, a modification date, a free-form attribute table and a
 * WfLogger for this file. Downloaders and extractors fill it through the setters and setAttribute,
 * and readers then get names for the codes, article fields and a text report. The article
 * accessors look in the attribute table first and fall back to a NewsHandler2 stored under
 * ARTICLE_TEXT_NewsHandler or to attributes of the Link. isDownErr reports failure when the page
 * type holds one of the error codes.
 */
package com.veldania.ispider.down;

import com.veldania.common.util.Convert;
import com.veldania.ispider.text.news.NewsHandler2;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WebFile {

	/**
	 * 构造函数
	 * @param l 所要下载的连接对象
	 */
	
	public WebFile(Link l) {
		link = l;
	}

	/**该文件属于什么类型(html、js、zip等)*/
	int filetype = 0;
	/**
	 * Format codes 1 to 8 for filetype; its starting value 0 maps to "UNKNOWN" in getFileTypeStr.
	 */
	public static final int HTML = 1;
	public static final int JS = 2;
	public static final int XML = 3;
	public static final int ZIP = 4;
	public static final int IMG = 5;
	public static final int DOC = 6;
	public static final int PDF = 7;
	public static final int PPT = 8;
	
	/**该文件属于什么site_type)*/
	int source_type;
	/**
	 * Source type codes step by ten; UNKNOWN, 0, is the value source_type starts with.
	 */
	public static final int UNKNOWN = 0;
	public static final int ST_NEWS = 10;
	public static final int ST_BBS = 20;
	public static final int ST_BLOG = 30;
	public static final int ST_MICROBLOG = 40;
	public static final int ST_SEARCH_ENGINE = 50;
	
	/**
	 * Holds one of the page codes 1 to 4 below, or one of the error codes 100 to 400 after a
	 * failed download; both ranges share this field, so their values must stay distinct.
	 */
	int page_type;
	/**该文件属于什么类型(首页、文章、评论等)*/
	public static final int INDEX_PAGE = 1;
	public static final int ARTICLE_PAGE = 2;
	public static final int COMMENT_PAGE = 3;
	public static final int ATTACHMENT_PAGE = 4;
	
	/** 错误代码 */
	public static final int CONNECT_ERROR = 100;
	public static final int HTTP_READ_ERROR = 200;
	public static final int HTTP_SAVE_ERROR = 300;
	public static final int Link_Illage_ERROR = 400;

	public void setFileType(int ft) {
		filetype = ft;
	}

	public int getFileType() {
		return filetype;
	}
	/**说明文件属于什么格式(html、js、zip等)*/
	public String getFileTypeStr() {
		// Any code outside 1 to 8, including the starting 0, gives "UNKNOWN".
		switch (filetype) {
			case HTML :
				return "HTML";
			case JS :
				return "JS";
			case XML :
				return "XML";
			case ZIP :
				return "ZIP";
			case IMG :
				return "IMG";
			case DOC :
				return "DOC";
			case PDF :
				return "PDF";
			case PPT :
				return "PPT";
			default :
				return "UNKNOWN";
		}
	}
	/**说明文件属于什么类型(首页、文章、评论等)*/
	public String getTypeStr() {
		// The source type picks the prefix and the page type the suffix, so ST_BBS with
		// COMMENT_PAGE gives "BBS_COMMENT"; an attachment page gives plain "ATTACHMENT" in every
		// listed family, and an unlisted page type gives the bare family name.
		switch (source_type) {
			case ST_NEWS:
				if (page_type == INDEX_PAGE)
					return "NEWS_INDEX";
				if (page_type == ARTICLE_PAGE)
					return "NEWS_ARTICLE";
				if (page_type == COMMENT_PAGE)
					return "NEWS_COMMENT";
				if (page_type == ATTACHMENT_PAGE)
					return "ATTACHMENT";
				return "NEWS";
			case ST_BBS:
				if (page_type == INDEX_PAGE)
					return "BBS_TOPIC_INDEX";
				if (page_type == ARTICLE_PAGE)
					return "BBS_ARTICLE";
				if (page_type == COMMENT_PAGE)
					return "BBS_COMMENT";
				if (page_type == ATTACHMENT_PAGE)
					return "ATTACHMENT";
				return "BBS";
			case ST_BLOG:
				if (page_type == INDEX_PAGE)
					return "BLOG_INDEX";
				if (page_type == ARTICLE_PAGE)
					return "BLOG_ARTICLE";
				if (page_type == COMMENT_PAGE)
					return "BLOG_COMMENT";
				if (page_type == ATTACHMENT_PAGE)
					return "ATTACHMENT";
				return "BLOG";
			case ST_MICROBLOG:
				if (page_type == INDEX_PAGE)
					return "MICROBLOG_INDEX";
				if (page_type == ARTICLE_PAGE)
					return "MICROBLOG_ARTICLE";
				if (page_type == COMMENT_PAGE)
					return "MICROBLOG_COMMENT";
				if (page_type == ATTACHMENT_PAGE)
					return "ATTACHMENT";
				return "MICROBLOG";
			case ST_SEARCH_ENGINE:
				if (page_type == INDEX_PAGE)
					return "SEARCH_ENGINE_INDEX";
				if (page_type == ARTICLE_PAGE)
					return "SEARCH_ENGINE_ARTICLE";
				if (page_type == COMMENT_PAGE)
					return "SEARCH_ENGINE_COMMENT";
				if (page_type == ATTACHMENT_PAGE)
					return "ATTACHMENT";
				return "SEARCH_ENGINE";
			case CONNECT_ERROR:
				return "CONNECT_ERROR";
			case HTTP_READ_ERROR:
				return "HTTP_READ_ERROR";
			case HTTP_SAVE_ERROR:
				return "HTTP_SAVE_ERROR";
			case Link_Illage_ERROR:
				return "Link_Illage_ERROR";
			// Reached for UNKNOWN and any other unlisted source type, so source 0 with
			// ARTICLE_PAGE gives "UNKNOWN_ARTICLE_PAGE".
			default:
				if (page_type == INDEX_PAGE)
					return "UNKNOWN_INDEX_PAGE";
				if (page_type == ARTICLE_PAGE)
					return "UNKNOWN_ARTICLE_PAGE";
				if (page_type == COMMENT_PAGE)
					return "UNKNOWN_COMMENT_PAGE";
				if (page_type == ATTACHMENT_PAGE)
					return "UNKNOWN_ATTACHMENT";
				return "UNKNOWN";
		}
	}

	/** 以数值的形式返回文件的页面类型，便于做判断 */
	public int getPageType() {
		return page_type;
	}
	/** 设置文件的页面类型 */
	public void setPageType(int pt) {
		page_type = pt;
	}
	/** 以数值的形式返回该文件属于什么site_type */
	public int getSourceType() {
		return source_type;
	}
	/** 设置该文件属于什么site_type */
	public void setSourceType(int st) {
		source_type = st;
	}
	/** 下载发生异常(错误)时返回true */
	public boolean isDownErr() {
		// Any page type other than the four error codes, including 0 before anything is set,
		// counts as success, and isDownOK returns the opposite of this.
		if (page_type == CONNECT_ERROR || page_type == HTTP_READ_ERROR
				|| page_type == HTTP_SAVE_ERROR||page_type == Link_Illage_ERROR)
			return true;
		return false;
	}

	/** 是否为执行java脚本文件 */
	public final boolean isJSFile() {
		if (filetype == JS)
			return true;
		return false;
	}
	/** 设置本文件为index页面 */
	public void setIndexPage(boolean b) {
		// Passing false leaves the current page type as it is rather than clearing it.
		if (b)
			page_type = INDEX_PAGE;
	}
	/**判断是否为索引页面*/
	public boolean isIndexPage() {
		if (page_type == INDEX_PAGE)
			return true;
		return false;
	}
	/**判断是否为论坛页面*/
	public boolean isBBSPage() {
		if (source_type == ST_BBS)
			return true;
		return false;
	}
	/** 判断是否为新闻正文页面 */
	public boolean isNewsArtical() {	
		if (source_type == ST_NEWS && page_type == ARTICLE_PAGE)
			return true;
		return false;
	}
	/** 判断是否为正文页面 */
	public boolean isArticle() {
		if (page_type == ARTICLE_PAGE)
			return true;
		return false;
	}

	Date lastModify;
	String html;
	long size;
	/**设置文件最后修改时间*/
	public void setLastModify(Date date) {
		lastModify = date;
	}

	public Date getLastModify() {
		return lastModify;
	}

	/**设置文件的text内容*/
	public void setHtml(String c) {
		html = c;
		// size counts characters, not bytes, and a null text leaves size at its previous value.
		if (html != null)
			size = html.length();
	}

	public long getSize() {
		return size;
	}

	/**获取下载文件对应的连接*/
	public Link getLink() {
		return link;
	}

	/**获取本文档的源代码*/
	public String getHtml() {
		return html;
	}

	Link link;

	/**
	 * Keyed by the String constants below and holding values of mixed types; readers cast what
	 * they get, so a value of the wrong type under a key fails with ClassCastException when read.
	 */
	Hashtable attrs = new Hashtable(16);

	public boolean needLinkAnalyse;//是否需要进行链接过滤分析。

	/**
	 * As the casts in the readers require, ARTICLE_TEXT caches a String, ARTICLE_TEXT_NewsHandler
	 * holds a NewsHandler2, ARTICLE_DATETIME a Date and IMAGE_LIST a List.
	 */
	public final static String ARTICLE_TEXT = "content";
	public final static String ARTICLE_HTML = "content.html";
	public final static String ARTICLE_TEXT_NewsHandler = "content_NewsHandler";
	public final static String ARTICLE_TITLE = "title";
	public final static String ARTICLE_RES = "res";
	public final static String ARTICLE_DATETIME = "datetime";
	public final static String IMAGE_LIST = "ARTICLE_IMAGE_LIST";
	public final static String IMAGE_FILE_LIST = "ARTICLE_IMAGE_FILE_LIST";
	public final static String ATTACHEMENT_FILENAME = "ATTACHEMENT_FILENAME";

	/**返回属性，包括文章：正文ARTICLE_TEXT/标题ARTICLE_TITLE/日期ARTICLE_DATETIME等*/
	public Object getAttribute(String key) {
		return attrs.get(key);
	}

	public void setAttribute(String key, Object obj) {
		// Hashtable throws NullPointerException on null keys or values, so nulls are ignored here,
		// which also means storing null cannot remove an entry.
		if (key == null || obj == null)
			return;
		attrs.put(key, obj);
	}

	public Set getAttrKeySet() {
		return attrs.keySet();
	}

	public static boolean isArticleType(int t) {
		// Attachment pages count as articles here, while isArticle accepts only ARTICLE_PAGE.
		if (t == ARTICLE_PAGE || t == ATTACHMENT_PAGE)
			return true;
		return false;
	}

	/** 网页是否已下载 出错时返回false*/
	public boolean isDownOK() {
		return !isDownErr();
	}

	public String getTextTitle() {
		String t = (String)getAttribute(ARTICLE_TITLE);
		if ( t != null)
			return t;
		// Falls back to the title carried by the link when no title attribute was stored.
		return link.getTitle();
	}

	/** 获得文章正文文本内容 */
	public String getTextContent() {
		return getTextContent(false);
	}

	/** 获得文章正文文本内容 若保留文章未重新解析需格式化重置下textContent
	 * content属性为空会者通过类处理器  获取内容重置
	 */
	public String getTextContent(boolean format) {

		// Uses the cached ARTICLE_TEXT unless format is true or nothing is cached; in that case it
		// asks the stored NewsHandler2 again and caches a non-null result. Without a handler the
		// cached value, possibly null, comes back unchanged.
		String at = (String)getAttribute(ARTICLE_TEXT);
		if (format || at == null) {
			NewsHandler2 nh = (NewsHandler2) getAttribute(ARTICLE_TEXT_NewsHandler);
			if (nh != null) {
				at = nh.getContent();
				if (at != null)
					setAttribute(ARTICLE_TEXT, at);
			}
		}
		return at;
	}

	/** 获得文章含有图片的的正文文本内容 */
	public String getTextContentWithImage() {
		return getTextContentWithImage(false);
	}

	/** 获得文章含有图片的的正文文本内容 若保留文章 参数格式化重置下textContent
	 * content属性为空会者通过类处理器  获取内容重置
	 */
	public String getTextContentWithImage(boolean format) {
		// Caches into the same ARTICLE_TEXT key as getTextContent, so afterwards a plain
		// getTextContent() returns the text with images, and the other way round.
		String at = (String)getAttribute(ARTICLE_TEXT);
		if (format || at == null) {
			NewsHandler2 nh = (NewsHandler2) getAttribute(ARTICLE_TEXT_NewsHandler);
			if (nh != null) {
				at = nh.getContentWithImage();
				if (at != null)
					setAttribute(ARTICLE_TEXT, at);
			}
		}
		return at;
	}

	public Date getTextDatetime() {
		// Lookup order is the stored datetime attribute, then the link's url_date, then its
		// datetime_index; a link string goes through Convert.getlong and is taken as milliseconds
		// since the epoch.
		Date d = (Date)getAttribute(ARTICLE_DATETIME);
		if (d != null)
			return d;
		String s = link.getAttribute("url_date"); //这是url 的时间
		if (s != null)
		{
			return new Date(Convert.getlong(s));
		}

		//最后的机会是取link中保存的时间
		s = link.getAttribute("datetime_index");
		if (s != null)
		{
			return new Date(Convert.getlong(s));
		}

		return null;
	}

	public String getTextURL() {
		return getLink().getUrlStr();
	}

	public List getTextImages() {
		return (List)getAttribute(IMAGE_LIST);
	}

	/**判断文件能否被扫描。*/
	public boolean isScanable() {
		// Only the text formats JS, HTML and XML qualify; the other formats and the unset 0 do
		// not.
		if (filetype == JS || filetype == HTML || filetype == XML )
			return true;
		return false;
	}

	/** 返回下载文件的文本内容 */
	public String getContent() {
		return getHtml();
	}

	/**返回下载文件的详细信息且已下载的信息也一并返回*/
	public String getDownDetail() {
		// 10240 is only the starting capacity, and the buffer grows past it as needed; the fields
		// come first, one per line, followed by the attributes.
		StringBuffer strb = new StringBuffer(10240);
		strb.append("link=").append(link).append("\n");
		strb.append("filetype=").append(getFileTypeStr()).append("\n");
		strb.append("type=").append(getTypeStr()).append("\n");
		strb.append("lastModify=").append(lastModify).append("\n");
		strb.append("size=").append(size).append("\n");
		appendAttrsToDownDetail(strb);
		return strb.toString();
	}

	private void appendAttrsToDownDetail(StringBuffer strb) {
		// Keys shown elsewhere or left out (text, title, datetime, image list, attachment name)
		// are skipped, and every other key prints through toString, including content.html and the
		// NewsHandler2 object; Hashtable iteration order is unspecified, so attribute order can
		// vary.
		Iterator it = attrs.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key.equals(ARTICLE_TEXT))
				continue;
			if (key.equals(ARTICLE_TITLE))
				continue;
			if (key.equals(ARTICLE_DATETIME))
				continue;
			if (key.equals(IMAGE_LIST))
				continue;
			if (key.equals(ATTACHEMENT_FILENAME))
				continue;
			// BBS_POST and ELES_LIST must hold a List of HashMap and TOPIC_LIST a List of
			// Hashtable, or the casts throw; records are numbered from 1 and each map entry prints
			// as a key line followed by a value line.
			if ("BBS_POST".equals(key))
			{
				List l = (List)attrs.get(key);
				strb.append("+++ ").append(key).append(" 共有").append(l.size()).append("条记录+++\n");
				for(int i=0;i<l.size();i++)
				{
					strb.append("----").append(i+1).append("----\n");
					HashMap m = (HashMap)l.get(i);
					
					Iterator mit = m.keySet().iterator();
					while (mit.hasNext()) {
						String k = (String) mit.next();
						strb.append("------").append(k).append("------\n");
						strb.append("======").append(m.get(k)).append("======\n");
					}
				}
			}
			else if ("TOPIC_LIST".equals(key) ) 
			{
				List l = (List)attrs.get(key);
				strb.append("+++ ").append(key).append(" 共有").append(l.size()).append("条记录+++\n");
				for(int i=0;i<l.size();i++)
				{
					strb.append("----").append(i+1).append("----\n");
					Hashtable m = (Hashtable)l.get(i);
					
					Iterator mit = m.keySet().iterator();
					while (mit.hasNext()) {
						String k = (String) mit.next();
						strb.append("------").append(k).append("------\n");
						strb.append("======").append(m.get(k)).append("======\n");
					}
				}
			}
			else if ("ELES_LIST".equals(key) ) 
			{
				List l = (List)attrs.get(key);
				strb.append("+++ ").append(key).append(" 共有").append(l.size()).append("条记录+++\n");
				for(int i=0;i<l.size();i++)
				{
					strb.append("----").append(i+1).append("----\n");
					HashMap m = (HashMap)l.get(i);
					
					Iterator mit = m.keySet().iterator();
					while (mit.hasNext()) {
						String k = (String) mit.next();
						strb.append("------").append(k).append("------\n");
						strb.append("======").append(m.get(k)).append("======\n");
					}
				}
			}
			else
				strb.append(key).append("=").append(attrs.get(key)).append("\n");
		}
	}

	/**从文章内容中删除对应图片信息*/
	public void removeImageFromContent(String im) {
		// Only the handler's content changes; an ARTICLE_TEXT value already cached keeps the image
		// until a call with format true reloads it.
		NewsHandler2 nh = (NewsHandler2) getAttribute(ARTICLE_TEXT_NewsHandler);
		if (nh != null)
			nh.removeimage(im);
	}

	/**
	 * Each WebFile starts with its own logger; setWLog replaces it, and getLogInfo reads whichever
	 * logger is current.
	 */
	WfLogger wlog = new WfLogger();

	public String getLogInfo() {
		return wlog.getLog();
	}

	public WfLogger getWLog() {
		return wlog;
	}

	public void setWLog(WfLogger wl) {
		wlog = wl;
	}
}

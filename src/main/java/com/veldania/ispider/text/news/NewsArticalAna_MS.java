/*
 * Analyses an article whose body is spread over several pages. The first page's fields are
 * extracted as in NewsArticalAna_M, but its content HTML is held back until the sub pages have
 * been analysed. Sub-page links are found with the page.A.format pattern and built with the
 * page.A.href mask. They are analysed through the crawler's SourceDown when the analyser field is
 * set, and otherwise fetched directly and run through NewsArticalAna_M. Each sub page's handler,
 * or failing that its text and images, is appended to the first page's NewsHandler2, and all
 * pages' content HTML is concatenated into "content.html". getRealSource is a hook that lets
 * subclasses rewrite the page before matching.
 */
package com.veldania.ispider.text.news;

import com.veldania.common.util.Convert;
import com.veldania.common.util.DiskFile;
import com.veldania.common.util.MatchDate;
import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 新闻正文内容解析，正文分多页且有递增参数或分多篇文章分页
 * 
 *
 */
public class NewsArticalAna_MS
		extends NewsArticalAna_M
{

	/**
	 * @see com.veldania.ispider.text.ana.Analyser#analyse(com.veldania.ispider.down.WebFile,
	 *      java.lang.String, java.util.Properties)
	 */
	@Override
	public int analyse(WebFile webFile, String setting,
			Properties configProperties)
	{
		// The image settings are used only when the merged content handler is built after the sub
		// pages are collected.
		int minimgw = Convert.getint((String) configProperties
				.get("image_attachment.down.image.minimumWidth"));
		boolean downimage = false;
		if (configProperties != null)
		{
			downimage = Convert
					.getboolean((String) configProperties
							.get("image_attachment.down"));
		}
		HashCfg htable = new HashCfg(setting, "\n");
		SpiderExpr expr = new SpiderExpr(htable.get("expr"), 0, false);

		// Runs before the content is read, so a subclass can change what the pattern is matched
		// against. Here the page comes back unchanged.
		webFile = getRealSource(webFile, htable);

		String content = webFile.getContent();
		if (content == null)
			return FAILURE;
		SpiderMatch source = new SpiderMatch(content, !htable
				.getOfboolean("ignoreBlank"));
		String[] parts = Convert.split(htable.get("element"), ",");
		if (parts == null)
			return FAILURE;
		List elements = expr.pickUp(source);
		if (elements.size() == 0)
		{
			webFile.setAttribute("NewsArticalAna_M.ERROR", "匹配出错");
			return FAILURE;
		}
		String value;
		// contenthtml holds only the first page's content HTML. htmlbuf collects that HTML
		// followed by each sub page's HTML in the order the pages were found.
		String contenthtml = null;
		StringBuffer htmlbuf = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			value = htable.get(parts[i]);
			value = assemble(value, elements);
			if ("datetime".equals(parts[i]))
			{
				// Unlike the parent, this strips tags before parsing the date, so markup around
				// the date text does not stop it from parsing.
				value = Convert.removeTag(value);
				String dateFormat = htable.get("datetime.format");
				Date date = MatchDate.getDate(value, dateFormat);
				if (date == null)
				{
					webFile.setAttribute("NewsArticalAna_M.ERROR", "时间格式解析错误");
					return FAILURE; // 时间错误，不保存此网页
				}
				webFile.setLastModify(date);
				webFile.setAttribute("datetime", date);
			}
			else if ("content".equals(parts[i]))
			{ // 第一页的内容
				// 在这里不马上处理，最后放一块处理
				contenthtml = value;
				htmlbuf.append(value);
				// This first-page value is replaced later by the concatenation of all pages when
				// content was among the elements.
				webFile.setAttribute("content.html", value);
			}
			else
			{
				webFile.setAttribute(parts[i], Convert.removeTag(value));
			}
		}
		List subs;
		// The analyser field selects the crawler path. When it is null, the standalone path
		// downloads and analyses sub pages directly.
		if (analyser != null)
			subs = this.matchPages(webFile, htable, source);
		else
			subs = this.matchPages_debug(webFile, htable, source, setting,
					configProperties); // 测试用

		// Sub pages are still searched when content was not listed as an element, but nothing is
		// merged from them.
		if (contenthtml != null)
		{
			boolean addLink = htable.getOfboolean("addLinkOfContentToPool");
			NewsHandler2 nh = new NewsHandler2(this, webFile, addLink,
					downimage, minimgw);
			HtmlParse hp = new HtmlParse(nh);
			hp.parse(contenthtml);
			if (subs != null && subs.size() != 0)
			{
				for (int i = 0; i < subs.size(); i++)
				{
					WebFile wf = (WebFile) subs.get(i);
					// NewsArticalAna_M stores its handler under this key, so a sub page analysed
					// by it is merged handler to handler.
					NewsHandler2 nh2 = (NewsHandler2) wf
							.getAttribute("content_NewsHandler");
					if (nh2 != null)
					{
						nh.append(nh2);
					}
					else
					{
						// Without a stored handler, only the sub page's plain text and its image
						// list attribute are appended.
						nh.appendContent(wf.getTextContent());

						List imglist = (List) wf
								.getAttribute("ARTICLE_IMAGE_LIST");
						nh.appendImageList(imglist);
					}
					String value2 = (String) wf.getAttribute("content.html");
					if (value2 != null)
						htmlbuf.append(value2);
				}
				webFile.setAttribute("content_NewsHandler", nh);
			}
			else
			{
				webFile.setAttribute("content_NewsHandler", nh);
			}
			// content.html ends up holding the first page's HTML followed by each sub page's HTML.
			webFile.setAttribute("content.html", htmlbuf.toString());
		}
		webFile.setPageType(WebFile.ARTICLE_PAGE);
		webFile.needLinkAnalyse = htable.getOfboolean("addLinkOfContentToPool");
		return SUCCESS;
	}

	/**
	 * The base version returns the page unchanged.
	 */
	protected WebFile getRealSource(WebFile webFile, HashCfg htable)
	{
		return webFile;
	}

	/**
	 * 页面匹配，选出此文章分页的所有子页面地址
	 */
	protected List matchPages_debug(WebFile webFile, HashCfg htable,
			SpiderMatch source, String configString,
			Properties configProperties)
	{
		// page.A.format is the pattern that finds pagination links, and page.A.href is the mask
		// that builds each URL from its captures. Without both, no sub pages are searched.
		String format = htable.get("page.A.format");
		String href = htable.get("page.A.href");
		if (format == null || href == null)
			return null;
		String content = webFile.getContent();
		if (content == null)
			return null;
		SpiderExpr pageExpr = new SpiderExpr(format, 0, true);
		int len;
		List elements = new ArrayList(8);
		List subs = new ArrayList();
		// Every offset is tried. After a match, j jumps to the last matched character, so scanning
		// resumes right after the match. For example, a 30-character match at 100 resumes at 130.
		for (int j = 0; j < content.length(); j++)
		{
			elements.clear();
			len = pageExpr.match(source, j, elements);
			if (len > 0)
			{
				j += len - 1;
				String url = assemble(href, elements);
				// A URL already held by a collected sub page is skipped, compared
				// case-insensitively.
				if (isExist(url, subs))
					continue;
				Link sub = webFile.getLink().createSubLink(url, null, 1);
				WebFile wf;
				try
				{
					System.out.println("=======>" + sub.getUrlStr());
					wf = Web.read(sub.getUrlStr());
					NewsArticalAna_M ana = new NewsArticalAna_M();
					ana.analyse(wf, configString, configProperties);
					subs.add(wf);
					putLinkToPool(sub);
				}
				catch (Exception e)
				{
				}
			}
		}
		return subs;
	}

	protected List matchPages(WebFile webFile, HashCfg htable,
			SpiderMatch source)
	{
		// Sub links are given this marker below, so a sub page analysed again by this class
		// returns here without searching for further pages.
		Object ob = webFile.getLink().getAttribute("NO_SUB_PAGE");
		if (ob != null)
			return null;
		String format = htable.get("page.A.format");
		String href = htable.get("page.A.href");
		if (format == null || href == null)
			return null;
		String content = webFile.getContent();
		if (content == null)
			return null;
		SpiderExpr pageExpr = new SpiderExpr(format, 0, true);
		int len;
		List elements = new ArrayList(8);
		// Sub pages go through the crawler's SourceDown: the link is handed to its link pool and
		// download mark, and analysePage produces the page.
		SourceDown sd = analyser.sourcedown;

		List subs = new ArrayList();
		for (int j = 0; j < content.length(); j++)
		{
			elements.clear();
			len = pageExpr.match(source, j, elements);
			if (len > 0)
			{
				// j skips past the matched text, the same as in matchPages_debug.
				j += len - 1;
				String url = assemble(href, elements);
				if (isExist(url, subs))
					continue;
				Link sub = webFile.getLink().createSubLink(url, null, 1);
				// Marks the sub link so its own analysis does not look for pagination again.
				sub.setAttribute("NO_SUB_PAGE", "1");
				sd.linkpool.noDown(sub);
				try
				{
					sd.downmark.setDownAs(sub, WebFile.ARTICLE_PAGE);
				}
				catch (Exception e)
				{
				}
				WebFile wf = sd.analysePage(sub);
				subs.add(wf);
			}
		}
		return subs;
	}

	/**
	 * A linear scan over the sub pages collected so far. It returns true when a page's link URL
	 * equals url, ignoring case, and returns false for an empty list.
	 */
	protected boolean isExist(String url, List subs)
	{
		if (subs.size() > 0)
		{
			for (int i = 0; i < subs.size(); i++)
			{
				WebFile wf = (WebFile) subs.get(i);
				String wfurl = wf.getLink().getUrlStr();
				if (url.equalsIgnoreCase(wfurl))
				{
					return true;
				}
			}
		}
		else
		{
			return false;
		}
		return false;
	}

	@Override
	protected String assemble(String mask, List elements)
	{
		StringBuffer strb = new StringBuffer(128);
		if (mask == null)
			return null;
		if (elements == null)
			return null;
		int e, b, p, i;
		String s;
		p = 0;
		b = mask.indexOf("<$", p);
		while (b >= 0)
		{
			if (b > p)
				strb.append(mask.substring(p, b));
			e = mask.indexOf("$>", b);
			if (e == -1)
			{
				p = b;
				break;
			}
			s = mask.substring(b + 2, e);
			i = Convert.getint(s);
			if (i < elements.size())
			{
				s = (String) elements.get(i);
				strb.append(s);
			}
			else
			{
				strb.append(mask.substring(b, e + 2));
			}
			p = e + 2;
			b = mask.indexOf("<$", p);
		}
		strb.append(mask.substring(p));
		return strb.toString();
	}
	public static void main(String[] argv) throws Exception
	{
		WebFile webFile = Web
				.read("http://news.sina.com.cn/c/2007-04-12/101812761218.shtml");
		NewsArticalAna_MS ana = new NewsArticalAna_MS();
		Properties prop = new Properties();
		prop.setProperty("image_attachment.down", "true");
		// Reads the setting string from a local file instead of embedding it.
		String arc = new String(DiskFile.read("G:\\", "testsina.txt"));
		int r = ana.analyse(webFile, arc, prop);
		System.out.println("r=" + r);
		System.out.println(webFile.getDownDetail());
		System.out.println("image="
				+ webFile.getAttribute("ARTICLE_IMAGE_LIST"));
		System.out.println("text=" + webFile.getTextContent());
	}

}

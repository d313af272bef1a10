/*
 * Extracts article fields from a downloaded page using a pattern and per-field masks given in a
 * newline-separated setting string. analyse matches the page once with the "expr" pattern and
 * fills each field named in "element" from the captured pieces through assemble. The "datetime"
 * field becomes a Date and the page's last-modified time, "content" is parsed with a NewsHandler2
 * that collects text and images, and any other field is stored with tags removed. On success the
 * page is marked as an article page. main is a manual run against one live page.
 */
package com.veldania.ispider.text.news;

import com.veldania.common.util.Convert;
import com.veldania.common.util.MatchDate;
import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * 新闻正文内容解析
 */
public class NewsArticalAna_M extends Analyser
{
	/**
	 * @see com.veldania.ispider.text.ana.Analyser#analyse(com.veldania.ispider.down.WebFile,
	 *      java.lang.String, java.util.Properties)
	 */
	@Override
	public int analyse(WebFile webFile, String setting,
			Properties configProperties)
	{
		// The minimum image width and the download flag read here are passed unchanged to
		// NewsHandler2 when the content field is parsed.
		int minimgw = Convert.getint((String) configProperties
				.get("image_attachment.down.image.minimumWidth"));
		boolean downimage = false;
		if (configProperties != null)
		{
			downimage = Convert
					.getboolean((String) configProperties
							.get("image_attachment.down"));
		}
		// Keys read from the settings are expr, ignoreBlank, element, one mask per element name,
		// datetime.format and addLinkOfContentToPool.
		HashCfg htable = new HashCfg(setting, "\n");
		SpiderExpr expr = new SpiderExpr(htable.get("expr"), 0, false);
		String content = webFile.getContent();
		if (content == null)
			return FAILURE;
		// The flag is inverted, so ignoreBlank=true passes false to SpiderMatch.
		SpiderMatch source = new SpiderMatch(content, !htable
				.getOfboolean("ignoreBlank"));
		String[] parts = Convert.split(htable.get("element"), ",");
		if (parts == null)
			return FAILURE;
		// An empty capture list means the pattern did not match, so an error attribute is set on
		// the page and nothing else is stored.
		List elements = expr.pickUp(source);
		if (elements.size() == 0)
		{
			webFile.setAttribute("NewsArticalAna_M.ERROR", "匹配出错");
			return FAILURE;
		}
		String value;
		// Fields are handled in the order listed in "element", so a bad date aborts only after the
		// fields listed before it are already stored.
		for (int i = 0; i < parts.length; i++)
		{
			value = htable.get(parts[i]);
			// Each field's configured value is a mask such as "<$1$>" that assemble fills from the
			// captures.
			value = assemble(value, elements);
			if ("datetime".equals(parts[i]))
			{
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
			{
				// The raw HTML is kept before parsing, and multi-page analysers later concatenate
				// it with the sub pages' HTML.
				webFile.setAttribute("content.html", value);
				boolean addLink = htable.getOfboolean("addLinkOfContentToPool");
				NewsHandler2 nh = new NewsHandler2(this, webFile, addLink,
						downimage, minimgw);
				HtmlParse hp = new HtmlParse(nh);
				hp.parse(value);
				// The handler itself is stored so a multi-page analyser can merge this page's
				// parsed text and images into the first page's handler.
				webFile.setAttribute("content_NewsHandler", nh);
				List imglist = nh.getImageList();

				if (imglist != null)
				{
					webFile.setAttribute("ARTICLE_IMAGE_LIST", imglist);
				}

			}
			else
			{
				webFile.setAttribute(parts[i], Convert.removeTag(value));
			}
		}
		webFile.setPageType(WebFile.ARTICLE_PAGE);
		// The same setting that lets NewsHandler2 add content links also marks the page for link
		// analysis.
		webFile.needLinkAnalyse = htable.getOfboolean("addLinkOfContentToPool");
		return SUCCESS;
	}

	/**
	 * Replaces each "<$n$>" in the mask with capture n. For example, "a<$1$>b" with captures
	 * ["x","y"] gives "ayb". A null mask or a null capture list returns null.
	 */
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
			// With no closing "$>", p is set back to the "<$", so the append after the loop copies
			// the rest of the mask literally.
			if (e == -1)
			{
				p = b;
				break;
			}
			s = mask.substring(b + 2, e);
			i = Convert.getint(s);
			// An index past the last capture keeps the placeholder as it is, so "<$9$>" with 5
			// captures stays "<$9$>" in the result.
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
		WebFile webFile = Web.read("http://news.sina.com.cn/c/p/2007-06-15/132513237941.shtml");
		NewsArticalAna_M ana = new NewsArticalAna_M();
		Properties prop = new Properties();
		prop.setProperty("image_attachment.down", "true");
		String arc = "expr=[*]<div id=\"artibodyTitle\">[*]<div class=\"from_info\">http://www.sina.com.cn [*] <span class=\"linkRed02\">[*]<div class=\"artibody\" id=\"artibody\">[*]<!--正文内容结束-->\n"
				+ "ignoreBlank=true\n"
				+ "element=title,datetime,content\n"
				+ "title=<$1$>\n"
				+ "datetime=<$2$>\n"
				+ "datetime.format=yyyy年MM月dd日HH:mm\n"
				+ "content=<$4$>\n"
				+ "addLinkOfContentToPool=false\n"
				+ "addLinkOfPageToPool=false\n";
		int r = ana.analyse(webFile, arc, prop);
		System.out.println("r=" + r);
		System.out.println(webFile.getDownDetail());
			System.out.println("image="+webFile.getAttribute("ARTICLE_IMAGE_LIST"));
		System.out.println("text=" + webFile.getTextContentWithImage());
	}
}

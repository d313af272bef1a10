/*
 * Extracts the fields of a news article page from a WebFile, driven by a newline-separated
 * setting. Element names are processed in the order listed, and each is cut out as the text
 * between its configured prefix and suffix. The search for each field restarts shortly before the
 * point where the previous one ended. A required field that cannot be found fails the whole page,
 * while an optional one is skipped. Content is stored as raw HTML and also parsed by a
 * NewsHandler2; datetime is turned into a Date; other fields are stored as the text NewsHandler
 * extracts.
 */
package com.veldania.ispider.text.news;

import com.veldania.common.util.Convert;
import com.veldania.common.util.MatchDate;
import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.SpiderDateFormat;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * <pre>
 * <br> 用于提取新闻正文 配置文件范例
			 * element=title,content,CHANNEL,COMMENT_URL
			 * notnull=title,content 
			 * title.prefix=<tr><th class=f24><font color=#05006C><h1>
			 * title.suffix=</h1></font>
			 * content.prefix=<tr><td class=l17><font id=\"zoom\" class=f14> 
			 * content.suffix=<br clear=all>
			 * COMMENT_URL.prefix=</a></form></td><td align=right>&nbsp;【<a href="
			 * COMMENT_URL.suffix=">评论</a>】
			 * CHANNEL.prefix=<p>　　相关专题：
			 * CHANNEL.suffix=</a></p>	
	 * 支持对文本中存在图片（image_attachment.down=true）的处理</br>
 * </pre>

 */
public class NewsArticalAna extends Analyser {

	/**
	 * Set from image_attachment.down in each analyse call and passed to both handler types.
	 */
	boolean downimage;

	/**
	 * The minimum image width passed to the handlers; it is 0 when no properties are given.
	 */
	int minimgw;

	public NewsArticalAna() {
	}

	public int analyse(WebFile file, String setting, Properties props) {
		
        // These are reset on every call because they are instance fields, so a value from an
        // earlier page must not carry over.
        downimage = false;
        minimgw = props != null ? Convert.getint((String) props.get("image_attachment.down.image.minimumWidth")) : 0;
        
		if (props != null) {
			if (Convert.getboolean((String) props.get("image_attachment.down"))) {
				downimage = true;
			}
		}
		
		HashCfg config = new HashCfg(setting, "\n");

		String[] elems = Convert.split(config.get("element"), ",");
		if (elems == null) {
			return FAILURE;
		}
		// With no notnull entry every element is optional.
		String notNull = config.get("notnull");
		if (notNull == null) {
			notNull = "";
		}

		


		// The offset in the content where the next element's prefix search starts.
		int p = 0;
		String html = file.getContent();
		if (html == null) {
			return FAILURE;
		}
		SpiderMatch match = new SpiderMatch(html);
		
		for (int i = 0; i < elems.length; i++) {	
			p=matchElement(match,config,file,elems[i],notNull,p);
			if(p==-1){
				return FAILURE;
			}
			// For example, an element ending at 950 makes the next search start at 750, and one
			// ending at 120 makes it start at 0. A skipped optional element returns p unchanged,
			// so the start still moves back another 200.
			if(p>200)
			p=p-200;
			else p=0;
			/**
			 * 从上一个标签的结束处，向前退200字节开始新的配置匹配
			 */
		}

		file.setPageType(WebFile.ARTICLE_PAGE);
		file.needLinkAnalyse = false;
		return SUCCESS;
	}

	
	private int matchElement(SpiderMatch match,HashCfg config,WebFile file,
			String elem,String notNull,int p) {
		// Being required is a substring test on the raw notnull string, not a match against a
		// split list: notnull=subtitle would also make title required.
		boolean isnotnull = (notNull.indexOf(elem) != -1);

		String prefix = config.get(elem + ".prefix");
		if (prefix == null || prefix.length() == 0) {
			if (isnotnull) {
				debug_error(elem + ".prefix is undefined");
				return -1;
			} else {
				return p;
			}
		}

		SpiderExpr prefixExpr = new SpiderExpr(prefix, 0, true);
		// The value starts right after the prefix match, which is searched for from p onward.
		int prefixEnd = prefixExpr.indexInEnd(match, p);
		
		if(prefixEnd==-1){
			if (isnotnull) {
				debug_error(elem + ".prefix match nothing");
				return -1;
			} else {
				return p;
			}
		}
		
		
		String suffix = config.get(elem + ".suffix");
		if (suffix == null || suffix.length() == 0) {
			if (isnotnull) {
				debug_error(elem + ".suffix is undefined");
				return -1;
			} else {
				return p;
			}

		}
		
		SpiderExpr suffixExpr = new SpiderExpr(suffix, 0, true);
		
		// The value ends where the suffix begins; the element ends after it.
		int suffixBegin = suffixExpr.indexIn(match, prefixEnd);
		// A failed suffix search stays -1 instead of being added to a match length.
		int suffixEnd = suffixBegin == -1 ? -1 : suffixBegin + suffixExpr.match(match, suffixBegin);
		if (suffixEnd == -1) {
			if (isnotnull) {
				debug_error(elem + ".suffix match nothing");
				return -1;
			} else {
				return p;
			}

		}

		
		
		
		// The value is cut from the same content string the matcher was built on, from the end of
		// the prefix to the start of the suffix.
		String res = file.getContent().substring(prefixEnd, suffixBegin);
		

		// The raw HTML is kept under content.html, and the parsing NewsHandler2 is stored rather
		// than plain text; addLinkOfContentToPool decides its link handling.
		if (elem.equals("content")) {
			file.setAttribute("content.html", res);
			putToFileWithoutTag_content(file, res, elem,  config.getOfboolean("addLinkOfContentToPool"));
		} else if ( "datetime".equals(elem) ) {
			putDateToFile(file, res, config);
			if(isnotnull){
				if(file.getAttribute("datetime")==null){
					return -1;
				}
			}
		}
		else {
			putToFileWithoutTag(file, res, elem,false);
		}
		// Returning the position after the suffix lets the next element start from there, less
		// 200.
		return suffixEnd;
	}



	/**
	 * Setting datetime.expr selects the expression-and-template path; otherwise the whole stripped
	 * value is matched against datetime.format.
	 */
	private void putDateToFile(WebFile file,String res, HashCfg config) {
		String e = config.get("datetime.expr");
		if(e==null||e.length()==0){
			putDateToFileByFormat(file,res,config);
			}
			else{
				putDateToFileByExpr(file,res,config);
			}
		
	}
	
	private void putDateToFileByFormat(WebFile file,String res, HashCfg config) {
		
		String s = Convert.removeTag(res);
		if (s == null) {
			return ;
		}
		String f = config.get("datetime.format");
		
		// A null Date leaves the file unchanged, so only the required check in matchElement can
		// fail the page.
		Date d = MatchDate.getDate(s, f);
		if(d!=null){
			file.setLastModify(d);
			file.setAttribute("datetime", d);
		}
	}
	
	private void putDateToFileByExpr(WebFile file,String res, HashCfg config) {

		String s = Convert.removeTag(res);
		if (s == null) {
			return ;
		}
		
		String e = config.get("datetime.expr");
		SpiderExpr expr = new SpiderExpr(e);
		
		// The pieces the expression picks up fill the datetime.str template through assemble. A
		// parse exception is swallowed, so the datetime attribute simply stays unset.
		List l = expr.pickUp(s);
		String p = config.get("datetime.str");
		
		String str = assemble(p,l);
		if(str==null) {
			return;
		}
		
		String f = config.get("datetime.format");
		
		try {
			SpiderDateFormat df = new SpiderDateFormat(f);
			Date d = df.parse(str);
			if (d != null) {
				file.setLastModify(d);
				file.setAttribute("datetime", d);
			}
		} catch (Exception e1) {

		}

	}
	

	  
	/**
	 * Replaces each <$n$> in f with params.get(n). For example, "<$0$>-<$1$>-<$2$>" with pieces
	 * 2004, 11 and 28 gives "2004-11-28". An index at or beyond the list size leaves the
	 * placeholder text as it is, and a null f or null list returns null.
	 */
	protected String assemble(String f,List params){
    	
    	StringBuffer strb= new StringBuffer(128);
		if (f == null)
			return null;
		if (params == null)
			return null;

		int start = 0;
		int found = f.indexOf("<$", start);

		while (found >= 0) {
			if (found > start)
				strb.append(f.substring(start, found));

			int end = f.indexOf("$>", found);
			if (end == -1) { //没有找到结束标志
				// Setting start to found makes the final append copy the rest of f, including the
				// unclosed "<$".
				start = found;
				break;
			}

			int key = Convert
					.getint(f.substring(found + 2, end));
			if (key < params.size()) {
				String v = (String) params.get(key);
				strb.append(v);

			} else {
				strb.append(f.substring(found, end + 2));
			}
			start = end + 2;
			found = f.indexOf("<$", start);
		}
		strb.append(f.substring(start));

		return strb.toString();		
    }
	  
	


	
	
	
	
	/**
	 * Used for every field except content and datetime, always with link adding off. The handler's
	 * extracted text is stored under the element's own name.
	 */
	private void putToFileWithoutTag(WebFile file, String content, String elem,boolean addlink) {
		NewsHandler th = new NewsHandler(this,file,addlink,downimage,minimgw);
		HtmlParse parse = new HtmlParse(th);
		parse.parse(content);

		file.setAttribute(elem, th.getContent());
		
	}


	private void putToFileWithoutTag_content(WebFile file, String content, String elem,boolean addlink) {
		NewsHandler2 th = new NewsHandler2(this,file,addlink,downimage,minimgw);
		HtmlParse parse = new HtmlParse(th);
		parse.parse(content);
		file.setAttribute("content_NewsHandler", th);
		
	}
	
	
	/**
	 * Demo that fetches a page, runs a fixed setting with no properties, and prints two
	 * attributes.
	 */
	public static void main(String[] argv) throws Exception {
		WebFile file = Web.read("http://news.sina.com.cn/c/2004-11-28/22464372844s.shtml");
		NewsArticalAna ana = new NewsArticalAna();
		
		String tempstr="element=title,content,CHANNEL,COMMENT_URL\n"
			
			+ "notnull=title,content\n"
			+ "title.prefix=<tr><th class=f24><font color=#05006C><h1>\n"
			+ "title.suffix=</h1></font>\n"
			+ "content.prefix=<tr><td class=l17><font id=\"zoom\" class=f14>\n"
			+ "content.suffix=<br clear=all> \n"
			+ "COMMENT_URL.prefix=</form></td><td align=right>&nbsp;【<a href=\n"
			+ "COMMENT_URL.suffix=>评论</a>】\n"
			+ "CHANNEL.prefix=<p>　　相关专题：\n"
			+ "CHANNEL.suffix=</a></p>";
		
		ana.analyse(file,tempstr,null);
		
		System.out.println(file.getAttribute("title"));
		System.out.println(file.getAttribute("content"));
		
	}

}

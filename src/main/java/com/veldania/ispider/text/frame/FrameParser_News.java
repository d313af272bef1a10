/*
 * Builds a scope expression from a sample news page whose title, time and text are already known,
 * then uses it on a second page to pull out that page's title, text and time. readHtml fills
 * html1, html2 and domain, and must run (or those fields must be set) before stepone. stepone
 * parses html1 into a tag tree and narrows main to the deepest tag whose text still holds all
 * three known values. It then turns the tag path and the following sibling into an expression and
 * matches it against html2. Each time no piece is captured, stepnext widens main to its parent and
 * retries, until main reaches root1.
 */
package com.veldania.ispider.text.frame;

import com.veldania.common.util.Convert;
import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebDomain;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.text.html.Parser;
import com.veldania.ispider.text.html.Tag;
import com.veldania.ispider.text.html.TagHandler;
import com.veldania.ispider.text.html.TextLine;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FrameParser_News {
	boolean debug = false;
	public String url1;
	public String html1;
	public String title1;
	public String text1;
	public String datetimestr1;
	
	public String url2;
	public String html2;
	

	public String title2;
	public String text2;
	public String datetimestr2;
	
	public String scopeExprstr;
	public String domain;
	
	
	public FrameParser_News(String url1,String n_title,String n_text,String n_datetime,String url2){
		this.url1 = url1;
		this.title1 = n_title;
		this.text1 = n_text;
		this.datetimestr1 = n_datetime;
		this.url2 = url2;
	}
	
	Tag root1;
	Tag main = null;
	public void stepone() throws Exception{
		TagHandler th = new TagHandler();
		HtmlParse parse = new HtmlParse(th);
		parse.parse(html1);
		root1 = th.getRoot();
		
		String allt = allText(root1);
		// The whole page must contain the three known values in order, otherwise main stays null
		// and the exception below is thrown.
		if(contain(allt,title1,datetimestr1,text1)){
			main = root1;
			// Each pass moves into the first child that still holds all three values; the loop
			// stops when no child does.
			Tag t = findMinScope(main);
			while(t!=null){
				main = t;
				t = findMinScope(main);
			}
		}
		if(main==null) throw new Exception("标题、时间或内容错误");

		
		String exprstart = getScopeExprStart(root1,main);
		if(debug) System.out.println(exprstart);
		String exprend = getScopeExprEnd(root1,main);
		if(debug) System.out.println(exprend);
		
		// The expression is the start path, then a "[*]" capture, then the value of the tag that
		// follows main, so the capture covers main's content.
		this.scopeExprstr = exprstart+"[*]";
		if(exprend!=null)this.scopeExprstr+=exprend;
		
		this.scopeExprstr = Convert.removeInvalidChar(this.scopeExprstr, "\n");
		SpiderExpr e = new SpiderExpr(this.scopeExprstr,0,false);
		List l = new ArrayList(8);
		SpiderMatch match = new SpiderMatch(html2);
		// When the match returns -1 the scope is widened, and that call does the extraction.
		boolean hasm = (e.match(match,0, l))==-1;
		if(hasm){
			stepnext();
			return;
		}
		if(l.size()>0){
			// The last captured piece is treated as the article block and handed to the article
			// parser.
			String subhtml2 = (String) l.get(l.size()-1);
			if(debug) System.out.println(subhtml2);
			
			Parser p = new Parser(subhtml2,null);
			p.parse();
			
			title2 = p.getArticle_title();
			text2 = p.getArticle_text();
			if(p.getArticle_datetime()!=null){
				datetimestr2 = dateformat.format(p.getArticle_datetime());
			}
			else{
				datetimestr2 = null;
			}
		}
		else{
			stepnext();
		}	
	}
	
	
	
	/**
	 * Formats parsed times as, for example, "2006-08-31 05:22".
	 */
	SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Each call widens main by one level and recurses while nothing is captured, so the depth is
	 * bounded by main's distance from root1.
	 */
	public void stepnext() throws Exception{
		if(main==root1) throw new Exception("无法分析出验证url的内容，无法制作模板");
		main = main.parent;
		String exprstart = getScopeExprStart(root1,main);
		String exprend = getScopeExprEnd(root1,main);
		
		// An empty start path means no tag path could be built for html2 to follow.
		if(exprstart.length()==0) throw new Exception("验证URL与制作模板输入URL的HTML代码没有相似结构，无法制作模板");
		
		this.scopeExprstr = exprstart+"[*]";
		if(exprend!=null)this.scopeExprstr+=exprend;
		
		this.scopeExprstr = Convert.removeInvalidChar(this.scopeExprstr, "\n");
		SpiderExpr e = new SpiderExpr(this.scopeExprstr,0,false);
		List l = new ArrayList(8);
		SpiderMatch match = new SpiderMatch(html2);
		e.match(match,0, l);
		if(l.size()>0){
			Parser p = new Parser((String) l.get(l.size()-1),null);
			p.parse();
			
			title2 = p.getArticle_title();
			text2 = p.getArticle_text();
			if(p.getArticle_datetime()!=null){
				datetimestr2 = dateformat.format(p.getArticle_datetime());
			}
			else{
				datetimestr2 = null;
			}
		}
		else{
			stepnext();
		}	
		
	}

	/**
	 * Returns the value of the sibling right after min; if min is the last child it climbs to the
	 * parent and tries again, giving null once max is reached or min is not found among its
	 * parent's children.
	 */
	private String getScopeExprEnd(Tag max, Tag min) {
		if(max == min) return null;
		Tag t = min.parent;
		for(int i=0;i<t.childs.size();i++){
			Tag c = (Tag) t.childs.get(i);
			if(c == min){
				if(i == t.childs.size()-1){
					return getScopeExprEnd(max,t);
				}
				else{
					Tag n = (Tag) t.childs.get(i+1);
					return n.getValue();
				}
			}
		}
		return null;
	}

	private String getScopeExprStart(Tag max,Tag min) {
		StringBuffer strb = new StringBuffer(512);
		getScopeExprStart(strb,max,min);
		return strb.toString();
	}
	
	/**
	 * Appends "[*]" plus the value of each child for which isInParent(min) holds, then recurses
	 * into it, so the path is built top-down.
	 */
	private void getScopeExprStart(StringBuffer strb,Tag t,Tag min) {
		for(int i=0;i<t.childs.size();i++){
			Tag c = (Tag) t.childs.get(i);
			if(c.isInParent(min)){
				strb.append("[*]").append(c.getValue());
				getScopeExprStart(strb,c,min);
			}
		}
	}
	
	
	private Tag findMinScope(Tag tag){
		// A tag without children cannot narrow the scope further.
		if(tag.childs==null) return null;
		
		for(int i=0;i<tag.childs.size();i++){
			Tag c = (Tag) tag.childs.get(i);
			String allt = allText(c);
			if(contain(allt,title1,datetimestr1,text1)) return c;
		}
		return null;
	}
	
	
	/**
	 * Each part is searched from where the previous match ended, so title must come before time
	 * and time before text; a null part fails.
	 */
	private boolean contain(String all,String one,String two,String three){
		if(all==null) return false;
		int p = match(all,one,0);
		if(p<0) return false;
		p = match(all,two,p);
		if(p<0) return false;
		p = match(all,three,p);
		if(p<0) return false;
		return true;
	}
	
	
	private int match(String text,String part,int p){
		if(part==null) return -1;
		for(int i=p;i<text.length();i++){
			// Whitespace, including the full-width space, is never used as a start position.
			if(text.charAt(i)=='　'||text.charAt(i)==' ') continue;
			if(text.charAt(i)=='\n'||text.charAt(i)=='\r'||text.charAt(i)=='\t') continue;
			int len = matchok(text,i,part);
			if(len>0) return i+len;
		}
		return -1;
	}
	
	
	/**
	 * Matches the non-whitespace characters of part in order within text from p,
	 * skipping over other characters in text; returns the consumed length or -1.
	 */
	private int matchok(String text,int p,String part){
		int tlen = text.length();
		int j=0;
		for(int i=0;i<part.length();i++){
			// Gives up once the scan runs past the end of text.
			if(tlen<=j+p) return -1;
			char c0 = part.charAt(i);
			if(c0==' '||c0=='　'||c0=='\n'||c0=='\r'||c0=='\t'){
				continue;
			}
			else{
				char c1 = text.charAt(p+j);
				// Skips text characters that do not match c0; reaching the last character without
				// a match fails the whole part.
				while(c1!=c0&& (p+j)<tlen-1){
					j++;
					c1 = text.charAt(p+j);
				}
				if(c0!=c1) return -1;
			}
			j++;
		}
		return j;
		
	}
	
	
	/**
	 * Joins every text line under tag, each followed by "\n", so tags are compared by their
	 * visible text.
	 */
	private String allText(Tag tag){
		List l = new ArrayList(640);
		tag.getAllTextLine(l);
		StringBuffer strb = new StringBuffer(20*1024);
		for(int i=0;i<l.size();i++){
			TextLine tl = (TextLine)l.get(i);
			strb.append(tl.toString()).append("\n");
			
		}
		return strb.toString();
	}
	
	
	public void readHtml() throws Exception{
		html1 = Web.read(url1).getHtml();
		html2 = Web.read(url2).getHtml();
		Link link = new Link(url1);
		WebDomain wd = new WebDomain(link);
		// The domain is taken from url1 only.
		domain = wd.getDomain();
	}
	
	public static void main(String[] argv)throws Exception{
		testArticleAnalysis();
	}
	
	
	public static void testExprMatch() throws Exception{
			SpiderExpr e = new SpiderExpr("[*]a[$]");
			List l = new ArrayList();
			e.match("1111a",0, l);
			System.out.println(l);
	}
	
	public static void testMatch() throws Exception{
		FrameParser_News fp = new FrameParser_News("","","","","");
		// With part "1 4", '1' matches at any start but '4' is never found, so every start fails
		// and -1 is printed.
		int l = fp.match("1111   222333  ","1 4", 0);
		System.out.println(l);
	}
	
	/**
	 * 正文分析测试
	 * @throws Exception
	 */
	public static void testArticleAnalysis() throws Exception{
		String url = "http://news.sohu.com/20060831/n245084317.shtml";
		String url2 = "http://news.sina.com.cn/c/2006-08-31/052610878008.shtml";
		String title = "专家判定《清明上河图》是仿冒品 故宫称是真迹";
		String text = "晨报讯（首席记者 王明）“故宫博物院藏的国宝《清明上河图》是仿品，真品现在不知去向，可能是被毁了，也可能还没浮出世间。”昨天，北京市文物局市场处处长、中国文物学会副秘书长李华在出席“国宝文物高仿品评审会”时抛出此话。但他这番理论遭到故宫博物院的断然否认——故宫博物院文物管理处副处长陈强表示，故宫藏《清明上河图》绝对是北宋张择端所绘正本，这是早有定论的事情。";
		String datetime = "2006年08月31日05:22";
		
		FrameParser_News fp = new FrameParser_News(url,title,text,datetime,url2);
		// Debug mode prints the two expression halves and the captured block.
		fp.debug = true;
		fp.readHtml();
		fp.stepone();
		System.out.println(fp.title2);
		System.out.println(fp.datetimestr2);
		System.out.println(fp.text2);
	}
	

}

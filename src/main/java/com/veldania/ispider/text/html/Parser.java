/*
 * Extracts the title, text, HTML, publish date, images and in-article links from a page's HTML.
 * parse() builds a Tag tree through HtmlParse and TagHandler and measures it. It then narrows from
 * a scope covering half the page area to an article tag, and sets type to 2 for an article page or
 * 1 otherwise. articlePage marks body tags with checkBody, picks the title and body lines, and
 * looks for a date beside the title. The getters hold results only after parse() has run.
 */
package com.veldania.ispider.text.html;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.DateTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Parser {

	String html;
	String link_title;

	String article_title;
	String article_text;
	String article_html;
	Date article_datetime;
	int type;// 1为NEED_MORE_PARSER 2为ARTICLE_PAGE

	/**
	 * @param html
	 * @param link_title
	 */
	public Parser(String html, String link_title) {
		super();
		this.html = html;
		this.link_title = link_title;
	

		
	}
	
	boolean needLinkAnalyse=true;
	/**
	 * Stays null unless an article page has an image line in its HTML range.
	 */
	List imageurllist;
	List inArticleLinks; 
	boolean debug;
	
	/**
	 * @return the article_datetime
	 */
	public Date getArticle_datetime() {
		return article_datetime;
	}

	/**
	 * @return the article_text
	 */
	public String getArticle_text() {
		return article_text;
	}

	/**
	 * @return the article_html
	 */
	public String getArticle_html() {
		return article_html;
	}

	/**
	 * @return the article_title
	 */
	public String getArticle_title() {
		return article_title;
	}

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @return the html
	 */
	public String getHtml() {
		return html;
	}

	/**
	 * @return the imageurllist
	 */
	public List getImageurllist() {
		return imageurllist;
	}

	/**
	 * @return the inArticleLinks
	 */
	public List getInArticleLinks() {
		return inArticleLinks;
	}

	/**
	 * @return the link_title
	 */
	public String getLink_title() {
		return link_title;
	}

	/**
	 * @return the needLinkAnalyse
	 */
	public boolean isNeedLinkAnalyse() {
		return needLinkAnalyse;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	public void parse() {

		TagHandler th = new TagHandler();
		HtmlParse hp0 = new HtmlParse(th);
		hp0.parse(html);
		// The page title always becomes article_title; it fills link_title only when that is null
		// or empty, and this happens before mark uses link_title.
		if(th.title!=null){
			article_title=th.title;
			if(link_title==null||link_title.length()==0)
				link_title=th.title;
		}
		Tag rootTag = th.getRoot();

		// Page area in word units, kept in a long. A width of 800 and a height of 1000 give
		// 800000, so the scope needs 400000 and the article needs more than 50000.
		long total = rootTag.countWordWidth();// 总块=x*h
		total *= rootTag.countWordHeight();

		// 计算每个节点的顶部位置
		rootTag.countWordTop();
		rootTag.mark(link_title);// 标记标准线

		Tag maxScope = rootTag.findMaxScopeTag(total / 2);// 找到范围足够大的节点
		maxScope = maxScope.getSameWidthFullTag();// 找到宽度一样的父节点
		if(debug) rootTag.visit(0,true);
		maxScope.removeTagByA();// 删除
		if(debug) System.out.println("===================body="+rootTag.hasBody+"|title="+rootTag.hasTitle+"|close="+rootTag.hasClose);
		if(debug) maxScope.visit(0,true);

		Tag article = maxScope.findArticle();
		if(debug) System.out.println("===================article="+article.hasBody+"|title="+article.hasTitle+"|close="+article.hasClose);
		if(debug) article.visit(0,true);
		//需要再分析
		Tag first = findFirstBody(maxScope);
		if(debug) System.out.println("first>>>>>>>>>>>>>"+first.value);
		if(debug) first.visit(0,true);

		type = 1;
		if (((long) article.wordHeight * article.wordWidth) > (total / 16)
				&& article.wordWidth > (rootTag.wordWidth / 2)) {
	
			if(debug)  System.out.println("article++++++++"+article.value);
			
			if(debug) article.visit(0,true);

			int maxScopeTL = maxScope.countTextLength();
			if (maxScopeTL < 100) {
				return;
			}

			int firstTL = maxScope.countTextLength_Stop(first);

			int articleTL = article.countTextLength();
			int articleATL = article.countATextLength();

			int maxScopeATL = maxScope.countATextLength();
			if(debug) System.out.println("total="+maxScopeTL+" head="+firstTL+" self="+articleTL+" selfa="+articleATL+" alen"+maxScopeATL);
			if (maxScope.hasBody) {
				// && binds tighter than ||, so this passes when all four tests hold or when link
				// text is under a quarter of the scope's text. E.g. scope 2000, head 600, article
				// 400 with 100 in links: 1200<2000, 3200>2000 and 400<800 hold. If first also sits
				// in the top half, the test passes and articlePage then needs 75 body characters.
				if(((firstTL * 2 < maxScopeTL && first.wordTop * 2 < rootTag.wordHeight
						&& articleTL * 8 > maxScopeTL 
						&& articleATL * 4 < articleTL * 2 
								||maxScopeATL * 4 < maxScopeTL))){
					if (articlePage(article, true, (articleTL - articleATL) / 4)) {
						type = 2;
					}
				}
			}else{//判断是否A很少
				// With no body in the scope, all of the article's lines are taken as they are,
				// with no title search, date, images or links.
				if (maxScopeATL * 4 < maxScopeTL ) {
					//直接全部截取
					List lines = new ArrayList(32);
					article.getAllTextLine(lines);
					StringBuffer sbbody = new StringBuffer(1024 * 5);
					StringBuffer sbhtml = new StringBuffer(1024 * 5);
					for (int i = 0; i < lines.size(); i++) {
						TextLine line = (TextLine) lines.get(i);
						sbbody.append(line.toString()).append("\n");
						sbhtml.append(line.getHtml()).append("\n");
					}

					article_text=sbbody.toString();
					article_html=sbhtml.toString();
					type = 2;
				}
			}
			
		}
		rootTag.release();
		
	}

	//排除一些干扰的td tr th p
	private Tag findFirstBody(Tag maxScope) {
		// Climbs past td, tr, th and p wrappers. A body p in a td in a tr in a table yields the
		// table, and reaching the root returns the root whatever its name.
		Tag tag= maxScope.findFirstBody();
		while(tag.parent!=null){
			if(!"td".equals(tag.name)&&!"tr".equals(tag.name)&&!"th".equals(tag.name)&&!"p".equals(tag.name)){
				return tag;
			}
			tag = tag.parent;
		}
		return tag;
	}

	/**格式化并且形成输出信息
	 * @param article
	 * @param needcheck
	 * @param lestNum 检查累计字符个数
	 * @return
	 */
	private boolean articlePage(Tag article, boolean needcheck, int lestNum) {
		if (needcheck)
			checkBody(article, lestNum);// 剔除一部分body=true
		if(debug) System.out.println("-----------------------------");
		if(debug) article.visit(0,true);
		List lines = getTextLists(article);

		boolean findtitle = false;// 是否找到title true无需找了
		boolean findbody = false;// 是否找到body true无需找了
		if (lines.size() == 1) {// 非html
			findtitle = true;

		}

		StringBuffer sbbody = new StringBuffer(1024 * 5);
		StringBuffer sbhtml = new StringBuffer(1024 * 5);
		int titlei = 0;
		int endBodyi = 0;// 结束body位置
		int beginBodyi = 0;// 开始body位置
		for (int i = 0; i < lines.size(); i++) {
			TextLine line = (TextLine) lines.get(i);
			if (!findtitle) {
				// With a marked title only isTitle lines qualify; otherwise the first non-blank
				// line is the title. Body scanning starts after that line.
				if ((article.hasTitle && line.isTitle) || !article.hasTitle) {
					String title = line.getText();
					if (title != null && title.trim().length() > 0) {
						findtitle = true;
						titlei = i;
						beginBodyi = i;
						article_title=title;
					}
				}

			} else {// 查找body 遇关闭退出
				// Body text takes each isBody line after the title. Once some body text is found,
				// a close line ends the scan, and that line is kept if it is also body.
				if (line.isBody){
					findbody = true; 
					sbbody.append(line.getText()).append("\n");
					endBodyi=i;
				}
				if (line.hasClose&&findbody) {
					break;
				}
			}
		}
		//在标题前后查找发布时间
		for(int i=0;i<5;i++){
			int pos = titlei+i-2;
			if(pos>0&&i!=2&&pos<lines.size()){
				TextLine line = (TextLine) lines.get(pos);
				if(findPublishDate(line)){
					beginBodyi = pos;
					break;
				}
			}
		}
		List imagelist = new ArrayList(8);
		// HTML and images span the lines after beginBodyi up to the last body line; with no body
		// line nothing is added.
		for(int i=beginBodyi+1;i<=endBodyi;i++){
			TextLine line = (TextLine) lines.get(i);
			if(line instanceof ImageLine){
				imagelist.add(((ImageLine)line).getSrc());
			}
			sbhtml.append(line.getHtml()).append("\n");
		}
		String body = sbbody.toString();
		// Only the plain body text is measured here; on failure the text, HTML, images and links
		// are not written.
		if (body.length() < lestNum)
			return false;

		article_text=body;
		article_html=sbhtml.toString();
		if (imagelist.size()>0) imageurllist=imagelist;
		inArticleLinks=getArticleLinks(article);
		// Text, HTML, images and links are already stored at this point, so a missing title
		// returns false with them set and type left at 1.
		if (article_title==null || article_title.length()==0) {
			return false;
		}
		return true;
	}

	
	
	
	
	
	/**检查一行中是否含有发布时间
	 * @param line
	 * @return
	 */
	private boolean findPublishDate(TextLine line) {
		String text = line.getText();
		if(this.findPublishDate(text)) return true;
		return false;
	}
	
	
	/**查找发布时间
	 * @param text
	 * @return
	 */
	private boolean findPublishDate(String text) {
		if (text.length() > 140)
			return false;
		if(text.length()<5) return false;
		Date date = DateTool.findDate(text);

		if (date == null)
			return false;
		if (date.getTime() > (System.currentTimeMillis()+86400000)) //允许一天的时间误差
			return false;
		if (date.getTime() < (System.currentTimeMillis()-86400000l*365*100)) //超过100年,考古类?
			return false;
		// The date is stored here, so the first matching line near the title sets it.
		article_datetime=date;
		return true;

	}

	/**
	 * 逐个标注body节点,直到正文字数超过lestnum
	 * 
	 * @param article
	 * @param lestnum
	 *            只检查剩余字数,避免耗时过多
	 */
	private void checkBody(Tag article, int lestnum) {
		// 首先找到body
		List lines = new ArrayList(32);
		// Walks the article's body tags in order. The tag whose check pushes the body count past
		// lestnum ends the loop without markBody, and each earlier tag is marked.
		article.findAllBobyTag(lines);
		for (int i = 0; i < lines.size(); i++) {
			Tag first = (Tag) lines.get(i);
		
			article.checkBody(first);
			if(debug) System.out.println("firtbody="+first.value);
			int len = article.countBodyCharNum();
			if (len > lestnum) {
				break;
			} else
				article.markBody();// 标注当前body标记

		}
		return;
	}

	/**获取结果集合
	 * @param article
	 * @return
	 */
	private List getArticleLinks(Tag article){
		inArticleLinks = new ArrayList (32);
		article.getInnerLinks(inArticleLinks); 
		return inArticleLinks;
	}

	/**获取结果集合
	 * @param article
	 * @return
	 */
	private List getTextLists(Tag article) {
		List lines = new ArrayList(32);
		article.getAllTextLine(lines);
		return lines;
	}

	public static WebFile getWebFile(String url, String title) throws Exception{
		WebFile wf = Web.read(url, null, null, true);
		wf.getLink().setTitle(title);
		return wf;
	}

	public static void main(String argv[]) throws Exception {

		String url = "http://cq.cqnews.net/shxw/2013-06/19/content_26578907.htm";
		WebFile file = getWebFile(url, "");
		System.out.println("analysis");
		test(file, 2);

	}

	/**
	 * Parses with debug on, prints each result, and throws if the type differs from the expected
	 * value.
	 */
	public static void test(WebFile file, int type) throws Exception {
		System.out.println("read ok");
		Parser p = new Parser(file.getHtml(), file.getLink().getTitle());
		p.debug=true;
		p.parse();

		System.out.println("file.url="+file.getLink().getUrlStr());
		System.out.println("file.getTextContent()="+p.getArticle_text());
		System.out.println("file.getTextTitle()="+p.getArticle_title());
		System.out.println("file.getTextImages()="+p.getImageurllist());
		System.out.println("file.getInArticleLinks()="+p.getInArticleLinks());
		if(p.getArticle_datetime()!=null)
		System.out.println("file.getTextDatetime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p.getArticle_datetime()));
		else
			System.out.println("file.getTextDatetime=null");
		System.out.print("file.type=" + p.getType());

		System.out.println("file.getTextContent_html()="+p.getArticle_html());
		if (p.getType() != type) {
			throw new Exception("=============================");
		}
		return;
	}

}

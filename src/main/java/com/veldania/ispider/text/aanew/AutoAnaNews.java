/*
 * Decides whether a downloaded page is a news article and, if it is, extracts its title, body text
 * and html, images, links, category path, publication date, source, author, editor and page box.
 * parse() builds an AATag tree from the html and rejects pages that are link-heavy or list-like.
 * It then finds the title and the article subtree and splits the page into TxtLine rows with
 * TxtLineBuilder. Finally it fills the underscore fields by searching the rows around the title
 * and below the body. The row indexes _titleAt, _bodyBeginAt and _bodyEndAt are set in
 * confirmContent and read by every later search step, so those steps must run after it. Results
 * are read through the getters once parse() has run.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebDomain;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoAnaNews {

	/**
	 * Serves both as the minimum score a row needs to count as a category path and as the window
	 * size: only the 9 rows directly above the title are scored.
	 */
	static final int CatePathMarkLimit = 10;
	String html;
	String link_title;
	String url;

	boolean debug = false;

	WebFile wfile;
	/**
	 * Outcome of parse(): 0 before or while parsing, 1 when the page was rejected, 2 when it was
	 * accepted as an article.
	 */
	int type;
	AATag _titleTag;
	String _title;

	AATag _editorTag;
	String _editor;

	AATag _pageBoxTag;
	PageBox _pagebox;

	AATag _pubDateTag;

	Date _pubDate;
	AATag _sourceTag;
	String _source;
	String _sourceUrl;
	AATag _authorTag;
	String _author;

	/**
	 * Only copies the html, link title and text URL out of the WebFile; all analysis happens in
	 * parse().
	 */
	public AutoAnaNews(WebFile wfile) {

		this.wfile = wfile;
		html = wfile.getHtml();
		link_title = wfile.getLink().getTitle();
		url = wfile.getTextURL();
		type = 0;

	}

	/**
	 * 
	 * @return 是否是新闻
	 */
	public boolean parse() {
		// Reset so that a repeated call does not report the previous outcome while parsing runs.
		type = 0;
		// Domain used by confirmCatePath to score rows as category paths.
		domain = new WebDomain(url).getDomain();
		AATagHandler th = new AATagHandler();
		HtmlParse parse = new HtmlParse(th);
		parse.parse(html);
		AATag root = th.getRoot();
		AATag htmlbody = root.getTagByPath(new String[] { "html", "body" }); // rm head
		if (htmlbody == null) {
			// A page without an html/body path is analysed from the root, head included.
			htmlbody = root; // 懒人容错机制
		}
		htmlbody.countChars();
		// Rejects pages whose link characters exceed 32 times their non-link characters, e.g.
		// nA=10, A=400 gives 320 < 400, so the page is treated as an index.
		if (htmlbody.charnum_nA << 5 < htmlbody.charnum_A) {
			type = 1;
			return false;
		}

		// Must run before hasBodyTitle(), because markBodyTitle sets the hasTitle flags on the
		// title tag and all its ancestors.
		markBodyTitle(root, htmlbody);

		if (!htmlbody.hasBodyTitle()) {
			type = 1;
			return false;
		}

		// 先判断是否该条url为解析为新闻
		AATag artag = findArticleBody(htmlbody);

		if (debug) {
			System.out.println("=======article=======");
			artag.visit(2);
		}
		// 按目前的理解，无正文肯定无text标签。也就是说，文章标签肯定会有text
		if (artag.charnum_nA < htmlbody.charnum_nA >> 2
				&& artag.charnum_nA + artag.charnum_A < htmlbody.charnum_nA
						+ htmlbody.charnum_A >> 2) {
			long scope = htmlbody.countWordWidth();
			scope *= htmlbody.countWordHeight();
			if(debug){
				System.out.println("scope =" + scope);
				System.out.println("artag.wordHeight*artag.wordWidth =" + artag.wordHeight
						* artag.wordWidth);
			}
			// Area is word width times word height; a subtree covering less than a quarter of the
			// body's area is taken to be a list page.
			if (scope >> 2 > artag.wordHeight * artag.wordWidth) {
				// 程度是用相同长度的行数来度量的。即如果比普通稿少用了3/4的行，就认为是列表
				type = 1;
				return false;
			}
		}

		// Hiding ad blocks before TxtLineBuilder runs keeps them out of the rows built from the
		// tree.
		removeADBlock(artag);
		TxtLineBuilder tlb = new TxtLineBuilder(artag);
		tlb.parse(htmlbody);

		List txtlines = tlb.getList();

		if (debug) {
			for (int i = 0; i < txtlines.size(); i++) {
				System.out.println("=========" + i + "==============");
				TxtLine tl = (TxtLine) txtlines.get(i);
				tl.print();
			}
		}

		// Uses the title row found by TxtLineBuilder; the returned row index is -1 when no
		// category path was accepted.
		int cateAt = confirmCatePath(txtlines, tlb.titleAt); // 确认catePath
		if (!confirmContent(artag, txtlines, tlb.titleAt)) {
			type = 1;
			return false;
		}

		if (debug) {
			for (int i = 0; i < txtlines.size(); i++) {
				System.out.println("++++++++++" + i + "++++++++++++++");
				TxtLine tl = (TxtLine) txtlines.get(i);
				tl.print();
			}

		}
		// These three searches depend on _bodyEndAt and the title row set by confirmContent above.
		findOthersAroundTitle(txtlines, cateAt, tlb.titleAt);
		findAtBodyBottom(txtlines);
		findOthersAtEnd(txtlines);

		if (debug)
			htmlbody.visit(2);
		type = 2;
		return true;

	}
	
	public int getType(){
		return type;
	}

	/**
	 * 是否是新闻
	 */
	private boolean isAricle_txtlines(List txtlines) {
		// Needs a body end after row 0 and a known title row; the two counters are summed over
		// rows titleAt up to bodyEndAt - 1, and the page is rejected when the first one exceeds
		// 200 and is larger than the second.
		if (_bodyEndAt <= 0 || _titleAt < 0)
			return false;
		int[] charnum = new int[2];
		for (int i = _titleAt; i < _bodyEndAt; i++) {
			TxtLine tl = (TxtLine) txtlines.get(i);
			tl.statCharNum(charnum);
		}
		if (charnum[0] > 200 && charnum[0] > charnum[1])
			return false;
		return true;
	}

	String domain;

	/**
	 * 隐藏夹在两个正文块之间、以链接为主的块（广告），并递归处理含正文的子块
	 */
	private void removeADBlock(AATag artag) {
		// Needs at least three children, so that each middle child has a neighbour above and
		// below.
		List at_childs = artag.childs;
		if (at_childs == null || at_childs.size() <= 2)
			return;
		AATag up = (AATag) at_childs.get(0);
		AATag cur = (AATag) at_childs.get(1);
		for (int i = 2; i < at_childs.size(); i++) {
			AATag down = (AATag) at_childs.get(i);
			// Window of three adjacent children: the middle one is a candidate only when both
			// neighbours contain body text and it neither contains nor is body.
			if (up.hasBody && down.hasBody && !cur.hasBody && !cur.isBody) {
				if (debug)
					System.out.println("~~~~~~~~~~AD block~~~~~~~~~~" + cur);
				// Hidden only when link characters outweigh non-link characters and it holds at
				// least two anchors; the window slides on whether or not it was hidden.
				if (cur.charnum_A > cur.charnum_nA && howManyAIn(cur) > 1) {
					cur.visibility = false;
				}
			}
			up = cur;
			cur = down;
		}
		// Recurses only into children holding body text, so nested ad blocks inside the article
		// are handled too.
		for (int i = 0; i < at_childs.size(); i++) {
			AATag ati = (AATag) at_childs.get(i);
			if (ati.hasBody) {
				removeADBlock(ati);
			}
		}
	}

	/**
	 * Counts "a" descendants at any depth but does not look inside an anchor once it has been
	 * counted.
	 */
	private int howManyAIn(AATag cur) {
		List cs = cur.childs;
		int n = 0;
		if (cs == null)
			return n;
		for (int i = 0; i < cs.size(); i++) {
			AATag ci = (AATag) cs.get(i);
			if ("a".equals(ci.getName()))
				n++;
			else {
				n += howManyAIn(ci);
			}
		}
		return n;
	}

	private void findAtBodyBottom(List txtlines) {
		// Walks upward from the last body row; it stops at the first row where no tag matches, at
		// a row with no tags, or at row 0.
		int no = _bodyEndAt;
		while (true) {
			TxtLine tl = (TxtLine) txtlines.get(no);
			if (tl.lists == null)
				return;
			boolean found = false;
			for (int i = 0; i < tl.lists.size(); i++) {
				// Tags of a row are tried from last to first.
				AATag t = tl.lists
						.get(tl.lists.size() - i - 1);
				if (findAtBodyBottom_oneline(t)) {
					found = true;
				}
			}
			if (found == false)
				return;
			if (--no < 0)
				return;
		}
	}

	private boolean findAtBodyBottom_oneline(AATag t) {
		boolean find = false;

		// Non-text tags and empty text count as a match, so they never stop the upward walk.
		if (!t.isTxt())
			return true;
		String tx = t.value;
		if (tx == null)
			return true;
		if (_authorTag == null) {
			tx = AAUtil.cutBlankAtEnd(tx);
			int len = tx.length();
			if (len == 0)
				return true;
			char ec = tx.charAt(len - 1);
			// A trailing close mark, either parenthesis or '>', suggests a byline at the end of
			// the paragraph.
			if (ec == ')' || ec == '）' || ec == '>') {

				// The scan moves backward only over blank characters; an author is taken when the
				// gap len-i-2 is between 2 and 9.
				for (int i = len - 2; i >= 0; i--) {
					char ci = tx.charAt(i);
					if (!AAUtil.isBlank(ci)) {
						break;
					}
					if (len - i - 2 < 10 && len - i - 2 > 1) {
						_authorTag = t;

						_author = tx.substring(i + 1, len - 1).trim();
						find = true;
						break;
					}
				}
				if (find == false) {
					// Fallback for short text ending in '>': with 3 < len < 12, "abcd>" gives
					// author "abcd".
					if (ec == '>' && len < 12 && len > 3) {
						_authorTag = t;
						_author = tx.substring(0, len - 1).trim();
						find = true;
					}
				}
			}
		}
		// t.value不能为null
		if (_editorTag == null) {
			String tx0 = AAUtil.pickUpValue(tx, "编辑");
			// Editor values of 20 characters or more are ignored as running text; the three editor
			// labels are tried in turn.
			if (tx0 != null && tx0.length() < 20) {
				_editorTag = t;
				_editor = tx0;
				find = true;
			} else {
				tx0 = AAUtil.pickUpValue(tx, "责编");
				if (tx0 == null)
					tx0 = AAUtil.pickUpValue(tx, "责任编辑");
				if (tx0 != null && tx0.length() < 20) {
					_editorTag = t;
					_editor = tx0;
					find = true;
				}
			}
		}
		if (_authorTag == null) {
			String tx0 = AAUtil.pickUpValue(tx, "记者");
			// An author value must be 2 to 19 characters long.
			if (tx0 != null && tx0.length() < 20 && tx0.length() > 1) {
				_authorTag = t;
				_author = tx0;
				find = true;
			}
		}
		if (_sourceTag == null) {
			String tx0 = AAUtil.pickUpValue(tx, "来源");
			if (isSourcename(tx0)) {
				_sourceTag = t;
				_source = tx0;
				find = true;
			}
		}
		return find;
	}

	private boolean isSourcename(String tx0) {
		if (tx0 == null)
			return false;
		// Accepts any value ending in one of the three marker characters. Shorter values (at most
		// 10 characters) are also accepted when a marker appears after the first character; e.g. a
		// 12-character value without the ending is rejected.
		if (tx0.endsWith("报") || tx0.endsWith("社") || tx0.endsWith("网")) 
			return true;
		if (tx0.length() > 10) 
			return false;
		if (tx0.indexOf("报") > 0 || tx0.indexOf("社") > 0
				|| tx0.indexOf("网") > 0) 
			return true;
		return false;
	}

	public PageBox getPageBox() {
		return _pagebox;
	}

	public String getEditor() {
		return _editor;
	}

	private void findOthersAtEnd(List txtlines) {
		// 0 is the unset value of _bodyEndAt, meaning no body end was found.
		if (_bodyEndAt == 0)
			return;
		int notInA = 0;
		// Scans the rows after the body; later matches replace earlier ones until both author and
		// editor are set, and the scan gives up after 10 rows that are not entirely links.
		for (int i = _bodyEndAt + 1; i < txtlines.size(); i++) {
			if (_editorTag != null && _authorTag != null)
				break;
			TxtLine tl = (TxtLine) txtlines.get(i);
			if (tl.lists == null)
				continue;
			if (tl.notAllInA())
				notInA++;
			if (notInA >= 10)
				break;
			ValueFinderInTL vf = new ValueFinderInTL(tl.lists);
			// An author value that contains an editor label is not accepted as the author.
			if ((vf.find("作者", " ;网报", 10) || vf.find("记者", " ;网报", 10))
					&& vf._value.indexOf("编辑") == -1
					&& vf._value.indexOf("责编") == -1) {
				_authorTag = vf._tag;
				_author = vf._value;
			}
			if (vf.find("编辑", " ;网报", 10)
					|| vf.find("责编", " ;网报", 10)
					|| vf.find("责任编辑", " ;网报", 10)
					) {
				_editorTag = vf._tag;
				_editor = vf._value;
			}
		}
		PageBoxPicker pp = new PageBoxPicker(wfile.getLink());
		// PageBoxPicker returns 1 when the row is a page box and -1 when the search should end;
		// any other value moves on to the next row.
		for (int i = _bodyEndAt + 1; i < txtlines.size(); i++) {

			TxtLine tl = (TxtLine) txtlines.get(i);
			int r = pp.parse(tl);
			if (r == 1) {
				_pagebox = pp.getPageBox();
				_pageBoxTag = tl.container;
				break;
			}
			if (r == -1) {
				break;
			}
		}

	}
	
	public String getSource() {
		return _source;
	}

	public String getSourceUrl() {
		return _sourceUrl;
	}

	public String getAuthor() {
		return _author;
	}


	private void findOthersAroundTitle(List txtlines, int cateAt, int titleAt) {
		// Candidate tags: text tags from the rows below the title up to the first row with body
		// text, then a "NULL" separator, then text tags from the rows between the category path
		// and the title.
		List<AATag> al = new ArrayList<AATag>();
		for (int i = titleAt + 1; i < txtlines.size(); i++) {
			TxtLine tl = (TxtLine) txtlines.get(i);
			if (tl.hasBody)
				break;
			if (tl.lists != null)
				for (int j = 0; j < tl.lists.size(); j++) {
				    AATag a = tl.lists.get(j);
					if (a.isTxt()) {
						al.add(a);
					}
				}
		}
		al.add(new AATag("NULL", ""));
		for (int i = cateAt + 1; i < titleAt; i++) {
			TxtLine tl = (TxtLine) txtlines.get(i);
			if (tl.lists != null)
				for (int j = 0; j < tl.lists.size(); j++) {
					AATag a = tl.lists.get(j);
					if (a.isTxt()) {
						al.add(a);
					}
				}
		}

		if (al.size() == 0)
			return;

		DateParser dp = new DateParser();

		int dateAt = -1;
		int date_begin = 0;
		int date_end = -1;
		// The first tag DateParser accepts gives the publication date, and the date's start and
		// end offsets inside that tag's text are recorded.
		for (int i = 0; i < al.size(); i++) {
			AATag t = al.get(i);
			String txt = t.value;
			if (dp.parse(txt)) {
				_pubDateTag = t;
				_pubDate = dp.getDate();
				dateAt = i;
				date_begin = dp.getBeginOfText();
				date_end = dp.getEndOfText();
				break;
			}
		}

		for (int i = 0; i < al.size(); i++) {
			AATag t = al.get(i);
			String txt = t.value.trim();
			int p = txt.indexOf("来源");
			if (p < 0)
				continue;
			// At least two characters follow the label, so the source is the word right after it,
			// skipping a colon of either width; the loop ends at the first tag holding the label.
			if (txt.length() - p - 2 >= 2) {
				int tp = p + 2;
				char c1 = txt.charAt(tp);
				if (c1 == '：' || c1 == ':')
					tp += 1;
				String tx1 = AAUtil.findWord(txt, tp);
				if (tx1.length() > 0) {
					if (isSourcename(tx1)) {
						_sourceTag = t;
						_source = tx1;
					}
				}
				break;
			}
			// When the label stands alone, the source is taken from the next tag: plain text must
			// pass isSourcename, while a link is accepted with its resolved href.
			if (i >= al.size() - 1)
				break;
			AATag ti1 = al.get(i + 1);
			String tx1 = ti1.value;
			if (!ti1.inA) {
				if (isSourcename(tx1)) {
					_sourceTag = ti1;
					_source = tx1;
				}
				break;
			}
			String u = ti1.getInAHref();
			if (u != null) {
				if (u.length() > 0) {
					Link lk = wfile.getLink().createSubLink(u,
							null, 0);
					if (lk != null) {
						_sourceUrl = lk.getUrlStr();
					}
				}
				_sourceTag = ti1;
				_source = _sourceTag.value;
				break;
			}
		}
		// Fallbacks when no labelled source was found: the tag after the date, then the tag before
		// it, skipping one tag when the neighbour is shorter than 2 characters.
		if (_sourceTag == null) {
			if (dateAt >= 0) {
				if (dateAt + 1 < al.size()) {
					AATag t = al.get(dateAt + 1);
					if (t.value.trim().length() < 2 && dateAt + 2 < al.size())
						t = al.get(dateAt + 2);
					String tx = t.value;
					int len = tx.length();
					// A linked neighbour sets _sourceUrl even if its text is later rejected as a
					// source name.
					if (t.inA) {
						String u = t.getInAHref();
						if (u != null) {
							Link lk = wfile.getLink().createSubLink(u,
									null, 0);
							if (lk != null) {
								_sourceUrl = lk.getUrlStr();
							}

						}
					}
					if (isSourcename(tx)) {
						_sourceTag = t;
						_source = _sourceTag.value;
					}
				}
				if (_sourceTag == null) {
					if (dateAt > 0) {
						AATag t = al.get(dateAt - 1);
						if (t.value.trim().length() < 2 && dateAt > 1)
							t = al.get(dateAt - 2);
						String tx = t.value;
						int len = tx.length();
						if (t.inA) {
							String u = t.getInAHref();
							if (u != null) {
								Link lk = wfile.getLink().createSubLink(
										u, null, 0);
								if (lk != null) {
									_sourceUrl = lk.getUrlStr();
								}
							}

						}
						if (isSourcename(tx)) {
							_sourceTag = t;
							_source = _sourceTag.value;
						}

					}
				}
			}
			if (_sourceTag == null) {
				// date_begin > 0 or date_end != -1 can only hold after a date was found, so dateAt
				// is valid here; the word just before and then just after the date inside the same
				// text is tried.
				if (date_begin > 0 || date_end != -1) {
					AATag t = al.get(dateAt);
					if (date_begin > 0) {
						String tx0 = t.value;
						String tx = AAUtil.findWordBackward(tx0, date_begin);
						if (isSourcename(tx)) {
							_sourceTag = t;
							_source = tx;
						}

					}
					if (_sourceTag == null) {
						if (date_end != -1) {
							String tx0 = t.value;
							String tx = AAUtil.findWord(tx0, date_end);
							if (isSourcename(tx)) {
								_sourceTag = t;
								_source = tx;
							}

						}
					}
				}
			}
		}

		// 糊弄版本，具体可针对性地算法改良
	    AATag sourceTag = getSourceTag(al);
	    
	    if (sourceTag != null) {
	    	_sourceTag = sourceTag;
	    	_source = parseSource(sourceTag.value);
	    	
			String urlstr = sourceTag.getInAHref();
			if (urlstr != null) {
				Link link = wfile.getLink().createSubLink(urlstr, null, 0);
				if (link != null) {
					_sourceUrl = link.getUrlStr();
				}
			}

	    }

		// The same author and editor rules as in findOthersAtEnd, applied to the tags around the
		// title.
		ValueFinderInTL vf = new ValueFinderInTL(al);
		if ((vf.find("作者", " ;网报", 10) || vf.find("记者", " ;网报", 10))
				&& vf._value.indexOf("编辑") == -1
				&& vf._value.indexOf("责编") == -1) {
			_authorTag = vf._tag;
			_author = vf._value;
		}
		if (vf.find("编辑", " ;网报", 10)
				|| vf.find("责编", " ;网报", 10)
				|| vf.find("责任编辑", " ;网报", 10)
				) {
			_editorTag = vf._tag;
			_editor = vf._value;
		}

	}

	/**
	 * 这里肯定是在在正文底部和正文顶部之外的，所有位于正文内的tag tags中所有的tag取自同一个文件
	 * 
	 * @param tags
	 * @return
	 */
	private AATag getSourceTag(List<AATag> tags) {
		if (tags == null || tags.size() == 0)
			return null;
		// The site-specific rule wins unless its tag yields an empty source after parsing; then
		// the alias search is tried.
		AATag sourceTag = getSourceTagWithFixedFormat(tags);
		if (sourceTag == null || parseSource(sourceTag.value).length() == 0) {
			sourceTag = getSourceTagWithAlias(tags);
		}
		return sourceTag;
	}

	/**
	 * 用域名做匹配，如果net.net.com则截取/(第一个)之前的如果是固定格式比如bosszone=
	 * "jgname"则不做别名匹配 域名与固定格式一一对应
	 * 
	 * @param tags
	 * @return
	 */
	private AATag getSourceTagWithFixedFormat(List<AATag> tags) {
		String host = getHost(url);
		if (host == null) {
			return null;
		}
		// One host entry paired with an attribute marker; the first tag whose fullPath contains
		// the marker is taken.
		String[][] array = { { "news.qq.com", "bosszone=\"jgname\"" } };
		AATag sourceTag = null;
		for (String[] dm : array) {
			if (host.contains(dm[0])) {
				for (AATag tag : tags) {
					String html = tag.fullPath();
					if (html.contains(dm[1])) {
						sourceTag = tag;
						break;
					}
				}
			}
		}
		return sourceTag;
	}

	private String getHost(String url) {
		if (!url.startsWith("http://")) {
			return null;
		}
		String host = url.substring(7);
		if (host.contains("/")) {
			host = host.substring(0, host.indexOf("/"));
		}
		return host;
	}

	private final static String[] ALIAS = { "来源", "來源", "稿源" };

	private AATag getSourceTagWithAlias(List<AATag> tags) {
		AATag sourceTag = null;
		int len = tags.size();
		for (int i = 0; i < len; i++) {
			AATag tag = tags.get(i);
			for (String s : ALIAS) {
				// Returns at the first tag containing any alias. Text after the alias selects that
				// tag. Otherwise the next tag is taken only when the two parents are related
				// through isIn or isInParent, and else null is returned.
				if (tag.value.contains(s)) {
					String sourceValue = parseSource(tag.value, s);
					if (sourceValue == null || sourceValue.length() == 0) {
						if (i < len - 1) {
							AATag next = tags.get(i + 1);
							AATag pNext = next.parent;
							AATag pTag = tag.parent;
							if (pTag.isIn(pNext)) {
								sourceTag = next;
								break;
							} else {
								if (pTag.isInParent(pNext)){
									sourceTag = next;
									break;
								}
								if(pNext.isInParent(pTag)){
								    sourceTag = next;
								    break;
								}
							}
						}

					} else {
						sourceTag = tag;
					}
					return sourceTag;
				}
			}
			if (sourceTag != null) {
				break;
			}
		}
		return sourceTag;
	}

	private String parseSource(String sourceValue) {
		if (sourceValue == null) {
			return sourceValue;
		}
		sourceValue = sourceValue.trim();
		if (sourceValue.length() <= 0) {
			return sourceValue;
		}
		int loc = -1;
		// Uses the first alias in ALIAS order found in the text: the rest of the text, minus a
		// leading colon of either width, is cut at the first space, e.g. "<alias>：ABC DEF" gives
		// "ABC".
		for (String s : ALIAS) {
			if ((loc = sourceValue.indexOf(s)) != -1) {
				sourceValue = sourceValue.substring(loc + s.length()).trim();
				if (sourceValue.startsWith("：") || sourceValue.startsWith(":")) {
					sourceValue = sourceValue.substring(1).trim();
				}
				if ((loc = sourceValue.indexOf(" ")) != -1) {
					sourceValue = sourceValue.substring(0, loc);
				}
				break;
			}
		}
		return sourceValue;
	}

	/**
	 * Same cutting as above for one given alias; when the alias is absent, the whole trimmed text
	 * is returned.
	 */
	private String parseSource(String sourceValue, String s) {
		if (sourceValue == null) {
			return sourceValue;
		}
		sourceValue = sourceValue.trim();
		if (sourceValue.length() <= 0) {
			return sourceValue;
		}
		int loc = -1;
		if ((loc = sourceValue.indexOf(s)) != -1) {
			sourceValue = sourceValue.substring(loc + s.length()).trim();
			if (sourceValue.startsWith("：") || sourceValue.startsWith(":")) {
				sourceValue = sourceValue.substring(1).trim();
			}
			if ((loc = sourceValue.indexOf(" ")) != -1) {
				sourceValue = sourceValue.substring(0, loc);
			}
		}
		return sourceValue;
	}

	/**
	 * Row indexes into the TxtLine list, copied from NewsContentVerify in confirmContent.
	 */
	int _bodyEndAt = 0;
	int _bodyBeginAt = -1;
	int _titleAt = -1;
	String _content_text;
	String _content_html;
	AATag _contentTag;

	private boolean confirmContent(AATag artag, List txtlines, int titleAt) {
		NewsContentVerify cv = new NewsContentVerify(artag, txtlines, titleAt);
		cv.verify();
		// shrink() returns the content subtree or null; null rejects the page.
		_contentTag = cv.shrink();
		if (_contentTag == null)
			return false;
		// The content must keep at least an eighth of the article's non-link characters, e.g. 800
		// in the article needs 100.
		if (_contentTag.charnum_nA < artag.charnum_nA >> 3)
			return false;
		_bodyBeginAt = cv._bodyBeginAt;
		_bodyEndAt = cv._bodyEndAt;
		_titleAt = cv.titleAt;
		// Rejects pages where the body starts more than 16 rows below the title.
		if ((_titleAt + 16) < _bodyBeginAt)
			return false; // 这个东西可能对于topic的页面是需要去除的，但我真心不知道放哪里合适

		if (!isAricle_txtlines(txtlines)) {
			return false;
		}

		ContentPicker cp = new ContentPicker(wfile.getLink());

		cp.parse(_contentTag);
		_content_text = cp.getText();
		_content_html = cp.getHtml();
		_imagelist = cp.getImageList();
		_alist = cp.getAList();
		// Texts, images and links are stored before this check, so they are set even when the page
		// is rejected here.
		return !cp.tooManyTxtInA();
	}

	String _catePath;

	public String getCatePath() {
		return _catePath;
	}

	AATag _catePathTag;

	private int confirmCatePath(List txtlines, int titleAt) {
		int cateAt = -1;

		int max = 0;
		TxtLine cpl = null;
		// Scores rows from just above the title upward; the highest score of at least
		// CatePathMarkLimit wins, and on a tie the nearer row is kept because the comparison is
		// strict.
		for (int i = titleAt - 1; i >= 0; i--) {
			if (i <= titleAt - CatePathMarkLimit)
				break;

			TxtLine tl = (TxtLine) txtlines.get(i);
			int m = tl.calcCatePath(domain);
			if (debug)
				System.out.println("CatePath " + tl.container + " m=" + m);
			if (m >= CatePathMarkLimit) {
				if (max < m) {
					max = m;
					cpl = tl;
					cateAt = i;
				}
			}

		}
		if (cpl == null)
			return cateAt;
		_catePath = cpl._catePath;
		_catePathTag = cpl.container;
		return cateAt;

	}

	/**
	 * Descends into the first child that holds the title, but stops at the current node when that
	 * child has under a quarter of its non-link characters, e.g. 200 of 1000 gives 800 < 1000.
	 */
	private AATag findArticleBody(AATag htmlbody) {
		if (htmlbody.childs == null) {
			return htmlbody;
		}
		for (int i = 0; i < htmlbody.childs.size(); i++) {
			AATag c = (AATag) htmlbody.childs.get(i);
			if (c.hasBodyTitle()) {
				if (c.charnum_nA << 2 < htmlbody.charnum_nA)
					return htmlbody;
				return findArticleBody(c);
			}
		}
		return htmlbody;
	}

	private AATag markBodyTitle(AATag root, AATag body) {
		body.markBody();
		String html_title = root.getInnerText(new String[] { "html", "head", "title" });

		String title = null;
		int tm_type = -1;
		// A link title longer than 4 characters is preferred (mode 0), then the html head title
		// (mode 1); with neither, TitleFinder gets null and mode -1.
		if (link_title != null && link_title.trim().length() > 4) {
			title = link_title;
			tm_type = 0;
		} else if (html_title != null && html_title.trim().length() > 0) {
			title = html_title;
			tm_type = 1;
		}

		TitleFinder tf = new TitleFinder(title, tm_type);
		_titleTag = tf.findIn(body);
		if (_titleTag != null) {
			_title = _titleTag.value;
			AATag t = _titleTag;
			// Marking every ancestor with hasTitle is what lets hasBodyTitle() and findArticleBody
			// follow the path down to the title.
			t.hasTitle = true;
			t.isTitle = true;
			while ((t = t.parent) != null) {
				t.hasTitle = true;
			}
			return body;
		}
		return body;
	}

	public String getArticle_text() {
		return _content_text;
	}

	public String getArticle_html() {
		return _content_html;
	}

	public Date getArticle_datetime() {
		return _pubDate;
	}

	public String getArticle_title() {
		return _title;
	}

	List _imagelist;

	public List getImageurllist() {
		return _imagelist;
	}

	List _alist;

	public List getInArticleLinks() {
		return _alist;
	}

	public void printDetail() {
		System.out.println("++++++find title+++++++");
		System.out.println("TITLE " + _title);
		System.out.println(_titleTag);

		System.out.println("category path:" + _catePath);
		if (_catePathTag != null) {
			_catePathTag.visit(0);
		}
		System.out.println("--------");
		System.out.println("=====_content_text========");
		System.out.println(_content_text);
		System.out.println("content tag : " + _contentTag);
		System.out.println("=====_content_html========");
		System.out.println(_content_html);
		System.out.println("=====_imagelist========");
		System.out.println(_imagelist);

		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<");
		System.out.println("source :" + _source + " | " + _sourceTag);
		System.out.println("source url :" + _sourceUrl);
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<");
		System.out.println("author :" + _author + " | " + _authorTag);
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<");
		System.out.println("pubdate :" + _pubDate);
		System.out.println(_pubDateTag);
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<");
		System.out.println("editor :" + _editor + " | " + _editorTag);
		System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<");
		System.out.println("pagebox :\n" + _pagebox);
		if (_pageBoxTag != null) {
			_pageBoxTag.visit(0);
		}
	}

	public static void main(String argv[]) throws Exception {

		 String u2 = "http://www.nfgb.com.cn/NewsContent.aspx?id=47980";
		 WebFile file = Web.read(u2);
		 System.out.println("analysis");
		 test(file, 2);
	}

	/**
	 * Runs parse() with debug output on and prints either the extracted fields or "index page".
	 */
	public static void test(WebFile file, int type) throws Exception {

		System.out.println("read ok");
		AutoAnaNews a = new AutoAnaNews(file);
		a.debug = true;
		boolean isArticle = a.parse();
		System.out.println("\n\n\n\n\n\nfile.url=" + file.getLink().getUrlStr());
		if (isArticle) {
			System.out.println("it is a article");
			a.printDetail();
		} else {
			System.out.println("index page");
		}
	}

}

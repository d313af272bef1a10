/*
 * Decides whether a downloaded page is a news article or a category/index page, and for articles
 * extracts the title, body text and HTML, images, in-body links, category path, publish date,
 * source, author, editor and page box. parse() builds an AATag tree from the HTML and counts
 * linked and unlinked characters per node. It then rejects link-heavy pages, locates the title and
 * the article node, hides ad blocks, and splits the page into TxtLine rows that the finder methods
 * scan. The private helpers share the _titleAt, _bodyBeginAt and _bodyEndAt fields that
 * confirmContent sets, so the call order inside parse() matters. Getters return null until parse()
 * has succeeded.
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

/** 自动分析网页中的新闻 */

public class AutoAnaNews {
	/**
	 * A line's calcCatePath score must reach this value to count as a category-path candidate;
	 * lower scores are skipped.
	 */
	static final int CatePathMarkLimit = 10;

	boolean debug = false;

	WebFile wfile;

	String html;
	String link_title;
	String url;

	/**
	 * 0 means not analysed yet, 1 means a category page and 2 means an article; parse() sets it on
	 * every exit path.
	 */
	int type;

	// 结果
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

	List _imagelist;
	List _alist;
	
	
	//域名
	String domain;

	/**
	 * Only captures the page HTML, the link title and the text URL; no analysis happens until
	 * parse() is called.
	 */
	public AutoAnaNews(WebFile wfile) {
		this.wfile = wfile;
		this.html = wfile.getHtml();
		this.link_title = wfile.getLink().getTitle();
		this.url = wfile.getTextURL();
		this.type = 0;
	}

	/** 分析一个HTML页面 */
	public boolean parse() {
		type = 0;
		// The domain is passed to calcCatePath when category-path lines are scored.
		domain = new WebDomain(url).getDomain();

		AATagHandler th = new AATagHandler();
		HtmlParse parse = new HtmlParse(th);
		parse.parse(html);

		AATag root = th.getRoot();
		AATag htmlbody = root.getTagByPath(new String[] { "html", "body" });
		if (htmlbody == null)
			htmlbody = root;

		// 对所有结点做字数统计
		htmlbody.countChars();
		// Shifting left by 5 multiplies by 32, so the page is rejected when linked characters
		// exceed 32 times the plain ones; for example, 100 plain against 3300 linked gives 3200 <
		// 3300, so the type becomes 1.
		if ((htmlbody.charnum_nA << 5) < htmlbody.charnum_A) {
			type = 1;//分类页面
			return false;
		}

		// 标记文章的标题所在位置
		markBodyTitle(root, htmlbody);
		// If markBodyTitle found no title under the body, the page cannot be an article.
		if (!htmlbody.hasBodyTitle()) {
			type = 1;//分类页面
			return false;
		}

		// 查找包含文章主体内容的结点
		AATag artag = findArticleBody(htmlbody);
		if (debug) {
			System.out.println("=======article=======");
			artag.visit(2);
		}

		// 文章结点字数不足整页的四分之一时，再检查其占屏面积
		if ((artag.charnum_nA < (htmlbody.charnum_nA >> 2))
				&& ((artag.charnum_nA + artag.charnum_A) < ((htmlbody.charnum_nA + htmlbody.charnum_A) >> 2))) {
			// This area test runs only when the article node holds less than a quarter of the
			// page's unlinked characters and also less than a quarter of all its characters.
			long scope = htmlbody.countWordWidth();
			scope *= htmlbody.countWordHeight();

			if (debug) {
				System.out.println("scope =" + scope);
				System.out.println("artag.wordHeight*artag.wordWidth ="
						+ (artag.wordHeight * artag.wordWidth));
			}

			// The right shift by 2 takes a quarter of the page area; for example, page 80 wide by
			// 100 high gives 8000, and an article area of 40×40 = 1600 is below 2000, so the page
			// is rejected.
			if ((scope >> 2) > (artag.wordHeight * artag.wordWidth)) {
				// 屏幕占用率过低
				type = 1;//分类页面
				return false;
			}

		}

		// 去掉文章周围突出的广告或无关的部分
		removeADBlock(artag);

		// 将文章主体内容分解成行，以方便查找类别、作者、单位、编辑的信息
		TxtLineBuilder tlb = new TxtLineBuilder(artag);
		// The builder is given the article node but parses the whole body, so lines above the
		// article, such as the category path and title, are also in the list; titleAt is the index
		// of the title line.
		tlb.parse(htmlbody);
		List txtlines = tlb.getList();
		if (debug)
			for (int i = 0; i < txtlines.size(); i++) {
				System.out.println("=========" + i + "==============");
				TxtLine tl = (TxtLine) txtlines.get(i);
				tl.print();
			}

		// 查找文章类别路径
		int cateAt = confirmCatePath(txtlines, tlb.titleAt);

		// 确定文章正文内容
		if (!confirmContent(artag, txtlines, tlb.titleAt)) {
			type = 1;//分类页面
			return false;
		}

		if (debug)
			for (int i = 0; i < txtlines.size(); i++) {
				System.out.println("++++++++++" + i + "++++++++++++++");
				TxtLine tl = (TxtLine) txtlines.get(i);
				tl.print();
			}

		// 在标题附近查找其他信息(总在文章开始部分）
		findOthersAroundTitle(txtlines, cateAt, tlb.titleAt);

		// 查找文章主体之后的信息
		findAtBodyBottom(txtlines);
		// findAtBodyBottom only fills fields that are still null, while findOthersAtEnd can
		// replace an author or editor found earlier unless both are already set.
		findOthersAtEnd(txtlines);

		if (debug) {
			// 调试观察结点树
			htmlbody.visit(2);
		}
		type = 2;//文章页面
		return true;
	}
	
	public int getType(){
		return type;
	}

	/**
	 * Returns false when the body end or the title index has not been set. Otherwise it sums the
	 * two statCharNum counters over the lines from the title up to the body end, and rejects the
	 * page when the first counter passes 200 and exceeds the second.
	 */
	private boolean isAricle_txtlines(List txtlines) {
		if (_bodyEndAt <= 0 || _titleAt < 0)
			return false;
		int[] charnum = new int[2];
		for (int i = _titleAt; i < _bodyEndAt; i++) {
			TxtLine tl = (TxtLine) txtlines.get(i);
			tl.statCharNum(charnum);
		}
		if (charnum[0] > 200) {
			if (charnum[0] > charnum[1]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A child with no body content that sits between two siblings with body content, is not body
	 * itself, has more linked than plain characters and contains more than one <a>, is hidden.
	 * With three or fewer children nothing is checked, and the first and last children are never
	 * tested as the middle one. The method then recurses into children that hold body content.
	 */
	@SuppressWarnings("unchecked")
	private void removeADBlock(AATag artag) {
		List at_childs = artag.childs;
		if (at_childs == null || at_childs.size() <= 2)
			return;

		AATag up = (AATag) at_childs.get(0);
		AATag cur = (AATag) at_childs.get(1);
		AATag down;

		for (int i = 2; i < at_childs.size(); i++) {
			down = (AATag) at_childs.get(i);

			if (up.hasBody && down.hasBody && !cur.hasBody && !cur.isBody) {
				if (debug) {
					System.out.println("~~~~~~~~~~AD block~~~~~~~~~~" + cur);
				}
				if (cur.charnum_A > cur.charnum_nA && howManyAIn(cur) > 1)
					cur.visibility = false;
			}

			up = cur;
			cur = down;
		}

		for (int i = 0; i < at_childs.size(); i++) {
			AATag ati = (AATag) at_childs.get(i);
			if (ati.hasBody)
				removeADBlock(ati);
		}

	}

	/**
	 * Counts <a> elements in the subtree, without descending into an <a> once one is counted.
	 */
	@SuppressWarnings("unchecked")
	private int howManyAIn(AATag cur) {
		List cs = cur.childs;
		int n = 0;
		if (cs == null)
			return n;
		for (int i = 0; i < cs.size(); i++) {
			AATag ci = (AATag) cs.get(i);
			if ("a".equals(ci.getName()))
				n++;
			else
				n += howManyAIn(ci);
		}
		return n;
	}

	private void findAtBodyBottom(List txtlines) {
		// 从_bodyEndAt开始查找
		int no = _bodyEndAt;
		while (true) {
			TxtLine tl = (TxtLine) txtlines.get(no);
			if (tl.lists == null)
				break;

			boolean found = false;
			for (int i = 0; i < tl.lists.size(); i++) {
				AATag t = (AATag) tl.lists.get(tl.lists.size() - i - 1);
				if (findAtBodyBottom_oneline(t))
					found = true;
			}
			if (!found)
				break;

			no--;
			if (no < 0)
				break;
		}
	}

	/**
	 * Returns true for non-text tags and null values, so those never end the upward walk. Each
	 * field is tried only while its tag is still null, in this order: bracketed author, editor
	 * keyword, reporter keyword, source keyword. Editor values must be under 20 characters, and
	 * reporter values between 2 and 19.
	 */
	private boolean findAtBodyBottom_oneline(AATag t) {
		boolean find = false;
		if (!t.isTxt()) {
			return true;
		}

		String tx = t.value;
		if (tx == null)
			return true;

		if (_authorTag == null) {
			tx = AAUtil.cutBlankAtEnd(tx);
			int len = tx.length();
			if (len == 0)
				return true;
			char ec = tx.charAt(len - 1);
			// Both ASCII and full-width closing parentheses are accepted, as well as '>'.
			if (ec == ')' || ec == '）' || ec == '>') {
				for (int i = len - 2; i >= 0; i--) {
					char ci = tx.charAt(i);
					if (!AAUtil.isBlank(ci))
						break;
					if ((len - i - 2) < 10 && (len - i - 2) > 1) {
						_authorTag = t;
						_author = tx.substring(i + 1, len - 1).trim();

						find = true;

						break;
					}
				}

				// Fallback for text ending in '>' whose length is 4 to 11; for example, a
				// 6-character text yields its first 5 characters, trimmed, as the author.
				if (!find && ec == '>' && len < 12 && len > 3) {
					_authorTag = t;
					_author = tx.substring(0, len - 1).trim();

					find = true;
				}
			}
		}

		if (_editorTag == null) {
			String tx0;
			tx0 = AAUtil.pickUpValue(tx, "编辑");
			if (tx0 != null && tx0.length() < 20) {
				_editorTag = t;
				_editor = tx0;
				find = true;
			} else {
				tx0 = AAUtil.pickUpValue(tx, "责编");
				if (tx0 != null && tx0.length() < 20) {
					_editorTag = t;
					_editor = tx0;
					find = true;
				}
			}
		}

		if (_authorTag == null) {
			String tx0;
			tx0 = AAUtil.pickUpValue(tx, "记者");
			if (tx0 != null && tx0.length() < 20 && tx0.length() > 1) {
				_authorTag = t;
				_author = tx0;
				find = true;
			}
		}

		if (_sourceTag == null) {
			String tx0;
			tx0 = AAUtil.pickUpValue(tx, "来源");
			if (isSourcename(tx0)) {
				_sourceTag = t;
				_source = tx0;
				find = true;
			}
		}

		return find;
	}

	/**
	 * Any string ending in 报, 社 or 网 passes whatever its length. Otherwise only strings of at most
	 * 10 characters pass, and only if one of those characters appears after index 0. For example,
	 * "新华网消息" (length 5, 网 at index 2) passes, while "网站" fails because its 网 is at index 0.
	 */
	private boolean isSourcename(String tx0) {
		if (tx0 == null)
			return false;
		if (tx0.endsWith("报") || tx0.endsWith("社") || tx0.endsWith("网")) {
			return true;
		}
		if (tx0.length() > 10)
			return false;
		if ((tx0.indexOf("报") > 0) || (tx0.indexOf("社") > 0)
				|| (tx0.indexOf("网") > 0)) {
			return true;
		}
		return false;
	}

	public PageBox getPageBox() {
		return _pagebox;
	}

	public String getEditor() {
		return _editor;
	}

	/**
	 * Returns at once while _bodyEndAt still has its default of 0. The first loop looks for author
	 * and editor in the lines after the body. It stops once both are known, or once two lines with
	 * text outside links have been seen.
	 */
	private void findOthersAtEnd(List txtlines) {
		if (_bodyEndAt == 0)
			return;

		int notInA = 0;

		for (int i = _bodyEndAt + 1; i < txtlines.size(); i++) {
			if (_editorTag != null && _authorTag != null)
				break;

			TxtLine tl = (TxtLine) txtlines.get(i);
			if (tl.lists != null) {
				if (tl.notAllInA())
					notInA++;
				if (notInA >= 2)
					break;

				ValueFinderInTL vf = new ValueFinderInTL(tl.lists);
				// A value that contains 编辑 or 责编 is not kept as the author.
				if (vf.find("作者", " ;网报", 10) || vf.find("记者", " ;网报", 10)) {
					if (vf._value.indexOf("编辑") == -1
							&& vf._value.indexOf("责编") == -1) {
						_authorTag = vf._tag;
						_author = vf._value;
					}
				}

				if (vf.find("编辑", " ;网报", 10) || vf.find("责编", " ;网报", 10)) {
					_editorTag = vf._tag;
					_editor = vf._value;
				}
			}
		}

		PageBoxPicker pp = new PageBoxPicker(wfile.getLink());

		// PageBoxPicker.parse returns 1 when a page box is found, which is recorded, and -1 to
		// stop searching; any other result moves on to the next line.
		for (int i = _bodyEndAt + 1; i < txtlines.size(); i++) {
			// 查找分页的标签
			TxtLine tl = (TxtLine) txtlines.get(i);
			int r = pp.parse(tl);
			if (r == 1) {
				_pagebox = pp.getPageBox();
				_pageBoxTag = tl.container;
				break;
			} else if (r == -1)
				break;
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

	/**
	 * Collects text tags from the lines after the title up to the first line with body content,
	 * then adds an empty "NULL" tag as a separator, then adds text tags from between the
	 * category-path line and the title. The first date DateParser recognises becomes the publish
	 * date, and its offsets inside the tag are kept for the source fallbacks.
	 */
	@SuppressWarnings("unchecked")
	private void findOthersAroundTitle(List txtlines, int cateAt, int titleAt) {
		List al = new ArrayList();
		for (int i = titleAt + 1; i < txtlines.size(); i++) {
			TxtLine tl = (TxtLine) txtlines.get(i);
			if (tl.hasBody)
				break;
			if (tl.lists != null) {
				for (int j = 0; j < tl.lists.size(); j++) {
					AATag a = (AATag) tl.lists.get(j);
					if (a.isTxt())
						al.add(a);
				}
			}
		}
		al.add(new AATag("NULL", ""));

		for (int i = cateAt + 1; i < titleAt; i++) {
			TxtLine tl = (TxtLine) txtlines.get(i);
			if (tl.lists != null) {
				for (int j = 0; j < tl.lists.size(); j++) {
					AATag a = (AATag) tl.lists.get(j);
					if (a.isTxt())
						al.add(a);
				}
			}
		}

		if (al.size() == 0)
			return;

		DateParser dp = new DateParser();

		int dateAt = -1;
		int date_begin = 0, date_end = -1;
		for (int i = 0; i < al.size(); i++) {
			AATag t = (AATag) al.get(i);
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
			AATag t = (AATag) al.get(i);
			String txt = t.value.trim();

			int p = txt.indexOf("来源");
			if (p >= 0) {
				// If fewer than 2 characters follow 来源 (for example "来源：" with p=0 gives 1), the
				// source is taken from the next tag instead.
				if (txt.length() - p - 2 < 2) {

					if (i < al.size() - 1) {
						AATag ti1 = (AATag) al.get(i + 1);

						String tx1 = ti1.value;

						if (!ti1.inA) {

							if (isSourcename(tx1)) {
								_sourceTag = ti1;
								_source = tx1;
							}
							// An unlinked next tag ends the search whether or not it looks like a
							// source name.
							break;
						}

						// 链接地址为空时继续向后查找
						String u = ti1.getInAHref();
						// A linked tag with a null href does not end the loop, so a later tag
						// containing 来源 can still be used. A non-empty href is resolved against
						// the page link to give the source URL.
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

					} else
						break;

				} else {
					// 取"来源"之后的词作为来源
					int tp = p + 2;
					char c1 = txt.charAt(tp);
					if (c1 == '：' || c1 == ':')
						tp++;
					String tx1 = AAUtil.findWord(txt, tp);

					tx1.length();

					if (isSourcename(tx1)) {
						_sourceTag = t;
						_source = tx1;
					}

					break;
				}
			}
		}

		// Fallbacks in order: the tag after the date, then the tag before it, skipping one tag
		// when the trimmed text is under 2 characters. A link href found in either is resolved
		// into _sourceUrl even when the name check then fails.
		if (_sourceTag == null && dateAt >= 0) {
			if (dateAt + 1 < al.size()) {
				AATag t = (AATag) al.get(dateAt + 1);
				String tx;
				if (t.value.trim().length() < 2) {
					if ((dateAt + 2) < al.size())
						t = (AATag) al.get(dateAt + 2);
				}
				tx = t.value;
				tx.length();

				if (t.inA) {
					String u = t.getInAHref();
					if (u != null) {
						Link lk = wfile.getLink()
								.createSubLink(u, null, 0);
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

			if (_sourceTag == null && dateAt > 0) {
				AATag t = (AATag) al.get(dateAt - 1);
				String tx;

				if (t.value.trim().length() < 2) {
					if (dateAt > 1)
						t = (AATag) al.get(dateAt - 2);
				}

				tx = t.value;
				tx.length();

				if (t.inA) {
					String u = t.getInAHref();
					if (u != null) {
						Link lk = wfile.getLink()
								.createSubLink(u, null, 0);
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
				// Finally tries the word just before the date and then the word just after it,
				// inside the date's own tag, using the offsets DateParser reported.
				if (date_begin > 0 || date_end != -1) {
					AATag t = (AATag) al.get(dateAt);

					if (date_begin > 0) {
						String tx1 = AAUtil.findWordBackward(t.value,
								date_begin);

						if (isSourcename(tx1)) {
							_sourceTag = t;
							_source = tx1;
						}
					}
					if (_sourceTag == null && date_end != -1) {
						String tx1 = AAUtil.findWord(t.value, date_end);
						if (isSourcename(tx1)) {
							_sourceTag = t;
							_source = tx1;
						}
					}
				}
			}

		}

		// Author and editor are looked up among the same collected tags, with the same rule that
		// rejects author values containing editor keywords.
		ValueFinderInTL vf = new ValueFinderInTL(al);
		if (vf.find("作者", " ;网报", 10) || vf.find("记者", " ;网报", 10)) {
			if (vf._value.indexOf("编辑") == -1
					&& vf._value.indexOf("责编") == -1) {
				_authorTag = vf._tag;
				_author = vf._value;
			}
		}

		if (vf.find("编辑", " ;网报", 10) || vf.find("责编", " ;网报", 10)) {
			_editorTag = vf._tag;
			_editor = vf._value;
		}
	}

	String _catePath;
	AATag _catePathTag;

	/**
	 * 0 and -1 mean not yet confirmed; confirmContent replaces them, and findOthersAtEnd skips its
	 * work while _bodyEndAt is 0.
	 */
	int _bodyEndAt = 0;
	int _bodyBeginAt = -1;
	int _titleAt = -1;

	String _content_text;
	String _content_html;
	AATag _contentTag;

	/**
	 * Fails when the shrunken content node is missing or has fewer than an eighth of the article's
	 * plain characters; for example, an article with 800 needs at least 100. It also fails when
	 * the body starts more than 16 lines after the title, or when the line counts look
	 * non-article. On success it stores text, HTML, images and links, then fails only if
	 * ContentPicker reports too much linked text.
	 */
	private boolean confirmContent(AATag artag, List txtlines, int titleAt) {
		NewsContentVerify cv = new NewsContentVerify(artag, txtlines, titleAt);
		cv.verify();
		_contentTag = cv.shrink();

		if (_contentTag == null)
			return false;
		if (_contentTag.charnum_nA < (artag.charnum_nA >> 3))
			return false;

		_bodyBeginAt = cv._bodyBeginAt;
		_bodyEndAt = cv._bodyEndAt;
		_titleAt = cv.titleAt;

		if ((_titleAt + 16) < _bodyBeginAt)
			return false;

		if (!isAricle_txtlines(txtlines))
			return false;

		ContentPicker cp = new ContentPicker(wfile.getLink());
		cp.parse(_contentTag);

		_content_text = cp.getText();
		_content_html = cp.getHtml();
		_imagelist = cp.getImageList();
		_alist = cp.getAList();

		return !cp.tooManyTxtInA();
	}

	public String getCatePath() {
		return _catePath;
	}

	// 置信"分类路径"
	private int confirmCatePath(List txtlines, int titleAt) {
		int cateAt = -1;
		// 计算分类路径
		TxtLine cpl = null;
		int max = 0;

		for (int i = titleAt - 1; i >= 0; i--) {
			if ((i <= (titleAt - 10)))
				break;

			TxtLine tl = (TxtLine) txtlines.get(i);
			int m = tl.calcCatePath(this.domain);
			if (debug)
				System.out.println("CatePath " + tl.container + " m=" + m);
			if (m < CatePathMarkLimit)
				continue;

			if (max < m) {
				max = m;
				cpl = tl;
				cateAt = i;
			}
		}
		if (cpl == null)
			return cateAt;

		_catePath = cpl._catePath;
		_catePathTag = cpl.container;

		return cateAt;
	}

	/**
	 * Descends into the first child that holds the title, as long as that child has at least a
	 * quarter of the current node's plain characters. For example, with a parent of 1000, a child
	 * with 240 stops the descent (960 < 1000), while a child with 300 is entered. Returns the
	 * current node when no child holds the title.
	 */
	private AATag findArticleBody(AATag htmlbody) {
		if (htmlbody.childs != null) {
			for (int i = 0; i < htmlbody.childs.size(); i++) {
				AATag c = (AATag) htmlbody.childs.get(i);
				if (c.hasBodyTitle()) {
					if ((c.charnum_nA << 2) < htmlbody.charnum_nA)
						return htmlbody;
					return findArticleBody(c);
				}
			}
		} else {
			return htmlbody;
		}
		return htmlbody;
	}

	/**
	 * Uses the link title when its trimmed length exceeds 4, otherwise the HTML head title;
	 * tm_type is 0, 1 or -1 for neither. The found tag is flagged isTitle, and it and every
	 * ancestor get hasTitle.
	 */
	private AATag markBodyTitle(AATag root, AATag body) {
		body.markBody();

		String html_title = root.getInnerText(new String[] { "html", "head", "title" });
		String title = null;
		int tm_type = -1;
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
			t.hasTitle = true;
			t.isTitle = true;

			while ((t = t.parent) != null) {
				t.hasTitle = true;
			}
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

	@SuppressWarnings("unchecked")
	public List getImageurllist() {
		return _imagelist;
	}

	public List getInArticleLinks() {
		return _alist;
	}

	/**
	 * Prints every extracted result with its source tag, for debugging after a successful parse().
	 */
	public void printDetail() {
		System.out.println("++++++find title+++++++");
		System.out.println("TITLE " + _title);
		System.out.println(_titleTag);
		System.out.println("category path:" + _catePath);
		if (_catePathTag != null)
			_catePathTag.visit(0);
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
		if (_pageBoxTag != null)
			_pageBoxTag.visit(0);
	}

	/**
	 * Reads one fixed page from the network and runs the debug analysis on it.
	 */
	public static void main(String argv[]) throws Exception {
	    final String u2 = "http://www.nfgb.com.cn/NewsContent.aspx?id=47980";
	    WebFile file;
	    file = Web.read(u2);
	    System.out.println("analysis");
		test(file, 2);

	}
	
	/**
	 * Runs parse() with debug output on, then prints the details when the page is an article, or
	 * "index page" otherwise.
	 */
	public static void test(WebFile file, int type) throws Exception {
		
		System.out.println("read ok");
		boolean isArticle;

		AutoAnaNews a = new AutoAnaNews(file);
		a.debug = true;
		isArticle = a.parse();
		
		System.out.println("\n\n\n\n\n\nfile.url="
				+ file.getLink().getUrlStr());

		if (isArticle) {
			System.out.println("it is a article");
			a.printDetail();
		} else {
			System.out.println("index page");
		}
	}

}

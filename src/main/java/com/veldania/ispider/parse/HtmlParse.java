package com.veldania.ispider.parse;

/**
 * HTML解析器: walks the html once and calls the handler. A tag comes as its lower-case name,
 * its whole text ("<a href=x>") and the offset of its '<'; a comment as its whole text; script
 * and style content as one text, unparsed. With tags given, only those tags are reported;
 * text and comments always are (as the handler asks). Text has its entities decoded.
 */
public class HtmlParse {
	protected Handler handler;
	String tags;

	public HtmlParse(Handler handler) {
		this(handler, null);
	}

	public HtmlParse(Handler handler, String[] tags) {
		this.handler = handler;
		if (tags != null) {
			StringBuffer strb = new StringBuffer(",");
			for (int i = 0; i < tags.length; i++)
				strb.append(tags[i].toLowerCase()).append(',');
			this.tags = strb.toString();
		}
	}

	public void parse(String html) {
		int n = html.length();
		String lower = null;
		int i = 0, textStart = 0;
		while (i < n) {
			int lt = html.indexOf('<', i);
			if (lt == -1)
				break;
			if (html.startsWith("<!--", lt)) {
				int e = html.indexOf("-->", lt + 4);
				e = e == -1 ? n : e + 3;
				text(html, textStart, lt);
				if (handler.isHandleComment())
					handler.comment(html.substring(lt, e), lt);
				i = textStart = e;
				continue;
			}
			boolean close = lt + 1 < n && html.charAt(lt + 1) == '/';
			int ns = close ? lt + 2 : lt + 1;
			if (ns >= n || !(Character.isLetter(html.charAt(ns)) || (!close && html.charAt(ns) == '!'))) {
				i = lt + 1; // a '<' that opens no tag is text
				continue;
			}
			int gt = tagEnd(html, ns);
			int ne = ns + 1;
			while (ne < gt && !Character.isWhitespace(html.charAt(ne)) && html.charAt(ne) != '>' && html.charAt(ne) != '/')
				ne++;
			String name = html.substring(ns, ne).toLowerCase();
			text(html, textStart, lt);
			if (tags == null || tags.indexOf("," + name + ",") != -1) {
				if (close)
					handler.end(name, html.substring(lt, gt), lt);
				else
					handler.start(name, html.substring(lt, gt), lt);
			}
			i = textStart = gt;
			if (!close && (name.equals("script") || name.equals("style"))) {
				if (lower == null)
					lower = html.toLowerCase();
				int e = lower.indexOf("</" + name, gt);
				e = e == -1 ? n : e;
				if (e > gt && handler.isHandleText())
					handler.text(html.substring(gt, e));
				i = textStart = e;
			}
		}
		text(html, textStart, n);
		handler.finish();
	}

	/**
	 * The offset just past the tag's '>'; quoted attribute values may hold '>'.
	 */
	private int tagEnd(String html, int p) {
		int n = html.length();
		char quote = 0;
		for (; p < n; p++) {
			char c = html.charAt(p);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if ((c == '"' || c == '\'') && html.charAt(p - 1) == '=') {
				quote = c;
			} else if (c == '>') {
				return p + 1;
			} else if (c == '<') {
				return p; // unclosed tag
			}
		}
		return n;
	}

	private void text(String html, int b, int e) {
		if (e > b && handler.isHandleText())
			handler.text(decode(html.substring(b, e)));
	}

	protected String decode(String s) {
		if (s.indexOf('&') == -1)
			return s;
		return s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}

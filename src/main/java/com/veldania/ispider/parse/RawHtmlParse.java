package com.veldania.ispider.parse;

/**
 * HtmlParse that hands text on exactly as written, entities and all, so that template html
 * (with its [*] wildcards) keeps its offsets and form.
 */
public class RawHtmlParse extends HtmlParse {

	public RawHtmlParse(Handler handler) {
		super(handler);
	}

	public RawHtmlParse(Handler handler, String[] tags) {
		super(handler, tags);
	}

	protected String decode(String s) {
		return s;
	}
}

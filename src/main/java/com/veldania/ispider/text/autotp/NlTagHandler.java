/*
 * Turns parser callbacks into a flat list of NlTag records in arrival order, coded 0 start, 1 end,
 * 2 text and 3 comment.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.parse.HtmlHandler;

import java.util.ArrayList;
import java.util.List;

public class NlTagHandler extends HtmlHandler {

	List<NlTag> tags;

	public NlTagHandler() {
		handleComment = true;
		tags = new ArrayList<NlTag>();
	}

	int _p = 0;

	// tag types: 0 start, 1 end, 2 text, 3 comment
	public void start(String name, String value, int p) {
		_p = p;
		tags.add(new NlTag(0, name, value, p));
	}

	/**
	 * An end reported at the same position as the latest start is dropped, so such a tag leaves
	 * only its start record.
	 */
	public void end(String name, String value, int p) {
		if (_p == p) {
			return;
		}
		tags.add(new NlTag(1, name, value, p));
	}

	public void comment(String text, int p) {
		tags.add(new NlTag(3, "_COMMENT_", text, p));
	}

	public void text(String text) {
		tags.add(new NlTag(2, "_TEXT_", text, 0));
	}

	public List<NlTag> getNlTags() {
		return tags;
	}

}

/*
 * Base Handler with empty callbacks, so subclasses override only what they need. handleText
 * defaults to true and handleComment to false; subclasses change them by assigning the protected
 * fields.
 */
package com.veldania.ispider.parse;

public class HtmlHandler implements Handler {

	protected boolean handleComment=false;
	protected boolean handleText=true;
	@Override
	public void start(String name, String atts, int p) {}
	@Override
	public void end(String name, String atts, int p) {}
	@Override
	public void comment(String comment, int p) {}
	@Override
	public void text(String text) {}
	@Override
	public void finish() {}
	
	public boolean isHandleComment() {
		return handleComment;
	}
	public boolean isHandleText() {
		return handleText;
	}

	
}

/*
 * Callbacks for tag start and end, comments, text and finishing, plus flags telling whether
 * comments and text are wanted.
 */
package com.veldania.ispider.parse;

public interface Handler {
	public void start(String name,String atts, int p);
	public void end(String name, String atts, int p);
	public void comment(String comment,int p);
	public void text(String text);
	public void finish();
	public boolean isHandleComment();
	public boolean isHandleText();
}

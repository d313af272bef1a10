/*
 * Abstract base for readers that turn a Link into a WebFile (a page, an attachment or a sub-page),
 * save attachments and name image files. onCreate keeps the SourceDown for subclasses. The link
 * and byte counters are only returned here, and the lifecycle hooks do nothing.
 */
package com.veldania.ispider.web;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;

public abstract class WebReader {
	protected SourceDown sourcedown;
	protected int downLinkNum = 0;
	protected long downSize = 0;

	public void onCreate(SourceDown sd) throws Exception {
		this.sourcedown = sd;
	}

	public abstract WebFile read(Link l);

	public abstract WebFile readAttanchment(Link l);

    public abstract WebFile readSubHtml(Link l);

	public abstract String saveAttanchment(Link l, String dir, String filename);

	public abstract String convertImgFileName(Link l);

	public void onDestroy() {
	}

	public int getDownNum() {
		return downLinkNum;
	}

	public long getDownSize() {
		return downSize;
	}

	public void onSysStartUp(Spider spider) {
	}

	public void onSysShutDown(Spider spider) {
	}
}

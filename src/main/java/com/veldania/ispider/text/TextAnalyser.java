/*
 * Base class for per-source page analysis. onCreate stores the SourceDown and pulls templates from
 * the sync site. The pool helpers turn URLs into child links of a web file and hand them to that
 * SourceDown, so onCreate must run before they are used. The public counters are tallies that
 * Analyser instances add to while analysing pages.
 */
package com.veldania.ispider.text;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;

import java.util.List;

/**
 * 该类由用户开发，实现对网页分析，并自动解析网页中的新链接
 *
 */
public class TextAnalyser {
	public SourceDown sourcedown;

	public TextAnalyser() {
	}

	/**
	 * 在系统启动后，将调用该方法。由用户实现。
	 */
	public void onSysStartUp(Spider spider) {
	}

	/**
	 * 在系统关闭前，将调用该方法。由用户实现。
	 */
	public void onSysShutDown(Spider spider) {
	}

	/**
	 * 新建TextAnalyser实例时，将调用该方法，并同步模板。
	 */
	public void onCreate(SourceDown down) throws Exception {
		this.sourcedown = down;
		synchronizeTemplateWithVeldania();
	}

	public void synchronizeTemplateWithVeldania() {
		TemplateSync tempsync = new TemplateSync();
		// A null or empty (sync not configured) reply is ignored and the current templates are kept.
		String xml = tempsync.download(sourcedown);
		if (xml == null || xml.length() == 0)
			return;
		// The reply after its first eight characters is shown as the spider's message and logged,
		// and the spider is stopped.
		if (xml.startsWith("err_msg")) {
			sourcedown.getSpider().setVeldaniaMessage(xml.substring(8));
			sourcedown.warn(xml.substring(8));
			sourcedown.getSpider().stop();
		} else if (xml.startsWith("msg:")) {
			sourcedown.getSpider().setVeldaniaMessage(xml.substring(4));
			sourcedown.warn(xml.substring(4));
		} else {
			// Any other reply is taken as template XML and saved only when the source uses these
			// templates.
			if (sourcedown.getSource().isUseZSTemplets())
				sourcedown.getSpider().datastore.saveTextTemplates(sourcedown.getSource(), xml);
		}
	}

	/**
	 * 程序运行完要退出的时候会被调用 。
	 */
	public void onDestroy() {
	}

	/**
	 * 在分析网页时候，可以调用该方法来添加新的链接到待下载的链接池中。无需用户实现。
	 *
	 * @param wfile
	 * @param urls
	 * @param layer
	 */
	public void addURLsToPool(WebFile wfile, List urls, int layer) {
		if (urls == null)
			return;
		// Each element must be a String; a null list adds nothing.
		for (int i = 0; i < urls.size(); i++) {
			String u = (String) urls.get(i);
			Link link = buildLink(wfile, u, layer);
			addLinkToPool(link);
		}
	}

	/**
	 * 根据网址生成网页的子链接。无需用户实现
	 */
	public Link buildLink(WebFile wfile, String url, int layer) {
		return sourcedown.buildLink(wfile.getLink(), url, layer);
	}
	/**
	 * 将新连接放入待下载的链接池中。无需用户实现。
	 * @param alink
	 */
	public boolean addLinkToPool(Link alink) {
		if (alink == null)
			return false;
		return sourcedown.addLinkToPool(alink);
	}

	// 将新连接放入待下载的链接池中
	public void putLinkToPool(Link link) {
		sourcedown.putLinkToPool(link);
	}

	/**
	 * 根据网址生成网页的子链接
	 *
	 * @param wfile
	 * @param url
	 * @param layer
	 * @return
	 */
	public Link createSubLink(WebFile wfile, String url, int layer) {
		return sourcedown.buildLink(wfile.getLink(), url, layer);
	}

	public void analyse(WebFile wf) {
	}

	public int autoAnaNum=0;
	public int missAnaNum=0;
	public int errLinkNum=0;
	public int errListMatch = 0;

	public int newThreadNum=0;  //每次自动解析，新增加的子链接数
	public int totalThreadNum=0; //每次自动解析，解析出的子链接总数
}

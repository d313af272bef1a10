/*
 * Fetches template XML for one source from a configured sync site. download builds the request URL
 * from the site property, the spider sign, the local IP and the version. visit POSTs the source,
 * serialized as XML, and returns the UTF-8 reply. download returns an empty string when no site is
 * configured. It retries up to three times while the reply is an error page, and returns null
 * after three error pages or on any exception.
 */
package com.veldania.ispider.text;

import com.veldania.common.mail.Reporter;
import com.veldania.ispider.ctl.DataStore;
import com.veldania.ispider.debug.FileData;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.util.NetUtil;
import com.veldania.ispider.util.SpiderUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TemplateSync {
	public TemplateSync() {
	}

	public String download(SourceDown sourcedown) {
		String siteurl = sourcedown.getSpider().getProperty("template.sync.website.url");
		if (siteurl == null) {
			return "";
		}
		Source source = sourcedown.getSource();
		DataStore dstore = sourcedown.getSpider().datastore;
		String url = siteurl + "fetch/SiteTemplet.do?sign=" + sourcedown.getSpider().sign + "&localip="
				+ NetUtil.getLocalHostIP() + "&version=" + sourcedown.getSpider().getProperty("spider.version");

		try {
			for (int i = 0; i < 3; i++) {
				String html = visit(url, dstore, source);
				// A reply carrying this error-page title is treated as a failed attempt and
				// retried.
				if (html.indexOf("<title>错误提示</title>") < 0)
					return html;
			}
		} catch (Exception e) {
			// An exception ends the retries at once and is reported rather than retried.
			Reporter.addValue("模板获取错误");
			return null;
		}
		System.out.println("cannot get system templet for " + source.getName());
		return null;
	}

	private String visit(String urlstr, DataStore dstore, Source source) throws Exception {
		URL url = new URL(urlstr);
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		huc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
		huc.setRequestMethod("POST");
		huc.setDoOutput(true);
		// The source XML must be written as the request body before connect and getInputStream are
		// called.
		OutputStream os = huc.getOutputStream();
		dstore.source2xml(source, os);
		os.close();

		huc.connect();
		InputStream inputstream = huc.getInputStream();
		String html = SpiderUtilities.downloadStringResource("utf-8", inputstream, huc);
		inputstream.close();
		huc.disconnect();
		return html;
	}

	public static void main(String[] argv) throws Exception {
		new TemplateSync();
		FileData.read("C:\\Documents and Settings\\Administrator\\桌面\\监控源.xml", "utf-8");
	}
}

/*
 * Analyser for checking URL rules: analyse reports WARNING without parsing, addLinkToPool only
 * logs each link to the WfLogger given to initialise and returns true, and sub-links are built
 * from the file's own link with null as second argument.
 */
package com.veldania.ispider.debug;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.down.WfLogger;
import com.veldania.ispider.text.ana.Analyser;

import java.util.Properties;

public class DebugAnalyser extends Analyser {

	@Override
	/**
	 * 在动态页面确定条件下，用于捕获动态url分析规则是否正确
	 */
	public int analyse(WebFile file, String templetStr, Properties props) {
		return WARNING;
	}

	public void initialise(WfLogger wlog) throws Exception {
		this.wlog = wlog;
	}

	@Override
	public boolean addLinkToPool(Link alink) {
		wlog.debug("add link : "+alink);
		return true;
	}

	@Override
	public Link createSubLink(WebFile wfile, String url, int layer) {
		return wfile.getLink().createSubLink(url, null, layer);
	}

}

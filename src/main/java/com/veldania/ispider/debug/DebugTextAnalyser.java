/*
 * TextAnalyser that runs on its own DebugSourceDown and builds sub-links straight from the page's
 * link, passing null as the second argument.
 */
package com.veldania.ispider.debug;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.text.TextAnalyser;

public class DebugTextAnalyser extends TextAnalyser {

	public DebugTextAnalyser(){
		sourcedown=new DebugSourceDown();
	}

	@Override
	public Link createSubLink(WebFile wfile, String url, int layer) {
		return wfile.getLink().createSubLink(url, null, layer);
	}
}

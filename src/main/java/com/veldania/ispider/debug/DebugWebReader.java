package com.veldania.ispider.debug;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.web.WebReader;

public class DebugWebReader extends WebReader {

	@Override
	public String convertImgFileName(Link l) {
		return null;
	}

	@Override
	public WebFile read(Link l) {
		try {
			// Fetch errors are printed, then null is returned; callers must handle null. A local path
			// (a LocalFileLink) is read from disk.
			return Web.read(l.getUrlStr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public WebFile readAttanchment(Link l) {
		return null;
	}

	@Override
	public WebFile readSubHtml(Link l) {
		return null;
	}

	@Override
	public String saveAttanchment(Link l, String path, String filename) {
		return null;
	}

}

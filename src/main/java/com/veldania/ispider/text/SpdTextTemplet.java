/*
 * Pairs a named template string with a URL pattern and an analyser class name. match decides
 * whether a link falls under this template, and an empty pattern accepts every link. analyse loads
 * the named class by reflection, initialises it with the web file and TextAnalyser, runs it on the
 * template string, and logs begin, success or failure to the file's own logger.
 */
package com.veldania.ispider.text;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.down.WfLogger;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.URLMatch;

import java.util.Properties;

public class SpdTextTemplet {

	public SpdTextTemplet(String templetName, String url, String templet, String classname) {
		this.classname = classname;
		this.templetStr = templet;
		urlmatch = new URLMatch(url);
		name = templetName;
	}

	public boolean match(Link link) {
		if (urlmatch.isEmpty())
			return true;
		return urlmatch.match(link);
	}

	public String getName() {
		return name;
	}
	
	public boolean analyse(TextAnalyser analyser, WebFile file, Properties props) {
		if (classname != null && classname.trim().length() > 0) {
			WfLogger wlog = file.getWLog();
			try {
				wlog.info("-----begin----- " + name);
				Analyser exe = (Analyser)Class.forName(classname).newInstance();
				exe.initialise(file, analyser);
				int result=exe.analyse(file, templetStr, props) ;
				// Any result of zero or more (SUCCESS, WARNING or UNDEFINE) counts as success;
				// only negative results such as FAILURE fail.
				if (result >= 0) {
					wlog.info("=====success===== " + name);
					return true;
				}
				else{
					wlog.info("=====failed===== " + name);
					return false;
				}
			} catch (Exception e) {
				wlog.error(e.toString());
				StackTraceElement[] ste = e.getStackTrace();
				if (ste != null) {
					for (int i = 0; i < ste.length; i++) {
						wlog.error(ste[i].toString());
					}
				}
				wlog.info("=====failed===== " + name);
				return false;
			}
		}
		// With no class name configured, nothing runs and false is returned.
		return false;
	}

	String name;
	String classname;
	String templetStr;
	URLMatch urlmatch;
}

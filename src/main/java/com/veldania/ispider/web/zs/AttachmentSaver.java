/*
 * Saves a downloaded response body to disk and returns the name it was stored under, or null on
 * failure. The body is first written to a temp path under the relative directory temp/attch_saver/
 * and then moved to savepath plus the generated name. The name is the MD5 of the whole URL,
 * followed by "." and the last path segment when the URL has no query string.
 */
package com.veldania.ispider.web.zs;

import com.veldania.ispider.util.FileUtil;
import com.veldania.ispider.util.MD5;
import com.veldania.ispider.web.attach.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AttachmentSaver {
	String savepath;
	String temppath = "temp" + File.separator + "attch_saver" + File.separator;
	public AttachmentSaver(String savepath) {
		this.savepath = savepath;
	}

	/**
	 * savepath is used as a plain prefix, so it needs a trailing separator for the file to land
	 * inside a directory. The temp file is removed whether saving or moving fails, so a failed
	 * call leaves only whatever the move left at outfile.
	 */
	public String read(HttpURLConnection conn, InputStream input) {
		String url = conn.getURL().toString();
		String filename = convertFileName(url);
		String outfile = savepath + filename;
		String tempfile = temppath + filename;
		if (Utils.saveAttachment(tempfile, input, url)) {
			try {
				FileUtil.movefile(tempfile, outfile);
				return filename;
			} catch (Exception e) {
				FileUtil.delete(tempfile);
				e.printStackTrace();
				return null;
			}
		} 
		FileUtil.delete(tempfile);
		return null;
	}
	
	/**
	 * 把系列的url转换为一个唯一的文件名
	 */
	public String convertFileName(String u) {
		String ext = null;
		String fn = null;
		if (u.indexOf("?") == -1) {
			int p = u.lastIndexOf("/");
			if (p < 0)
				fn = u;
			else
				fn = u.substring(p+1);
			p = fn.lastIndexOf(".");
			if (p >= 0) {
				ext = fn.substring(p);
			}
		}
		
		String filename = null;
		try {
			filename = MD5.encode(u);
		}catch(Exception e) {
			// If hashing fails, the bare last segment is returned instead, which is null for a URL
			// with a query string.
			return fn;
		}
		if (fn != null) {
			return filename + "." + fn;
		} else {
			return filename;
		}
	}

}

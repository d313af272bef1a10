/*
 * Saves a downloaded attachment in a local directory and, for Word, Excel and PDF content, puts
 * its title and text into the WebFile. read first classifies the response by content type and sets
 * the ATTACHEMENT_FILENAME attribute. It then saves the stream under that name and passes DOC or
 * PDF types to DocReader or PdfReader, which reopen the saved file by the same name. Local names
 * are the MD5 of the URL, optionally inside a yyyyMMdd folder fixed when the reader is built.
 */
package com.veldania.ispider.web.attach;

import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.util.MD5;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachmentReader {
	String savepath;
	boolean savewithdate;
	String nowStr;

	public AttachmentReader(String savepath, boolean savewithdate) {
		this.savepath = savepath;
		this.savewithdate = savewithdate;
		// Computed once, so every file this instance saves goes into the folder for the day it was
		// created, even if it runs past midnight.
		nowStr = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
	}

	// 建立系统目录
	public void init() throws Exception {
		File file = new File(this.savepath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// savepath and the date are joined with no separator, so savepath is expected to end with
		// one; convertFileName adds the slash after the date.
		if (savewithdate) {
			// 建日期目录
			file = new File(savepath + nowStr);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	// //////////////文件附件类型/////////////////
	public static final int ZIP = 4;
	public static final int IMG = 5;
	public static final int DOC = 6;
	public static final int PDF = 7;
	public static final int PPT = 8;

	public void read(HttpURLConnection conn, InputStream inputstream,
			WebFile wfile) {
		// Must run before saving, since saveFile and both readers build the path from the filename
		// attribute it sets.
		getFileType(conn, wfile);
		AttachmentSave.saveFile(savepath, inputstream, wfile);
		switch (wfile.getFileType()) {
		case DOC:
			DocReader.read(savepath, wfile);
			break;
		case PDF:
			PdfReader.read(savepath, wfile);
			break;
		}
	}

	/**
	 * 根据contenttype， 设置特别的标志位，并设置附件文件名。
	 * 
	 * @param conn
	 *            HttpURLConnection
	 */
	private void getFileType(HttpURLConnection conn, WebFile wfile) {
		String filename = convertFileName(wfile.getLink().getUrlStr());
		// A missing content type, or one without exactly one slash, sets no type.
		String ct = conn.getContentType();
		String contentType[] = ct == null ? new String[0] : ct.split("/");
		if (contentType.length == 2) {
			String mainType = contentType[0];
			String subType = contentType[1];
			if ("image".equalsIgnoreCase(mainType.trim())) {
				wfile.setFileType(IMG);
				wfile.setAttribute("ATTACHEMENT_FILENAME", filename);
				return ;
			}

			if ("pdf".equalsIgnoreCase(subType.trim())) {
				wfile.setFileType(PDF);
				wfile.setAttribute("ATTACHEMENT_FILENAME", filename);
				return ;
			}

			if ("msword".equalsIgnoreCase(subType.trim())) {
				wfile.setFileType(DOC);
				wfile.setAttribute("ATTACHEMENT_FILENAME", filename);
				return ;
			}

			// Excel is tagged DOC so it reaches DocReader, which then picks the Excel parser from
			// the .xls suffix.
			if ("vnd.ms-excel".equalsIgnoreCase(subType.trim())) {
				wfile.setFileType(DOC);
				wfile.setAttribute("ATTACHEMENT_FILENAME", filename);
				return ;
			}

			if ("vnd.ms-powerpoint".equalsIgnoreCase(subType.trim())) {
				wfile.setFileType(PPT);
				wfile.setAttribute("ATTACHEMENT_FILENAME", filename);
				return ;
			}

			if ("zip".equalsIgnoreCase(subType.trim())) {
				wfile.setFileType(ZIP);
				wfile.setAttribute("ATTACHEMENT_FILENAME", filename);
				return ;
			}
		}
		// Unmatched or missing types still get a filename but keep whatever file type was set
		// before.
		wfile.setAttribute("ATTACHEMENT_FILENAME", filename);
	}

	
	public String convertFileName(String url) {
		String filename = convertFileNameWithoutDate(url);
		if (savewithdate) {
			filename = nowStr + "/" + filename;
		}
		return filename;
	}
	/**
	 * 将url转换成文件保存到本地时的文件名
	 * 
	 * @param url
	 *        String
	 * @return String
	 */
	public String convertFileNameWithoutDate(String url) {
		String ext = null;
		String fn = null;
		if (url.indexOf("?") == -1) {
			int p = url.lastIndexOf("/");
			if (p < 0)
				fn = url;
			else
				fn = url.substring(p + 1);
			p = fn.lastIndexOf(".");
			if (p >= 0)
				ext = fn.substring(p);
		}
		String filename = null;
		try {
			filename = MD5.encode(url);
		} catch (Exception ex) {
			return fn;
		}
		if (ext != null)
			return filename + ext;
		else
			return filename;
	}

}

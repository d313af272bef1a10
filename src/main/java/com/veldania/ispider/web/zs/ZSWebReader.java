/*
 * Fetches crawler pages through URLConnect and turns them into WebFile results. onCreate builds
 * the connector, using the FollowRedirect property. When the spider property image_attachment.down
 * is set, it also builds an AttachmentReader. read and readSubHtml use readWebFile, which reads
 * HTML, JavaScript and XML responses as text and follows one meta refresh, and passes other
 * content to the attachment reader. readAttanchment treats every response as an attachment, and
 * saveAttanchment stores the body through AttachmentSaver with up to three tries. The public read
 * methods log failures and mark the page HTTP_READ_ERROR instead of throwing.
 */
package com.veldania.ispider.web.zs;

import com.veldania.common.util.Convert;
import com.veldania.ispider.debug.DebugSourceDown;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.util.SpiderHtml;
import com.veldania.ispider.util.SpiderUtilities;
import com.veldania.ispider.web.WebReader;
import com.veldania.ispider.web.attach.AttachmentReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ZSWebReader extends WebReader {
	static final Logger log = Logger.getLogger(ZSWebReader.class);
	/**
	 * Set only in onCreate, so every read method requires onCreate to have run.
	 */
	URLConnect urlconn;
	
	/**
	 * Stays null unless attachment downloading is enabled. saveAttachment then skips storing, but
	 * convertImgFileName needs it to be set.
	 */
	AttachmentReader attachreader = null;
	
	@Override
	public void onCreate(SourceDown sd) throws Exception {
		super.onCreate(sd);
		urlconn = new URLConnect(Convert.getboolean(sd.getSource().getProperty("FollowRedirect")));
		urlconn.onCreate(sd);
		if (sd.getSpider().getPropertyOfboolean("image_attachment.down") ) {
			attachreader = new AttachmentReader( sd.getSpider().getProperty("image_attachment.down.savepath"),
					sd.getSpider().getPropertyOfboolean("image_attachment.down.image.saveWithDate"));
			attachreader.init();
		}
	}
	
	public WebFile readWebFile(WebFile wfile, Link l, boolean checkRefresh)
	throws Exception {
		HttpURLConnection conn = urlconn.connect(l);
		if (conn == null) {
			wfile.setPageType( 100 );
			return wfile;
		}
		// Null after three failed attempts to open the body; the page is then marked 100 without
		// reading.
		InputStream input = getSafeInputStream(conn);
		if (input == null) {
			wfile.setPageType( 100 );
			return wfile;
		}
		readLastModified( wfile, conn );
		// The file type comes only from the Content-Type header and decides between the text
		// branch and the attachment branch below.
		wfile.setFileType( getFileType(conn) );
		
		if (isScanable(wfile)) {
			String html;
			try {
				html = SpiderUtilities.downloadStringResource(
						sourcedown.getSource().getCharSet(),
						input,
						conn );
				input.close();
			}catch ( Exception e) {
				conn.disconnect();
				wfile.setPageType( 200 );
				throw e;
			}
			// Records the URL the connection ended at, which can differ from the link when
			// redirects are followed.
			wfile.setAttribute("HttpConnect_URL", conn.getURL().toString()) ; 
			conn.disconnect();
			// The recursive call passes false, so at most one refresh is followed. Its new
			// WebFile, carrying the old link's attributes, replaces the original, and the counters
			// are updated only once.
			if (checkRefresh) {
				Link reLink = equivRefresh(html, l);
				if (reLink != null) {
					reLink.getAttrFrom(l); 		
					WebFile reWfile = new WebFile(reLink);
					return readWebFile(reWfile,reLink,false);
				}
			}
			wfile.setHtml(html);
		} else { // 为图片/pdf等文件
			wfile.setPageType(WebFile.ATTACHMENT_PAGE);
			saveAttachment(conn, input, wfile);
			input.close();
			conn.disconnect();
		}
		// Download count and size grow only for pages that return normally.
		downLinkNum ++;
		downSize +=wfile.getSize();
		return wfile;
	}
	
	
	/**
	 * Same as readWebFile without the text branch, and errors mark the page CONNECT_ERROR. The
	 * caller's WebFile is filled in place and also returned.
	 */
	public WebFile readWebFile_attanchment(WebFile wfile, Link l, 
	boolean checkRefresh) throws Exception {
		HttpURLConnection conn = urlconn.connect(l);
		if (conn == null) {
			wfile.setPageType(WebFile.CONNECT_ERROR);
			return wfile;
		}
		InputStream input = getSafeInputStream(conn);
		if (input == null) {
			wfile.setPageType(WebFile.CONNECT_ERROR);
			return wfile;
		}
		readLastModified( wfile, conn );
		wfile.setFileType( getFileType(conn) );
		wfile.setPageType(WebFile.ATTACHMENT_PAGE);
		saveAttachment(conn, input, wfile);
		input.close();
		conn.disconnect();
		downLinkNum ++;
		downSize +=wfile.getSize();
		return wfile;
	}

	private boolean isScanable(WebFile wfile) {
		if (wfile.getFileType() == WebFile.HTML) return true;
		else if (wfile.getFileType() == WebFile.JS)  return true;
		else if (wfile.getFileType() == WebFile.XML)  return true;
		else return false;
	}

	/**
	 * A missing Content-Type counts as HTML (1). Checks run in order: "text/html" gives 1,
	 * "javascript" 2, "/xml" 3 and "image" 5, anything else 0. For example, "text/xml;
	 * charset=utf-8" gives 3, while "image/svg+xml" gives 5 because it has no "/xml".
	 */
	private int getFileType(HttpURLConnection conn) {
		String contentType=conn.getContentType();
		if (contentType == null) return 1;
		contentType = contentType.toLowerCase();
		if ( contentType.indexOf("text/html") != -1 ) return 1;
		if ( contentType.indexOf("javascript") != -1 ) return 2;
		if ( contentType.indexOf("/xml") != -1) return 3;
		if ( contentType.indexOf("image") != -1) return 5;
		return 0;
	}
	
	private void saveAttachment(HttpURLConnection conn, InputStream input, WebFile wfile) {
		if (attachreader != null) {
			attachreader.read(conn,input, wfile);
		}
	}


	/**
	 * A refresh content such as "5; URL=next.html" gives a 5 second delay and a link built from
	 * "next.html". A delay over 10 seconds is ignored. Otherwise the thread sleeps for the delay,
	 * swallowing interruption. Content without ";" returns the same link, so the page is read
	 * again.
	 */
	public Link equivRefresh(String html, Link link) {
		if (html == null)
			return null;
		String refCont = findRefreshMetaContent(html);
		if (refCont != null) {
			int p = refCont.indexOf(";");
			String url = null;
			int delaysec;
			if (p == -1)
				delaysec = Convert.getint(refCont);
			else {
				delaysec = Convert.getint(refCont.substring(0, p));
				url = SpiderHtml.getAttribute(refCont.substring(p + 1), "URL");
			}
			if (delaysec > 10) { 
				return null;
			}
			try {
				Thread.sleep(delaysec * 1000);
			} catch (InterruptedException e) {
			}
			if (url == null) {
				return link;
			} else {
				return createRefreshLink(link, url);
			}
		}
		return null;
	}

	public Link createRefreshLink(Link link, String url) {
		return sourcedown.buildLink(link, url, 0);
	}

	public String findRefreshMetaContent(String html) {
		return SpiderUtilities.findRefreshMetaContent(html);
	}

	private void readLastModified(WebFile wfile, HttpURLConnection conn) {
		Date d = SpiderUtilities.readLastModified(conn);
		wfile.setLastModify(d);
	}

	/**
	 * Tries three times to open the body, logging each IOException, and returns null if all three
	 * fail.
	 */
	private InputStream getSafeInputStream(HttpURLConnection conn) {
		InputStream input = null;
		for (int i = 0; i < 3; i++) {
			try {
				input = conn.getInputStream();
				break;
			} catch (IOException e) {
				log.error("error opening connection " + e);
			}
		}
		return input;
	}


	/**
	 * A URL holding "<$" followed later by "$>" is rejected without any connection.
	 */
	@Override
	public WebFile read(Link l) {
		System.out.println( new Date() + ">>>>>>>begin down "  + l.getUrlStr() );
		WebFile wfile = new WebFile(l);
		if (isIllegal(l)) {
			wfile.setPageType(WebFile.Link_Illage_ERROR);
			return wfile;
		}
		try {
			wfile = readWebFile(wfile, l, true);
		} catch (Exception e) {
			log.error(e);
			wfile.setPageType(WebFile.HTTP_READ_ERROR);
		}
		return wfile;
	}
	
	private boolean isIllegal(Link l) {
		String u = l.getUrlStr();
		int p = u.indexOf("<$");
		if( p<0) return false; 
		// The search starts after "<$", so "a<$x$>b" is illegal while "a$><$" is not. Any match
		// found this way has an index of at least 2, so the p > 0 test passes whenever "$>" is
		// present.
		p = u.indexOf("$>", p+2);
		if ( p> 0 ) 
			return true;
		return false;
	}
	
	@Override
	public WebFile readAttanchment(Link l) {
		WebFile wfile = new WebFile(l);
		try {
			readWebFile_attanchment(wfile, l, false);
		} catch (Exception e) {
			log.error(e);
			wfile.setPageType(WebFile.HTTP_READ_ERROR);
		}
		return wfile;
	}

	@Override
	public WebFile readSubHtml(Link l) {
		WebFile wfile = new WebFile(l);
		try {
		wfile = readWebFile(wfile, l, true);
		} catch (Exception e) {
			log.error(e);
			wfile.setPageType(WebFile.HTTP_READ_ERROR);
		}
		return wfile;
	}

	@Override
	public String convertImgFileName(Link l) {	
		return attachreader.convertFileName(l.getUrlStr());
	}

	
	/**
	 * 下载链接l, 保存到以 savepath+filename 开头的路径下, 最多尝试3次
	 * @return 返回保存到本地的文件名, 失败返回null
	 */
	@Override
	public String saveAttanchment(Link l, String savepath, String filename) {
		// Sleeps two seconds after every failed attempt, including the third, before giving up.
		for( int i=0; i<3; i++ ) {
			String v = saveAttanchment_once(l, savepath, filename);
			if ( v != null ) return v;
			try {
				Thread.sleep( 2000 );
			}catch (InterruptedException ei) {}
		}
		System.out.println( "saveAttanchment failed at:" + l );
		return null;
	}
	
	/**
	 * savepath+filename becomes the saver's prefix, so the stored file is named savepath +
	 * filename + the URL-derived name. The connection is disconnected on every path after it
	 * opens.
	 */
	private String saveAttanchment_once(Link l, String savepath, String filename) {
		HttpURLConnection conn;
		try {
		conn = urlconn.connect(l);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		if (conn == null)
			return null;
		
		InputStream input = getSafeInputStream(conn);
		
		if (input == null) {
			conn.disconnect();
			return null;
		}
		
		AttachmentSaver saver = new AttachmentSaver(  savepath+filename );
		String fn = saver.read(conn,input);
		try {
			input.close();
		}catch (IOException e) {
		}
		
		conn.disconnect();
		return fn;
	}
	
	
	/**
	 * Runs one page read by hand through a local HTTP proxy set in system properties, using
	 * DebugSourceDown for both the connector and the reader.
	 */
	public static void main(String[] argv) throws Exception {
		Properties prop = System.getProperties();
		prop.setProperty("sun.net.client.defaultConnectTimeout", "100000");
		prop.setProperty("sun.net.client.defaultReadTimeout", "300000");
		prop.setProperty("http.proxyHost", "127.0.0.1");
		prop.setProperty("http.proxyPort", "9000");
		prop.setProperty("http.keepAlive", "false");
		
		ZSWebReader r = new ZSWebReader();
		r.urlconn = new URLConnect( true);
		r.urlconn.onCreate( new DebugSourceDown() );
		r.sourcedown = new DebugSourceDown();
		Link l = new Link( "http://www.yangmeidu.cn/forum-3-5.html" );
		WebFile wfile = new WebFile(l);
		r.readWebFile(wfile,l, true) ;
	}
}

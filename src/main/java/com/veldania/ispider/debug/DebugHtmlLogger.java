/*
 * WfLogger that writes each message as an HTML line into the inherited buffer strb, prefixed by
 * milliseconds since t_begin and a coloured level label; html escapes markup characters so log
 * text displays literally.
 */
package com.veldania.ispider.debug;

import com.veldania.ispider.down.WfLogger;

public class DebugHtmlLogger extends WfLogger {
	/**
	 * Escapes text for HTML display. Newlines become <br>, carriage returns are dropped, and
	 * spaces become &nbsp; so alignment survives. A null or empty input gives "".
	 */
	private static String html(String in){
		if(in==null || in.length()==0) return "";
		char[] charArray =  in.toCharArray();
	    StringBuffer strBuff = new StringBuffer();
	    
	    for (int i = 0; i < charArray.length ; i++)
	    {
	      // For example "a<b\r\n c" becomes "a&lt;b<br>&nbsp;c".
	      switch (charArray[i])
	      {
	        case '<':
	          strBuff.append("&lt;");
	          break;
	        case '>':
	          strBuff.append("&gt;");
	          break;
	        case '&':
	          strBuff.append("&amp;");
	          break;
	        case '"':
	          strBuff.append("&quot;");
	          break;
	        case '\n':
	          strBuff.append("<br>");
	          break;
	        case '\r':
	          break;
	        case ' ':
	          strBuff.append("&nbsp;");
	          break;
	        default:
	          strBuff.append(charArray[i]);
	      }
	    }
	    return strBuff.toString();

	}
	
	@Override
	public void debug(String msg) {
		// Only the message is escaped; the trailing <br> ends the line in a browser and the CRLF
		// ends it in the raw text.
		strb.append(System.currentTimeMillis()-t_begin).append("   DEBUG   ").append(html(msg)).append("<br>\r\n");
	}

	@Override
	public void info(String msg) {
		strb.append(System.currentTimeMillis()-t_begin).append("    <font color=green>INFO</font>   ").append(html(msg)).append("<br>\r\n");
	}

	@Override
	public void warn(String msg) {
		strb.append(System.currentTimeMillis()-t_begin).append("   <font color=yellow>WARN</font>   ").append(html(msg)).append("<br>\r\n");
	}

	@Override
	public void error(String msg) {
		strb.append(System.currentTimeMillis()-t_begin).append("   <font color=red>ERROR</font>   ").append(html(msg)).append("<br>\r\n");
	}

	@Override
	public int getLevel() {
		return 0;
	}
	@Override
	public void blankLine() {
		// An empty HTML line with no timestamp.
		strb.append("<br>\r\n");
	}
}

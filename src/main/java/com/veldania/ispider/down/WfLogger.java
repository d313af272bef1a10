/*
 * Collects WARN and ERROR lines in memory, each prefixed by the milliseconds since the logger was
 * created; debug and info calls are discarded.
 */
package com.veldania.ispider.down;

public class WfLogger {
	protected StringBuffer strb = new StringBuffer(1024);

	protected long t_begin = System.currentTimeMillis();

	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int WARN = 2;
	public static final int ERROR = 3;
	
	public void debug(String s) {
	}
	public void info(String s) {
	}
	public void warn(String s) {
		// Each line ends with CRLF, and getLog returns everything appended so far.
		strb.append(System.currentTimeMillis() - t_begin).append("   WARN   ").append(s).append("\r\n");
	}
	public void error(String s) {
		strb.append(System.currentTimeMillis() - t_begin).append("   ERROR   ").append(s).append("\r\n");
	}
	public String getLog()
	{
		return strb.toString();
	}
	public int getLevel()
	{
		return WARN;
	}
	public void blankLine()
	{
		strb.append("\r\n");
	}
}

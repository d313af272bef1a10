/*
 * Plain-text WfLogger: each message is appended unescaped to the inherited buffer strb as one
 * CRLF-ended line, prefixed by milliseconds since t_begin and the level name.
 */
package com.veldania.ispider.debug;

import com.veldania.ispider.down.WfLogger;

public class DebugTextLogger extends WfLogger {

	@Override
	public void debug(String msg) {
		strb.append(System.currentTimeMillis()-t_begin).append("   DEBUG   ").append(msg).append("\r\n");
	}

	@Override
	public void info(String msg) {
		strb.append(System.currentTimeMillis()-t_begin).append("   INFO   ").append(msg).append("\r\n");		
	}

	@Override
	public void warn(String msg) {
		strb.append(System.currentTimeMillis()-t_begin).append("   WARN   ").append(msg).append("\r\n");		
	}

	@Override
	public void error(String msg) {
		strb.append(System.currentTimeMillis()-t_begin).append("   ERROR   ").append(msg).append("\r\n");		
	}

	@Override
	public int getLevel() {
		// Always 0, the same level DebugHtmlLogger reports.
		return 0;
	}
}

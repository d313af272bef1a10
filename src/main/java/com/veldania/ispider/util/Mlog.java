/*
 * Logs an exception's full stack trace as one error message by printing it into an in-memory
 * string first.
 */
package com.veldania.ispider.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class Mlog {
    public static void traceError(Logger log, Exception e) {

        StringWriter w = new StringWriter();
        PrintWriter out = new PrintWriter(w);
        e.printStackTrace(out);
        log.error(w.toString());
    }

}

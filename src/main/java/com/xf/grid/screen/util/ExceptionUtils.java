/*
 * Returns a Throwable's printed stack trace as a string; any other argument, including null, gives
 * the empty string.
 */
package com.xf.grid.screen.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    public static String getStackTraceString(Object o) {
        String s = "";
        if (o instanceof Throwable) {
            Throwable t = (Throwable) o;
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            s = sw.toString();
        }
        return s;
    }
}

package com.xf.grid.screen.log;

import android.util.Log;

import com.xf.grid.screen.util.ExceptionUtils;

/**
 * Writes through android.util.Log; the values of one call are joined with spaces, a Throwable as
 * its stack trace.
 */
public final class Logger {
    private static final String TAG = "Screen";

    public static void info(Object... values) {
        Log.i(TAG, format(values));
    }

    public static void warn(Object... values) {
        Log.w(TAG, format(values));
    }

    public static void error(Object... values) {
        Log.e(TAG, format(values));
    }

    /**
     * Example: format("a", 1, null) gives "a 1 null". A space is only added once something has
     * been written, so a leading empty value adds no separator.
     */
    public static String format(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value instanceof Throwable ? ExceptionUtils.getStackTraceString(value) : value);
        }
        return sb.toString();
    }
}

/*
 * Wraps four android.util.Log levels behind a single static switch, so all of them can be silenced
 * at once.
 */
package com.misabex.utils;

import android.util.Log;

public class ObrerexLog {
    /**
     * Public and mutable. Setting it to false makes i, e, v and d do nothing until it is set back
     * to true.
     */
    public static boolean logEnabled = true;

    // Information message.
    public static void i(String tag, String message) {
        if (logEnabled)
            Log.i(tag, message);
    }

    // Error message.
    public static void e(String tag, String message) {
        if (logEnabled)
            Log.e(tag, message);
    }

    // Verbose message.
    public static void v(String tag, String message) {
        if (logEnabled)
            Log.v(tag, message);
    }

    // Debug message.
    public static void d(String tag, String message) {
        if (logEnabled)
            Log.d(tag, message);
    }
}

package com.orange.labs.cast.common;

import android.util.Log;

/**
 * Log of the cast library. Verbose and debug lines are written only once verbose logging is
 * enabled; info, warnings and errors always are.
 */
public class OCastLog {

    private static boolean sVerbose = false;

    public static void setVerboseLoggingEnabled(boolean enabled) {
        sVerbose = enabled;
    }

    public static void v(String tag, String msg) {
        if (sVerbose) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sVerbose) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

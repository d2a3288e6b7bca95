package com.android.toolbox;

/**
 * Logging front for android.util.Log that can be switched off as a whole. The one-argument forms
 * take their tag from the caller: its class simple name, the message being prefixed with the
 * calling method and line.
 */
public final class Log {

    /** Nothing is logged while false. True until the application says otherwise. */
    public static boolean isLogEnabled = true;

    private Log() {
    }

    /** Traces the entry into the calling method. */
    public static void d() {
        if (isLogEnabled) {
            StackTraceElement caller = caller();
            android.util.Log.d(tag(caller), where(caller));
        }
    }

    public static void d(String msg) {
        if (isLogEnabled) {
            StackTraceElement caller = caller();
            android.util.Log.d(tag(caller), where(caller) + " " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLogEnabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void v(String msg) {
        if (isLogEnabled) {
            StackTraceElement caller = caller();
            android.util.Log.v(tag(caller), where(caller) + " " + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isLogEnabled) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isLogEnabled) {
            StackTraceElement caller = caller();
            android.util.Log.i(tag(caller), where(caller) + " " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLogEnabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        if (isLogEnabled) {
            StackTraceElement caller = caller();
            android.util.Log.w(tag(caller), where(caller) + " " + msg);
        }
    }

    public static void e(String msg) {
        if (isLogEnabled) {
            StackTraceElement caller = caller();
            android.util.Log.e(tag(caller), where(caller) + " " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLogEnabled) {
            android.util.Log.e(tag, msg);
        }
    }

    /** The frame of the method that called one of the public methods above. */
    private static StackTraceElement caller() {
        return new Throwable().getStackTrace()[2];
    }

    private static String tag(StackTraceElement caller) {
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String where(StackTraceElement caller) {
        return caller.getMethodName() + ":" + caller.getLineNumber();
    }
}

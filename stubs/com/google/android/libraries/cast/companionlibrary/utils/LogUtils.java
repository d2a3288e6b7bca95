// Stand-in for the Cast Companion Library fork's utils.LogUtils (not served here): log helpers.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.util.Log;

/**
 * Tags and log calls; debug lines are written only when {@link #DEBUG} is set.
 */
public final class LogUtils {
    private static final String LOG_PREFIX = "ccl_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static boolean DEBUG = false;

    private LogUtils() {
    }

    public static String makeLogTag(String str) {
        String tag = LOG_PREFIX + str;
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}

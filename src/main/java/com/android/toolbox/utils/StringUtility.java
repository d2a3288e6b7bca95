package com.android.toolbox.utils;

/**
 * String helpers.
 */
public final class StringUtility {

    private StringUtility() {
    }

    /**
     * @return true when the string is neither null nor empty.
     */
    public static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}

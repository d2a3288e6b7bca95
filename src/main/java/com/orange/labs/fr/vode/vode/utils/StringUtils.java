/*
 * Joins a new piece of text onto an existing string with a separator, optionally passing the new
 * text through an Android string resource as its format argument first.
 */
package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;

/**
 *
 * Utility class to handle the Strings
 *
 */
public class StringUtils {

    public static String addInfoStr(String oldStr, String newStr, int formatId, Context context) {
        return addInfoStrWithCustomSeparator(oldStr, newStr, formatId, context, " | ");
    }

    public static String addInfoStrWithCustomSeparator(String oldStr, String newStr, int formatId, Context context, String separator) {
        String result = oldStr;

        // When both strings are null, null is returned.
        if ((null != oldStr) || (null != newStr)) {
            // A null newStr leaves oldStr unchanged.
            if (null == newStr) {
                ;
            } else if ((null != oldStr) && (oldStr.length() > 0)) {
                // A formatId of -1 means no resource formatting, so "a", "b" gives "a | b".
                if (formatId == -1) {
                    result += (separator + newStr);
                } else if (formatId != -1) {
                    String str = context.getString(formatId, newStr);
                    result += (separator + str);
                } else {
                    result += (separator + newStr);
                }
            } else {
                // With oldStr null or empty, the result is only the new text, with no leading
                // separator.
                if (formatId != -1) {
                    result = context.getString(formatId, newStr);
                } else {
                    result = newStr;
                }
            }
        }

        return result;
    }
}

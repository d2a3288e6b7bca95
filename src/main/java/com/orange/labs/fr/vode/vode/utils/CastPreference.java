package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Cast preferences kept in the default SharedPreferences: whether the first-time-use hint of the
 * cast button has been shown.
 */
public class CastPreference {

    public static final String FTU_SHOWN_KEY = "ftu_shown";

    public static boolean isFtuShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FTU_SHOWN_KEY, false);
    }

    public static void setFtuShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FTU_SHOWN_KEY, true).commit();
    }
}

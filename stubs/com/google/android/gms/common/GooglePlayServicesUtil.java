/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not served here): the
 * services count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Availability checks of Google Play services.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}

package com.orange.labs.cast.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Helpers of the cast library.
 */
public class Utils {

    /**
     * Identifies this phone to the receiver: it is sent as sender_id with each message.
     *
     * @return the ANDROID_ID of the device.
     */
    public static String getUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

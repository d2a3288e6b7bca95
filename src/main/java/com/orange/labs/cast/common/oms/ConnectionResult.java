package com.orange.labs.cast.common.oms;

import android.app.PendingIntent;

/**
 * Why a connection to a cast device failed. Code 7 is a network error.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;

    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not served here). Only the
 * constant the project reads.
 */
package com.google.android.gms.common;

/**
 * Result codes of Google Play services.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}

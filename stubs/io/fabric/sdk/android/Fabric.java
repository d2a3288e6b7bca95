/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served here): a no-op start of the crash reporting kits;
 * nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point of the Fabric kits.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}

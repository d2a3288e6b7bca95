/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not served here): a no-op crash reporting kit.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit handed to Fabric.with.
 */
public class Crashlytics extends Kit {
}

/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served here): the base type of the kits Fabric.with takes.
 */
package io.fabric.sdk.android;

/**
 * A Fabric kit.
 */
public abstract class Kit {
}

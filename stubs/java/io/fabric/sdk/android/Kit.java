/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK), written for this build: the base type
 * Fabric.with accepts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

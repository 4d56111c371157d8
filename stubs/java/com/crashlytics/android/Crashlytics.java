/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit for Fabric), written for this
 * build. It reports no crashes anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty body, unlike the real kit, which offers calls such as logException.
 */
public class Crashlytics extends Kit {
}

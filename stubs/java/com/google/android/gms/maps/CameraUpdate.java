/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services Maps SDK), written
 * for this build. The stand-in map draws nothing, so a camera move carries nothing.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}

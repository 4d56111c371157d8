/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services Maps SDK), written
 * for this build. It only records the target or zoom it was made with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    public final LatLng target;
    public final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services Maps SDK),
 * written for this build; holds only what the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

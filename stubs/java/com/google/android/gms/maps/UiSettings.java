/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Play services Maps SDK), written
 * for this build; holds only what the app calls.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mapToolbarEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}

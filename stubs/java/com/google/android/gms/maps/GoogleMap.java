/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services Maps SDK), written for
 * this build; holds only what the app calls. It keeps the markers and the marker-click listener
 * in memory and draws nothing (map type and camera are accepted and dropped). getMarkers() and
 * getOnMarkerClickListener() are stand-in additions that let a test see the markers and deliver a
 * tap as the map would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener onMarkerClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
    }

    /**
     * Calls onFinish at once, before returning, whereas the library calls it only when the
     * animation ends, or calls onCancel if the animation is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Drops the listener, so no info-window tap reaches it here, unlike the library, which keeps
     * the listener and calls it on a tap.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /** Stand-in addition: the markers added so far, in order. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Stand-in addition: the listener a tap on a marker reaches. */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }
}

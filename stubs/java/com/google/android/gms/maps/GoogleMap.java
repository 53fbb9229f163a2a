/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps). That package is
 * served, but its map renderer lives in Google Play services on a device, so under Robolectric
 * MapView.getMapAsync never answers, and Act_contacts fills its rows only in onMapReady. This plain
 * stand-in keeps the map state (markers, camera, my-location layer, UI settings), draws the markers on a
 * plain background, and answers getMapAsync on the main thread. Only the members the app calls, plus the
 * real getters that show that state.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        // A null position is accepted here, while the library throws for marker options that have
        // none.
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The my-location layer (the app asks for the location permission before turning it on). */
    public void setMyLocationEnabled(boolean enabled) {
        // This only records the flag: no location dot is drawn, and no SecurityException is thrown
        // without location permission, as the library throws.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}

/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps). That package is
 * served, but its map renderer lives in Google Play services on a device, so under Robolectric
 * MapView.getMapAsync never answers, and Act_contacts fills its rows only in onMapReady. This plain
 * stand-in keeps the map state (markers, camera, my-location layer, UI settings), draws the markers on a
 * plain background, and answers getMapAsync on the main thread. Only the members the app calls, plus the
 * real getters that show that state.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}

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

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on latLng at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // This works at any time here, unlike the library, which throws if the Maps SDK has not
        // been initialised yet.
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}

/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps). That package is
 * served, but its map renderer lives in Google Play services on a device, so under Robolectric
 * MapView.getMapAsync never answers, and Act_contacts fills its rows only in onMapReady. This plain
 * stand-in keeps the map state (markers, camera, my-location layer, UI settings), draws the markers on a
 * plain background, and answers getMapAsync on the main thread. Only the members the app calls, plus the
 * real getters that show that state.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}

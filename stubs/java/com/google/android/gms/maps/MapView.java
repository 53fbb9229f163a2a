/*
 * Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps). That package is
 * served, but its map renderer lives in Google Play services on a device, so under Robolectric
 * MapView.getMapAsync never answers, and Act_contacts fills its rows only in onMapReady. This plain
 * stand-in keeps the map state (markers, camera, my-location layer, UI settings), draws the markers on a
 * plain background, and answers getMapAsync on the main thread. Only the members the app calls, plus the
 * real getters that show that state.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xE1));
        markerPaint.setColor(Color.rgb(0xEA, 0x43, 0x35));
    }

    /** Hands the map to the callback on the main thread, after the current call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    // the activity's lifecycle, forwarded by the app; the plain map has nothing to start or free
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * These lifecycle methods are all empty here, while the library's MapView needs each of them
     * forwarded to create, run and free its map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Markers as pins, placed around the camera target with the Web Mercator projection. */
    @Override
    protected void onDraw(Canvas canvas) {
        // Only plain circles on a flat colour are drawn here, with no map tiles, titles or info
        // windows, which the library's map shows.
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double cx = x(camera.target.longitude, worldSize);
        double cy = y(camera.target.latitude, worldSize);
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            float px = (float) (getWidth() / 2.0 + x(marker.getPosition().longitude, worldSize) - cx);
            float py = (float) (getHeight() / 2.0 + y(marker.getPosition().latitude, worldSize) - cy);
            canvas.drawCircle(px, py - radius, radius, markerPaint);
        }
    }

    private static double x(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double y(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}

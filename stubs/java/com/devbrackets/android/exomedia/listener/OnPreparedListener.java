/*
 * Stand-in for ExoMedia (com.devbrackets.android:exomedia), because its served version (5.0.0) needs
 * androidx.media3, which Maven Central does not serve, and older versions are not served. Only the
 * members the app calls; playback is done by the served ExoPlayer 2.14.2.
 */
package com.devbrackets.android.exomedia.listener;

/** Told once the media set on a VideoView is ready to play. */
public interface OnPreparedListener {

    void onPrepared();
}

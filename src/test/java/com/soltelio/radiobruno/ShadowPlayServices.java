/*
 * Robolectric shadow for GoogleApiAvailability whose availability check ignores the context and
 * always returns SUCCESS, so code gated on Play services takes its available path.
 */
package com.soltelio.radiobruno;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: a device with Play services installed and up to date. */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

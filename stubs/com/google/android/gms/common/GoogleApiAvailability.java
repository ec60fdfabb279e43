/*
 * Stand-in for Google Play services' GoogleApiAvailability: the real check needs Google-signed
 * Play services on the device. Plain stand-in for a device that has them, so the game's code runs
 * under Robolectric.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Play services are always available here, so there is no error to resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}

/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): only the
 * constant the game reads. Plain stand-in so the game's code runs under Robolectric.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

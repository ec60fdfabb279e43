/*
 * Stand-in for Google Play services' GoogleApiClient: the game only passes it from GameHelper to
 * Games, so it has no members. Plain stand-in so the game's code runs under Robolectric.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}

/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), the crash reporting kit given
 * to Fabric.with: it reports nothing. Plain stand-in so the game's code runs under Robolectric.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

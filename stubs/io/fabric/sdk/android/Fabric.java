/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), the crash reporting kit loader: it only
 * logs. Plain stand-in so the game's code runs under Robolectric.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String LOG_TAG = "Fabric";
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(LOG_TAG, "with " + kit.getClass().getSimpleName());
        }
        return INSTANCE;
    }
}

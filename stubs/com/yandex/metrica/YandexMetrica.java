/*
 * Stand-in for the Yandex Metrica analytics SDK (old 2.x static API): it only logs. Plain
 * stand-in so the game's code runs under Robolectric.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private static final String LOG_TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
        Log.d(LOG_TAG, "activate");
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d(LOG_TAG, "enableActivityAutoTracking");
    }
}

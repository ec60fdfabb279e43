/*
 * Stand-in for Google Play Games services' Achievements API: unlocked achievements are kept in
 * memory, and the achievements screen is an Intent nothing answers. Plain stand-in so the game's
 * code runs under Robolectric.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public class Achievements {
    private static final String LOG_TAG = "Achievements";

    private static final Set<String> unlocked = new HashSet<String>();

    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient apiClient, String id) {
        synchronized (unlocked) {
            unlocked.add(id);
        }
        Log.d(LOG_TAG, "unlock " + id);
    }

    /** Whether an achievement id was unlocked in this process. */
    public static boolean isUnlocked(String id) {
        synchronized (unlocked) {
            return unlocked.contains(id);
        }
    }
}

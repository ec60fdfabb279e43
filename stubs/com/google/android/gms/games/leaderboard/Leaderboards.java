/*
 * Stand-in for Google Play Games services' Leaderboards API: submitted scores are kept in memory,
 * and the leaderboard screen is an Intent nothing answers. Plain stand-in so the game's code runs
 * under Robolectric.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private static final String LOG_TAG = "Leaderboards";

    /**
     * The last score submitted to each leaderboard id.
     */
    private static final Map<String, Long> scores = new HashMap<String, Long>();

    public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
        intent.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        return intent;
    }

    public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        synchronized (scores) {
            scores.put(leaderboardId, score);
        }
        Log.d(LOG_TAG, "submitScore " + leaderboardId + " = " + score);
    }

    /** The last score submitted to a leaderboard id in this process, or null. */
    public static Long submittedScore(String leaderboardId) {
        synchronized (scores) {
            return scores.get(leaderboardId);
        }
    }
}

/*
 * Stand-in for Google Play Games services' Games entry point: only the Leaderboards and
 * Achievements APIs the game uses. Plain stand-in so the game's code runs under Robolectric.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}

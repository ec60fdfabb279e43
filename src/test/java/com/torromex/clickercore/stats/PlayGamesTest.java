package com.torromex.clickercore.stats;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.StatsPanel;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Play Games: the main screen signs in and submits the score; the stats panel's leaderboard and
 * achievements buttons open the Play Games screens; a leaderboard closed with "reconnect
 * required" signs out. Leaving the game saves the score on the game server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void signInScoreAndPlayGamesScreens() throws Exception {
        game = TestGame.start();
        assertTrue(game.host.pumpUntil(() -> Leaderboards.submittedScore("leaderboard-id") != null, 10000));
        assertEquals(0L, (long) Leaderboards.submittedScore("leaderboard-id"));
        // The HUT gains two levels (the game's own level-up, as friends give the friends' house):
        // the new score, the sum of building levels, is submitted when the building is done.
        Manager.getGameState().getBuildings().get(0).customLevelUpWithLevel(2);
        assertTrue(game.host.pumpUntil(() -> Leaderboards.submittedScore("leaderboard-id") == 2L, 10000));

        StatsPanel.open(game);
        game.click(R.id.layout_leaderboard_tab);
        IntentForResult board = game.host.nextForResult();
        assertNotNull(board);
        assertEquals(1, board.requestCode);
        assertEquals("leaderboard-id", board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        game.host.result(board, Activity.RESULT_CANCELED, null);

        game.click(R.id.layout_achievement_tab);
        IntentForResult achievements = game.host.nextForResult();
        assertNotNull(achievements);
        assertEquals(2, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        game.host.result(achievements, Activity.RESULT_CANCELED, null);

        // The leaderboard closes asking for a reconnect: the player is signed out.
        game.click(R.id.layout_leaderboard_tab);
        game.host.result(game.host.nextForResult(), 10001, null);
        game.click(R.id.layout_achievement_tab);
        assertEquals(null, game.host.nextForResult());
        assertEquals("Sign in to Google Play Games first.", ShadowToast.getTextOfLatestToast());

        int updates = game.server.requests("/player/update");
        game.host.leave();
        assertTrue(game.host.pumpUntil(() -> game.server.requests("/player/update") > updates, 10000));
        JSONObject saved = game.server.player("1");
        assertEquals(2L, saved.getLong("score"));
    }
}

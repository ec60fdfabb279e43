/*
 * Fills the player's league on the server with two rivals before launch, then checks the
 * tournament list. The list must show the header with the player's place and sort players by
 * score. A third rival is saved after launch, and a pull-to-refresh must fetch the league again
 * and push the player down one place. Finally the league help button must open a dialog explaining
 * the league reward.
 */
package com.torromex.clickercore.stats;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.LeagueRivals;
import com.torromex.clickercore.support.StatsPanel;
import com.torromex.clickercore.support.TestGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tournament tab shows the player's league from the game server with the player's place;
 * pulling the list reloads it; the league help button explains the league reward.
 */
@RunWith(RobolectricTestRunner.class)
public class TournamentTabTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void leagueTableReloadsOnPullAndHelpExplainsTheReward() throws Exception {
        game = TestGame.servers();
        // Scores Alice 50, Bob 20 and the player 0 put the player third: "League 3, place 3".
        LeagueRivals.save("101", "Alice", 50, 2);
        LeagueRivals.save("102", "Bob", 20, 1);
        game.launch();

        StatsPanel.open(game);
        RecyclerView list = game.view(R.id.fragment_tournament_stats_recycler_view);
        // Scrolling to the last item lays out the rows at the end, the player's own row among
        // them, before the texts are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        game.host.pump(100);
        List<String> texts = game.host.texts();
        assertTrue(texts.contains("League 3, place 3"));
        assertTrue(texts.indexOf("Alice") < texts.indexOf("Bob"));
        assertTrue(texts.indexOf("Bob") < texts.indexOf("King 1"));

        // Another player climbs above Bob; the pull reloads the league from the server.
        LeagueRivals.save("103", "Carol", 30, 1);
        // Counted before the pull, so a higher count afterwards proves the pull asked the server.
        int asked = game.server.requests("/player/getByLeague");
        // SwipeRefreshLayout starts a refresh only when its list cannot scroll further up, so the
        // list goes back to the top first.
        list.scrollToPosition(0);
        game.host.pump(100);
        SwipeRefreshLayout refresh = game.view(R.id.fragment_tournament_stats_refresh_layout);
        pull(refresh);
        assertTrue(game.host.pumpUntil(() -> game.host.texts().contains("Carol"), 10000));
        assertTrue(game.server.requests("/player/getByLeague") > asked);
        // Carol's 30 ranks above Bob's 20, giving Alice, Carol, Bob, then the player at 0, so the
        // player's place becomes 4.
        assertTrue(game.host.texts().contains("League 3, place 4"));
        // The refresh spinner must also stop once the reload has finished.
        assertTrue(game.host.pumpUntil(() -> !refresh.isRefreshing(), 10000));

        game.click(R.id.tournament_stats_bonus_league_take_help_button);
        // The dialog may appear after some delay, so this polls until one exists and is showing.
        assertTrue(game.host.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog help = ShadowDialog.getLatestDialog();
        TextView desc = help.findViewById(R.id.help_dialog_league_reward_desc_text_view);
        assertEquals("Win a place in the league to get 50 stars.", desc.getText().toString());
    }

    /** A finger drags the top of the list down and lets go. */
    private void pull(SwipeRefreshLayout refresh) {
        long down = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty MOVE events from y = 30 to y = 600, each timed y ms after the down. The finger
        // moves 30 px every 30 ms.
        for (int y = 30; y <= 600; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at y = 600, 700 ms after the down.
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, x, 600, 0));
        game.host.pump(0);
    }
}

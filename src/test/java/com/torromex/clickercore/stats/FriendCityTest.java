/*
 * Checks that clicking a rival's league row opens that rival's city with data fetched from the
 * server. The rival is saved on the server before launch. The test counts /player/get requests
 * around the click, waits for FriendCityActivity, and then looks for the saved figures among the
 * screen's texts.
 */
package com.torromex.clickercore.stats;

import android.support.v7.widget.RecyclerView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.support.LeagueRivals;
import com.torromex.clickercore.support.StatsPanel;
import com.torromex.clickercore.support.TestGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Another player's row of the league table opens that player's city, fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class FriendCityTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void rivalRowOpensTheRivalsCity() throws Exception {
        game = TestGame.servers();
        // The rival is saved before launch, so the league loaded at start already holds Alice,
        // with a HUT at level 4.
        LeagueRivals.save("101", "Alice", 50, 4);
        game.launch();
        StatsPanel.open(game);
        RecyclerView list = game.view(R.id.fragment_tournament_stats_recycler_view);
        // Counted after the panel opens, so only a request caused by the click can raise it.
        int asked = game.server.requests("/player/get");

        game.host.click(StatsPanel.row(list, "Alice"));
        FriendCityActivity city = game.host.waitFor(FriendCityActivity.class, 5000);
        assertNotNull(city);
        assertTrue(game.server.requests("/player/get") > asked);
        // The rival's name, people (5000), income (12/s) and HUT level (4) as the server has them.
        List<String> texts = game.host.texts();
        assertTrue(texts.contains("Alice"));
        // The 5000 people are shown shortened as "5.00k". The texts are joined so the match does
        // not depend on which view holds it.
        assertTrue(String.join("", texts).contains("5.00k"));
        assertTrue(texts.contains("12"));
        assertTrue(texts.contains("4"));
    }
}

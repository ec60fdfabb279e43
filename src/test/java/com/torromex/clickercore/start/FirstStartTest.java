package com.torromex.clickercore.start;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A first start on a clean install creates the player on the server and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Test
    public void firstStartCreatesThePlayerAndSendsTheCity() throws Exception {
        try (TestGame game = TestGame.start()) {
            assertTrue(game.server.requests("/rc.json") >= 1);
            assertEquals(1, game.server.requests("/player/create"));
            assertTrue(game.server.requests("/player/getstart") >= 1);
            assertTrue(game.server.requests("/player/exchangelist") >= 1);
            // The data field appears only after a later upload, so the test polls up to 5 s.
            assertTrue(game.host.pumpUntil(() -> game.server.player("1") != null
                    && game.server.player("1").has("data"), 5000));
            JSONObject player = game.server.player("1");
            assertEquals(game.main.getString(R.string.initial_nick, "1"), player.getString("nick"));
            assertNotNull(player.getJSONObject("data").getJSONArray("buildings"));
            assertNotNull(game.view(R.id.activity_main_tap_button));
        }
    }
}

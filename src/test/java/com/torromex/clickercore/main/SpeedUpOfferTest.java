/*
 * Sets the X2 reload to 4 and its time to 2, builds a hut for 1 person a second, and waits for the
 * offer to show. After the click, X2 must stay off until the video ends. While X2 is on, income
 * doubles to 2, and the offer gives way to the king and the countdown text. After its 2 s, income
 * returns to 1, all three views hide, and the offer comes back only once its reload has run past
 * zero.
 */
package com.torromex.clickercore.main;

import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The X2 offer: tapped, a video plays and the income doubles for its time; after its reload the offer comes back. */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpOfferTest {
    @Test
    public void videoGivesX2AndTheOfferComesBackAfterItsReload() throws Exception {
        JSONObject config = TestConfig.newer();
        config.getJSONObject("data").put("bonus_x2_reload", 4).put("bonus_x2_time", 2);
        try (TestGame game = TestConfig.start(config)) {
            GameState state = Manager.getGameState();
            MainScreen.buildForStars(1);
            View offer = game.view(R.id.speed_up_twice);
            View king = game.view(R.id.super_king);
            TextView timer = game.view(R.id.speed_up_text);
            // 6000 ms covers the 4 s reload with margin.
            assertTrue("the offer shows after its reload", game.host.pumpUntil(offer::isShown, 6000));

            offer.performClick();
            // Checked right after the click, with no pump between, so X2 must not start before the
            // video.
            assertFalse("X2 waits for the video", state.isBonusX2Active());
            assertTrue("the video played to its end", game.host.pumpUntil(state::isBonusX2Active, 3000));
            // The hut's 1 a second doubled gives exactly 2.0.
            assertEquals(2.0, state.getPeoplePerSecond().getValue(), 1e-9);
            assertTrue(game.host.pumpUntil(() -> !offer.isShown() && king.isShown() && timer.isShown()
                    && timer.getText().toString().endsWith("left at x2 speed"), 2000));

            assertTrue(game.host.pumpUntil(() -> !state.isBonusX2Active(), 3000));
            assertEquals(1.0, state.getPeoplePerSecond().getValue(), 1e-9);
            assertTrue(game.host.pumpUntil(() -> !offer.isShown() && !king.isShown() && !timer.isShown(), 1000));
            // Positive while counting down; below, the offer returns only after it has gone below
            // zero.
            assertTrue("the reload restarted when X2 was taken", state.getBonusX2Reload() > 0);
            assertTrue("the offer comes back", game.host.pumpUntil(offer::isShown, 5000));
            assertTrue("not before its reload", state.getBonusX2Reload() < 0);
        }
    }
}

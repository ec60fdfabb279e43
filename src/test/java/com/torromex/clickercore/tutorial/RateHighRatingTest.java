/*
 * Starts a game whose config asks for a rating at the first chance and reminds after 1, raises the
 * prompt with RatePromptTest.closePanel, taps the fourth star and checks the store intent. It then
 * waits past the reminder and closes a panel again to check that no new prompt was built.
 */
package com.torromex.clickercore.tutorial;

import android.app.Dialog;
import android.content.Intent;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A high rating in the rate prompt opens the game's store page, and the game asks no more. */
@RunWith(RobolectricTestRunner.class)
public class RateHighRatingTest {
    @Test
    public void highRatingOpensTheStorePage() throws Exception {
        JSONObject config = TestConfig.newer();
        config.getJSONObject("data").put("first_ask_rating_at", 1).put("remind_for_rating", 1);
        try (TestGame game = TestConfig.start(config)) {
            game.host.pump(1500);
            Dialog dialog = RatePromptTest.closePanel(game);
            assertTrue(dialog.isShowing());

            dialog.findViewById(R.id.stars_4).performClick();
            // peekNextStartedActivity reads the intent the activity in front started without
            // taking it off Robolectric's queue.
            Intent store = shadowOf(game.host.current()).peekNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + game.main.getPackageName(), store.getData().toString());
            assertFalse(dialog.isShowing());

            game.host.pump(1500);
            // getLatestDialog still returns the dismissed dialog, so the second close created no
            // new prompt even though the remind value of 1 has passed.
            assertSame(dialog, RatePromptTest.closePanel(game));
        }
    }
}

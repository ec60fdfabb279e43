/*
 * Runs one test against a config that asks at the first chance and reminds after 3, with
 * closePanel as the player action that can raise the prompt. closePanel is shared with
 * RateHighRatingTest. Dialogs are compared by identity through ShadowDialog.getLatestDialog, since
 * a close that asks nothing leaves the old dialog as the latest one.
 */
package com.torromex.clickercore.tutorial;

import android.app.Dialog;
import android.content.Intent;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.view.RateDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Once first_ask_rating_at has passed, closing a panel asks for a rating; "later" puts the
 * question off for remind_for_rating; a low rating offers the mail to support, after which the
 * game does not ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void closingAPanelAsksLaterAsksAgainAndLowRatingOffersTheMail() throws Exception {
        JSONObject config = TestConfig.newer();
        config.getJSONObject("data").put("first_ask_rating_at", 1).put("remind_for_rating", 3);
        game = TestConfig.start(config);
        game.host.pump(1500);

        Dialog first = closePanel(game);
        assertTrue(first instanceof RateDialog && first.isShowing());
        // The ready button closes the prompt without a rating.
        game.host.click(first.findViewById(R.id.ready));
        assertFalse(first.isShowing());
        // Closing again at once raises nothing new: the latest dialog is still the dismissed first
        // one, so it is not showing.
        assertFalse(closePanel(game).isShowing());

        // After 3500 ms the next close builds a fresh dialog, so the put-off has run out within
        // that wait.
        game.host.pump(3500);
        Dialog again = closePanel(game);
        assertNotSame(first, again);
        assertTrue(again instanceof RateDialog && again.isShowing());

        // Two stars keep the dialog open and reveal something_wrong, whereas the fourth star in
        // RateHighRatingTest closes it at once.
        game.host.click(again.findViewById(R.id.stars_2));
        assertTrue(again.isShowing());
        assertTrue(again.findViewById(R.id.something_wrong).isShown());
        again.findViewById(R.id.something_wrong).performClick();
        Intent chooser = shadowOf(game.host.current()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertFalse(again.isShowing());

        game.host.pump(3500);
        assertSame(again, closePanel(game));
    }

    /** Opens the building shop and closes it again; returns the latest dialog. */
    static Dialog closePanel(TestGame game) {
        // The two 300 ms pumps let the shop open and let any prompt raised by the close be
        // created. The result can be an old, dismissed dialog, so callers check isShowing or
        // identity.
        game.host.click(game.view(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build));
        game.host.pump(300);
        game.click(R.id.activity_main_shop_close_button);
        game.host.pump(300);
        return ShadowDialog.getLatestDialog();
    }
}

/*
 * Drives the city panel of one running MainActivity through each of its entry points in turn. Each
 * target is opened and then closed before the next, so every check starts from the plain main
 * screen. Dialogs are recognised through Robolectric's latest-dialog shadow, panels by isShown on
 * their containers, and the VK screen by the host's current activity. After back, the current
 * activity must be that same MainActivity again.
 */
package com.torromex.clickercore.main;

import android.app.Dialog;
import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.dialogs.HelpPPSDialog;
import com.torromex.clickercore.controller.dialogs.MarketDialog;
import com.torromex.clickercore.support.TestGame;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** The city panel's buttons open the market, the exchange, the VK screen and the stats panel; its help button explains the income. */
@RunWith(RobolectricTestRunner.class)
public class CityPanelButtonsTest {
    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        try (TestGame game = TestGame.start()) {
            MainActivity main = game.main;

            // The income counter container is what opens the income help.
            game.click(R.id.layout_city_info_panel_counter_container);
            assertTrue("the income help shows", game.host.pumpUntil(() -> showing(HelpPPSDialog.class), 3000));
            ShadowDialog.getLatestDialog().findViewById(R.id.help_dialog_hide_button).performClick();
            // Closed through the dialog's own hide button; the wait ends once the dialog reports
            // it is no longer showing.
            assertTrue(game.host.pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000));

            game.click(R.id.layout_city_info_panel_market_button);
            assertTrue("the market shows", game.host.pumpUntil(() -> showing(MarketDialog.class), 3000));
            // Dismissed directly, since only its opening is checked.
            ShadowDialog.getLatestDialog().dismiss();

            // Looked up before the click, so isShown is polled on the same view both before and
            // after.
            View exchange = game.view(R.id.activity_main_exchange_container);
            game.click(R.id.exchange_button);
            assertTrue("the exchange opens", game.host.pumpUntil(exchange::isShown, 3000));
            game.click(R.id.activity_main_exchange_close_button);
            assertTrue(game.host.pumpUntil(() -> !exchange.isShown(), 3000));

            View stats = game.view(R.id.activity_main_stats_container);
            game.click(R.id.layout_city_info_panel_statistic_button);
            assertTrue("the stats panel opens", game.host.pumpUntil(stats::isShown, 3000));
            game.click(R.id.activity_main_stats_close_button);
            assertTrue(game.host.pumpUntil(() -> !stats.isShown(), 3000));

            game.click(R.id.vk_platform_button);
            assertTrue("the VK screen opens", game.host.pumpUntil(() -> game.host.current() instanceof VkSocialActivity, 3000));
            game.host.back();
            // Compared by identity: back must return to the very same MainActivity instance.
            assertTrue(game.host.pumpUntil(() -> game.host.current() == main, 3000));
        }
    }

    /**
     * True only when the most recent dialog is of the given type and still showing; an earlier
     * dialog of that type does not count.
     */
    private static boolean showing(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return type.isInstance(dialog) && dialog.isShowing();
    }
}

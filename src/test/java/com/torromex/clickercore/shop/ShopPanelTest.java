/*
 * Tests the shop container's path from hidden, through each of its four pages, to closed. A
 * landing tab first opens the container on the building page; the shop's own tab bar then switches
 * to power-ups, bank and market. After each switch, assertShows checks that the page is shown and
 * that only that tab is disabled. The close button then hides the container and removes its page.
 */
package com.torromex.clickercore.shop;

import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shop opens from a landing tab, switches between its four tabs and closes. */
@RunWith(RobolectricTestRunner.class)
public class ShopPanelTest {
    @Test
    public void landingTabOpensTheShopAndItsTabsSwitchPages() throws Exception {
        // Runs with the shipped config, since no change is passed.
        try (TestGame game = ShopPlay.start(null)) {
            View container = game.view(R.id.activity_main_shop_container);
            // Before any tab is tapped, the shop container is hidden.
            assertEquals(View.GONE, container.getVisibility());

            // Only this first tap goes through the landing bar; later switches use the shop's own
            // bar.
            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_build);
            assertEquals(View.VISIBLE, container.getVisibility());
            assertShows(game, R.id.fragment_shop_building_view_pager, R.id.layout_tabbar_build);
            // A visible label confirms that the page's content was built, not just its container
            // shown.
            assertTrue(game.host.texts().contains("Hut"));

            ShopPlay.tab(game, R.id.shop_tabbar, R.id.layout_tabbar_powerup);
            assertShows(game, R.id.fragment_shop_artifact_recycler_view, R.id.layout_tabbar_powerup);
            // Switching replaces the building page rather than hiding it, so its pager is no
            // longer found.
            assertNull(game.view(R.id.fragment_shop_building_view_pager));
            assertTrue(game.host.texts().contains("Power-ups"));

            ShopPlay.tab(game, R.id.shop_tabbar, R.id.layout_tabbar_bank);
            assertShows(game, R.id.fragment_bank_take_button, R.id.layout_tabbar_bank);
            assertTrue(game.host.texts().contains("Take"));

            ShopPlay.tab(game, R.id.shop_tabbar, R.id.layout_tabbar_shop);
            assertShows(game, R.id.fragment_shop_recycler_view, R.id.layout_tabbar_shop);
            assertTrue(game.host.texts().contains("Daily bonus"));

            game.click(R.id.activity_main_shop_close_button);
            // Gives the close time to finish before the container and page are checked.
            game.host.pump(300);
            assertEquals(View.GONE, container.getVisibility());
            // Closing removes the market page as well as hiding the container.
            assertNull(game.view(R.id.fragment_shop_recycler_view));
        }
    }

    /** The page with this view is open, and the shop bar's tab of it is the one disabled. */
    private static void assertShows(TestGame game, int pageView, int tab) {
        // Looks only inside the open page's container, so a view left on another page cannot pass
        // the check.
        View view = ShopPlay.page(game).findViewById(pageView);
        assertNotNull(view);
        assertTrue(view.isShown());
        int[] tabs = {R.id.layout_tabbar_build, R.id.layout_tabbar_powerup, R.id.layout_tabbar_bank,
                R.id.layout_tabbar_shop};
        // Each of the four tabs is checked, so exactly one disabled tab, the open page's, is
        // allowed.
        for (int t : tabs) {
            View button = game.view(R.id.shop_tabbar).findViewById(t);
            if (t == tab) assertFalse(button.isEnabled());
            else assertTrue(button.isEnabled());
        }
    }
}

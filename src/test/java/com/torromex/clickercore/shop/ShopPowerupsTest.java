/*
 * Drives the power-up tab of the shop through its views in a Robolectric game whose config is
 * changed before start, then checks GameState after each purchase. It opens the tab and reads the
 * first row's labels. It then buys that row with people through its price view and buys "Bank
 * interest" with stars through its crystal button. Each effect is awaited with pumpUntil, because
 * a purchase shows in the state only after later pumps. Rows are fetched again by index or name
 * after each purchase, since a bought item leaves the list.
 */
package com.torromex.clickercore.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Power-ups: the list shows the available ones with level and prices; one bought for people and
 * one for stars take effect, and a timed one runs out and is offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPowerupsTest {
    /**
     * The steps depend on their order: Strong hands is bought first, so its 3-second run ends
     * during the waits that come after the Bank interest purchase.
     */
    @Test
    public void buyForPeopleAndStarsAndATimedOneRunsOut() throws Exception {
        // "Strong hands" (+100 % people per click) lasts 3 s here.
        try (TestGame game = ShopPlay.start(config -> config.getJSONObject("collections")
                .getJSONArray("artifacts").getJSONObject(0).put("action_time", 3))) {
            GameState state = Manager.getGameState();
            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_powerup);
            RecyclerView list = ShopPlay.page(game).findViewById(R.id.fragment_shop_artifact_recycler_view);
            View hands = ShopPlay.row(game, list, 0);
            assertEquals("Strong hands", text(hands, R.id.shop_art_item_name_text));
            assertEquals("1", text(hands, R.id.level_view_text));
            assertEquals("20", text(hands, R.id.price_value_text_view));
            assertEquals("1", text(hands, R.id.shop_art_item_crystal_price_text));
            assertTrue(ShopPlay.names(game, list).contains("Bank interest"));

            // The 100 added people pay the price of 20, which leaves the 80 checked below, within
            // a tolerance of 1.
            Manager.getGameManager().addPeople(new People(100));
            game.host.pump(1100);
            assertEquals(1, state.getPeoplePerClick().getValue(), 0.001);
            // The row is fetched again after pumping, so the click goes to the view now shown at
            // position 0 and not to the earlier hands reference.
            game.host.click(ShopPlay.row(game, list, 0).findViewById(R.id.shop_art_item_price_view));
            assertTrue(game.host.pumpUntil(() -> state.getPeoplePerClick().getValue() == 2, 5000));
            assertEquals(80, state.getPeopleTotal().getValue(), 1);
            assertFalse(ShopPlay.names(game, list).contains("Strong hands"));

            // Stars are read just before the star purchase, so the cost of 2 stars can be checked
            // exactly.
            int stars = state.getStars();
            assertEquals(5, state.getBankPPS().getValue(), 0.001);
            // The index is found by name because buying Strong hands removed it and shifted the
            // positions.
            View bankInterest = ShopPlay.row(game, list, ShopPlay.names(game, list).indexOf("Bank interest"));
            game.host.click(bankInterest.findViewById(R.id.shop_art_item_crystal_button));
            assertTrue(game.host.pumpUntil(() -> state.getBankPPS().getValue() == 10, 5000));
            assertEquals(stars - 2, state.getStars());
            assertFalse(ShopPlay.names(game, list).contains("Bank interest"));

            // The end of the 3-second effect shows as people per click going back from 2 to 1, and
            // the extra pump then lets the list offer the item again.
            assertTrue(game.host.pumpUntil(() -> state.getPeoplePerClick().getValue() == 1, 5000));
            game.host.pump(1100);
            assertTrue(ShopPlay.names(game, list).contains("Strong hands"));
        }
    }

    /**
     * The trim removes surrounding whitespace, so labels such as "20" compare exactly; a
     * non-TextView id would throw a ClassCastException at the cast.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }
}

/*
 * Buys the first power-up row while Robolectric draws with native graphics, so the buy animation
 * runs on real rendering. The test adds 100 people, lets just over a second pass, and clicks the
 * row's price view. It then waits until people per click reaches 2 and checks that the total fell
 * by 20.
 */
package com.torromex.clickercore.shop;

import android.support.v7.widget.RecyclerView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A power-up bought by touch under native graphics, as the start draws: its buy animation runs to the end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerupNativeGraphicsTest {
    @Test
    public void strongHandsBoughtByTouch() throws Exception {
        try (TestGame game = ShopPlay.start(null)) {
            GameState state = Manager.getGameState();
            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_powerup);
            RecyclerView list = ShopPlay.page(game).findViewById(R.id.fragment_shop_artifact_recycler_view);
            // Gives enough people to afford the first power-up's price of 20.
            Manager.getGameManager().addPeople(new People(100));
            game.host.pump(1100);
            double people = state.getPeopleTotal().getValue();
            game.host.click(ShopPlay.row(game, list, 0).findViewById(R.id.shop_art_item_price_view));
            // The purchase is seen only through its effect, so the wait ends when the click value
            // reaches 2, or fails after 5 s.
            assertTrue(game.host.pumpUntil(() -> state.getPeoplePerClick().getValue() == 2, 5000));
            // The tolerance of 1 allows for people gained while the wait ran.
            assertEquals(people - 20, state.getPeopleTotal().getValue(), 1);
        }
    }
}

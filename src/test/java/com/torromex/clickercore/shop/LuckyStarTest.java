package com.torromex.clickercore.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Lucky star power-up raises the X3 and X7 chances by its power: the next X3 comes sooner. */
@RunWith(RobolectricTestRunner.class)
public class LuckyStarTest {
    @Test
    public void luckyStarRaisesTheBonusChances() throws Exception {
        // Power 2 triples the chances, so the next X3 comes before any draw without it could.
        try (TestGame game = ShopPlay.start(config -> config.getJSONObject("collections")
                .getJSONArray("artifacts").getJSONObject(8).put("power", 2))) {
            GameState state = Manager.getGameState();
            GameDefaults defaults = Manager.getGameDefaults();
            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_powerup);
            RecyclerView list = ShopPlay.page(game).findViewById(R.id.fragment_shop_artifact_recycler_view);
            int position = ShopPlay.names(game, list).indexOf("Lucky star");
            assertTrue(position >= 0);
            View luckyStar = ShopPlay.row(game, list, position);

            long before = System.currentTimeMillis();
            game.host.click(luckyStar.findViewById(R.id.shop_art_item_crystal_button));
            assertTrue(game.host.pumpUntil(() -> state.getBonusX3Probability() > defaults.getBonusX3Probability(), 5000));
            long drawn = state.getTimeToBonusX3Appearance() + (System.currentTimeMillis() - before);
            assertEquals(defaults.getBonusX3Probability() * 3, state.getBonusX3Probability(), 1e-9);
            assertEquals(defaults.getBonusX7Probability() * 3, state.getBonusX7Probability(), 1e-9);
            // Without it the next X3 comes at least half of 1/probability seconds after its appearance time.
            assertTrue("X3 in " + drawn + " ms",
                    drawn < defaults.getBonusX3Appearance() + (long) (0.5 / defaults.getBonusX3Probability()) * 1000L);
        }
    }
}

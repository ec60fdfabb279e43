package com.torromex.clickercore.altar;

import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.Altar;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The altar's rules: amulets from building levels, the growing price and power of an upgrade, and
 * what the bought upgrades do in the next city.
 */
@RunWith(RobolectricTestRunner.class)
public class AltarRulesTest {
    private TestGame game;

    @Test
    public void amuletsPricesAndPowers() throws Exception {
        // An amulet for every 1.5 building levels; HUT levels cost 1 person and come at once.
        JSONObject config = Altar.config();
        config.getJSONObject("data").getJSONObject("altar").put("a_buildings_for_amulet", 1.5);
        config.getJSONObject("collections").getJSONArray("buildings").getJSONObject(0)
                .put("price", "1").put("price_mp", 0).put("upgrade_time", 0);
        try (TestGame game = TestConfig.start(config)) {
            this.game = game;
            Altar.tap(game, 15);
            Altar.shopPage(game, 0);
            buyHut(6);
            for (int i = 0; i < 4; i++) game.click(R.id.fragment_shop_building_next_page);
            Altar.buy(game);
            Altar.enterFromShop(game);

            // 7 levels / 1.5 = 4.67: four amulets.
            assertEquals("4", text(R.id.sacrifice_update_amulets_count_text_view, 0));
            assertEquals("7 buildings = 4 new amulets", text(R.id.sacrifice_update_amulets_count_description_text_view, 0));

            // Level L costs floor(1 × e^(0.5 L)) amulets: 1, 2, 4; its power is 0.05 + 0.05 √L.
            int building = R.id.sacrifice_update_building_bonus_view;
            int bank = R.id.sacrifice_update_bank_bonus_view;
            int clicks = R.id.sacrifice_update_cps_bonus_view;
            game.host.click(button(building));
            assertEquals("+10%", text(building, R.id.sacrifice_item_building_percent_text_view));
            assertEquals("2", text(building, R.id.sacrifice_item_update_price_text_view));
            game.host.click(button(building));
            assertEquals("+12%", text(building, R.id.sacrifice_item_building_percent_text_view));
            assertEquals("4", text(building, R.id.sacrifice_item_update_price_text_view));
            // One amulet left: enough for a first level only.
            assertEquals("1", text(R.id.sacrifice_update_amulets_count_text_view, 0));
            assertFalse(button(building).isEnabled());
            assertTrue(button(bank).isEnabled());
            game.host.click(button(bank));
            assertFalse(button(clicks).isEnabled());
            // Three levels in all, 10 % each.
            assertEquals("+30% building speed", text(R.id.sacrifice_update_gold_percent_text_view, 0));

            Altar.sacrifice(game);

            // In the new city: income +30 %, the bank fills 2 - 1 / (0.1 × 0.1 + 1) times as fast,
            // buildings take 1 / (0.1 × (0.05 + 0.05 √2) + 1) of their time.
            GameState state = Manager.getGameState();
            assertEquals(5 * (2 - 1 / 1.01), state.getBankPPS().getValue(), 1e-9);
            assertEquals(1 / (0.1 * (0.05 + 0.05 * Math.sqrt(2)) + 1), state.getBuildingSpeedMultiplier(), 1e-9);
            Altar.tap(game, 2);
            Altar.shopPage(game, 0);
            buyHut(1);
            assertEquals(1.3, state.getPeoplePerSecond().getValue(), 1e-9);
        }
    }

    private void buyHut(int levels) {
        Building hut = Manager.getGameState().getBuildings().get(0);
        for (int level = hut.getLevel() + 1, last = hut.getLevel() + levels; level <= last; level++) {
            game.click(R.id.layout_shop_building_item_simple_buy_people_button);
            int built = level;
            assertTrue(game.host.pumpUntil(() -> hut.getLevel() == built && !hut.isUpgrading(), 3000));
        }
    }

    /** The text of a view, or of the view with id inner inside it. */
    private String text(int id, int inner) {
        View view = game.view(id);
        return ((TextView) (inner == 0 ? view : view.findViewById(inner))).getText().toString();
    }

    private View button(int row) {
        return game.view(row).findViewById(R.id.sacrifice_item_update_button);
    }
}

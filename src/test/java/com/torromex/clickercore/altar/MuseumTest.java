/*
 * Plays one city through to a sacrifice and then checks how the museum reports it. Three HUT
 * levels at one person each give 3 people a second, the altar is bought from the fifth shop page,
 * and the sacrifice starts a new city. There the altar is built again, and its sacrifices button
 * opens a list whose single row carries the old city's figures. Tapping that row must open
 * SacrificeCityActivity showing the old income. State is read through the static Manager, which
 * the hut helper also uses.
 */
package com.torromex.clickercore.altar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.SacrificeCityActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.Altar;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The sacrificed city goes to the museum, which lists it with its figures; its row opens the city
 * as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class MuseumTest {
    private TestGame game;

    @Test
    public void listsTheSacrificedCityAndOpensIt() throws Exception {
        // On top of the cheap altar, a HUT level costs 1 person.
        JSONObject config = Altar.config();
        // Only the HUT's price and price multiplier are changed; its upgrade time stays as
        // configured, which is why each level below is awaited.
        config.getJSONObject("collections").getJSONArray("buildings").getJSONObject(0)
                .put("price", "1").put("price_mp", 0);
        try (TestGame game = TestConfig.start(config)) {
            this.game = game;
            // Taps first, so there are people to pay for the three levels.
            Altar.tap(game, 12);
            Altar.shopPage(game, 0);
            for (int level = 1; level <= 3; level++) {
                game.click(R.id.layout_shop_building_item_simple_buy_people_button);
                // Copied into an effectively final local, since the lambda cannot capture the
                // changing loop variable.
                int built = level;
                // Each buy waits until that level is reached and the upgrade is over, so the next
                // click acts on a finished building.
                assertTrue(game.host.pumpUntil(() -> hut().getLevel() == built && !hut().isUpgrading(), 5000));
            }
            assertEquals(3, Manager.getGameState().getPeoplePerSecond().getValue(), 0);
            // Four next-page clicks from page 0 reach the page where Altar.buy finds the altar.
            for (int i = 0; i < 4; i++) game.click(R.id.fragment_shop_building_next_page);
            Altar.buy(game);
            Altar.enterFromShop(game);
            Altar.sacrifice(game);

            Altar.build(game);
            Altar.enterFromShop(game);
            // The count of sacrifices made so far, before the list is opened.
            assertEquals("1", text(game.view(R.id.sacrifice_titan_total_sacrifices_text_view), 0));
            game.click(R.id.sacrifice_titan_sacrifices_button);
            RecyclerView list = game.view(R.id.titan_top_recycler_view);
            // Rows are bound only after layout, so the test pumps until exactly one child exists;
            // a second row would fail the wait.
            assertTrue(game.host.pumpUntil(() -> list.getChildCount() == 1, 3000));
            View row = list.getChildAt(0);
            // The best building, 4 levels, 0 power-ups, 1 amulet overall and 3 people a second.
            assertEquals("Hut x3", text(row, R.id.sacrifice_city_item_building));
            assertEquals("4 buildings, 0 power-ups", text(row, R.id.sacrifice_city_item_description));
            assertEquals("1", text(row, R.id.sacrifice_city_item_amulets_count_text_view));
            assertEquals("3", text(row, R.id.price_value_text_view));

            game.host.click(row);
            // The activity is found through the host rather than started by the test, so the row's
            // own click handler has to launch it.
            SacrificeCityActivity city = game.host.waitFor(SacrificeCityActivity.class, 5000);
            assertNotNull(city);
            // The old city's income and its HUT at level 3.
            assertEquals("3", text(city.findViewById(R.id.layout_city_info_cps_price_view), R.id.price_value_text_view));
            // This check is loose: any visible text equal to 3 passes it.
            assertTrue(game.host.texts().contains("3"));
        }
    }

    private static Building hut() {
        return Manager.getGameState().getBuildings().get(0);
    }

    /**
     * An inner of 0 means the view itself. Surrounding spaces are trimmed before the bare figures
     * are compared.
     */
    private static String text(View view, int inner) {
        return ((TextView) (inner == 0 ? view : view.findViewById(inner))).getText().toString().trim();
    }
}

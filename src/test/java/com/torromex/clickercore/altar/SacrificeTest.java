package com.torromex.clickercore.altar;

import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.Altar;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The kingdom is given up for amulets: the game starts again through the loader in a new city
 * that keeps the altar's bonuses and the stars.
 */
@RunWith(RobolectricTestRunner.class)
public class SacrificeTest {

    @Test
    public void startsANewCityWithTheAltarBonus() throws Exception {
        try (TestGame game = TestConfig.start(Altar.config())) {
            Altar.build(game);
            Altar.enterFromShop(game);
            assertEquals("1", ppc(game));
            // The one amulet goes to the taps upgrade.
            game.host.click(game.view(R.id.sacrifice_update_cps_bonus_view).findViewById(R.id.sacrifice_item_update_button));
            int stars = Manager.getGameState().getStars();

            Altar.sacrifice(game);

            // A new city: nothing built, no people; the stars and the altar's upgrade stay.
            for (Building building : Manager.getGameState().getBuildings()) {
                assertEquals(building.getVisualName(), 0, building.getLevel());
            }
            assertEquals(0, Manager.getGameState().getPeopleTotal().getValue(), 0);
            assertEquals(stars, Manager.getGameState().getStars());
            assertEquals(1, Manager.getSacrificeState().getTotalSacrifices());
            // A tap now brings about two people: 1 + (2 - 1 / (0.1 * (0.05 + 0.05) + 1)) × 1.
            assertEquals("2", ppc(game));
            Altar.tap(game, 1);
            assertEquals(2.0099, Manager.getGameState().getPeopleTotal().getValue(), 0.0001);

            // The new game keeps saving: leaving it stores the state.
            game.host.leave();
            assertTrue(Manager.isStateRestored());
        }
    }

    /** People per tap as the tap button shows it. */
    private static String ppc(TestGame game) {
        return ((TextView) game.view(R.id.activity_main_ppc_price_view).findViewById(R.id.price_value_text_view))
                .getText().toString().trim();
    }
}

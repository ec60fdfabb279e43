package com.torromex.clickercore.altar;

import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.Altar;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The altar opens from its page in the building shop and from the street: it shows the amulets a
 * sacrifice would give and the three altar upgrades; an upgrade bought with amulets raises its
 * bonus.
 */
@RunWith(RobolectricTestRunner.class)
public class AltarTest {
    private TestGame game;

    @Test
    public void showsAmuletsAndBuysAnUpgrade() throws Exception {
        try (TestGame game = TestConfig.start(Altar.config())) {
            this.game = game;
            Altar.build(game);
            Altar.enterFromShop(game);

            // One building level gives the least a sacrifice gives: one amulet.
            assertEquals("1", text(R.id.sacrifice_update_amulets_count_text_view, 0));
            assertEquals("1 building = 1 new amulet", text(R.id.sacrifice_update_amulets_count_description_text_view, 0));
            int[] rows = {R.id.sacrifice_update_building_bonus_view, R.id.sacrifice_update_bank_bonus_view,
                    R.id.sacrifice_update_cps_bonus_view};
            String[] names = {"Faster building", "Richer bank", "Stronger taps"};
            for (int i = 0; i < 3; i++) {
                assertEquals(names[i], text(rows[i], R.id.sacrifice_item_building_name_text_view));
                assertEquals("\u2014", text(rows[i], R.id.sacrifice_item_building_percent_text_view));
                assertEquals("1", text(rows[i], R.id.sacrifice_item_update_price_text_view));
                assertTrue(button(rows[i]).isEnabled());
            }

            // The amulet buys the first level of the bank upgrade: +10 %, no amulet left.
            game.host.click(button(rows[1]));
            assertEquals("0", text(R.id.sacrifice_update_amulets_count_text_view, 0));
            assertEquals("+10%", text(rows[1], R.id.sacrifice_item_building_percent_text_view));
            assertEquals("2", text(rows[1], R.id.sacrifice_item_update_price_text_view));
            assertEquals("+10% building speed", text(R.id.sacrifice_update_gold_percent_text_view, 0));
            for (int row : rows) assertFalse(button(row).isEnabled());

            // Closed, and opened again from the altar in the street: the choice is still there.
            game.click(R.id.activity_main_sacrifice_close_button);
            game.click(R.id.activity_main_shop_close_button);
            assertTrue(game.host.pumpUntil(() -> game.view(R.id.sacrifice_update_sacrifice_button) == null
                    && game.view(R.id.activity_main_shop_container).getVisibility() != View.VISIBLE, 3000));
            Altar.enterFromStreet(game);
            assertEquals("0", text(R.id.sacrifice_update_amulets_count_text_view, 0));
            assertEquals("+10%", text(rows[1], R.id.sacrifice_item_building_percent_text_view));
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

/*
 * Tests the bank page with a one-second charge time, set through ShopPlay's config change. It
 * waits until the bank holds at least 30 and checks that the collected and maximum labels and the
 * 21 bullion views agree with the stored value. A direct click on Take then moves the whole bank
 * to the player and disables the button. Last, a tap on a help indicator dot turns the three-page
 * help pager.
 */
package com.torromex.clickercore.shop;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.view.BullionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bank: it fills as it charges and the bullions show it; "Take" moves it to the player; the help pages. */
@RunWith(RobolectricTestRunner.class)
public class ShopBankTest {
    @Test
    public void bankFillsTakeMovesItAndHelpPages() throws Exception {
        // The bank charges 5 people every second here (capacity 100).
        try (TestGame game = ShopPlay.start(config -> config.getJSONObject("data")
                .getJSONObject("bank").put("part_charge_time", 1))) {
            GameState state = Manager.getGameState();
            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_bank);
            View page = ShopPlay.page(game);
            List<BullionView> bullions = ShopPlay.find(page, BullionView.class);
            // The bank's capacity of 100 is spread over these 21 bullions.
            assertEquals(21, bullions.size());

            assertTrue(game.host.pumpUntil(() -> state.getBankCurrent().getValue() >= 30, 10000));
            // Gives the page time to redraw after the value passes 30, before the labels and
            // bullions are read.
            game.host.pump(300);
            double bank = state.getBankCurrent().getValue();
            // The collected label shows the stored value cut to a whole number.
            assertEquals((int) bank, Integer.parseInt(text(page, R.id.fragment_bank_collected_people)));
            assertEquals("100", text(page, R.id.fragment_bank_max_people));
            // Each bullion stands for 100 / 21 ≈ 4.76 people, so a bank of 32 gives 32 / 4.76 ≈
            // 6.72, or 6 full bullions, and bullion index 6 is the one filling.
            int full = (int) (bank / (100.0 / 21));
            assertEquals(full, count(bullions, BullionView.ENUM_BULLION_STATE_FULL));
            assertEquals(BullionView.ENUM_BULLION_STATE_FILLING, bullions.get(full).getBullionState());

            View take = page.findViewById(R.id.fragment_bank_take_button);
            assertTrue(take.isEnabled());
            double people = state.getPeopleTotal().getValue();
            // The tap alone, checked before the clock moves on and the bank charges again.
            take.performClick();
            assertEquals(people + bank, state.getPeopleTotal().getValue(), 0.01);
            // Take empties the bank completely, so no full bullions remain and the button turns
            // off until it charges again.
            assertEquals(0, state.getBankCurrent().getValue(), 0.001);
            assertEquals("0", text(page, R.id.fragment_bank_collected_people));
            assertEquals(0, count(bullions, BullionView.ENUM_BULLION_STATE_FULL));
            assertFalse(take.isEnabled());

            // A tap on the second dot of the help pager shows the second tip.
            ViewPager help = page.findViewById(R.id.fragment_bank_help_pager);
            assertEquals(3, help.getAdapter().getCount());
            ViewGroup dots = page.findViewById(R.id.fragment_bank_help_pager_indicator);
            // Dot index 1 is the second dot, so the pager should land on item 1.
            game.host.click(dots.getChildAt(1));
            game.host.pump(1000);
            assertEquals(1, help.getCurrentItem());
        }
    }

    /**
     * Counts the bullions in the given state, or returns 0 when none match.
     */
    private static int count(List<BullionView> bullions, int state) {
        int count = 0;
        for (BullionView bullion : bullions) if (bullion.getBullionState() == state) count++;
        return count;
    }

    /**
     * The id names a price container, and its inner price_value_text_view holds the text, which is
     * returned trimmed.
     */
    private static String text(View page, int priceView) {
        return ((TextView) page.findViewById(priceView).findViewById(R.id.price_value_text_view))
                .getText().toString().trim();
    }
}

/*
 * Tests the market page with the daily reward interval set to 3 s. It checks the prices and count
 * of the star pack rows, then takes the day-1 bonus and waits for day 2, checking stars, people
 * and the day counter after each take. Last, it taps the wheel row and checks that the wheel
 * fragment is attached and shown.
 */
package com.torromex.clickercore.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Market: the daily bonus is taken when ready and comes again after its interval, the wheel cell
 * opens the wheel, and the star packs show their prices.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMarketTest {
    @Test
    public void dailyBonusWheelAndStarPackPrices() throws Exception {
        // The next daily reward is ready 3 s after one is taken.
        try (TestGame game = ShopPlay.start(config -> config.getJSONObject("data")
                .put("daily_reward_interval", 3))) {
            GameState state = Manager.getGameState();
            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_shop);
            RecyclerView list = ShopPlay.page(game).findViewById(R.id.fragment_shop_recycler_view);

            // Star packs, ordered by id after the video item, show the shipped prices.
            assertEquals("$0.99", text(ShopPlay.row(game, list, 3), R.id.shop_market_item_buy_button));
            // The first star pack holds 10 stars.
            assertEquals("10", text(ShopPlay.row(game, list, 3), R.id.shop_market_item_count));
            assertEquals("$4.99", text(ShopPlay.row(game, list, 4), R.id.shop_market_item_buy_button));
            assertEquals("$9.99", text(ShopPlay.row(game, list, 5), R.id.shop_market_item_buy_button));

            // Day 1: 100 people and 1 star; then day 2 waits for its interval.
            View daily = ShopPlay.row(game, list, 0);
            View take = daily.findViewById(R.id.shop_market_daily_take_button);
            // The counter shows which day's bonus is offered next, starting at 1.
            assertEquals("1", text(daily, R.id.shop_market_daily_bonus_count_text));
            assertTrue(take.isEnabled());
            int stars = state.getStars();
            double people = state.getPeopleTotal().getValue();
            game.host.click(take);
            assertEquals(stars + 1, state.getStars());
            assertEquals(people + 100, state.getPeopleTotal().getValue(), 0.01);
            // Once taken, the button stays off until the interval has passed, while the counter
            // moves to day 2 and the timer shows.
            assertFalse(take.isEnabled());
            assertEquals("2", text(daily, R.id.shop_market_daily_bonus_count_text));
            assertTrue(daily.findViewById(R.id.shop_market_daily_timer_text).isShown());

            // The 3 s interval fits inside this 5 s wait.
            assertTrue(game.host.pumpUntil(take::isEnabled, 5000));
            game.host.click(take);
            // Day 2 adds 2 stars, so the total rises by 3 over both days.
            assertEquals(stars + 3, state.getStars());
            // Day 2 adds 500 people, 600 in all; the tolerance of 1 allows for income during the
            // wait.
            assertEquals(people + 600, state.getPeopleTotal().getValue(), 1);
            assertEquals("3", text(daily, R.id.shop_market_daily_bonus_count_text));

            // Row 1 is the wheel cell, and a tap on the whole row opens the wheel.
            game.host.click(ShopPlay.row(game, list, 1));
            game.host.pump(500);
            View wheel = game.view(R.id.activity_main_wheel_fragment);
            assertTrue(wheel.isShown());
            // The wheel fragment must be attached in the activity, not just its container shown.
            assertNotNull(game.main.getSupportFragmentManager().findFragmentById(R.id.activity_main_wheel_fragment));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }
}

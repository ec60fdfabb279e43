/*
 * Tests the first simple building row, the hut, from start to level 11. The test taps the mountain
 * until people cover the 10-people price, waits out the 5 s upgrade, and checks the street level
 * and the next price. It then switches the count selector to 10 to price ten levels at once, buys
 * them, and finishes the build at once for stars. At count 25 the shortfalls show and the stars
 * button opens the market. Last, it pages away and back to check the level badge's flip animation.
 * Each step builds on the state the step before left.
 */
package com.torromex.clickercore.shop;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.dialogs.MarketDialog;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingLevelViewController;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.view.BuildingLevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buildings: the hut is bought for people and built in its upgrade time, the count selector
 * prices ten at once, "finish now" pays stars, and short people or stars show on the buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBuildingsTest {
    @Test
    public void buyCountFinishNowAndShortfalls() throws Exception {
        try (TestGame game = ShopPlay.start(null)) {
            GameState state = Manager.getGameState();
            ShopPlay.tab(game, R.id.landing_tabbar, R.id.layout_tabbar_build);
            // The first simple item on the building page is expected to be the hut, which the
            // visual name check confirms.
            ShopBuildingSimpleItemViewController hut = ShopPlay.find(ShopPlay.page(game),
                    ShopBuildingSimpleItemViewController.class).get(0);
            Building building = hut.getBuilding();
            assertEquals("BUILDING_HUT", building.getVisualName());
            View buy = hut.findViewById(R.id.layout_shop_building_item_simple_buy_people_button);
            View buyForStars = hut.findViewById(R.id.layout_shop_building_item_simple_buy_coins_button);

            // No people yet: the button shows it can't be paid, and a tap buys nothing.
            assertEquals("10", price(hut));
            // The background's source drawable shows whether the button counts as payable:
            // button_inactive when people are short, button_active once they suffice.
            assertEquals(R.drawable.button_inactive, shadowOf(buy.getBackground()).getCreatedFromResId());
            // A tap on the unpayable button must not start an upgrade.
            game.host.click(buy);
            assertFalse(building.isUpgrading());

            while (state.getPeopleTotal().getValue() < 10) tapMountain(game);
            // Gives the button time to redraw as payable after the taps.
            game.host.pump(1100);
            assertEquals(R.drawable.button_active, shadowOf(buy.getBackground()).getCreatedFromResId());
            double people = state.getPeopleTotal().getValue();
            game.host.click(buy);
            // Exactly the shown price of 10 is taken, with no income yet since the hut is not
            // built.
            assertEquals(people - 10, state.getPeopleTotal().getValue(), 0.01);
            assertTrue(building.isUpgrading());

            // The hut's upgrade time is 5 s; then it stands on the street at level 1.
            game.host.pump(3000);
            // After 3 s of the 5 s upgrade the hut is still at level 0.
            assertEquals(0, building.getLevel());
            // Up to 3 s more covers the rest of the upgrade time.
            assertTrue(game.host.pumpUntil(() -> building.getLevel() == 1, 3000));
            game.host.pump(1100);
            assertEquals(1, streetLevel(game));
            assertEquals("11", price(hut)); // 10 × e^0.15

            // Count 10 prices levels 1..10 and multiplies the stars price by 9.
            game.host.click(hut.findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_button));
            assertEquals("10", text(hut, R.id.layout_shop_building_item_simple_multiplier_coefficient_text));
            // Fits 10 × e^(0.15·k) summed for k = 1..10: 10 × 24.996 ≈ 249.96, shown as 249.
            assertEquals("249", price(hut));
            assertEquals("90", text(hut, R.id.layout_shop_building_item_simple_coins_price_text));
            // Adds 300 people so the ten-level price of about 249.96 can be paid.
            Manager.getGameManager().addPeople(new People(300));
            people = state.getPeopleTotal().getValue();
            game.host.click(buy);
            assertEquals(people - 249.96, state.getPeopleTotal().getValue(), 0.5); // + the hut's 1/s
            assertTrue(building.isUpgrading());

            // "Finish now" while it builds: 1 star + 0.1 a second left, the ten levels at once.
            int stars = state.getStars();
            game.host.click(buyForStars);
            // Level 1 plus the ten levels bought gives 11.
            assertEquals(11, building.getLevel());
            assertFalse(building.isUpgrading());
            // Finishing at once, just after the purchase, costs one star here.
            assertEquals(stars - 1, state.getStars());
            game.host.pump(1100);
            assertEquals(11, streetLevel(game));

            // Count 25: 13 k people and 500 stars are short; the stars tap opens the market.
            game.host.click(hut.findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_button));
            // At count 25 the stars price reads 500, more than the player holds, and people are
            // short too.
            assertEquals("500", text(hut, R.id.layout_shop_building_item_simple_coins_price_text));
            assertEquals(R.drawable.button_inactive, shadowOf(buy.getBackground()).getCreatedFromResId());
            // A stars tap that cannot be paid opens MarketDialog instead of buying, and leaves the
            // level and stars unchanged.
            game.host.click(buyForStars);
            game.host.pump(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MarketDialog);
            assertTrue(dialog.isShowing());
            assertEquals(11, building.getLevel());
            assertEquals(stars - 1, state.getStars());
            // Closes the market before the paging checks.
            dialog.dismiss();

            // Paged away mid-flip, the hut's level badge stops flipping; paged back, it flips again.
            ShopBuildingLevelViewController badge = ShopPlay.find(hut, ShopBuildingLevelViewController.class).get(0);
            View level = badge.findViewById(R.id.shop_building_level_view_controller_text);
            ViewPager pager = ShopPlay.find(ShopPlay.page(game), ViewPager.class).get(0);
            // Waits until the badge is rotated, that is, caught in a flip.
            assertTrue(game.host.pumpUntil(() -> badge.getRotationY() != 0, 5000));
            // Jumps to page 3 without a smooth scroll, leaving the hut's page mid-flip.
            pager.setCurrentItem(3, false);
            int shown = level.getVisibility();
            // The whole 5 s must pass with the level text's visibility unchanged; a change would
            // mean the flip kept running off screen.
            assertFalse(game.host.pumpUntil(() -> level.getVisibility() != shown, 5000));
            pager.setCurrentItem(0, false);
            // Looks the hut's row up again by building identity, because the row's views after
            // paging back may not be the ones held before.
            View levelBack = ShopPlay.find(ShopPlay.page(game), ShopBuildingSimpleItemViewController.class).stream()
                    .filter(item -> item.getBuilding() == building).findFirst().get()
                    .findViewById(R.id.shop_building_level_view_controller_text);
            int back = levelBack.getVisibility();
            assertTrue(game.host.pumpUntil(() -> levelBack.getVisibility() != back, 5000));
        }
    }

    private static String price(View item) {
        return text(item.findViewById(R.id.layout_shop_building_item_simple_buy_people_button), R.id.price_value_text_view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    /** The level the street shows over the hut, or 0 when no level shows. */
    private static int streetLevel(TestGame game) {
        // Looks for a shown level view on the street whose label names building_hut, and reads the
        // first TextView inside it as the number.
        for (BuildingLevelView level : ShopPlay.find(game.view(R.id.layout_city_street_controller), BuildingLevelView.class)) {
            if (level.isShown() && level.getLevelLabel().getBuildingName().equals("building_hut")) {
                return Integer.parseInt(ShopPlay.find(level, TextView.class).get(0).getText().toString());
            }
        }
        return 0;
    }

    /**
     * Sends one ACTION_DOWN at point (1, 1) to the mountain, and no up event; the loop that calls
     * it relies on each press adding people until the total reaches 10.
     */
    private static void tapMountain(TestGame game) {
        View mountain = game.view(R.id.main_button_tap);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        mountain.dispatchTouchEvent(down);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        down.recycle();
        // Runs the host 50 ms so the press is handled before the next one.
        game.host.pump(50);
    }
}

/*
 * Runs three rule checks in a fixed order on one started game, through the game and state fields
 * that the test method sets first. Before the start, the config is edited so that both entries in
 * the collectors list have a 2 s time. The order matters: the X3 check builds the first hut, and
 * the collector check then builds building 3 and uses the hut's collector, so it must run last.
 */
package com.torromex.clickercore.main;

import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the main screen, on one game: the heat's cap and cool-down, the X3 bonus's
 * appearance time as configured, and a collector's readiness (people and stars).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {
    /**
     * Set by the test method before any private check runs; the checks read these fields instead
     * of taking parameters.
     */
    private TestGame game;
    private GameState state;

    @Test
    public void heatBonusTimersAndCollectors() throws Exception {
        JSONObject config = TestConfig.newer();
        // Collectors every 2 s (the shipped bonus times stay).
        JSONArray collectors = config.getJSONObject("collections").getJSONArray("collectors");
        // Both entries get a 2 s time, so the refill waited for below fits in its 3000 ms wait.
        collectors.getJSONObject(0).put("time", 2);
        collectors.getJSONObject(1).put("time", 2);
        try (TestGame started = TestConfig.start(config)) {
            game = started;
            state = Manager.getGameState();
            // A short pump lets the game clock settle after the start, before taps and timers are
            // measured.
            game.host.pump(300);
            heatStopsAtItsMaximumAndEachTapRestartsTheCoolDown();
            x3AppearsAfterItsConfiguredTimePlusARandomShare();
            aCollectorPaysOnlyWhenReadyAndStartsAgain();
        }
    }

    private void heatStopsAtItsMaximumAndEachTapRestartsTheCoolDown() {
        View mountain = game.view(R.id.main_button_tap);
        double max = state.getHeatMultiplierMax();
        double perClick = state.getPeoplePerClick().getValue();
        // Twenty-five taps are relied on to reach the cap; the heat must then equal max exactly,
        // so the cap clamps it rather than letting it pass.
        for (int i = 0; i < 25; i++) {
            game.host.touch(mountain);
        }
        assertEquals("the heat stops at its maximum", max, state.getHeatMultiplier(), 1e-9);
        double people = state.getPeopleTotal().getValue();
        game.host.touch(mountain);
        // At the cap a tap pays perClick times (1 + max): with perClick 1 and max 2 it adds 3
        // people.
        assertEquals(perClick * (1 + max), state.getPeopleTotal().getValue() - people, 1e-9);

        long coolDown = Manager.getGameDefaults().getHeatMultiplierCooldownTime();
        // Two thirds, a tap, then two thirds again: four thirds of a cool-down pass after the
        // first wait, so heat still above 0 shows the tap restarted the countdown. The wait after
        // that, one cool-down long, shows that it then ends.
        game.host.pump(coolDown * 2 / 3);
        game.host.touch(mountain);
        game.host.pump(coolDown * 2 / 3);
        assertTrue("a tap restarts the cool-down", state.getHeatMultiplier() > 0);
        assertTrue(game.host.pumpUntil(() -> state.getHeatMultiplier() == 0, coolDown));
    }

    private void x3AppearsAfterItsConfiguredTimePlusARandomShare() {
        // Every recalculation draws the next X3: its appearance plus 0.5..1 of 1/probability seconds.
        // The time left has counted down by at most the time since before.
        long before = System.currentTimeMillis();
        MainScreen.buildForStars(1);
        // Read right after the build, which draws the time; adding back the wall time since before
        // recovers at least the drawn value.
        long left = state.getTimeToBonusX3Appearance();
        long drawn = left + (System.currentTimeMillis() - before);
        GameDefaults defaults = Manager.getGameDefaults();
        // The random part is 1/probability seconds: probability 0.1 gives 10, so the draw must be
        // at least appearance + 5000 ms and at most appearance + 10000 ms. The upper bound is
        // checked on left, which never exceeds drawn.
        double randomPart = 1.0 / defaults.getBonusX3Probability();
        assertTrue("X3 in " + drawn + " ms", drawn >= defaults.getBonusX3Appearance() + (long) (randomPart * 0.5) * 1000L
                && left <= defaults.getBonusX3Appearance() + (long) randomPart * 1000L);
    }

    private void aCollectorPaysOnlyWhenReadyAndStartsAgain() {
        // Builds building 3, whose collector pays stars; building 1 was built by the X3 check, so
        // this check relies on running after it.
        MainScreen.buildForStars(3);
        Collector people = MainScreen.building(1).getCollector();
        Collector stars = MainScreen.building(3).getCollector();
        CollectorViewController peopleView = collectorView(1);
        CollectorViewController starsView = collectorView(3);

        // The new player's first collector (the hut's) waits 10 s, then pays half.
        assertTrue(game.host.pumpUntil(peopleView::isClickable, 12000));
        game.host.touch(peopleView);
        // isReady turning false marks the payout done and the countdown restarted.
        assertTrue(game.host.pumpUntil(() -> !people.isReady(), 1000));

        // Counting down, a tap pays nothing.
        assertFalse(peopleView.isClickable());
        double before = state.getPeopleTotal().getValue();
        long clock = state.getPreviousBirthTime();
        game.host.touch(peopleView);
        // The only growth allowed is the income over the clock's own movement, which income(clock)
        // takes away.
        assertEquals(before, state.getPeopleTotal().getValue() - income(clock), 1e-6);

        // Ready again after its 2 s, the whole yield.
        assertTrue(game.host.pumpUntil(peopleView::isClickable, 3000));
        before = state.getPeopleTotal().getValue();
        clock = state.getPreviousBirthTime();
        game.host.touch(peopleView);
        assertTrue(game.host.pumpUntil(() -> !people.isReady(), 1000));
        // The second collect pays getItemsCount in full, not half as the first did.
        assertEquals(people.getItemsCount(), state.getPeopleTotal().getValue() - before - income(clock), 1e-6);

        // The mill's collector pays whole stars.
        assertTrue(starsView.isClickable());
        int starsBefore = state.getStars();
        game.host.touch(starsView);
        assertTrue(game.host.pumpUntil(() -> !stars.isReady(), 1000));
        assertEquals(starsBefore + (int) stars.getItemsCount(), state.getStars());
        // The count is cast to int, as the stars are paid in whole numbers; here it is exactly 1.
        assertEquals(1, (int) stars.getItemsCount());
    }

    /**
     * People per second times the clock's movement in ms over 1000: 1 a second over 2500 ms gives
     * 2.5.
     */
    private double income(long since) {
        return state.getPeoplePerSecond().getValue() * (state.getPreviousBirthTime() - since) / 1000.0;
    }

    private CollectorViewController collectorView(int building) {
        return find(game.view(R.id.layout_city_street_controller), building);
    }

    /**
     * Depth-first search of the view tree; returns the first CollectorViewController bound to the
     * given building identifier, skips unbound ones (null building), and returns null if none
     * matches.
     */
    private static CollectorViewController find(View view, int building) {
        if (view instanceof CollectorViewController && ((CollectorViewController) view).getBuilding() != null
                && ((CollectorViewController) view).getBuilding().getIdentifier() == building) {
            return (CollectorViewController) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CollectorViewController found = find(group.getChildAt(i), building);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Shortens the three flying-bonus timers in the config so all of them appear within seconds, and
 * builds up to 1 person a second. It then loops: each pass waits for the single flying ImageView
 * to start an animation, identifies the bonus by the drawable resource it was created from, taps
 * it and checks the effect on the shared GameState. The loop ends once three distinct images have
 * been seen or 30 s have passed. The coin may come more than once, while each multiplier is
 * checked only on its first appearance.
 */
package com.torromex.clickercore.main;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coin, X3 and X7 bonuses fly over the screen after their configured times; tapped, the coin
 * pays people per second times its multiplier, X3 and X7 multiply the income for their times.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyingBonusesTest {
    @Test
    public void eachBonusAppearsAndTappedGivesItsEffectForItsTime() throws Exception {
        // Probability 1 adds no random part: the coin comes every second, X3 after 2 s, X7 after 3 s.
        JSONObject config = TestConfig.newer();
        config.getJSONObject("data")
                .put("bonus_coin_time_appearance", 1).put("bonus_coin_probability", 1)
                .put("bonus_x3_time_appearance", 2).put("bonus_x3_probability", 1).put("bonus_x3_time", 4)
                .put("bonus_x7_time_appearance", 3).put("bonus_x7_probability", 1).put("bonus_x7_time", 2);
        try (TestGame game = TestConfig.start(config)) {
            GameState state = Manager.getGameState();
            MainScreen.buildForStars(1);
            // The income with no multiplier active; every later expectation scales this value.
            double base = state.getPeoplePerSecond().getValue();
            assertEquals(1.0, base, 1e-9);
            ImageView flying = game.view(R.id.activity_main_flying_bonus);

            Set<Integer> seen = new HashSet<>();
            // A wall-clock deadline bounds the whole loop even if one kind keeps recurring; each
            // wait inside has its own 15 s limit.
            long end = System.currentTimeMillis() + 30000;
            while (seen.size() < 3 && System.currentTimeMillis() < end) {
                assertTrue("a bonus flies in", game.host.pumpUntil(() -> flying.isShown() && flying.getDrawable() != null
                        && flying.getAnimation() != null && flying.getAnimation().hasStarted(), 15000));
                // The bonus kind comes from the drawable's resource id, because the same view is
                // reused for every kind.
                int image = shadowOf(flying.getDrawable()).getCreatedFromResId();
                double pps = state.getPeoplePerSecond().getValue();
                double people = state.getPeopleTotal().getValue();
                // Income and clock are sampled just before the tap, so the coin's gain can be
                // separated from the ticks that run while the click is pumped.
                long clock = state.getPreviousBirthTime();
                Animation flight = flying.getAnimation();
                game.host.click(flying);
                assertTrue("the tapped bonus stops flying", flight.hasEnded());
                // With pps at 1 and no multiplier, the coin must add 30 people; while X3 is active
                // pps is 3 and the gain is 90.
                if (image == R.drawable.bonus_coins) {
                    // Less the income of the ticks that ran meanwhile.
                    double gain = state.getPeopleTotal().getValue() - people - pps * (state.getPreviousBirthTime() - clock) / 1000.0;
                    assertEquals("the coin pays 30 seconds of income", pps * 30, gain, 1e-6);
                } else if (!seen.contains(image)) {
                    assertTrue(image == R.drawable.bonus_x3 ? state.isBonusX3Active() : state.isBonusX7Active());
                    // Both flags are read so stacked bonuses count: X3 during X7 gives 1 × 3 × 7 =
                    // 21.
                    double expected = base * (state.isBonusX3Active() ? 3 : 1) * (state.isBonusX7Active() ? 7 : 1);
                    assertEquals(expected, state.getPeoplePerSecond().getValue(), 1e-9);
                    // The panel shows the integer part, so an expected 21.0 must appear as 21.
                    assertTrue("the panel shows " + expected, game.host.pumpUntil(
                            () -> MainScreen.ppsShown(game.main).equals(String.valueOf((int) expected)), 3000));
                    if (image == R.drawable.bonus_x7) {
                        // X7 ends after its 2 s.
                        assertTrue(game.host.pumpUntil(() -> !state.isBonusX7Active(), 3000));
                        assertEquals(base * (state.isBonusX3Active() ? 3 : 1), state.getPeoplePerSecond().getValue(), 1e-9);
                    }
                }
                // Added after the checks, so the coin also counts toward the three kinds.
                seen.add(image);
            }
            // Fails if the deadline passed before all three kinds were seen.
            assertEquals(3, seen.size());
            // X3 ends after its 4 s.
            assertTrue(game.host.pumpUntil(() -> !state.isBonusX3Active(), 6000));
            // With both bonuses over, the income is back to base, so no multiplier is left behind.
            assertEquals(base, state.getPeoplePerSecond().getValue(), 1e-9);
            assertTrue(game.host.pumpUntil(() -> MainScreen.ppsShown(game.main).equals("1"), 3000));
        }
    }
}

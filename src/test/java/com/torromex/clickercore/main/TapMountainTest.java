/*
 * Taps the mountain twice and checks that people grow by the click value for the first tap and by
 * the click value times (1 + heat) for the second. It then checks that the panel shows the
 * truncated total, that the heat label shows the percentage, and that a value cloud is added under
 * the button container. Last, it checks that the heat falls back to 0 within the cool-down time
 * plus 2 s.
 */
package com.torromex.clickercore.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.view.misc.ValueFlyingCloudView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tapping the mountain: people grow by the click value times the heat, the heat shows and cools, a cloud flies. */
@RunWith(RobolectricTestRunner.class)
public class TapMountainTest {
    @Test
    public void tapsGrowPeopleWithHeatAndTheMountainCools() throws Exception {
        try (TestGame game = TestGame.start()) {
            GameState state = Manager.getGameState();
            View mountain = game.view(R.id.main_button_tap);
            ViewGroup clouds = game.view(R.id.main_button_container);
            double perClick = state.getPeoplePerClick().getValue();
            // Heat added by each tap, as a fraction of the click value.
            double perTap = Manager.getGameDefaults().getHeatMultiplierPerClick();

            // Let the game clock catch up with the time the start took.
            game.host.pump(300);
            double before = state.getPeopleTotal().getValue();
            game.host.touch(mountain);
            game.host.touch(mountain);
            // The first tap is cold, the second one counts the heat of the first.
            assertEquals(before + perClick + perClick * (1 + perTap), state.getPeopleTotal().getValue(), 0.01);
            // Two taps give 2 × perTap of heat, such as 0.2 for perTap 0.1.
            assertEquals(2 * perTap, state.getHeatMultiplier(), 1e-9);
            assertTrue(game.host.pumpUntil(() -> MainScreen.peopleShown(game.main)
                    == BigDecimal.valueOf(state.getPeopleTotal().getValue()).setScale(2, RoundingMode.DOWN).doubleValue(), 2000));

            TextView heat = game.view(R.id.activity_main_heat_text);
            assertEquals(View.VISIBLE, game.view(R.id.activity_main_heat_container).getVisibility());
            // The int cast truncates: a perTap of 0.1 gives a heat of 0.2 and the label "+20%".
            assertEquals("+" + (int) (2 * perTap * 100) + "%", heat.getText().toString());

            boolean cloud = false;
            // Any child of the container that is a ValueFlyingCloudView counts as the flying
            // cloud.
            for (int i = 0; i < clouds.getChildCount(); i++) {
                cloud |= clouds.getChildAt(i) instanceof ValueFlyingCloudView;
            }
            assertTrue("a value cloud flies up", cloud);

            long cooldown = Manager.getGameDefaults().getHeatMultiplierCooldownTime();
            // The cool-down time plus 2 s of margin for the heat to reach 0.
            assertTrue(game.host.pumpUntil(() -> state.getHeatMultiplier() == 0, cooldown + 2000));
        }
    }
}

/*
 * Starts a game, builds a hut for one star, and waits until the panel shows 1 person a second and
 * 9 of the 10 starting stars. It then measures how far the game clock (getPreviousBirthTime) moves
 * across a pump and checks that people grew by exactly one per second of that movement. Last, it
 * checks that the panel shows the total cut to two decimals.
 */
package com.torromex.clickercore.main;

import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.MainScreen;
import com.torromex.clickercore.support.TestGame;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Income: every tick adds people per second for the time since the last tick; the city panel shows people, income and stars. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
    @Test
    public void eachTickAddsTheIncomeAndThePanelShowsIt() throws Exception {
        try (TestGame game = TestGame.start()) {
            GameState state = Manager.getGameState();
            TextView stars = game.view(R.id.layout_city_info_panel_crystal_text);
            assertEquals("0", MainScreen.ppsShown(game.main));
            assertEquals("10", stars.getText().toString());

            // A hut (1 person a second) for one star.
            MainScreen.buildForStars(1);
            // pumpUntil polls for up to 3000 ms, and both texts must match in the same poll; if
            // they never do, the message below shows what was displayed next to the model's own
            // rate.
            boolean shown = game.host.pumpUntil(() -> MainScreen.ppsShown(game.main).equals("1")
                    && stars.getText().toString().equals("9"), 3000);
            assertTrue("shown " + MainScreen.ppsShown(game.main) + " a second, " + stars.getText() + " stars; "
                    + state.getPeoplePerSecond().getValue() + " a second", shown);

            game.host.pump(200);
            // People and clock are read together, so the check compares the clock's own movement
            // with people gained, not the 1500 ms pumped.
            double people = state.getPeopleTotal().getValue();
            long clock = state.getPreviousBirthTime();
            game.host.pump(1500);
            long elapsed = state.getPreviousBirthTime() - clock;
            assertTrue("the clock ticked", elapsed >= 1000);
            // At 1 person a second the gain is elapsed / 1000: a clock move of 1200 ms must add
            // exactly 1.2 people.
            assertEquals(elapsed / 1000.0, state.getPeopleTotal().getValue() - people, 1e-6);
            // setScale(2, DOWN) truncates, so 12.349 people must show as 12.34; the comparison
            // uses ==, so the shown value must equal this truncated total exactly.
            assertTrue(game.host.pumpUntil(() -> MainScreen.peopleShown(game.main)
                    == BigDecimal.valueOf(state.getPeopleTotal().getValue()).setScale(2, RoundingMode.DOWN).doubleValue(), 2000));
        }
    }
}

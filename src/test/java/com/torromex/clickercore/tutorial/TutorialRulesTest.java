package com.torromex.clickercore.tutorial;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Goals reached before their turn are remembered: their steps are skipped when the tutorial
 * gets there.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialRulesTest {
    @Test
    public void goalsReachedEarlySkipTheirSteps() throws Exception {
        try (TestGame game = TestGame.start()) {
            Tutorial tutorial = new Tutorial(game);
            tutorial.shows("Tap the mountain to get people.");
            game.host.touch(game.view(R.id.dialog_help_mountain_first_help_button));
            for (int i = 0; i < 40 && !tutorial.overlay().contains("Buy STRONG HANDS"); i++) {
                game.host.touch(game.view(R.id.dialog_help_mountain_first_goal_button));
            }
            tutorial.shows("Buy STRONG HANDS");

            // The daily bonus, taken now, also brings more than the some-coins goal.
            tutorial.takeDailyBonus();
            tutorial.shows("Buy STRONG HANDS");
            tutorial.buy("Strong hands");

            tutorial.shows("BUILD HUT");
        }
    }
}

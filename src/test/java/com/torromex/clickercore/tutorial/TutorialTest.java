/*
 * Walks a new player through every help step in the order the overlays appear, under the config
 * from shortTimers. Each step waits for its overlay with Tutorial.shows, which needs exactly one
 * overlay showing that text, and then does what it asks. The short timers keep the collector,
 * building and bank steps within Tutorial's waits. The game lives in a field so tearDown stops its
 * servers on failure.
 */
package com.torromex.clickercore.tutorial;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.Tutorial;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * A new player is led through the tutorial: one help overlay at a time, in HelpManager's order,
 * each hiding when its goal is reached. Short timers come from a test config.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void newPlayerSeesEachHelpUntilItsGoalIsReached() throws Exception {
        game = TestConfig.start(shortTimers());
        Tutorial tutorial = new Tutorial(game);

        tutorial.shows("Tap the mountain to get people.");
        // Going home and back does not add a second copy.
        game.host.leave();
        game.host.comeBack();
        tutorial.shows("Tap the mountain to get people.");
        game.host.touch(game.view(R.id.dialog_help_mountain_first_help_button));
        tutorial.shows("Goal: 20");
        // At most 40 goal taps. If "Goal: 20" still shows after them, the next shows assertion
        // fails rather than the loop hanging.
        for (int i = 0; i < 40 && tutorial.overlay().contains("Goal: 20"); i++) {
            game.host.touch(game.view(R.id.dialog_help_mountain_first_goal_button));
        }

        tutorial.shows("Buy STRONG HANDS");
        tutorial.buy("Strong hands");

        tutorial.shows("Goal: 50");
        // tapUntil stops after 500 taps even if the goal is never reached; the following shows
        // then catches the failure.
        tutorial.tapUntil(() -> !tutorial.overlay().contains("Goal: 50"));

        tutorial.shows("TAKE THE DAILY BONUS");
        tutorial.takeDailyBonus();

        tutorial.shows("BUILD HUT");
        tutorial.build("Hut");

        tutorial.shows("COLLECT THE GIFT AT HUT");
        // collectGift waits up to 15 s for a clickable collector, which the one-second collector
        // time makes ready well within that wait.
        tutorial.collectGift();

        tutorial.shows("COLLECT THE BANK");
        tutorial.collectBank();

        tutorial.shows("Buy BANK INTEREST");
        // The help is already up. The taps come first so that the people total exceeds 200 when
        // the shop opens.
        tutorial.tapUntil(() -> Manager.getGameState().getPeopleTotal().getValue() > 200);
        tutorial.buy("Bank interest");

        tutorial.shows("BUILD FARM");
        tutorial.tapUntil(() -> Manager.getGameState().getPeopleTotal().getValue() > 100);
        tutorial.build("Farm");

        tutorial.shows("Goal: 300");
        tutorial.tapUntil(() -> !tutorial.overlay().contains("Goal: 300"));
        // After the last goal, no overlay may remain within 3 s.
        assertTrue(tutorial.showsNone());
    }

    /** Collector, building and bank timers of a second, and a lower last coin goal. */
    static JSONObject shortTimers() throws Exception {
        JSONObject config = TestConfig.newer();
        JSONObject collections = config.getJSONObject("collections");
        // Only the first collector is shortened, while every building's upgrade_time becomes 1.
        collections.getJSONArray("collectors").getJSONObject(0).put("time", 1);
        JSONArray buildings = collections.getJSONArray("buildings");
        for (int i = 0; i < buildings.length(); i++) buildings.getJSONObject(i).put("upgrade_time", 1);
        // put returns the data object, so the chained getJSONObject reads data.bank.
        config.getJSONObject("data").put("help_more_gold", 300).getJSONObject("bank").put("part_charge_time", 1);
        return config;
    }
}

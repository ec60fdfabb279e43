package com.torromex.clickercore.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievements;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.support.StatsPanel;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The achievements tab lists the achievements locked; reaching a goal while it is open shows the
 * achievement toast, unlocks it on Play Games and adds it to the list as completed, level 1.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTabTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void reachedGoalShowsToastUnlocksAndListsItCompleted() throws Exception {
        game = TestGame.servers();
        // A config where a minute in the game earns the time achievement, and the power-ups
        // achievement is earned by the first tick, while the loader is still in front.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/defaults-sqbd.json")), StandardCharsets.UTF_8));
        config.put("version", config.getInt("version") + 1);
        JSONArray achievements = config.getJSONObject("collections").getJSONArray("achievements");
        for (int i = 0; i < achievements.length(); i++) {
            JSONObject achievement = achievements.getJSONObject(i);
            if (achievement.getString("name").equals("ACHIEVEMENT_TIME_TOTAL")) {
                achievement.put("base_count", 60).put("multiplier", 1000);
            } else if (achievement.getString("name").equals("ACHIEVEMENT_ARTIFACTS_TOTAL")) {
                achievement.put("base_count", 0.001).put("multiplier", 1000000);
            }
        }
        game.server.publishConfig(config.toString());
        game.launch();
        // Reached before the main screen set up Play Games: kept, not unlocked there.
        assertTrue(Manager.getGameState().getCompletedAchievements().containsKey(7));
        assertFalse(Achievements.isUnlocked("achievement_artifacts_total"));
        StatsPanel.open(game);

        game.click(R.id.layout_tabbar_achievements);
        RecyclerView list = game.view(R.id.fragment_achievements_recycler_view);
        assertNotNull(list);
        assertTrue(game.host.pumpUntil(() -> list.getAdapter().getItemCount() == 9, 10000));
        View locked = StatsPanel.scrollTo(game, list, "Faithful ruler");
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.achievement_item_level_container).getVisibility());
        assertFalse(Achievements.isUnlocked("achievement_time_total"));

        // A minute in the game passes.
        GameState state = Manager.getGameState();
        state.setPreviousBirthTime(state.getPreviousBirthTime() - 60000);

        assertTrue(game.host.pumpUntil(() -> "Achievement: Faithful ruler".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Achievements.isUnlocked("achievement_time_total"));

        // Completed achievements follow the active ones, at the end of the list, with their level.
        assertTrue(game.host.pumpUntil(() -> list.getAdapter().getItemCount() == 10, 10000));
        list.scrollToPosition(9);
        game.host.pump(50);
        View done = null;
        for (int i = 8; i <= 9; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView name = row.findViewById(R.id.achievement_item_name_text);
            if (name.getText().toString().equals("Faithful ruler")) done = row;
        }
        assertNotNull(done);
        assertEquals(View.VISIBLE, done.findViewById(R.id.achievement_item_level_container).getVisibility());
        assertEquals("1", ((TextView) done.findViewById(R.id.level_view_text)).getText().toString());
    }
}

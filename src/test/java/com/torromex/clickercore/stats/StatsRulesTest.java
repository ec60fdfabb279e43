package com.torromex.clickercore.stats;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.MetaState;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Rules under the stats panel: achievement levels and completion by kind, league places and
 * rewards. One game start (the app's state is static, so one per class).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsRulesTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void achievementAndLeagueRules() throws Exception {
        game = TestGame.start();
        achievementTargetsGrowByLevelAndOnlyTheReachedKindCompletes();
        leaguePlaceAndRewards();
    }

    private void achievementTargetsGrowByLevelAndOnlyTheReachedKindCompletes() throws Exception {
        // Buildings total and huts both start at 5 with multiplier 2; past level 0 the hut kind
        // swaps one multiplier step for 25.
        assertEquals(5, Manager.getEntityManager().achievementWithId(5).copy().getNeededCount(), 0);
        assertEquals(20, level(4, 2).getNeededCount(), 0);
        assertEquals(250, level(5, 2).getNeededCount(), 0);

        // 150 people (not won by tapping) reach "100 people" but not "1000 people by tapping".
        Manager.addPeople(new People(150.0));
        Achievement people = active(1);
        Achievement tapped = active(8);
        people.tick();
        tapped.tick();
        Map<Integer, Achievement> completed = Manager.getGameState().getCompletedAchievements();
        assertEquals(0, completed.get(1).getLevel());
        assertEquals(1, people.getLevel());
        assertEquals(1000, people.getNeededCount(), 0);
        assertFalse(completed.containsKey(8));
        assertEquals(0, tapped.getLevel());
        // The next level is not reached by the same people.
        people.tick();
        assertEquals(1, people.getLevel());
    }

    private void leaguePlaceAndRewards() throws Exception {
        MetaState meta = Manager.getMetaState();
        assertEquals(3, meta.getPlayerLeague());
        JSONArray players = new JSONArray()
                .put(new JSONObject().put("player_id", "101").put("nick", "Alice").put("score", 50))
                .put(new JSONObject().put("player_id", "1").put("nick", "King 1").put("score", 0))
                .put(new JSONObject().put("player_id", "102").put("nick", "Bob").put("score", 20))
                .put(new JSONObject().put("player_id", "103").put("nick", "").put("score", 99));
        Manager.getMetaManager().updatePlayersInLeagueWithData(new JSONObject().put("players", players));
        // The nameless player is left out: Alice, Bob, then the player.
        assertEquals(3, meta.getPlayersInLeague().length);
        assertEquals("Bob", meta.getPlayersInLeague()[1].getNick());
        assertEquals(3, meta.getPlayerPosition());
        // League 3 gives the third crystal reward; place 3 the gold factor at index 3 of the bank.
        assertEquals(20, meta.getLeagueCrystalsReward());
        double capacity = Manager.getGameState().getBankCapacity().getValue();
        assertEquals(0.25 * capacity, meta.getLeagueGoldReward().getValue(), 1e-9);

        // The crystal reward is paid once per league recalculation.
        int stars = Manager.getGameState().getStars();
        Manager.getMetaManager().takeLeagueCrystalsReward();
        Manager.getMetaManager().takeLeagueCrystalsReward();
        assertEquals(stars + 20, Manager.getGameState().getStars());

        // Up to league 2 pays the league-up stars; down to league 7 pays none and, past the end
        // of the list, gives the last crystal reward.
        Manager.getMetaManager().updatePlayerLeague(2);
        assertEquals(stars + 25, Manager.getGameState().getStars());
        Manager.getMetaManager().updatePlayerLeague(7);
        Manager.getMetaManager().updateLocalPlayerInLeague();
        assertEquals(stars + 25, Manager.getGameState().getStars());
        assertEquals(5, meta.getLeagueCrystalsReward());
    }

    private static Achievement level(int id, int level) throws Exception {
        return Achievement.newFromDictionary(new JSONObject().put("identifier", id).put("level", level));
    }

    private static Achievement active(int id) {
        for (Achievement achievement : Manager.getGameState().getActiveAchievements()) {
            if (achievement.getIdentifier() == id) return achievement;
        }
        return null;
    }
}

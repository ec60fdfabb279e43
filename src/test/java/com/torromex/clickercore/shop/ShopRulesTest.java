/*
 * Checks the shop's formulas against the shipped config by calling GameManager directly and
 * comparing GameState figures with values worked out in the test. One test method runs four checks
 * in a fixed order, and each starts from what the earlier ones left. For example, the mill raised
 * to level 10 unlocks the mine and adds to the building levels counted later, and the bank
 * power-up raises the PPS that the charge check reads. Helpers find buildings and artifacts by
 * identifier and sum the exponential level prices.
 */
package com.torromex.clickercore.shop;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.GameManager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the shop rests on, with the shipped config, checked one after another in one game
 * (the game's state and clock belong to the first start in a JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
    /**
     * Tolerance for double comparisons, because prices and rates come from Math.exp and are not
     * exact.
     */
    private static final double E = 0.01;

    @Test
    public void shopRules() throws Exception {
        // Passes null where the other shop tests pass a config change.
        try (TestGame game = ShopPlay.start(null)) {
            // The steps share one GameState, so reordering them changes their starting figures:
            // artifactEffectsByKind counts the mill's 10 levels bought here.
            buildingPricesAndCountMultipliers();
            artifactEffectsByKind();
            bankChargeAndCapacity(game);
            dailyRewardCycle();
        }
    }

    /** The mill: price 1k × e^(level × 0.15) a level; stars 5 a level × the count multiplier. */
    private static void buildingPricesAndCountMultipliers() {
        GameState state = Manager.getGameState();
        GameManager manager = Manager.getGameManager();
        Building mill = building(3);
        Building mine = building(4);
        assertEquals(0, mill.getLevel());
        assertFalse(mine.isAvailable());
        // One level at level 0 costs 1000 × e^0 = 1000, and ten levels cost the sum of 1000 ×
        // e^(0.15 i) for i = 0..9, about 21 514.
        assertEquals(1000, mill.getUpgradePrice(1).getValue(), E);
        assertEquals(sum(1000, 0, 10), mill.getUpgradePrice(10).getValue(), E);
        assertEquals(5, mill.getStarsPrice(10)); // level 0: the special price for any count

        // Too few people: nothing is bought.
        double people = state.getPeopleTotal().getValue();
        manager.buyUpgradeForBuilding(mill, 10, null);
        assertFalse(mill.isUpgrading());
        assertEquals(people, state.getPeopleTotal().getValue(), E);

        // Adding exactly the price makes the purchase affordable, and the total returning to its
        // earlier value shows that the whole sum was taken.
        manager.addPeople(new People(sum(1000, 0, 10)));
        manager.buyUpgradeForBuilding(mill, 10, null);
        assertTrue(mill.isUpgrading());
        assertEquals(people, state.getPeopleTotal().getValue(), E);

        // Finishing now costs 1 star + 0.1 a second left, and gives the ten levels.
        int finish = 1 + (int) (mill.getTimeToUpgrade() / 1000 * 0.1);
        // The int cast drops the fraction: with 30 s left, the finish price is 1 + (int) 3.0 = 4
        // stars.
        assertEquals(finish, mill.getStarsPrice(10));
        manager.addStars(finish);
        // Stars are read after addStars, so the check below measures only the finish cost.
        int stars = state.getStars();
        manager.buyUpgradeForBuildingByStars(mill, 10);
        assertEquals(10, mill.getLevel());
        assertEquals(stars - finish, state.getStars());
        assertTrue(mine.isAvailable());

        // At level 10, one level costs 1000 × e^1.5, about 4482.
        assertEquals(1000 * Math.exp(1.5), mill.getUpgradePrice(1).getValue(), E);
        assertEquals(5, mill.getStarsPrice(1));
        // Going by these figures, the count multiplier is 1 for one level, 9 for ten and 20 for
        // twenty-five, each times 5 stars a level.
        assertEquals(5 * 10 * 9, mill.getStarsPrice(10));
        assertEquals(5 * 25 * 20, mill.getStarsPrice(25));
    }

    /** Each kind of power-up changes its own figure. */
    private static void artifactEffectsByKind() {
        GameState state = Manager.getGameState();
        GameManager manager = Manager.getGameManager();
        // Enough people and stars are added that no purchase below is refused for price.
        manager.addPeople(new People(1e6));
        manager.addStars(100);
        Building hut = building(1);
        // The hut is raised to at least level 1, and its upgrade time is checked at the end after
        // the time cut.
        if (hut.getLevel() == 0) manager.buyUpgradeForBuildingByStars(hut, 1);

        double ppc = state.getPeoplePerClick().getValue();
        double people = state.getPeopleTotal().getValue();
        buyForPeople(1); // people per click + 100 % of the base
        assertEquals(ppc + 1, state.getPeoplePerClick().getValue(), E);
        assertEquals(people - 20, state.getPeopleTotal().getValue(), E);

        double pps = state.getPeoplePerSecond().getValue();
        buyForPeople(4); // people per second + 10 % of the base
        assertEquals(pps + 0.1 * state.getNextPPS().getValue(), state.getPeoplePerSecond().getValue(), E);

        pps = state.getPeoplePerSecond().getValue();
        // Levels are summed over every building at this point, including the mill's 10, and each
        // level adds 0.5 PPS.
        int levels = 0;
        for (Building building : state.getBuildings()) levels += building.getLevel();
        buyForPeople(5); // + 0.5 a building level
        assertEquals(pps + 0.5 * levels, state.getPeoplePerSecond().getValue(), E);

        int stars = state.getStars();
        manager.buyArtifactByStars(artifact(2), null); // bank level 1: 5 + 5 × 1
        assertEquals(stars - 2, state.getStars());
        // Bank PPS of 10 is the base 5 plus 5 × bank level 1.
        assertEquals(10, state.getBankPPS().getValue(), E);

        double capacity = state.getBankCapacity().getValue();
        buyForPeople(3); // capacity + 100 % of the base
        // The base capacity is 100, so +100 % adds 100.
        assertEquals(capacity + 100, state.getBankCapacity().getValue(), E);

        buyForPeople(17); // maximum heat + 50 % of the default 1
        assertEquals(1.5, state.getHeatMultiplierMax(), E);

        buyForPeople(18); // building time − 20 %
        // With the 20 % cut, the hut's upgrade time reads 4000, which is 80 % of 5000.
        assertEquals(4000, hut.getUpgradeTime());
    }

    /** The bank charges its PPS each part time while below capacity; capacity = 100 × e^0 + power-ups. */
    private static void bankChargeAndCapacity(TestGame game) {
        GameState state = Manager.getGameState();
        double pps = state.getBankPPS().getValue();
        double capacity = state.getBankCapacity().getValue();
        assertEquals(100 + state.getAdditionalBankCapacity().getValue(), capacity, E);
        // Collecting first lets the bank fill from low, so the loop sees charges below capacity
        // before the cap.
        Manager.getGameManager().collectBank();

        // The loop runs one part past capacity / pps: with capacity 200 and pps 10 that is 21
        // parts, so the last part charges a full bank and shows that it stays at capacity.
        for (int part = 1; part <= capacity / pps + 1; part++) {
            double bank = state.getBankCurrent().getValue();
            // A timer of 1 ms makes the charge due on the next pump, and the wait ends once the
            // timer has been reset above 1.
            state.setBankTimeToNextCharge(1);
            game.host.pumpUntil(() -> state.getBankTimeToNextCharge() > 1, 1000);
            assertEquals(Math.min(bank + pps, capacity), state.getBankCurrent().getValue(), E);
            // After a charge below capacity, the timer restarts at 10 000 ms, with 200 ms of slack
            // for pumping.
            if (bank < capacity) assertEquals(10000, state.getBankTimeToNextCharge(), 200);
        }
        assertEquals(capacity, state.getBankCurrent().getValue(), E);
    }

    /** Daily rewards run 1..5 and back to 1, each paying its people and stars, next in 24 h. */
    private static void dailyRewardCycle() {
        // People paid by reward ids 1..5, indexed by id − 1.
        double[] coins = {100, 500, 1000, 5000, 10000};
        GameState state = Manager.getGameState();
        // Six collections cover ids 1 to 5 and the wrap back to 1.
        for (int i = 0; i < 6; i++) {
            int id = state.getNextDailyRewardId();
            int stars = state.getStars();
            double people = state.getPeopleTotal().getValue();
            // The time is read before collecting, so the next reward time must be 24 h later
            // within 1 s.
            long now = System.currentTimeMillis();
            Manager.getGameManager().collectDailyReward();
            assertEquals(stars + id, state.getStars());
            assertEquals(people + coins[id - 1], state.getPeopleTotal().getValue(), E);
            assertEquals(id == 5 ? 1 : id + 1, state.getNextDailyRewardId());
            assertEquals(now + 86400000L, state.getNextDailyRewardTime(), 1000);
        }
    }

    /**
     * Sums count consecutive level prices starting at level: for example, sum(1000, 0, 2) = 1000 +
     * 1000 × e^0.15, about 2161.8.
     */
    private static double sum(double base, int level, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) sum += base * Math.exp((level + i) * 0.15);
        return sum;
    }

    private static Building building(int id) {
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getIdentifier() == id) return building;
        }
        // Fails the test rather than returning null.
        throw new AssertionError("no building " + id);
    }

    private static Artifact artifact(int id) {
        // The copy lets addAll leave the game's own list alone, and the waiting artifacts are
        // searched too, so an identifier is found whichever list holds it.
        List<Artifact> all = new ArrayList<>(Manager.getGameState().getAvailableArtifacts());
        all.addAll(Manager.getGameState().getWaitingArtifacts());
        for (Artifact artifact : all) {
            if (artifact.getIdentifier() == id) return artifact;
        }
        throw new AssertionError("no artifact " + id + " on offer");
    }

    private static void buyForPeople(int id) {
        Manager.getGameManager().buyArtifactByPeople(artifact(id), null);
    }
}

/*
 * Runs the core clicker economy. A main-looper Handler reposts HandlerTick every task-time
 * milliseconds, and each tick, under a one-permit semaphore, turns the milliseconds since
 * previousBirthTime into produced people and advances the bonus, shield, heat, bank, building and
 * ad countdowns. updatePPStuff is the one recalculation that rebuilds per-second, per-click, bank
 * and building-speed values from defaults, buildings, bought artifacts, altar upgrades and active
 * bonuses. Bonus pickups and expiries, upgrade completions and artifact purchases all call it.
 * Purchases go through buyForPeople or buyForStars, whose callbacks finish the action, and state
 * lives in the shared GameState plus Manager singletons.
 */
package com.torromex.clickercore.model.game;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.game.entities.DailyReward;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.artifacts.Artifacts;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * Handle core game logic.
 */
public class GameManager {
    private static final String LOG_TAG = GameManager.class.getSimpleName();

    /**
     * currentTick wraps after this many ticks, so achievements, artifact availability and the
     * "ui_second_tick" intent each run once per ten ticks while people production runs on every
     * tick.
     */
    private static final int TICK_LOOP_COUNT = 10;

    /**
     * The GameState this manager reads and writes; a few methods go through Manager.getGameState()
     * instead of this field.
     */
    private GameState state;
    private GameDefaults defaults;
    private Timer timer;
    /**
     * A non-null value means ticking is running. HandlerTick compares its own handler to this
     * field by identity, so setting it to null or replacing it ends any chain already posted.
     */
    private Handler handlerTimer;

    /**
     * Position inside the TICK_LOOP_COUNT cycle, kept in 0..9 by tick().
     */
    private int currentTick;

    /**
     * Single permit; only tick() acquires it, so tick bodies never overlap but the public methods
     * here do not take it.
     */
    private Semaphore mutex = new Semaphore(1);

    /**
     * Draws the random factor for the bonus and coin appearance delays.
     */
    private Random rand = new Random();

    /**
     * X7 and X3 revoke timers are forced to -1 before the first recalculation, so a loaded state
     * does not carry those bonuses' remaining time, while X2 keeps its loaded revoke time.
     * updateBankPPS runs updatePPStuff a second time after setting the bank part-charge time.
     */
    public GameManager(@NonNull GameState gameState) {
        state = gameState;
        defaults = Manager.getGameDefaults();

        state.setTimeToBonusX7Revoke(-1);
        state.setTimeToBonusX3Revoke(-1);
        updatePPStuff();
        updateBankPPS();
    }

    /**
     * Starts the tick chain; it does nothing if a handler is already running.
     */
    public void init() {
        resumeTimeProcessing();
    }

    /**
     * The click yield is base PPC times the tester multiplier, then boosted by the current heat
     * before heat is raised. So this click uses the heat from earlier clicks: with PPC 10, tester
     * 1 and heat 0.5, it gives 10 + 10*0.5 = 15.
     */
    public void processPeopleClick() {
        People bornPeople = state.getPeoplePerClick().multiply(defaults.getTesterMultiplier());
        bornPeople = bornPeople.sum(bornPeople.multiply(state.getHeatMultiplier()));
        state.setPeopleByClickTotal(
                state.getPeopleByClickTotal().sum(bornPeople)
        );

        // Each click raises heat by a fixed step, capped at the current maximum that updatePPStuff
        // derives.
        state.setHeatMultiplier(Math.min(state.getHeatMultiplier() + Manager.getGameDefaults().getHeatMultiplierPerClick(), state.getHeatMultiplierMax()));

        // Every click restarts the cool-down, so heat only drops to zero after a full cool-down
        // with no clicks.
        state.setTimeToUnheat(Manager.getGameDefaults().getHeatMultiplierCooldownTime());

        state.setOverallTaps(state.getOverallTaps() + 1);

        addPeople(bornPeople);
    }

    /**
     * Amounts may be negative; buyForPeople spends by passing a negated price here, so spending
     * also runs the tutorial checks below.
     */
    public void addPeople(People people) {
        state.setPeopleTotal(
                state.getPeopleTotal().sum(people)
        );

        // Tutorial quests at 3 or below wait for the "some coins" threshold. The quest-8 "more
        // gold" check is an else-if, so it is only reached once the first condition fails.
        if (!Manager.getHelpState().isSomeCoinsCollected() && Manager.getHelpState().getCurrentTutorialQuest() <= 3) {
            if (state.getPeopleTotal().getValue() > Manager.getGameDefaults().getHelpSomeCoins().getValue()) {
                Manager.getHelpManager().someCoinsCollected();
            }
        } else if (!Manager.getHelpState().isMoreGoldCollected() && Manager.getHelpState().getCurrentTutorialQuest() == 8
                && state.getPeopleTotal().getValue() > Manager.getGameDefaults().getHelpMoreCoins()) {
            Manager.getHelpManager().moreCoinsCollected();
        }

        // Only positive amounts reach the lifetime total, so spending never lowers it.
        if (people.getValue() > 0) {
            state.addOverallPeople(people);
        }
    }

    public void addStars(int stars) {
        state.addStars(stars);
    }

    /**
     * Entry point when a timed upgrade ends; the micro alert appears only if the building's level
     * is above zero afterwards.
     */
    public void buildingFinishedUpgrading(Building building, int level) {
        finishUpgradeForBuilding(building, level);

        if (building.getLevel() > 0) {
            Manager.getAlertsManager().showCompleteBuildingMicroAlert();
        }
    }

    /**
     * Applies the new level, unlocks sacrifice when a kind-2 building has a level, recalculates
     * every rate, fires the tutorial hooks tied to the configured building ids, saves if needed,
     * and resets the sacrifice manager's imaginary amulets.
     */
    private void finishUpgradeForBuilding(Building building, int level) {
        building.customLevelUpWithLevel(level);

        if (building.getKind() == 2 && building.getLevel() > 0) {
            Manager.getSacrificeState().setSacrificeAvailable(true);
        }

        updatePPStuff();

        if (!Manager.getHelpState().isBuildingBought() && building.getIdentifier() == Manager.getGameDefaults().getHelpBuildingId()) {
            Manager.getHelpManager().buildingBuilt();
        }

        if (!Manager.getHelpState().isSecondBuildingBuilt() && building.getIdentifier() == Manager.getGameDefaults().getHelpSecondBuildingId()) {
            Manager.getHelpManager().secondBuildingBuildShowed();
        }

        Manager.saveStateIfNeeded();

        int buildingsLevelCount = 0;
        for (Building bul : state.buildings) {
            buildingsLevelCount += building.getLevel();
        }

        Manager.getSacrificeManager().resetImaginaryAmulets();
    }

    private void updatePPStuff() {
        // Artifact and altar effects applied further down may raise this factor; it starts each
        // recalculation at zero.
        state.setPowerPPCByPPS(0.0);

        // Starting per-second rate: the default base plus every building's own PPS; each
        // building's display value starts as its own PPS.
        People pps = defaults.getBasePeoplePerSecond();

        for (Building building : state.getBuildings()) {
            building.setDisplayingPPS(new People(building.getPeoplePerSecond()));

            pps = pps.sum(building.getPeoplePerSecond());
        }

        /// througth sacrifises
        state.setAltarPowerPPS(new People(0.0));

        // The next* values are bases and the additional* values are accumulators that effects add
        // to. Resetting all of them on every call keeps effects from stacking across
        // recalculations.
        state.setNextPPS(pps);
        state.setBasePPS(pps);
        state.setAdditionalPPS(new People(0.0));
        state.setAltarAdditionalPPC(new People(0.0));

        People ppc = defaults.getBasePeoplePerClick();
        state.setNextPPC(ppc);
        state.setAdditionalPPC(new People(0.0));

        state.setNextHeatMultiplierMax(defaults.getHeatMultiplierMax());

        state.setNextBuildingSpeedMultiplier(1);
        state.setAdditionalBuildingSpeedMultiplier(0);

        state.setBackgroundPeopleMultiplier(defaults.getBaseBackgroundPPSMultiplier());

        state.setBonusX2Time(defaults.getBonusX2Time());
        state.setBonusX3Time(defaults.getBonusX3Time());
        state.setBonusX7Time(defaults.getBonusX7Time());
        state.setBonusX3Probability(defaults.getBonusX3Probability());
        state.setBonusX7Probability(defaults.getBonusX7Probability());
        state.setBonusCoin(defaults.getBonusCoinPeopleMultiplier());

        // A bank multiplier of 1.0 leaves the bank rate unchanged unless an effect changes it.
        state.setAltarPowerBankPPS(new People(1.0));
        // Bank rate grows linearly with its level: base 5 at level 2 gives 5 + 5*2 = 15.
        state.setBankPPS(new People(defaults.getBankPPSBase() + defaults.getBankPPSBase() * state.getBankPPSLevel()));
        // Capacity and its price grow exponentially with the capacity level, as base *
        // e^(level*multiplier).
        state.setBankCapacity(new People(defaults.getBankCapacityBase() * Math.exp(state.getBankCapacityLevel() * defaults.getBankCapacityMultiplier())));
        state.setBankCapacityPrice(new People(defaults.getBankCapacityPriceBase() * Math.exp(state.getBankCapacityLevel() * defaults.getBankCapacityPriceMultiplier())));
        // Increment is the capacity at the next level minus the current one: base 100, multiplier
        // 0.5, level 0 gives 100*e^0.5 - 100 ≈ 64.87.
        state.setBankCapacityIncrement(new People(defaults.getBankCapacityBase() * Math.exp((state.getBankCapacityLevel() + 1) * defaults.getBankCapacityMultiplier()) - state.getBankCapacity().getValue()));

        People bankPPS = new People(state.getBankPPS());
        state.setNextBankPPS(bankPPS);
        state.setAdditionalBankPPS(new People(0.0));

        People bankCapacity = new People(state.getBankCapacity());
        state.setNextBankCapacity(bankCapacity);
        state.setAdditionalBankCapacity(new People(0.0));

        // Artifacts may change this temporary price factor; it is committed to unitPriceFactor at
        // the end.
        state.setTempProccessingUnitPriceFactor(1);

        // expired active artifacts become available again, the rest apply their effect
        for (Artifact confItemActive : state.getBoughtArtifacts()) {
            if (confItemActive.isActive() && confItemActive.getRevokeDate() - new Date().getTime() < 0) {
                state.addAvailableArtifacts(confItemActive);

                state.deleteBoughtArtifacts(confItemActive.getIdentifier());
            } else {
                confItemActive.applyEffect();
            }
        }

        /// calculate altar upgrades bonus
        for (AltarUpgrade altarUpgrade : Manager.getSacrificeState().getAltarUpgrades()) {
            // Null slots and upgrades at level 0 contribute nothing.
            if (altarUpgrade != null && altarUpgrade.getLevel() > 0) {
                altarUpgrade.applyEffect();
            }
        }

        /// then process bonus multipliers
        if (state.isBonusX7Active()) {
            // Adding (additional + next) * (m - 1) multiplies the whole current total by m, so
            // active bonuses compound. With next 100: X7 makes additional 600 (total 700), then X3
            // adds 700*2, giving additional 2000 and a total of 2100 = 100*7*3.
            state.setAdditionalPPS(
                    new People(
                            state.getAdditionalPPS().getValue() +
                                    (state.getAdditionalPPS().getValue() +
                                            state.getNextPPS().getValue()) *
                                            (Manager.getGameDefaults().getBonusX7Multiplier() - 1)));
            state.setAdditionalPPC(
                    new People(
                            state.getAdditionalPPC().getValue() +
                                    (state.getAdditionalPPC().getValue() +
                                            state.getNextPPC().getValue()) *
                                            (Manager.getGameDefaults().getBonusX7Multiplier() - 1)));
        }

        // Same compounding step with the X3 multiplier, applied after X7.
        if (state.isBonusX3Active()) {
            state.setAdditionalPPS(
                    new People(
                            state.getAdditionalPPS().getValue() +
                                    (state.getAdditionalPPS().getValue() +
                                            state.getNextPPS().getValue()) *
                                            (Manager.getGameDefaults().getBonusX3Multiplier() - 1)));
            state.setAdditionalPPC(
                    new People(
                            state.getAdditionalPPC().getValue() +
                                    (state.getAdditionalPPC().getValue() +
                                            state.getNextPPC().getValue()) *
                                            (Manager.getGameDefaults().getBonusX3Multiplier() - 1)));
        }

        // Same compounding step with the X2 multiplier, applied last.
        if (state.isBonusX2Active()) {
            state.setAdditionalPPS(
                    new People(
                            state.getAdditionalPPS().getValue() +
                                    (state.getAdditionalPPS().getValue() +
                                            state.getNextPPS().getValue()) *
                                            (Manager.getGameDefaults().getBonusX2Multiplier() - 1)));
            state.setAdditionalPPC(
                    new People(
                            state.getAdditionalPPC().getValue() +
                                    (state.getAdditionalPPC().getValue() +
                                            state.getNextPPC().getValue()) *
                                            (Manager.getGameDefaults().getBonusX2Multiplier() - 1)));
        }
        /// recalculate building speed multiplier

        state.setBuildingSpeedMultiplier(
                state.getNextBuildingSpeedMultiplier() + state.getAdditionalBuildingSpeedMultiplier()
        );

        // A negative sum is clamped to zero, which makes every upgrade time zero instead of
        // negative.
        if (state.getBuildingSpeedMultiplier() < 0) {
            state.setBuildingSpeedMultiplier(0);
        }

        for (Building building : state.buildings) {
            // Upgrade time scales with the multiplier, so values below 1 shorten upgrades.
            building.setUpgradeTime((long) (building.getBaseUpgradeTime() * state.getBuildingSpeedMultiplier()));

            // Each built kind-1 building adds a percentage of the bank rate plus the bonus-boosted
            // additional PPS, and shows that amount as its own PPS.
            if (building.getKind() == 1 && building.getLevel() > 0) {
                People currentPps = new People(state.getBankPPS().getValue() + state.getAdditionalPPS().getValue());

                GameDefaults gd = Manager.getGameDefaults();

                // The percentage starts at min for level 0 and approaches max as the level grows.
                // With max 50, min 10, slope 5 and level 5 it is 50 - 40*5/10 = 30, so 30% of
                // currentPps.
                People bordelloPPS = new People((gd.getBuildingBordelloMax() -
                        (gd.getBuildingBordelloMax() - gd.getBuildingBordelloMin()) * gd.getBuildingBordelloSlope() /
                                (building.getLevel() + gd.getBuildingBordelloSlope())) * 0.01 * currentPps.getValue());

                state.setBordelloPPS(bordelloPPS);

                state.setAdditionalPPS(
                        state.getAdditionalPPS().sum(state.getBordelloPPS())
                );


                building.setDisplayingPPS(state.getBordelloPPS());
            }
        }

        /// don't sum power click power with altar through PPS
        state.setAdditionalPPC(
                state.getAdditionalPPC().sum(state.getPowerPPCByPPS() * state.getAdditionalPPS().sum(state.getNextPPS()).getValue())
        );

        // The altar adds a share of the boosted rate; altarPowerPPS was reset to 0 above, so this
        // is zero unless an effect sets it. With a total of 700 and 0.1 it adds 70.
        People altarAdditionalPPS = new People((state.getNextPPS().getValue() + state.getAdditionalPPS().getValue()) * state.getAltarPowerPPS().getValue());

        // Final per-second rate: base plus additional plus the altar share.
        state.setPeoplePerSecond(
                state.getNextPPS().sum(state.getAdditionalPPS()).sum(altarAdditionalPPS)
        );


        // Final per-click rate: base, plus additional (including the PPS-linked part), plus the
        // altar per-click bonus.
        state.setPeoplePerClick(
                state.getNextPPC().sum(state.getAdditionalPPC()).sum(state.getAltarAdditionalPPC())
        );

        // Bank rate: (rate + additional) times the altar bank multiplier.
        state.setBankPPS(
                state.getBankPPS().sum(state.getAdditionalBankPPS()).multiply(state.getAltarPowerBankPPS())
        );

        state.setBankCapacity(
                state.getNextBankCapacity().sum(state.getAdditionalBankCapacity())
        );


        state.setUnitPriceFactor(state.getTempProccessingUnitPriceFactor());

        state.setHeatMultiplierMax(state.getNextHeatMultiplierMax());

        // Every recalculation draws new X7, X3 and coin appearance countdowns, so any call to this
        // method restarts those waits.
        updateTimeToNextX7Bonus();
        updateTimeToNextX3Bonus();
        updateTimeToNextCoinBonus();
    }

    /**
     * Sets the bank part-charge time from defaults before recalculating.
     */
    private void updateBankPPS() {
        state.setBankPartChargeTime(defaults.getBankPartChargeTime());

        updatePPStuff();
    }

    /**
     * If acquiring the mutex is interrupted, the tick is skipped, so there is nothing to release.
     */
    private void tick() {
        try {
            mutex.acquire();
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Acquire mutex fail", e);
            return;
        }

        // The counter is incremented before use, so the slots checked below are hit once per
        // cycle.
        currentTick++;
        if (currentTick >= TICK_LOOP_COUNT) {
            currentTick = 0;
        }

        processPeopleTime();

        if (currentTick == 1) {
            processAchievements();
        } else if (currentTick == 6) {
            processArtifactsAvailability();
        } else if (currentTick == 8) {
            Common.sendIntent("ui_second_tick");
        }

        mutex.release();
    }

    /**
     * Null entries in the active list are skipped.
     */
    private void processAchievements() {
        for (Achievement achievement : state.getActiveAchievements()) {
            if (achievement != null) {
                achievement.tick();
            }
        }
    }

    private void processPeopleTime() {
        Date now = new Date();

        // dt is the wall-clock milliseconds since the last processed tick; the tester multiplier
        // speeds up only some of the countdowns below.
        long dt = now.getTime() - state.getPreviousBirthTime();

        state.setTimeToRateRequestAppearance(state.getTimeToRateRequestAppearance() - dt);
        Manager.getFortuneState().setTimeToShowVideoForSpin(Manager.getFortuneState().getTimeToShowVideoForSpin() - dt);
        Manager.getGameState().setBonusX2Reload(Manager.getGameState().getBonusX2Reload() - dt);

        // While the reload stays negative, this intent is sent on every tick, not just once.
        if (Manager.getGameState().getBonusX2Reload() < 0) {
            Common.sendIntent("ui_bonus_active_changed");
        }

        state.addTimeOnline(dt);
        state.setTimeAlive(state.getTimeAlive() + dt);
        state.setTimeToRevokeShield(state.getTimeToRevokeShield() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

        state.setTimeToCoinBonusAppearance(state.getTimeToCoinBonusAppearance() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

        // When the coin countdown passes zero, the appearance intent is sent and a new countdown
        // is drawn at once.
        if (state.getTimeToCoinBonusAppearance() < 0) {
            processCoinBonusAppearance();
        }

        // The yield uses the rate from before any bonus expires in this tick. dt is in
        // milliseconds and is scaled by 0.001 when added: PPS 20 with dt 100 gives 20*100*0.001 =
        // 2.
        People bornPeople = state.getPeoplePerSecond().multiply(dt * defaults.getTesterMultiplier());

        // While a bonus is active, only its revoke timer runs, and updatePPStuff drops the
        // multiplier once it ends. While inactive, only the appearance countdown runs.
        if (state.isBonusX7Active()) {
            state.setTimeToBonusX7Revoke(state.getTimeToBonusX7Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));
            if (!state.isBonusX7Active()) {
                updatePPStuff();
                Common.sendIntent("ui_bonus_active_changed");
            }
        } else {
            state.setTimeToBonusX7Appearance(state.getTimeToBonusX7Appearance() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));
            if (state.getTimeToBonusX7Appearance() < 0) {
                processBonusX7Appearance();
            }
        }

        if (state.isBonusX3Active()) {
            state.setTimeToBonusX3Revoke(state.getTimeToBonusX3Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));
            if (!state.isBonusX3Active()) {
                updatePPStuff();
                Common.sendIntent("ui_bonus_active_changed");
            }
        } else {
            state.setTimeToBonusX3Appearance(state.getTimeToBonusX3Appearance() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));
            if (state.getTimeToBonusX3Appearance() < 0) {
                processBonusX3Appearance();
            }
        }

        // X2 has no appearance countdown here; when it can be taken again depends on
        // bonusX2Reload.
        if (state.isBonusX2Active()) {
            state.setTimeToBonusX2Revoke(state.getTimeToBonusX2Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));
            if (!state.isBonusX2Active()) {
                updatePPStuff();
                Common.sendIntent("ui_bonus_active_changed");
            }
        }

        addPeople(bornPeople.multiply(0.001));

        // Heat is cleared all at once when the cool-down expires, not decreased gradually.
        if (state.getHeatMultiplier() > 0) {
            state.setTimeToUnheat(state.getTimeToUnheat() - dt);

            if (state.getTimeToUnheat() < 0) {
                // Mountain is cold now!
                state.setHeatMultiplier(0.0);
            }
        }

        // An active artifact past its revoke date forces a full recalculation, and the rest of
        // this tick still runs.
        for (Artifact confItemActive : state.getBoughtArtifacts()) {
            if (confItemActive.isActive() && confItemActive.getRevokeDate() - new Date().getTime() < 0) {
                updatePPStuff();
                break;
            }
        }

        // A negative charge timer means charging is stopped. Otherwise one bankPPS-sized part is
        // added each time the timer reaches zero while the bank is below capacity, and the timer
        // restarts at the part-charge time.
        if (state.getBankTimeToNextCharge() >= 0) {
            if (state.getBankCurrent().getValue() < state.getBankCapacity().getValue()) {
                // bank need to charge
                state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() - dt);

                if (state.getBankTimeToNextCharge() <= 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue()) {
                    state.setBankCurrent(
                            new People(state.getBankCurrent().getValue() + state.getBankPPS().getValue() * defaults.getTesterMultiplier())
                    );

                    state.setBankTimeToNextCharge(state.getBankPartChargeTime());
                }
            }
        }

        // Buildings get the raw dt, without the tester multiplier.
        for (Building building : state.getBuildings()) {
            building.tick(dt);
        }

        Manager.getAdsManager().tickTimeToAd(dt);

        // Stored last, so the next tick's dt is measured from this tick's start.
        state.setPreviousBirthTime(now.getTime());
    }

    /**
     * Only announces the bonus and draws the next countdown; it becomes active only through
     * takeBonusX7.
     */
    private void processBonusX7Appearance() {
        Common.sendIntent("bonus_x7_appeared");

        updateTimeToNextX7Bonus();

        Log.e("APPEARANCE", "X7");
    }

    private void processBonusX3Appearance() {
        Common.sendIntent("bonus_x3_appeared");

        updateTimeToNextX3Bonus();

        Log.e("APPEARANCE", "X3");
    }

    private void processCoinBonusAppearance() {
        Common.sendIntent("bonus_coin_appeared");

        updateTimeToNextCoinBonus();
    }

    /**
     * Each pick is a random 1..5, shifted by 5 above power 1.5 and by 5 more above 2.5, then plus
     * 1, which gives the ranges 2–6, 7–11 and 12–16. Power 2.0 with a roll of 3 gives id 9. Both
     * picks may name the same building, which then gains two levels, and an id with no building is
     * skipped.
     */
    public void giveChestWithPower(double power) {
        int buildingFirstIdentifier = 0, buildingSecondIdentifier = 0;

        buildingFirstIdentifier = ((int)(Math.random() * 5)) + 1;
        buildingSecondIdentifier = ((int)(Math.random() * 5)) + 1;

        if (power > 1.5) {
            buildingFirstIdentifier += 5;
            buildingSecondIdentifier += 5;
        }

        if (power > 2.5) {
            buildingFirstIdentifier += 5;
            buildingSecondIdentifier += 5;
        }

        buildingFirstIdentifier += 1;
        buildingSecondIdentifier += 1;

        Building building1 = null, building2 = null;

        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getIdentifier() == buildingFirstIdentifier) {
                building1 = building;
            }
            if (building.getIdentifier() == buildingSecondIdentifier) {
                building2 = building;
            }
        }

        if (building1 != null) {
            finishUpgradeForBuilding(building1, 1);
        }

        if (building2 != null) {
            finishUpgradeForBuilding(building2, 1);
        }
    }

    public void resetPermanentPPSDecrease() {
        state.setPermanentPPSDecreaseMultiplier(1);
        state.setTimeToTemporaryPPSDecreaseRevoke(-1);
        updatePPStuff();
    }

    /**
     * Compares Common.PeopleStructure values built from the two amounts, not raw doubles as
     * canBuyForPeople does.
     */
    public boolean isEnoughPeoples(@NonNull People needPeople) {
        Common.PeopleStructure nps = Common.parsePeople(needPeople, true);
        Common.PeopleStructure tps = Common.parsePeople(state.getPeopleTotal(), false);

        return tps.compareTo(nps) >= 0;
    }

    /**
     * The price is taken first. A shield also needs the server to confirm: on failure the people
     * are refunded and the callback is not called. An unaffordable artifact does nothing and the
     * callback is not called.
     */
    public void buyArtifactByPeople(final Artifact artifact, final Block<Void> callback) {
        buyForPeople(artifact.getPeoplePrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                if (artifact instanceof Artifacts.ArtifactShield) {

                    Manager.getNetworkManager().requestForBuyShield(new Block<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject success) {
                            state.setTimeToRevokeShield(artifact.getActionTime());
                            state.setShieldNormal(false);

                            boughtArtifact(artifact);

                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            addPeople(artifact.getPeoplePrice());
                        }
                    });

                    return;
                }

                boughtArtifact(artifact);

                if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpPowerupId()) {
                    Manager.getHelpManager().powerupBought();
                } else if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpBankId()) {
                    Manager.getHelpManager().bankBought();
                }

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception ex) {

            }
        });
    }

    /**
     * Same flow as buyArtifactByPeople but paid in stars; a failed shield request refunds the
     * stars.
     */
    public void buyArtifactByStars(final Artifact artifact, final Block<Void> callback) {
        buyForStars(artifact.getStarsPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                if (artifact instanceof Artifacts.ArtifactShield) {

                    Manager.getNetworkManager().requestForBuyShield(new Block<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject success) {
                            state.setTimeToRevokeShield(artifact.getActionTime());
                            state.setShieldNormal(false);

                            boughtArtifact(artifact);

                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onFail(Exception ex) {
                            addStars(artifact.getStarsPrice());
                        }
                    });

                    return;
                }

                boughtArtifact(artifact);

                if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpPowerupId()) {
                    Manager.getHelpManager().powerupBought();
                } else if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpBankId()) {
                    Manager.getHelpManager().bankBought();
                }

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception ex) {

            }
        });
    }

    private void updateTimeToNextCoinBonus() {
        // A factor in [0.5, 0.9999], so the random part of the wait is between half and nearly all
        // of 1/probability seconds.
        double random = 0.5 + rand.nextInt(10000) / 10000.0 * 0.5;

        // Milliseconds: the appearance (already in ms) plus random/probability seconds. With
        // appearance 60000, probability 0.01 and random 0.75: 60000 + 75 * 1000 = 135000.
        long time = Manager.getGameDefaults().getBonusCoinTimeAppearance() + (long)(1.0 / Manager.getGameDefaults().getBonusCoinProbability() * random) * 1000L;
        state.setTimeToCoinBonusAppearance(time);
    }

    private void updateTimeToNextX7Bonus() {
        double random = 0.5 + rand.nextInt(10000) / 10000.0 * 0.5;

        // With appearance 2000 ms, probability 0.01 and random 0.5 this gives 2000 + 50 * 1000 =
        // 52000.
        long time = Manager.getGameDefaults().getBonusX7Appearance() + (long)(1.0 / state.getBonusX7Probability() * random) * 1000L;
        state.setTimeToBonusX7Appearance(time);
    }

    private void updateTimeToNextX3Bonus() {
        double random = 0.5 + rand.nextInt(10000) / 10000.0 * 0.5;

        // Uses the state's probability, which artifact or altar effects may have changed during
        // recalculation.
        long time = Manager.getGameDefaults().getBonusX3Appearance() + (long)(1.0 / state.getBonusX3Probability() * random) * 1000L;
        state.setTimeToBonusX3Appearance(time);
    }

    public void nullifyShield() {
        state.setTimeToRevokeShield(0);
        state.setShieldNormal(false);
    }

    /**
     * Grants PPS times the coin multiplier directly, bypassing addPeople, so the tutorial checks
     * and the lifetime total are not updated: PPS 20 with multiplier 60 adds 1200.
     */
    public void takeCoinBonus() {
        state.setPeopleTotal(
                state.getPeopleTotal().sum(state.getPeoplePerSecond().multiply(state.getBonusCoin()))
        );

        updateTimeToNextCoinBonus();
    }

    /**
     * Starts the revoke timer, counts the pickup and recalculates so the multiplier takes effect.
     */
    public void takeBonusX7() {
        state.setBonusesCollectedTotal(state.getBonusesCollectedTotal() + 1);
        state.setTimeToBonusX7Revoke(state.getBonusX7Time());
        updateTimeToNextX7Bonus();
        updatePPStuff();
        Common.sendIntent("ui_bonus_active_changed");
    }

    public void takeBonusX3() {
        state.setBonusesCollectedTotal(state.getBonusesCollectedTotal() + 1);
        state.setTimeToBonusX3Revoke(state.getBonusX3Time());
        updateTimeToNextX3Bonus();
        updatePPStuff();
        Common.sendIntent("ui_bonus_active_changed");
    }

    /**
     * Unlike X7 and X3, this does not count toward bonusesCollectedTotal, and it restarts the
     * reload instead of an appearance countdown.
     */
    public void takeBonusX2() {
        state.setTimeToBonusX2Revoke(state.getBonusX2Time());
        state.setBonusX2ReloadToDefault();
        updatePPStuff();
        Common.sendIntent("ui_bonus_active_changed");
    }

    /**
     * Time-limited artifacts get an absolute revoke time of now plus action time. A single-use
     * artifact goes to the bought list, where each recalculation applies it. A multi-use artifact
     * has its effect applied now and waits until isAvailable lets it be bought again.
     */
    private void boughtArtifact(Artifact artifact) {
        if (artifact.isActive()) {
            artifact.setRevokeDate(new Date().getTime() + artifact.getActionTime());
        }

        if (artifact instanceof Artifacts.ArtifactBankPPS) {
            artifact.applyEffect();
        }

        if (!artifact.isMultiusable()) {
            state.addBoughtArtifact(artifact.getIdentifier(), artifact);

            state.removeAvailableArtifacts(artifact);

            state.deleteWaitingArtifacts(artifact);
        } else {
            state.removeAvailableArtifacts(artifact);

            state.addWaitingArtifacts(artifact);

            artifact.applyEffect();
        }

        this.processArtifactsAvailability();

        updatePPStuff();
        Common.sendIntent("ui_available_artifacts_changed");

        Manager.saveStateIfNeeded();
    }

    /**
     * A price equal to the balance is allowed; the spend is recorded as a negative addPeople. On a
     * shortfall onFail receives null.
     */
    public void buyForPeople(People people, Block<Void> block) {
        if (canBuyForPeople(people)) {
            addPeople(new People(-people.getValue()));

            if (block != null) {
                block.onSuccess(null);
            }
        } else {
            if (block != null) {
                block.onFail(null);
            }
        }
    }

    /**
     * Stars are saved right after spending. On a shortfall the shop alert shows the missing
     * amount, and if it succeeds the purchase is retried, which checks the balance again.
     */
    public void buyForStars(final int stars, final Block<Void> callback) {
        if (canBuyForStars(stars)) {
            addStars(-stars);
            Manager.saveState();

            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(stars - state.getStars(), new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    buyForStars(stars, callback);
                }

                @Override
                public void onFail(Exception ex) {

                }
            });
        }
    }

    public boolean canBuyForPeople(People people) {
        return people.getValue() <= state.getPeopleTotal().getValue();
    }

    public boolean canBuyForStars(int stars) {
        return stars <= state.getStars();
    }

    /**
     * The first pass only looks for a ready artifact so the common case returns early. The second
     * pass moves ready ones with iterator.remove, which avoids modifying the list during a
     * for-each loop. Both passes lock the waiting list.
     */
    public void processArtifactsAvailability() {
        boolean needUpdate = false;

        synchronized (state.getWaitingArtifacts()) {
            for (final Artifact artifact : state.getWaitingArtifacts()) {
                if (artifact.isAvailable()) {
                    needUpdate = true;

                    break;
                }
            }

            if (!needUpdate) return;
        }

        synchronized (state.getWaitingArtifacts()) {
            Iterator<Artifact> iterator = state.getWaitingArtifacts().iterator();
            while (iterator.hasNext()) {
                Artifact artifact = iterator.next();

                if (artifact.isAvailable()) {
                    state.addAvailableArtifacts(artifact);

                    iterator.remove();

                    Common.sendIntent("ui_available_artifacts_changed");
                }
            }
        }
    }

    /**
     * Catch-up after the app returns: X7 and X3 are cleared, X2's revoke timer is counted down,
     * buildings, ads and the bank advance by the gap, and no per-second people are added for it.
     * Ticking resumes only if pause() has already cleared handlerTimer.
     */
    public void processBackgroundTimeForLastTick(long lastBirthTime) {
        state.setTimeToBonusX3Revoke(-1);
        state.setTimeToBonusX7Revoke(-1);
        updatePPStuff();
        updateBankPPS();

        Date now = new Date();

        long dt = now.getTime() - lastBirthTime;

        state.setTimeToRateRequestAppearance(state.getTimeToRateRequestAppearance() - dt);
        Manager.getFortuneState().setTimeToShowVideoForSpin(Manager.getFortuneState().getTimeToShowVideoForSpin() - dt);
        state.setBonusX2Reload(state.getBonusX2Reload() - dt);

        if (Manager.getGameState().getBonusX2Reload() < 0) {
            Common.sendIntent("ui_bonus_active_changed");
        }

        state.setTimeToBonusX2Revoke(state.getTimeToBonusX2Revoke() - (long)((double)dt * Manager.getGameDefaults().getTesterMultiplier()));

        for (Building building : state.getBuildings()) {
            building.tick(dt);
        }

        Manager.getAdsManager().tickTimeToAd(dt);

        /// recalculate bank
        Log.i(LOG_TAG, "считаем банк");
        Log.i(LOG_TAG, String.format("ДО : %f", state.getBankCurrent().getValue()));

        long battleDt = now.getTime() - lastBirthTime;

        recalculateBankForTime(battleDt);

        Log.i(LOG_TAG, String.format("ПОСЛЕ : %f", state.getBankCurrent().getValue()));

        state.setPreviousBirthTime(now.getTime());

        resumeTimeProcessing();
    }

    /**
     * One charge is added for each full part-charge period that passed while below capacity. Timer
     * 10000, interval 130000 and part 60000 leave -120000, then -60000, then 0: two charges, after
     * which the loop stops at 0.
     */
    private void recalculateBankForTime(long timeInterval) {
        state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() - timeInterval);

        while (state.getBankTimeToNextCharge() < 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue()) {
            state.setBankCurrent(
                    state.getBankCurrent().sum(state.getBankPPS()).multiply(Manager.getGameDefaults().getTesterMultiplier())
            );

            state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() + state.getBankPartChargeTime());
        }

        // A bank that is exactly full starts a fresh full period.
        if (state.getBankCurrent().getValue() == state.getBankCapacity().getValue()) {
            state.setBankTimeToNextCharge(state.getBankPartChargeTime());
        }
    }

    /**
     * A stopped charge timer is set to 1 ms so the next tick resumes charging.
     */
    public void collectBank() {
        if (!Manager.getHelpState().isBankCollected()) {
            Manager.getHelpManager().collectBankShowed();
        }

        addPeople(state.getBankCurrent());

        state.setBankCurrent(new People(0.0));

        if (state.getBankTimeToNextCharge() < 0) {
            state.setBankTimeToNextCharge(1);
        }
    }

    /**
     * Reward ids cycle 1..5, and the next reward is due a fixed interval from now.
     */
    public void collectDailyReward() {
        DailyReward dailyReward = Manager.getEntityManager().dailyRewardWithId(state.getNextDailyRewardId());

        if (dailyReward.getCoinsReward().getValue() > 0) {
            addPeople(dailyReward.getCoinsReward());
        }

        if (dailyReward.getCrystalsReward() > 0) {
            addStars(dailyReward.getCrystalsReward());
        }

        if (state.getNextDailyRewardId() == 5) {
            state.setNextDailyRewardId(1);
        } else {
            state.setNextDailyRewardId(state.getNextDailyRewardId() + 1);
        }

        state.setNextDailyRewardTime(new Date().getTime() + Manager.getGameDefaults().getDailyRewardInterval());

        Manager.saveStateIfNeeded();
    }

    /**
     * Paying in people starts a timed upgrade, and the level is applied later through
     * buildingFinishedUpgrading. The stars path below applies the level at once.
     */
    public void buyUpgradeForBuilding(final Building building, final int level, final Block<Void> callback) {
        buyForPeople(building.getUpgradePrice(level), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                startUpgradeBuilding(building, level);

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception ex) {
                if (callback != null) {
                    callback.onFail(null);
                }
            }
        });
    }

    public void buyUpgradeForBuildingByStars(final Building building, final int level) {
        final int price = building.getStarsPrice(level);

        buyForStars(price, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                finishUpgradeForBuilding(building, level);
            }

            @Override
            public void onFail(Exception ex) {

            }
        });
    }

    /**
     * Applies the level directly with no price check.
     */
    public void buyBordelloUpgradeForBuilding(@NonNull Building building, int level) {
        finishUpgradeForBuilding(building, level);
    }

    private void startUpgradeBuilding(Building building, int level) {
        building.startUpgrade(level);
    }

    /**
     * Unlike the two-argument overload, this raises only one level and skips recalculation,
     * tutorial hooks and saving.
     */
    private void finishUpgradeForBuilding(Building building) {
        building.customLevelUpWithLevel(1);

        Manager.getSacrificeManager().resetImaginaryAmulets();
    }

    public boolean isPaused() {
        return handlerTimer == null;
    }

    /**
     * Each resume creates a new Handler, so a HandlerTick posted on an older one stops at its next
     * run.
     */
    public void resumeTimeProcessing() {
        if (handlerTimer == null) {
            long delay = defaults.getTaskTime();

            handlerTimer = new Handler(Looper.getMainLooper());
            handlerTimer.postDelayed(new HandlerTick(handlerTimer), delay);
        }
    }

    /**
     * Clearing the field stops the posted tick at its next run; the state is saved only if ticking
     * was running.
     */
    public void pause() {
        if (handlerTimer != null) {
            handlerTimer = null;

            Manager.saveState();
        }
    }

    /**
     * time_shield is an epoch time in seconds, so the remaining shield is that time in
     * milliseconds minus now: an end 3600 s ahead gives 3600000. The shield is normal only when
     * is_buy_shield is false, and timeAlive restarts at zero.
     */
    public void updatePlayerWithData(JSONObject data, Block<Void> callback) {
        JSONObject playerDict = data.optJSONObject("player-get");

        long timeToRevokeShield = (long)(playerDict.optDouble("time_shield") * 1000.0) -
                Calendar.getInstance().getTimeInMillis();
        state.setTimeToRevokeShield(timeToRevokeShield);

        state.setShieldNormal(!playerDict.optBoolean("is_buy_shield"));

        int league = playerDict.optInt("league");

        Manager.getMetaManager().updatePlayerLeague(league);
        Manager.getMetaManager().updatePlayersInLeagueWithData(data.optJSONObject("league"));

        if (data.has("titan_place")) {
            Manager.getMetaState().setTitansTopPlace(data.optInt("titan_place"));
        }

        state.setTimeAlive(0);

        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Each run ticks and then reposts itself, so the period is the task time plus the tick's own
     * duration. A tick runs only while its handler is still the current one.
     */
    private class HandlerTick implements Runnable {
        private Handler handler;

        private HandlerTick(@NonNull Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (handlerTimer == handler) {
                tick();
                handlerTimer.postDelayed(this, defaults.getTaskTime());
            }
        }
    }

    /**
     * Empties the bank and restarts charging if it had stopped.
     */
    public void robBank() {
        state.setBankCurrent(new People());

        if (state.getBankTimeToNextCharge() < 0) {
            state.setBankTimeToNextCharge(1);
        }
    }

    public void unheatMountain() {
        state.setHeatMultiplier(0.0);
        state.setTimeToUnheat(0);
    }

    public void setBankNotificationShowed(boolean bankNotificationShowed) {
        state.setBankNotificationShowed(bankNotificationShowed);
    }

    public void bordelloBought() {
        state.setBordelloBought(true);
        Manager.saveStateIfNeeded();
    }
}

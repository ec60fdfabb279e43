/*
 * Holds the mutable state of one game session. This covers people counters, click and per-second
 * rates, bonus and debuff timers, bank values, daily-reward progress, and the building,
 * achievement, artifact and collector lists. A new game comes from init(), which copies the entity
 * manager's prototypes and applies the game defaults. initWithCoder() starts from that fresh
 * state, overlays a saved JSON object, and merges saved entities with any prototypes the save
 * lacks. encodeWithCoder() writes the same keys back, while backupState() and restoreFromBackup()
 * carry a smaller subset in a plain map. Many setters only store a value; some also broadcast a
 * named UI event through Common.sendIntent.
 */
package com.torromex.clickercore.model.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.City;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.model.game.entities.city.LocalCity;
import com.torromex.clickercore.model.social.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from the static factories, since the constructor is private. The peopleTotal
 * and waitingArtifacts objects are final and serve as their own locks, so they are changed in
 * place and never replaced.
 */
public class GameState {

    private static final String LOG_TAG = GameState.class.getSimpleName();

    //region Cdr constants
    private static final String CDR_SCORE = "score";
    /**
     * encodeWithCoder writes each saved value under one of these JSON keys, and initWithCoder
     * reads it back from the same key. Changing a key's string makes existing saves fall back to
     * the opt* default or the init value for that field on load.
     */
    private static final String CDR_PEOPLE_TOTAL = "people";
    private static final String CDR_PEOPLE_BY_CLICK_TOTAL = "people_by_click";
    private static final String CDR_BUILDINGS = "buildings";
    private static final String CDR_ACHIEVEMENTS = "achievements";
    private static final String CDR_ARTIFACTS = "artifacts";
    private static final String CDR_COMPLETED_ACHIEVEMENTS = "completed_achievements";
    private static final String CDR_BUILDING_MAX_ID = "building_max_id";
    private static final String CDR_BIRTH_TIME = "birth_time";
    private static final String CDR_TIME_ONLINE = "time_online";
    private static final String CDR_BONUSES_TOTAL = "bonuses_total";
    private static final String CDR_WAS_SOCIAL_BONUS_GIVEN = "social_bonus_given";
    private static final String CDR_CATACLYSM_CURRENT = "cataclysm_current";
    private static final String CDR_CATACLYSM_TIME = "cataclysm_time";
    private static final String CDR_CATACLYSMS_COUNT = "cataclysms_count";
    private static final String CDR_NEXT_DAILY_REWARD_TIME = "daily_reward_next_time";
    private static final String CDR_NEXT_DAILY_REWARD_ID = "daily_reward_next_id";
    private static final String CDR_STARS = "stars";
    private static final String CDR_RATE_REQUEST_TIME = "rate_request_time";
    private static final String CDR_BONUS_X2_RELOAD = "x2_bonus_reload";
    private static final String CDR_BONUS_X2_REVOKE = "x2_bonus_revoke";
    private static final String CDR_TEMPORARY_DECREASE_TIME = "temporary_decrease_time";

    /**
     * Used only as a key in the backup map built by backupState and read by restoreFromBackup,
     * never in the JSON save.
     */
    private static final String CDR_BACKUP_ACTIVE_ACHIEVEMENTS = "active_achievements";

    private static final String HEAT_MULTIPLIER_PER_CLICK = "heat_multiplier_per_click";
    private static final String BASE_PEOPLE_PER_CLICK = "base_people_per_click";
    private static final String CDR_PERMANENT_PPS_DECREASE = "permanent_decrease";

    private static final String CDR_OVERALL_PEOPLE = "overall_people";
    private static final String CDR_OVERALL_TAPS = "overall_taps";

    private static final String CDR_BANK_PPS_LEVEL = "bank_pps_level";
    private static final String CDR_BANK_PARTS_CURRENT = "bank_parts_current";
    private static final String CDR_BANK_TIME_TO_CHARGE = "bank_time_to_charge";
    private static final String CDR_BANK_CAPACITY_LEVEL = "bank_capacity_level";
    private static final String CDR_BORDELLO_BOUGHT = "bordello_bought";
    //endregion

    //region Constants
    public static final String BUILDING_AIRSHIP = "BUILDING_AIRSHIP";
    //endregion

    //region Raw variables
    private final People peopleTotal = new People(0.0);
    /**
     * Taken from the game defaults in both init and initWithCoder and never written by
     * encodeWithCoder, so a loaded state always follows the current defaults.
     */
    private int squad;
    /**
     * Epoch milliseconds from Date.getTime(). A fresh state, and a save without the birth-time
     * key, both take the current time.
     */
    private long previousBirthTime;
    private long timeOnline;
    private int bonusesCollectedTotal;
    private boolean wasSocialBonusGiven;
    private double unitPriceFactor;
    private boolean bankNotificationShowed;
    /**
     * On load this keeps its saved value only when the stored app_version preference is -1 or 22;
     * otherwise it is reset to the defaults' first-ask time (see initWithCoder).
     */
    private long timeToRateRequestAppearance;
    private long bonusX2Reload;
    private long timeToBonusX2Revoke;
    private double backgroundPeopleMultiplier;
    private int overallTaps;
    private double overallPeople;
    private boolean bordelloBought;
    /**
     * Raised and cleared only inside setPeopleTotal, based on how far the total falls below zero
     * compared with the per-second rate.
     */
    private boolean isCheater;
    //endregion

    //region Daily reward
    private long nextDailyRewardTime;
    /**
     * Starts at 1. processGameState resets it to 1 when the reward time has lapsed, and when
     * called without a decoder it lifts a stored 0 to 1.
     */
    private int nextDailyRewardId;
    //endregion

    //region Alliance
    private boolean shieldNormal;
    private long timeToRevokeShield;
    //endregion

    //region Friends
    private Friend selectedFriend;
    //endregion

    //region Bonuses
    private boolean isBonusX3Active;
    private long timeToBonusX3Appearance;
    private boolean isBonusX7Active;
    private long bonusX7Time;
    private long bonusX2Time;
    private long bonusX3Time;
    private long timeToBonusX7Appearance;
    private long timeToCoinBonusAppearance;
    private double bonusCoin;
    private long timeToBonusX3Revoke;
    private long timeToBonusX7Revoke;
    private double bonusX3Probability;
    private double bonusX7Probability;
    private long timeToCataclysm;
    private long timeToPreCataclysm;
    private double powerPPCByPPS;
    private long timeToUnheat;
    private double heatMultiplierMax;
    private double nextHeatMultiplierMax;
    //endregion

    //region Debuffs
    private long timeToTemporaryPPSDecreaseRevoke;
    /**
     * init sets this to 1.0, and initWithCoder keeps that 1.0 when the save has no
     * CDR_PERMANENT_PPS_DECREASE key.
     */
    private double permanentPPSDecreaseMultiplier;
    private boolean isTemporaryPPSDecreaseActive;
    //endregion

    //region Heat
    private double heatMultiplier;
    //endregion

    //region Building
    public int getScore() {
        // The score is the sum of all building levels, not the number of distinct buildings; see
        // buildingsTotal.
        return buildingsTotal();
    }
    /**
     * Recomputed on load from the position of the last building with a level above 0, then capped
     * at the building count; see initWithCoder.
     */
    private int maxBuildingCount;
    private double nextBuildingSpeedMultiplier;
    private double additionalBuildingSpeedMultiplier;
    private double buildingSpeedMultiplier;
    private long unitBuildingTime;
    //endregion

    //region PPS and PPC

    private People nextPPC = new People(0);
    private People nextPPS = new People(0);

    private People additionalPPC = new People(0);
    private People additionalPPS = new People(0);

    /**
     * Per click starts at 1 and per second at 0 until set through setPeoplePerClick or
     * setPeoplePerSecond, which store the given object itself.
     */
    private People peoplePerClick = new People(1);
    private People peoplePerSecond = new People(0);
    private People basePPS = new People(0);

    private People peopleByClickTotal = new People(0);
    //endregion

    //region DoubleStakeIAP
    private double tempProccessingUnitPriceFactor;
    private boolean isDoubleIapActive;
    //endregion

    //region ArrayLists
    List<Building> buildings = new ArrayList<>();

    /**
     * Active achievements are a list of copies merged from prototypes and the save; completed ones
     * live in the map below, keyed by identifier.
     */
    private List<Achievement> activeAchievements = new ArrayList<>();

    private List<Artifact> availableArtifacts = new ArrayList<>();

    /**
     * Keyed by identifier, so two saved entries with the same identifier collapse to the last one
     * read.
     */
    private Map<Integer, Achievement> completedAchievements = new HashMap<>();
    private Map<Integer, Artifact> boughtArtifacts = new HashMap<>();
    /**
     * init, addWaitingArtifacts and deleteWaitingArtifacts hold this list's own lock while
     * changing it. On load, one entry per bought artifact identifier is removed from it.
     */
    private final List<Artifact> waitingArtifacts = new ArrayList<>();

    /**
     * init fills this from the prototype buildings; initWithCoder replaces it with the collectors
     * of the merged building list.
     */
    private List<Collector> collectors = new ArrayList<>();
    //endregion

    private People bordelloPPS = new People(0);

    //region Bank
    private People bankCurrent = new People(0);
    private double bankChargePart;

    private People bankPPS = new People(0);
    private People bankCapacity = new People(0);

    private People additionalBankPPS = new People(0);
    private People additionalBankCapacity = new People(0);

    private People nextBankPPS = new People(0);
    private People nextBankCapacity = new People(0);

    private People bankCapacityIncrement = new People(0);
    private People bankCapacityPrice = new People(0);

    /**
     * These two levels, bankCurrent and bankTimeToNextCharge are the bank values saved to JSON.
     * Capacity, rates, increments and prices stay in memory and are set through their setters.
     */
    private int bankPPSLevel;
    private int bankCapacityLevel;

    /**
     * timeToFullBank() reads the part charge time from the game defaults, not from this field.
     */
    private long bankPartChargeTime;
    private long bankTimeToNextCharge;
    /**
     * Holds whatever setTimeToFullBank stores. The timeToFullBank() method computes a fresh figure
     * and does not update this field.
     */
    private long timeToFullBank;
    //endregion

    private City localCity;

    //region Main Cataclysm
    private int cataclysmsHappenedCount;
    private double cataclysmCurrent;
    private long cataclysmTime;

    /**
     * Saved, included in backups, and broadcast as "ui_stars_updated" when changed through
     * setStars or addStars.
     */
    private int stars;
    //endregion

    //region Altar
    private long timeAlive;

    /**
     * Null until set. The getters for altarPowerPPS and altarPowerBankPPS substitute a zero People
     * when unset, and all three altar getters and setters hand out or store copies.
     */
    private People altarAdditionalPPC;
    private People altarPowerPPS;
    private People altarPowerBankPPS;
    //endregion

    private GameState() {}

    //region Getters and Setters
    public long getTimeToBonusX3Appearance() { return timeToBonusX3Appearance; }
    long getTimeToBonusX7Appearance() {
        return timeToBonusX7Appearance;
    }
    void setTimeToBonusX7Appearance(long timeToBonusX7Appearance) {
        this.timeToBonusX7Appearance = timeToBonusX7Appearance;
    }
    public void setTimeToBonusX3Appearance(long timeToBonusX3Appearance) {
        this.timeToBonusX3Appearance = timeToBonusX3Appearance;
    }
    long getTimeToCoinBonusAppearance() {
        return timeToCoinBonusAppearance;
    }
    void setTimeToCoinBonusAppearance(long timeToCoinBonusAppearance) {
        this.timeToCoinBonusAppearance = timeToCoinBonusAppearance;
    }
    public long getTimeToRevokeShield() {
        return timeToRevokeShield;
    }
    void setTimeToRevokeShield(long timeToRevokeShield) {
        this.timeToRevokeShield = timeToRevokeShield;
    }
    public boolean isShieldNormal() {
        return shieldNormal;
    }
    void setShieldNormal(boolean shieldNormal) {
        this.shieldNormal = shieldNormal;
    }
    public long getTimeAlive() {
        return timeAlive;
    }
    void setTimeAlive(long aTimeAlive) {
        timeAlive = aTimeAlive;
    }
    public Friend getSelectedFriend() {
        return selectedFriend;
    }
    public void setSelectedFriend(Friend selectedFriend) {
        this.selectedFriend = selectedFriend;
    }
    //endregion

    //region Init section
    public static GameState init() {
        // Builds a new-game state from the defaults and copies of the entity manager's prototypes,
        // so each state works on its own objects rather than the prototypes themselves.
        GameState gameState = new GameState();

        gameState.squad = Manager.getGameDefaults().getSquad();

        // peopleTotal is final and doubles as the lock for the total, so its value is set in place
        // under that lock rather than by assigning a new object.
        synchronized (gameState.peopleTotal) {
            gameState.peopleTotal.setValue(Manager.getGameDefaults().getInitialPeople());
        }
        gameState.peopleByClickTotal = new People(0.0);
        // Both the birth time and the next daily reward time start at the current epoch
        // milliseconds.
        gameState.previousBirthTime = new Date().getTime();
        gameState.bonusesCollectedTotal = 0;
        gameState.cataclysmsHappenedCount = 0;
        gameState.cataclysmCurrent = 1.0;
        gameState.stars = Manager.getGameDefaults().getInitialStar();

        gameState.permanentPPSDecreaseMultiplier = 1.0;

        gameState.bonusX2Reload = Manager.getGameDefaults().getBonusX2Reload();

        gameState.heatMultiplierMax = Manager.getGameDefaults().getHeatMultiplierMax();

        gameState.nextDailyRewardId = 1;

        gameState.unitBuildingTime = Manager.getGameDefaults().getUnitBuildingTime();

        gameState.nextDailyRewardTime = new Date().getTime();

        gameState.maxBuildingCount = Manager.getGameDefaults().getBuildingMaxStartId();

        List<Building> prototypeBuildings = Manager.getEntityManager().getBuildings();
        List<Building> initialBuildings = new ArrayList<>(prototypeBuildings.size());
        // Every prototype is copied except the one whose visual name is BUILDING_AIRSHIP, so the
        // airship never enters this list.
        for (Building building : prototypeBuildings) {
            if (!building.getVisualName().equals(GameState.BUILDING_AIRSHIP))
                initialBuildings.add(building.copy());
        }
        gameState.buildings = initialBuildings;
        // Each copied building that has a collector registers it. initWithCoder later replaces
        // this collector list with one built from the merged buildings.
        for (Building building : initialBuildings) {
            if (building.getCollector() != null) gameState.addCollector(building.getCollector());
        }
        // Sorted ascending by sort index through subtraction. Collections.sort is stable, so equal
        // indexes keep their prototype order.
        Collections.sort(gameState.buildings, new Comparator<Building>() {
            @Override
            public int compare(Building o1, Building o2) {
                return o1.getSortIndex() - o2.getSortIndex();
            }
        });

        List<Achievement> prototypeAchievements = Manager.getEntityManager().getAchievements();
        List<Achievement> initialAchievements = new ArrayList<>(prototypeAchievements.size());

        // copy() may return null, and such prototypes are skipped; the artifact loop below does
        // the same.
        for (Achievement prototypeAchievement : prototypeAchievements) {
            Achievement achievement = prototypeAchievement.copy();
            if (achievement != null) {
                initialAchievements.add(achievement);
            }
        }

        gameState.activeAchievements = initialAchievements;

        List<Artifact> prototypeArtifacts = Manager.getEntityManager().getArtifacts();
        List<Artifact> initialArtifacts = new ArrayList<>();

        for (Artifact artifact : prototypeArtifacts) {
            Artifact newArtifact = artifact.copy();
            if (newArtifact != null) {
                initialArtifacts.add(newArtifact);
            }
        }

        // Filled under the list's own lock, so every non-null artifact copy starts out waiting.
        synchronized (gameState.waitingArtifacts) {
            gameState.waitingArtifacts.clear();
            gameState.waitingArtifacts.addAll(initialArtifacts);
        }

        gameState.timeToRateRequestAppearance = Manager.getGameDefaults().getRatingFirstAskTime();

        return gameState;
    }

    /**
     * Starts from init() so that every field has its new-game value, then overwrites fields from
     * the JSON and merges the entity lists. The object must contain the buildings, achievements,
     * completed_achievements and artifacts arrays. optJSONArray returns null for a missing key,
     * and length() would then throw. Scalar keys read with optInt, optLong or optBoolean fall back
     * to 0 or false when absent.
     */
    public static GameState initWithCoder(final JSONObject aDecoder) {
        GameState state = init();

        state.squad = Manager.getGameDefaults().getSquad();
        state.peopleTotal.setValue(aDecoder.optDouble(CDR_PEOPLE_TOTAL));
        state.peopleByClickTotal = new People(aDecoder.optDouble(CDR_PEOPLE_BY_CLICK_TOTAL));
        // A save without the birth-time key gets the current time rather than optLong's 0.
        state.previousBirthTime = aDecoder.has(CDR_BIRTH_TIME) ? aDecoder.optLong(CDR_BIRTH_TIME) : new Date().getTime();
        state.timeOnline = aDecoder.optLong(CDR_TIME_ONLINE);
        state.bonusesCollectedTotal = aDecoder.optInt(CDR_BONUSES_TOTAL);
        state.wasSocialBonusGiven = aDecoder.optBoolean(CDR_WAS_SOCIAL_BONUS_GIVEN);
        state.cataclysmsHappenedCount = aDecoder.optInt(CDR_CATACLYSMS_COUNT);
        state.cataclysmCurrent = aDecoder.optDouble(CDR_CATACLYSM_CURRENT);
        state.stars = aDecoder.optInt(CDR_STARS);
        state.bonusX2Reload = aDecoder.optLong(CDR_BONUS_X2_RELOAD);
        state.timeToBonusX2Revoke = aDecoder.optLong(CDR_BONUS_X2_REVOKE);

        // The app_version preference decides whether the saved rate-request time survives. A value
        // of -1 (getInt's fallback when the key is absent) or exactly 22 keeps it. Any other
        // stored version resets it to the defaults' first-ask time.
        SharedPreferences preferences = ClickerCoreApplication.getContext().getSharedPreferences("application", Context.MODE_PRIVATE);
        int appVersion = preferences.getInt("app_version", -1);
        if (appVersion == -1 || appVersion == 22) {
            state.timeToRateRequestAppearance = aDecoder.optLong(CDR_RATE_REQUEST_TIME);
        } else {
            Log.d(LOG_TAG, "Version update");
            state.timeToRateRequestAppearance = Manager.getGameDefaults().getRatingFirstAskTime();
        }

        state.overallTaps = aDecoder.optInt(CDR_OVERALL_TAPS);
        state.overallPeople = aDecoder.optDouble(CDR_OVERALL_PEOPLE);

        state.cataclysmTime = aDecoder.optLong(CDR_CATACLYSM_TIME);

        // The has() check keeps init's 1.0 when the key is absent, instead of taking optDouble's
        // fallback.
        state.permanentPPSDecreaseMultiplier = aDecoder.has(CDR_PERMANENT_PPS_DECREASE) ?
                aDecoder.optDouble(CDR_PERMANENT_PPS_DECREASE) : state.permanentPPSDecreaseMultiplier;

        state.bankPPSLevel = aDecoder.optInt(CDR_BANK_PPS_LEVEL);
        state.bankCapacityLevel = aDecoder.optInt(CDR_BANK_CAPACITY_LEVEL);
        state.bankCurrent.setValue(aDecoder.optDouble(CDR_BANK_PARTS_CURRENT));
        state.bankTimeToNextCharge = aDecoder.optLong(CDR_BANK_TIME_TO_CHARGE);
        // Reset to the defaults' start value here; the building loop below can only raise it.
        state.maxBuildingCount = Manager.getGameDefaults().getBuildingMaxStartId();

        // Must be read before processGameState, which compares it with the current time to decide
        // whether the saved daily reward id is kept or reset to 1.
        state.nextDailyRewardTime = aDecoder.optLong(CDR_NEXT_DAILY_REWARD_TIME);

        state.bordelloBought = aDecoder.optBoolean(CDR_BORDELLO_BOUGHT);

        // Passing the decoder lets processGameState read nextDailyRewardId from the save while the
        // reward window is still open.
        state.processGameState(aDecoder);

        JSONArray decodedBuildings = aDecoder.optJSONArray(CDR_BUILDINGS);
        List<Building> readedBuildings = new ArrayList<>(decodedBuildings.length());
        List<Collector> collectors = new ArrayList<>();
        for (int i = 0; i < decodedBuildings.length(); i++) {
            JSONObject buildingDic = decodedBuildings.optJSONObject(i);
            Building building = Building.newFromDictionary(buildingDic);
            // The condition reduces to "null or not the airship", and the two inner checks then
            // drop nulls. In effect, only decoded non-airship buildings are kept, along with their
            // collectors.
            if (building != null && !building.getVisualName().equals(GameState.BUILDING_AIRSHIP) || building == null) {
                if (building != null && building.getCollector() != null)
                    collectors.add(building.getCollector());
                if (building != null)
                    readedBuildings.add(building);
            }
        }

        // Any prototype copy whose identifier is missing from the save is appended with its
        // collector. A prototype absent from the save therefore still appears, after all saved
        // buildings.
        for (Building copyBuilding : state.buildings) {
            if (!copyBuilding.getVisualName().equals(GameState.BUILDING_AIRSHIP)) {
                boolean contains = false;
                for (Building readBuilding : readedBuildings) {
                    if (readBuilding.getIdentifier() == copyBuilding.getIdentifier()) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    if (copyBuilding.getCollector() != null)
                        collectors.add(copyBuilding.getCollector());
                    readedBuildings.add(copyBuilding);
                }
            }
        }

        // clear() and addAll() keep the list object that init created. The merged list is empty
        // only when both the save and the prototypes yield no buildings.
        if (readedBuildings.size() > 0) {
            state.buildings.clear();
            state.buildings.addAll(readedBuildings);
        }

        // Raises the limit to the last owned position plus 2, and never lowers it below the
        // default. Example with a default of 3 and owned buildings at positions 0, 2 and 4:
        // position 0 is not ≥ 2, position 2 is ≥ 2 and raises it to 4, and position 4 is ≥ 3 and
        // raises it to 6. Positions come from the merged order, because the sort happens below.
        for (Building building : state.buildings) {
            if (building.getLevel() > 0 && state.buildings.indexOf(building) >= state.maxBuildingCount - 1) {
                state.maxBuildingCount = state.buildings.indexOf(building) + 2;
            }
        }

        // Capped at the list size. With 5 buildings, the example value 6 becomes 5.
        if (state.maxBuildingCount > state.buildings.size()) {
            state.maxBuildingCount = state.buildings.size();
        }

        // Sorted after the limit is computed, so later code sees sort-index order while
        // maxBuildingCount came from the merged order.
        Collections.sort(state.buildings, new Comparator<Building>() {
            @Override
            public int compare(Building o1, Building o2) {
                return o1.getSortIndex() - o2.getSortIndex();
            }
        });

        // Replaces the collectors registered by init with those of the merged buildings.
        state.collectors = collectors;

        // Achievements merge the same way as buildings: saved entries first, then prototype copies
        // whose identifier the save lacks. Nulls from newFromDictionary are dropped.
        JSONArray decodedAchievements = aDecoder.optJSONArray(CDR_ACHIEVEMENTS);
        List<Achievement> readedAchievements = new ArrayList<>(decodedAchievements.length());

        for (int i = 0; i < decodedAchievements.length(); i++) {
            JSONObject achievementDic = decodedAchievements.optJSONObject(i);
            Achievement achievement = Achievement.newFromDictionary(achievementDic);
            if (achievement != null)
                readedAchievements.add(achievement);
        }

        for (Achievement copyAchievement : state.activeAchievements) {
            boolean contains = false;
            for (Achievement readAchievement : readedAchievements) {
                if (readAchievement.getIdentifier() == copyAchievement.getIdentifier()) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                readedAchievements.add(copyAchievement);
            }
        }

        // init's list stays only when both the save and the prototypes give no achievements.
        if (readedAchievements.size() > 0) {
            state.activeAchievements = readedAchievements;
        }

        // Completed achievements are not merged with prototypes. A save with none leaves init's
        // empty map, and a repeated identifier keeps the last entry read.
        JSONArray decodedCompletedAchievements = aDecoder.optJSONArray(CDR_COMPLETED_ACHIEVEMENTS);
        Map<Integer, Achievement> readedCompletedAchievements = new HashMap<>(decodedCompletedAchievements.length());

        for (int i = 0; i < decodedCompletedAchievements.length(); i++) {
            JSONObject achievementDic = decodedCompletedAchievements.optJSONObject(i);
            Achievement achievement = Achievement.newFromDictionary(achievementDic);
            if (achievement != null)
                readedCompletedAchievements.put(achievement.getIdentifier(), achievement);
        }

        if (readedCompletedAchievements.size() > 0) {
            state.completedAchievements = readedCompletedAchievements;
        }

        // Bought artifacts always replace init's empty map, even when the saved array is empty.
        JSONArray decodedArtifacts = aDecoder.optJSONArray(CDR_ARTIFACTS);
        Map<Integer, Artifact> artifacts = new HashMap<>(decodedArtifacts.length());

        for (int i = 0; i < decodedArtifacts.length(); i++) {
            JSONObject artifactDic = decodedArtifacts.optJSONObject(i);
            Artifact artifact = Artifact.newFromDictionary(artifactDic);
            if (artifact != null) {
                artifacts.put(artifact.getIdentifier(), artifact);
            }
        }

        state.boughtArtifacts = artifacts;

        // For each bought artifact, the first waiting artifact with the same identifier is
        // removed, so each bought identifier takes away at most one waiting entry.
        for (Artifact boughtArtifact : state.boughtArtifacts.values()) {
            Iterator<Artifact> iterator = state.waitingArtifacts.iterator();

            while(iterator.hasNext()) {
                Artifact artifact = iterator.next();
                if (boughtArtifact.getIdentifier() == artifact.getIdentifier()) {
                    iterator.remove();
                    break;
                }
            }
        }

        return state;
    }
    //endregion

    //region Save section
    public void encodeWithCoder(JSONObject aCoder) {
        // Writes every saved scalar and the four entity arrays into aCoder, using the same keys
        // initWithCoder reads. A JSONException is only printed, so aCoder may then hold just the
        // keys written before the failure.
        try {
            aCoder.put(CDR_PEOPLE_TOTAL, peopleTotal.getValue());
            aCoder.put(CDR_PEOPLE_BY_CLICK_TOTAL, peopleByClickTotal.getValue());
            aCoder.put(CDR_BIRTH_TIME, previousBirthTime);
            aCoder.put(CDR_TIME_ONLINE, timeOnline);
            aCoder.put(CDR_BONUSES_TOTAL, bonusesCollectedTotal);
            aCoder.put(CDR_WAS_SOCIAL_BONUS_GIVEN, wasSocialBonusGiven);
            aCoder.put(CDR_CATACLYSMS_COUNT, cataclysmsHappenedCount);
            aCoder.put(CDR_CATACLYSM_CURRENT, cataclysmCurrent);
            aCoder.put(CDR_CATACLYSM_TIME, cataclysmTime);
            aCoder.put(CDR_PERMANENT_PPS_DECREASE, permanentPPSDecreaseMultiplier);
            aCoder.put(CDR_NEXT_DAILY_REWARD_TIME, nextDailyRewardTime);
            // initWithCoder does not read this key directly; processGameState reads it, and only
            // while the reward window is still open.
            aCoder.put(CDR_NEXT_DAILY_REWARD_ID, nextDailyRewardId);
            aCoder.put(CDR_STARS, stars);
            aCoder.put(CDR_RATE_REQUEST_TIME, timeToRateRequestAppearance);

            aCoder.put(CDR_OVERALL_TAPS, overallTaps);
            aCoder.put(CDR_OVERALL_PEOPLE, overallPeople);

            aCoder.put(CDR_BANK_PPS_LEVEL, bankPPSLevel);
            aCoder.put(CDR_BANK_PARTS_CURRENT, bankCurrent.getValue());
            aCoder.put(CDR_BANK_TIME_TO_CHARGE, bankTimeToNextCharge);
            aCoder.put(CDR_BANK_CAPACITY_LEVEL, bankCapacityLevel);

            aCoder.put(CDR_BONUS_X2_RELOAD, bonusX2Reload);
            aCoder.put(CDR_BONUS_X2_REVOKE, timeToBonusX2Revoke);
            aCoder.put(CDR_BORDELLO_BOUGHT, isBordelloBought());

            JSONArray encodedBuildings = new JSONArray();
            JSONObject buildingDic;
            // Buildings are written in their current sort order; on load the sort is applied
            // again, so the written order does not affect the result.
            for (Building building : buildings) {
                buildingDic = building.toDictionary();
                encodedBuildings.put(buildingDic);
            }
            aCoder.put(CDR_BUILDINGS, encodedBuildings);

            JSONArray encodedAchievements = new JSONArray();
            JSONObject achievementDic;
            for (Achievement achievement : activeAchievements) {
                achievementDic = achievement.toDictionary();
                encodedAchievements.put(achievementDic);
            }

            aCoder.put(CDR_ACHIEVEMENTS, encodedAchievements);

            JSONArray encodedCompletedAchievements = new JSONArray();
            JSONObject completedAchievementDic;
            // HashMap value order is unspecified, so the order of this array can change between
            // saves. Loading keys the entries by identifier again, so only duplicates depend on
            // it.
            for (Achievement achievement : completedAchievements.values()) {
                completedAchievementDic = achievement.toDictionary();
                encodedCompletedAchievements.put(completedAchievementDic);
            }

            aCoder.put(CDR_COMPLETED_ACHIEVEMENTS, encodedCompletedAchievements);

            JSONArray encodedArtifacts = new JSONArray();
            JSONObject artifactDic;
            for (Artifact artifact : boughtArtifacts.values()) {
                artifactDic = artifact.toDictionary();
                encodedArtifacts.put(artifactDic);
            }

            aCoder.put(CDR_ARTIFACTS, encodedArtifacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Backup section

    /**
     * Returns game state backup map
     * @return Backup map
     */
    public Map<String, Object> backupState() {
        // Keeps only the stars, the daily-reward id and time, the rate-request time, and
        // achievements whose identifier equals the defaults' altar-sacrificed id. Ints and longs
        // go in boxed as Integer and Long, which restoreFromBackup's casts expect.
        Map<String, Object> backupDic = new HashMap<>();

        backupDic.put(CDR_STARS, stars);
        backupDic.put(CDR_NEXT_DAILY_REWARD_ID, nextDailyRewardId);
        backupDic.put(CDR_NEXT_DAILY_REWARD_TIME, nextDailyRewardTime);
        backupDic.put(CDR_RATE_REQUEST_TIME, timeToRateRequestAppearance);

        // The same identifier filter applies to completed and active achievements, so both lists
        // hold only entries with that one identifier.
        List<JSONObject> encodedAchievements = new ArrayList<>();
        for (Achievement achievement : completedAchievements.values()) {
            if (achievement.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId())
                encodedAchievements.add(achievement.toDictionary());
        }

        backupDic.put(CDR_COMPLETED_ACHIEVEMENTS, encodedAchievements);

        encodedAchievements = new ArrayList<>();
        for (Achievement achievement : activeAchievements) {
            if (achievement.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId())
                encodedAchievements.add(achievement.toDictionary());
        }

        backupDic.put(CDR_BACKUP_ACTIVE_ACHIEVEMENTS, encodedAchievements);

        return backupDic;
    }

    /**
     * Restore game state from backup map
     * @param backupDic - Backup map
     */
    public void restoreFromBackup(Map<String, Object> backupDic) {

        // The map must hold all four scalar keys with Integer and Long values, as backupState puts
        // them. A missing key fails when its null is unboxed, and a different boxed type fails the
        // cast. Both list keys must also be present, since the lists are iterated without a null
        // check.
        stars = (int)backupDic.get(CDR_STARS);

        timeToRateRequestAppearance = (long)backupDic.get(CDR_RATE_REQUEST_TIME);

        nextDailyRewardId = (int)backupDic.get(CDR_NEXT_DAILY_REWARD_ID);
        nextDailyRewardTime = (long)backupDic.get(CDR_NEXT_DAILY_REWARD_TIME);

        // Completed entries are filtered by the altar-sacrificed id again. When at least one
        // survives, the new map replaces the whole current map and drops every other completed
        // achievement; otherwise the current map is kept.
        List<JSONObject> decodedAchievements = (List<JSONObject>)backupDic.get(CDR_COMPLETED_ACHIEVEMENTS);
        Map<Integer, Achievement> readedAchievements = new HashMap<>();

        for (JSONObject achievementDic : decodedAchievements) {
            Achievement achievement = Achievement.newFromDictionary(achievementDic);
            if (achievement != null) {
                if (achievement.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId())
                    readedAchievements.put(achievement.getIdentifier(), achievement);
            }
        }

        completedAchievements = readedAchievements.isEmpty() ? completedAchievements : readedAchievements;

        List<JSONObject> decodedActiveAchievements = (List<JSONObject>)backupDic.get(CDR_BACKUP_ACTIVE_ACHIEVEMENTS);
        List<Achievement> readedActiveAchievements = new ArrayList<>();

        // Restored active achievements come first, and current ones whose identifier is absent are
        // appended, so the restored copy wins for any shared identifier.
        for (JSONObject achievementDic : decodedActiveAchievements) {
            Achievement achievement = Achievement.newFromDictionary(achievementDic);
            if (achievement != null)
                readedActiveAchievements.add(achievement);
        }

        for (Achievement copyAchievement : activeAchievements) {
            boolean contains = false;
            for (Achievement readAchievement : readedActiveAchievements) {
                if (readAchievement.getIdentifier() == copyAchievement.getIdentifier()) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                readedActiveAchievements.add(copyAchievement);
            }
        }

        // The merged list, with the backed-up entries first, replaces the active list. An
        // empty list leaves the active list as it is.
        activeAchievements = readedActiveAchievements.isEmpty() ? activeAchievements : readedActiveAchievements;

    }
    //endregion

    public void processGameState(JSONObject aDecoder) {

        // Resets the daily reward when more than one interval has passed since
        // nextDailyRewardTime. Example with an interval of 1000, now at 5000 and next time at
        // 3500: the difference of 1500 exceeds 1000, so the next time becomes 6000 and the id
        // becomes 1. Otherwise the id comes from the decoder (default 1), or, with no decoder, a 0
        // is lifted to 1.
        if ((new Date().getTime() - nextDailyRewardTime) > Manager.getGameDefaults().getDailyRewardInterval()) {
            nextDailyRewardTime = new Date().getTime() + Manager.getGameDefaults().getDailyRewardInterval();
            nextDailyRewardId = 1;
        } else {
            if (aDecoder != null) {
                nextDailyRewardId = aDecoder.optInt(CDR_NEXT_DAILY_REWARD_ID, 1);
            } else {
                if (nextDailyRewardId == 0)
                    nextDailyRewardId = 1;
            }
        }
    }

    /**
     * Estimates the time to afford the first building in list order whose level is 0, as (price −
     * total) / (per-second rate × background multiplier). Example: price 500, total 200, rate 10,
     * multiplier 1.5 gives 300 / 15 = 20. It returns -1 when the effective rate is below 0.00001
     * or no building has level 0, and a negative value when the price is already covered.
     */
    public double timeToNextBuilding() {
        if (peoplePerSecond.multiply(backgroundPeopleMultiplier).getValue() < 0.00001)
            return -1;

        Building mostExpensiveBuilding;

        for (Building building : this.buildings) {
            if (building.getLevel() == 0) {
                mostExpensiveBuilding = building;
                return mostExpensiveBuilding.getUpgradePrice().sum(-peopleTotal.getValue()).getValue() / (peoplePerSecond.getValue() * backgroundPeopleMultiplier);
            }
        }

        return -1;
    }

    /**
     * Returns 0 when the bank is within 0.01 of capacity. Otherwise it returns
     * bankTimeToNextCharge plus ceil((capacity − current) / bankPPS × default part charge time).
     * Example: capacity 100, current 40, bankPPS 20, charge time 1000 and next charge 300 give 300
     * + ceil(3 × 1000) = 3300.
     */
    public float timeToFullBank() {
        return (bankCurrent.getValue() + 0.01) >= bankCapacity.getValue() ? 0.0f : (float) ((float) bankTimeToNextCharge + Math.ceil(((bankCapacity.getValue() - bankCurrent.getValue()) / bankPPS.getValue()) * Manager.getGameDefaults().getBankPartChargeTime()));
    }

    /**
     * Adds up the levels of every building, so three buildings at levels 2, 0 and 5 give 7.
     */
    public int buildingsTotal() {
        int count = 0;
        for (Building building : buildings) {
            count += building.getLevel();
        }
        return count;
    }

    /**
     * Returns the live list, so changes made by callers change this state.
     */
    public List<Collector> getCollectors() {
        return this.collectors;
    }

    public List<Building> getBuildings() {
        return this.buildings;
    }

    /**
     * Getter and setter share the stored object with callers. The setter broadcasts
     * "ui_people_per_click_updated" after storing.
     */
    public People getPeoplePerClick() {
        return peoplePerClick;
    }
    public void setPeoplePerClick(People peoplePerClick) {
        this.peoplePerClick = peoplePerClick;
        Common.sendIntent("ui_people_per_click_updated");
    }

    public double getHeatMultiplier() {
        return this.heatMultiplier;
    }
    public void setHeatMultiplier(double heatMultiplier) {
        this.heatMultiplier = heatMultiplier;
        Common.sendIntent("ui_heat_miltiplier_updated");
    }

    public People getPeopleByClickTotal() {
        return peopleByClickTotal;
    }

    public void setPeopleByClickTotal(People aPeopleByClickTotal) {
        peopleByClickTotal = aPeopleByClickTotal;
    }

    public int getOverallTaps() {
        return overallTaps;
    }

    public void setOverallTaps(int overallTaps) {
        this.overallTaps = overallTaps;
    }

    /**
     * Returns a copy, so callers cannot change the total or its lock object. Change the total only
     * through setPeopleTotal or addTotalPeople.
     */
    public People getPeopleTotal() {
        return new People(peopleTotal);
    }
    /**
     * Copies the value into the existing total under its lock, then updates the cheater flag.
     * Example with a rate of 5: the threshold is −5000, so a total of −6000 sets the flag, −3000
     * leaves it as it was, and any total above 0 clears it. The UI broadcast happens after the
     * lock is released.
     */
    public void setPeopleTotal(People peopleTotal) {
        synchronized (this.peopleTotal) {
            this.peopleTotal.setValue(peopleTotal.getValue());

            if (isCheater && peopleTotal.getValue() > 0)
                isCheater = false;
            else if (!isCheater && peopleTotal.getValue() < peoplePerSecond.multiply(-1000).getValue())
                isCheater = true;
        }

        Common.sendIntent("ui_people_total_updated");
    }

    public double getOverallPeople() {
        return overallPeople;
    }

    /**
     * Adds to the lifetime counter saved under overall_people. Unlike peopleTotal, this is a plain
     * double with no lock.
     */
    public void addOverallPeople(@NonNull People aPeople) {
        overallPeople += aPeople.getValue();
    }

    public People getPeoplePerSecond() {
        return peoplePerSecond;
    }
    public void setPeoplePerSecond(People peoplePerSecond) {
        this.peoplePerSecond = peoplePerSecond;
        Common.sendIntent("ui_people_per_second_updated");
    }

    /**
     * Uses the same lock as setPeopleTotal, but skips the cheater check and the UI broadcast.
     */
    public void addTotalPeople(People aPeople) {

        synchronized (peopleTotal) {
            peopleTotal.setValue(peopleTotal.sum(aPeople).getValue());
        }
    }

    public int getMaxBuildingCount() {
        return maxBuildingCount;
    }

    public void setMaxBuildingCount(int maxBuildingCount) {
        this.maxBuildingCount = maxBuildingCount;
    }

    public double getPowerPPCByPPS() {
        return powerPPCByPPS;
    }

    public void setPowerPPCByPPS(double aPowerPPCByPPS) {
        powerPPCByPPS = aPowerPPCByPPS;
    }

    public People getNextPPS() {
        return nextPPS;
    }
    public void setNextPPS(People nextPPS) {
        this.nextPPS = nextPPS;
    }

    public People getBasePPS() {
        return basePPS;
    }
    public void setBasePPS(People basePPS) {
        this.basePPS = basePPS;
    }

    /**
     * Both getter and setter copy, so callers never share this object. The getter gives a zero
     * People while the field is null.
     */
    public People getAdditionalPPS() {
        return additionalPPS == null ? new People(0) : new People(additionalPPS);
    }
    public void setAdditionalPPS(People additionalPPS) {
        this.additionalPPS = new People(additionalPPS);
    }

    public People getNextPPC() {
        return nextPPC;
    }
    public void setNextPPC(People arrPPC) {
        nextPPC = arrPPC;
    }

    /**
     * Accumulates time online, which encodeWithCoder saves under time_online.
     */
    void addTimeOnline(long aTimeOnline) {
        timeOnline += aTimeOnline;
    }

    public long getPreviousBirthTime() {
        return this.previousBirthTime;
    }
    public void setPreviousBirthTime(long previousBirthTime) {
        this.previousBirthTime = previousBirthTime;
    }

    public People getAdditionalPPC() {
        return additionalPPC;
    }
    public void setAdditionalPPC(People additionalPPC) {
        this.additionalPPC = additionalPPC;
    }

    public List<Achievement> getActiveAchievements() {
        return activeAchievements;
    }
    /**
     * Appends without checking for an achievement with the same identifier.
     */
    public void addAchievement(Achievement achievement) {
        activeAchievements.add(achievement);
    }

    public long getTimeOnline() {
        return timeOnline;
    }

    public Map<Integer, Achievement> getCompletedAchievements() {
        return this.completedAchievements;
    }

    public Artifact getBoughtArtifact(int identifier) {
        return boughtArtifacts.get(identifier);
    }

    /**
     * Returns a snapshot of the map's values in unspecified order. Editing the returned list does
     * not change the bought artifacts.
     */
    public List<Artifact> getBoughtArtifacts() {
        return new ArrayList<>(boughtArtifacts.values());
    }
    /**
     * initWithCoder keys this map by getIdentifier(), so the key passed here should equal the
     * artifact's identifier to keep lookups consistent after a reload.
     */
    public void addBoughtArtifact(Integer identifier, Artifact artifact) {
        boughtArtifacts.put(identifier, artifact);
    }

    public double getBackgroundPeopleMultiplier() {
        return backgroundPeopleMultiplier;
    }
    public void setBackgroundPeopleMultiplier(double backgroundPeopleMultiplier) {
        this.backgroundPeopleMultiplier = backgroundPeopleMultiplier;
    }

    public double getBonusX3Probability() {
        return this.bonusX3Probability;
    }
    public void setBonusX3Probability(double bonusX3Probability) {
        this.bonusX3Probability = bonusX3Probability;
    }

    public double getBonusX7Probability() {
        return this.bonusX7Probability;
    }
    public void setBonusX7Probability(double bonusX7Probability) {
        this.bonusX7Probability = bonusX7Probability;
    }

    public long getBonusX2Time() {
        return bonusX2Time;
    }
    public void setBonusX2Time(long bonusX2Time) {
        this.bonusX2Time = bonusX2Time;
    }

    public long getBonusX3Time() {
        return bonusX3Time;
    }
    public void setBonusX3Time(long bonusX3Time) {
        this.bonusX3Time = bonusX3Time;
    }

    public long getBonusX7Time() {
        return bonusX7Time;
    }
    public void setBonusX7Time(long bonusX7Time) {
        this.bonusX7Time = bonusX7Time;
    }

    public double getBonusCoin() {
        return bonusCoin;
    }
    public void setBonusCoin(double bonusCoin) {
        this.bonusCoin = bonusCoin;
    }
    public double getPermanentPPSDecreaseMultiplier() {
        return permanentPPSDecreaseMultiplier;
    }
    public void setPermanentPPSDecreaseMultiplier(double permanentPPSDecreaseMultiplier) {
        this.permanentPPSDecreaseMultiplier = permanentPPSDecreaseMultiplier;
    }

    public long getTimeToTemporaryPPSDecreaseRevoke() {
        return timeToTemporaryPPSDecreaseRevoke;
    }
    public void setTimeToTemporaryPPSDecreaseRevoke(long timeToTemporaryPPSDecreaseRevoke) {
        this.timeToTemporaryPPSDecreaseRevoke = timeToTemporaryPPSDecreaseRevoke;
    }

    public void addAvailableArtifacts(Artifact artifact) {
        availableArtifacts.add(artifact);
    }

    public void removeAvailableArtifacts(Artifact artifact) {
        availableArtifacts.remove(artifact);
    }

    public void deleteBoughtArtifacts(Integer key) {
        boughtArtifacts.remove(key);
    }

    /**
     * Removes the artifact and broadcasts "ui_available_artifacts_changed" while still holding the
     * list's lock, in the same order as addWaitingArtifacts.
     */
    public void deleteWaitingArtifacts(Artifact artifact) {
        synchronized (waitingArtifacts) {
            waitingArtifacts.remove(artifact);
            Common.sendIntent("ui_available_artifacts_changed");
        }
    }

    public void addWaitingArtifacts(Artifact artifact) {
        synchronized (waitingArtifacts) {
            waitingArtifacts.add(artifact);
            Common.sendIntent("ui_available_artifacts_changed");
        }
    }

    public long getBankTimeToNextCharge() {
        return bankTimeToNextCharge;
    }
    public void setBankTimeToNextCharge(long bankTimeToNextCharge) {
        this.bankTimeToNextCharge = bankTimeToNextCharge;
    }

    /**
     * The getter and the package-private setter both copy, so the stored value is never shared.
     */
    public People getBordelloPPS() {
        return new People(bordelloPPS);
    }
    void setBordelloPPS(People bordelloPPS) {
        this.bordelloPPS = new People(bordelloPPS);
    }

    public long getBankPartChargeTime() {
        return bankPartChargeTime;
    }
    public void setBankPartChargeTime(long bankPartChargeTime) {
        this.bankPartChargeTime = bankPartChargeTime;
    }

    /**
     * Fraction of capacity currently filled; for example, 40 of 100 gives 0.4.
     */
    public double getBankPart() {
        return bankCurrent.getValue() / bankCapacity.getValue();
    }

    public double getBankChargePart() {
        return bankChargePart;
    }
    public void setBankChargePart(double bankChargePart) {
        this.bankChargePart = bankChargePart;
    }

    public People getBankCurrent() {
        return bankCurrent;
    }
    /**
     * A null argument becomes a new People, and a value above capacity is replaced by the
     * capacity. For example, with a capacity of 100, a value of 130 stores 100. A copy is stored,
     * so neither the argument nor the capacity object is shared.
     */
    void setBankCurrent(People bankCurrent) {
        if (bankCurrent == null)
            bankCurrent = new People();

        bankCurrent = bankCurrent.getValue() > this.bankCapacity.getValue() ? this.bankCapacity : bankCurrent;
        this.bankCurrent = new People(bankCurrent);
        Common.sendIntent("ui_bank_pdated");
    }

    public People getBankPPS() {
        return bankPPS;
    }
    /**
     * Stores the given object itself, then broadcasts "ui_bank_pps_updated"; timeToFullBank()
     * divides by this value.
     */
    public void setBankPPS(People bankPPS) {
        this.bankPPS = bankPPS;
        Common.sendIntent("ui_bank_pps_updated");
    }

    public int getBankPPSLevel() {
        return bankPPSLevel;
    }
    public void setBankPPSLevel(int bankPPSLevel) {
        this.bankPPSLevel = bankPPSLevel;
    }

    public People getBankCapacity() {
        return bankCapacity;
    }
    public void setBankCapacity(People bankCapacity) {
        this.bankCapacity = bankCapacity;
        Common.sendIntent("ui_bank_capacity_updated");
    }

    public People getBankCapacityIncrement() {
        return bankCapacityIncrement;
    }
    public void setBankCapacityIncrement(People bankCapacityIncrement) {
        this.bankCapacityIncrement = bankCapacityIncrement;
    }

    public People getBankCapacityPrice() {
        return bankCapacityPrice;
    }
    public void setBankCapacityPrice(People bankCapacityPrice) {
        this.bankCapacityPrice = bankCapacityPrice;
    }

    public int getBankCapacityLevel() {
        return bankCapacityLevel;
    }
    public void setBankCapacityLevel(int bankCapacityLevel) {
        this.bankCapacityLevel = bankCapacityLevel;
    }

    public long getTimeToFullBank() {
        return timeToFullBank;
    }
    public void setTimeToFullBank(long timeToFullBank) {
        this.timeToFullBank = timeToFullBank;
    }

    /**
     * Returns the live list. Code that changes it here holds the list's own lock.
     */
    public List<Artifact> getWaitingArtifacts() {
        return waitingArtifacts;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int aStars) {
        stars = aStars;
        Common.sendIntent("ui_stars_updated");
    }

    /**
     * Adds the given count, which may be negative, and broadcasts the same event as setStars.
     */
    public void addStars(int aStars) {
        stars += aStars;
        Common.sendIntent("ui_stars_updated");
    }

    public List<Artifact> getAvailableArtifacts() {
        return availableArtifacts;
    }

    public void addCollector(Collector collector) {
        collectors.add(collector);
    }

    public long getNextDailyRewardTime() {
        return nextDailyRewardTime;
    }
    public void setNextDailyRewardTime(long nextDailyRewardTime) {
        this.nextDailyRewardTime = nextDailyRewardTime;
    }

    public int getNextDailyRewardId() {
        return nextDailyRewardId;
    }
    void setNextDailyRewardId(int nextDailyRewardId) {
        this.nextDailyRewardId = nextDailyRewardId;
    }

    public double getHeatMultiplierMax() {
        return heatMultiplierMax;
    }

    public void setHeatMultiplierMax(double heatMultiplierMax) {
        this.heatMultiplierMax = heatMultiplierMax;
    }

    public long getTimeToUnheat() {
        return timeToUnheat;
    }

    public void setTimeToUnheat(long timeToUnheat) {
        this.timeToUnheat = timeToUnheat;
    }

    public double getNextHeatMultiplierMax() {
        return nextHeatMultiplierMax;
    }

    public void setNextHeatMultiplierMax(double nextHeatMultiplierMax) {
        this.nextHeatMultiplierMax = nextHeatMultiplierMax;
    }

    public People getNextBankPPS() {
        return nextBankPPS;
    }

    public void setNextBankPPS(People nextBankPPS) {
        this.nextBankPPS = nextBankPPS;
    }

    public People getAdditionalBankPPS() {
        return additionalBankPPS;
    }

    public void setAdditionalBankPPS(People additionalBankPPS) {
        this.additionalBankPPS = additionalBankPPS;
    }

    public People getNextBankCapacity() {
        return nextBankCapacity;
    }

    public void setNextBankCapacity(People nextBankCapacity) {
        this.nextBankCapacity = nextBankCapacity;
    }

    public People getAdditionalBankCapacity() {
        return additionalBankCapacity;
    }

    public void setAdditionalBankCapacity(People additionalBankCapacity) {
        this.additionalBankCapacity = additionalBankCapacity;
    }

    /**
     * Created lazily on the first call and never saved, so each loaded state starts with a new
     * LocalCity.
     */
    public City getLocalCity() {
        if (localCity == null)
            localCity = new LocalCity();

        return localCity;
    }

    public double getUnitPriceFactor() {
        return unitPriceFactor;
    }
    void setUnitPriceFactor(double unitPriceFactor) {
        this.unitPriceFactor = unitPriceFactor;
    }

    public double getTempProccessingUnitPriceFactor() {
        return tempProccessingUnitPriceFactor;
    }

    /**
     * The int argument is widened to the double field.
     */
    public void setTempProccessingUnitPriceFactor(int tempProccessingUnitPriceFactor) {
        this.tempProccessingUnitPriceFactor = tempProccessingUnitPriceFactor;
    }

    public long getUnitBuildingTime() {
        return unitBuildingTime;
    }

    public int getSquad() {
        return squad;
    }

    public int getBonusesCollectedTotal() {
        return bonusesCollectedTotal;
    }

    void setBonusesCollectedTotal(int bonusesCollectedTotal) {
        this.bonusesCollectedTotal = bonusesCollectedTotal;
    }

    void setTimeToBonusX7Revoke(long timeToBonusX7Revoke) {
        this.timeToBonusX7Revoke = timeToBonusX7Revoke;
    }

    public void setTimeToBonusX3Revoke(long timeToBonusX3Revoke) {
        this.timeToBonusX3Revoke = timeToBonusX3Revoke;
    }

    public void setTimeToBonusX2Revoke(long timeToBonusX2Revoke) {
        this.timeToBonusX2Revoke = timeToBonusX2Revoke;
    }

    long getTimeToBonusX7Revoke() {
        return timeToBonusX7Revoke;
    }

    public long getTimeToBonusX3Revoke() {
        return timeToBonusX3Revoke;
    }

    public long getTimeToBonusX2Revoke() {
        return timeToBonusX2Revoke;
    }

    /**
     * Activity comes from the revoke time being positive, not from the boolean fields of similar
     * name. The X3 and X2 checks below work the same way.
     */
    public boolean isBonusX7Active() {
        return timeToBonusX7Revoke > 0;
    }

    public boolean isBonusX3Active() {
        return timeToBonusX3Revoke > 0;
    }

    public boolean isBonusX2Active() {
        return timeToBonusX2Revoke > 0;
    }

    People getAltarPowerPPS() {
        return altarPowerPPS == null ? new People(0) : new People(altarPowerPPS);
    }

    void setAltarPowerPPS(People altarPowerPPS) {
        this.altarPowerPPS = new People(altarPowerPPS);
    }

    public double getBuildingSpeedMultiplier() {
        return buildingSpeedMultiplier;
    }
    public void setBuildingSpeedMultiplier(double buildingSpeedMultiplier) {
        this.buildingSpeedMultiplier = buildingSpeedMultiplier;
    }

    public double getAdditionalBuildingSpeedMultiplier() {
        return additionalBuildingSpeedMultiplier;
    }
    public void setAdditionalBuildingSpeedMultiplier(double additionalBuildingSpeedMultiplier) {
        this.additionalBuildingSpeedMultiplier = additionalBuildingSpeedMultiplier;
    }

    public double getNextBuildingSpeedMultiplier() {
        return nextBuildingSpeedMultiplier;
    }
    public void setNextBuildingSpeedMultiplier(double nextBuildingSpeedMultiplier) {
        this.nextBuildingSpeedMultiplier = nextBuildingSpeedMultiplier;
    }

    People getAltarPowerBankPPS() {
        return altarPowerBankPPS == null ? new People(0) : new People(altarPowerBankPPS);
    }

    void setAltarPowerBankPPS(People altarPowerBankPPS) {
        this.altarPowerBankPPS = new People(altarPowerBankPPS);
    }

    People getAltarAdditionalPPC() {
        return new People(altarAdditionalPPC);
    }
    public void setAltarAdditionalPPC(People aAltarAdditionalPPC) {
        altarAdditionalPPC = new People(aAltarAdditionalPPC);
    }

    public boolean isBankNotificationShowed() {
        return bankNotificationShowed;
    }
    void setBankNotificationShowed(boolean bankNotificationShowed) {
        this.bankNotificationShowed = bankNotificationShowed;
    }

    /**
     * Saved under bordello_bought and restored by initWithCoder; optBoolean gives false when the
     * key is absent.
     */
    void setBordelloBought(boolean bordelloBought) {
        this.bordelloBought = bordelloBought;
    }
    public boolean isBordelloBought() {
        return this.bordelloBought;
    }

    public long getTimeToRateRequestAppearance() {
        return timeToRateRequestAppearance;
    }
    public void setTimeToRateRequestAppearance(long timeToRateRequestAppearance) {
        this.timeToRateRequestAppearance = timeToRateRequestAppearance;
    }

    public long getBonusX2Reload() {
        return bonusX2Reload;
    }
    public void setBonusX2Reload(long bonusX2Reload) {
        this.bonusX2Reload = bonusX2Reload;
    }
    /**
     * Restores the reload time from the game defaults, the same value init assigns to a new state.
     */
    public void setBonusX2ReloadToDefault() {
        this.bonusX2Reload = Manager.getGameDefaults().getBonusX2Reload();
    }
}

/*
 * Holds one city's population, star, bank and building data and builds it three ways: from a saved
 * server dictionary, as a fixed training opponent, or as a random battle bot sized from the
 * player's own bank. The static initializers fill the fields, getPeopleToRob and
 * getBankToRobPercentage read the bank fields plus the elapsed interval recorded at load, and
 * toDictionary writes the values back out through the getters. Because toDictionary goes through
 * the getters, a subclass that overrides them changes what gets saved.
 */
package com.torromex.clickercore.model.game.entities.city;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core class for storing the information about attributes of city.
 */
@SuppressWarnings("WeakerAccess")
public class City {

    // region CDR Keys
    private static final String CDR_PEOPLE = "people";
    private static final String CDR_PPS = "pps";
    private static final String CDR_BARAK_LEVEL = "barakLevel";
    private static final String CDR_STARS = "stars";
    private static final String CDR_BUILDINGS = "buildings";
    private static final String CDR_BANK_PEOPLE_NOW = "bankPeople";
    private static final String CDR_BANK_PPS = "bankPPS";
    private static final String CDR_BANK_PEOPLE_MAX = "bankPeopleMax";
    // endregion

    private static final Random RANDOM = new Random();

    // region Members
    private People peopleTotal = new People(0.0);
    private People peoplePerSecond = new People(0.0);
    private int barrackLevel;
    int stars;
    /**
     * Milliseconds between the dictionary's time_update and curtime, used as the accrual time for
     * the bank in the rob calculations.
     */
    private long timeIntervalSinceLastTick;
    private List<Building> buildings;
    private List<VisualBuilding> visualBuildings;
    private People bankPeopleCollected = new People(0.0);
    private People bankPPS = new People(0.0);
    private People bankPeopleMax = new People(0.0);
    /**
     * Scales the robbable amount in getPeopleToRob; each static initializer shown sets it to 1.0.
     */
    private double randomBankFactor;
    // endregion

    // region Initializers
    public static City newFromDictionary(JSONObject dict) {
        City city = new City();
        city.randomBankFactor = 1.0;

        // time passed since update (miliseconds)
        int is = dict.optInt("is_update_after_attack");
        if(is != 1) {

        }
        // Each timestamp is turned into milliseconds and truncated before subtracting, e.g.
        // curtime 1000.5 and time_update 990.25 give 1000500 - 990250 = 10250 ms.
        city.timeIntervalSinceLastTick =
                        (long)(dict.optDouble("curtime")*1000) -
                        (long)(dict.optDouble("time_update")*1000);

        // Without a data object the city keeps zero people and bank values and a null building
        // list.
        JSONObject data = dict.optJSONObject("data");
        if (data != null) {
            city.peopleTotal = new People(data.optDouble(CDR_PEOPLE));
            city.peoplePerSecond = new People(data.optDouble(CDR_PPS));
            city.stars = data.optInt(CDR_STARS);

            city.bankPeopleCollected = new People(data.optDouble(CDR_BANK_PEOPLE_NOW));
            city.bankPPS = new People(data.optDouble(CDR_BANK_PPS));
            city.bankPeopleMax = new People(data.optDouble(CDR_BANK_PEOPLE_MAX));

            JSONArray buildingsArray = data.optJSONArray(CDR_BUILDINGS);
            List<Building> buildings = new ArrayList<>();
            for (int i = 0; i < buildingsArray.length(); i++) {
                JSONObject buildingDic = buildingsArray.optJSONObject(i);
                Building building = Building.newFromDictionary(buildingDic);
                if (building != null) {
                    // Collectors are stripped from the saved buildings before they are merged with
                    // the configured ones.
                    building.removeCollector();
                    buildings.add(building);
                }
            }
            // The result follows the configured building list in order and length: for each
            // configured building the first saved one with the same identifier is used, otherwise
            // the configured one. Saved buildings whose identifier is not configured are dropped.
            List<Building> goodBuildings = new ArrayList<>();
            for (Building configBuilding: Manager.getEntityManager().getBuildings()) {
                boolean foundFriend = false;
                for (Building friendBuilding : buildings) {
                    if (configBuilding.getIdentifier() == friendBuilding.getIdentifier()) {
                        goodBuildings.add(friendBuilding);
                        foundFriend = true;
                        break;
                    }
                }
                if (!foundFriend) {
                    goodBuildings.add(configBuilding);
                }
            }

            city.buildings = goodBuildings;
        }
        return city;
    }

    public static City getFirstEnemyTrainingCity() {
        City city = new City();
        // Collected and max bank refer to the same People object, so the training bank starts
        // full.
        city.bankPeopleCollected = Manager.getGameDefaults().getFightingBotBank();
        city.bankPeopleMax = city.bankPeopleCollected;
        city.randomBankFactor = 1.0;
        return city;
    }

    public static City createBotCity() {
        City city = new City();
        // The bot bank is the player's current bank shifted up or down by a configured fraction,
        // with even odds. E.g. bank 1000 and factor 0.2 give 1200 or 800.
        double botBankDiff = Manager.getGameState().getBankCurrent().getValue() * Manager.getGameDefaults().getBattleBotBankFactor();
        double botBankRob = Manager.getGameState().getBankCurrent().getValue();
        if (RANDOM.nextBoolean()) {
            botBankRob += botBankDiff;
        } else {
            botBankRob -= botBankDiff;
        }
        // A roll from 0 to 99 is compared with the empty-bank chance scaled to percent. A chance
        // of 0.15 fires on rolls 0 to 14 and replaces the bank with 11% of the player's bank, e.g.
        // 110.
        int random = RANDOM.nextInt(100);
        if (random < Manager.getGameDefaults().getBattleBotEmptyBankChance() * 100.0) {
            botBankRob = Manager.getGameState().getBankCurrent().getValue() * 0.11;
        }
        city.bankPeopleCollected = new People(botBankRob);
        // Max is the same object as collected, so the bot bank counts as full.
        city.bankPeopleMax = city.bankPeopleCollected;
        city.randomBankFactor = 1.0;
        return city;
    }
    // endregion

    // region Getters
    public People getPeopleTotal() {
        return peopleTotal;
    }

    public People getPeoplePerSecond() {
        return peoplePerSecond;
    }

    public People getBankPeopleCollected() {
        return bankPeopleCollected;
    }

    protected void setBankPeopleCollected(People bankPeopleCollected) {
        this.bankPeopleCollected = bankPeopleCollected;
    }

    public People getBankPPS() {
        return bankPPS;
    }

    protected void setBankPPS(People bankPPS) {
        this.bankPPS = bankPPS;
    }

    public People getBankPeopleMax() {
        return bankPeopleMax;
    }

    protected void setBankPeopleMax(People bankPeopleMax) {
        this.bankPeopleMax = bankPeopleMax;
    }

    public People getPeopleToRob() {
        long timeSpent = timeIntervalSinceLastTick;
        // Collected bank plus bankPPS times the stored interval, capped first by this city's bank
        // max, then by the configured share of the player's own bank capacity, then scaled by
        // randomBankFactor. E.g. 100 + 0.01 × 5000 = 150, capped to a max of 120, then to 80 if
        // factor × capacity is 80.
        People peopleToRob = bankPeopleCollected.sum(bankPPS.multiply(timeSpent));
        if (peopleToRob.getValue() > bankPeopleMax.getValue()) {
            peopleToRob.setValue(bankPeopleMax);
        }
        double maxPeopleToRob = Manager.getGameDefaults().getBattleMaxBankToRobFactor() * Manager.getGameState().getBankCapacity().getValue();
        if (peopleToRob.getValue() > maxPeopleToRob) {
            peopleToRob.setValue(maxPeopleToRob);
        }
        return peopleToRob.multiply(randomBankFactor);
    }

    public int getBankToRobPercentage() {
        long timeSpent = timeIntervalSinceLastTick;
        // Uses the same accrual and bank-max cap as getPeopleToRob, without the player-capacity
        // cap, and maps the ratio to bank max into a bucket: above 0.9 gives 3, above 0.5 gives 2,
        // above 0 gives 1, otherwise 0.
        People peopleToRob = bankPeopleCollected.sum(bankPPS.multiply(timeSpent));
        if (peopleToRob.getValue() > bankPeopleMax.getValue()) {
            peopleToRob = bankPeopleMax;
        }
        peopleToRob.multiply(randomBankFactor);
        if (peopleToRob.getValue() / bankPeopleMax.getValue() > 0.9) {
            return ENUM_BANK_TO_ROB_SIZE_MORE_THEN_90;
        } else if (peopleToRob.getValue() / bankPeopleMax.getValue() > 0.5) {
            return ENUM_BANK_TO_ROB_SIZE_MORE_THEN_50;
        } else if (peopleToRob.getValue() / bankPeopleMax.getValue() > 0.0) {
            return ENUM_BANK_TO_ROB_SIZE_MORE_THEN_10;
        } else {
            return ENUM_BANK_TO_ROB_SIZE_EMPTY;
        }
    }

    public int getStars() {
        return stars;
    }

    public List<Building> getBuildings() {
        return buildings;
    }

    public VisualBuilding[] getVisualBuildings() {
        // Returns null while the visual building list is unset, otherwise a new array holding the
        // list's elements.
        if (visualBuildings == null)
            return null;

        VisualBuilding[] res = new VisualBuilding[visualBuildings.size()];
        return visualBuildings.toArray(res);
    }

    public int getBarrackLevel() {
        return barrackLevel;
    }

    // endregion

    public static final int ENUM_BANK_TO_ROB_SIZE_EMPTY = 0;
    /**
     * Bucket values returned by getBankToRobPercentage, ordered from empty (0) to above 90% of
     * bank max (3).
     */
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_10 = 1;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_50 = 2;
    public static final int ENUM_BANK_TO_ROB_SIZE_MORE_THEN_90 = 3;

    public JSONObject toDictionary() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is logged and the partly filled object is still returned.
        try {
            jsonObject.put(CDR_PEOPLE, getPeopleTotal().getValue());
            jsonObject.put(CDR_PPS, getPeoplePerSecond().getValue());
            jsonObject.put(CDR_STARS, getStars());
            jsonObject.put(CDR_BARAK_LEVEL, getBarrackLevel());

            jsonObject.put(CDR_BANK_PEOPLE_NOW, getBankPeopleCollected().getValue());
            jsonObject.put(CDR_BANK_PPS, getBankPPS().getValue());
            jsonObject.put(CDR_BANK_PEOPLE_MAX, getBankPeopleMax().getValue());

            JSONArray buildings = new JSONArray();
            for (Building building : getBuildings()) {
                buildings.put(building.toDictionary());
            }
            jsonObject.put(CDR_BUILDINGS, buildings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

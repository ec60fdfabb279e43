/*
 * Models one city building in two forms: a prototype parsed from catalogue JSON, and a per-save
 * instance made from it that carries a level, upgrade progress and an optional collector.
 * updateValues derives PPS, upgrade price and stars price from the base figures and the level, and
 * must be rerun whenever the level changes. tick drives the collector and counts down an upgrade
 * begun by startUpgrade, then hands the result to the game manager and broadcasts "building_done".
 * toDictionary and newFromDictionary save and restore the per-save fields, rebuilding the rest
 * from the prototype found by identifier.
 */
package com.torromex.clickercore.model.game.entities.city;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.Tickable;
import com.torromex.clickercore.model.core.FastEntityInterface;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Building implements FastEntityInterface<Building>, Tickable {

    private static final String LOG_TAG = Building.class.getSimpleName();

    private static final String CDR_IDENTIFIER = "identifier";
    private static final String CDR_LEVEL = "level";
    private static final String CDR_COLLECTOR = "collector";
    private static final String CDR_IS_UPGRADING = "is_upgrading";
    private static final String CDR_BUILDING_SHARED_KIND = "building_shared_at";
    private static final String CDR_TIME_TO_UPGRADE = "time_to_upgrade";
    private static final String CDR_BUILDINGS_COUNT = "buildings_count";

    public static final String INTENT_KEY = Building.class.getName();

    public static final int ENUM_BUILDING_KIND_SIMPLE = 0;
    public static final int ENUM_BUILDING_KIND_BORDELLO = 1;
    public static final int ENUM_BUILDING_KIND_SACRIFICE = 2;

    /**
     * Shared kinds are bit flags combined by setSharedKind, so VKONTAKTE plus TWITTER is stored as
     * 5.
     */
    public static final int ENUM_BUILDING_SHARED_KIND_NONE = 0;
    public static final int ENUM_BUILDING_SHARED_KIND_VKONTAKTE = 1;
    public static final int ENUM_BUILDING_SHARED_KIND_TWITTER = 4;

    private boolean prototype = true;
    private int identifier;
    private String visualName;
    private People basePPS;
    private People baseUpgradePrice;
    private double baseStarsPrice;
    private double priceMultiplier;
    private double specialStarsPrice;
    private int starsPrice;
    private int collectorId;
    private int kind;
    private int sortIndex;
    private long baseUpgradeTime;
    private long upgradeTime;

    /**
     * Per-save state below; the fields above come from the catalogue and are shared by every
     * instance of the same building.
     */
    private People displayingPPS;
    private People peoplePerSecond;
    private People upgradePrice;
    private int buildingUpgradesCount;
    private double timeToUpgrade;
    private int level;
    private Collector collector;
    private boolean isUpgrading;
    private int luckyPercentage;
    private int sharedKind;

    private int[] requiredBuildingIDs;

    public Building() {}

    /**
     * Copies only the catalogue fields plus displaying and current PPS. Level, upgrade progress
     * and collector are left at their defaults. basePPS and baseUpgradePrice get new People
     * objects, while the two PPS fields keep the same references as the source.
     */
    public Building(Building other) {
        this.identifier = other.identifier;
        this.visualName = other.visualName;
        this.basePPS = new People(other.basePPS);
        this.baseUpgradePrice = new People(other.baseUpgradePrice);
        this.priceMultiplier = other.priceMultiplier;
        this.baseStarsPrice = other.baseStarsPrice;
        this.specialStarsPrice = other.specialStarsPrice;
        this.collectorId = other.collectorId;
        this.kind = other.kind;
        this.sortIndex = other.sortIndex;
        this.baseUpgradeTime = other.baseUpgradeTime;
        this.prototype = other.prototype;
        this.displayingPPS = other.displayingPPS;
        this.peoplePerSecond = other.peoplePerSecond;
        this.luckyPercentage = other.luckyPercentage;

        if (other.requiredBuildingIDs != null) {
            this.requiredBuildingIDs = new int[other.requiredBuildingIDs.length];

            for (int i = 0; i < requiredBuildingIDs.length; i++) {
                this.requiredBuildingIDs[i] = other.requiredBuildingIDs[i];
            }
        }
    }

    /**
     * Ignores the receiver and builds a new prototype from a catalogue entry. Missing keys fall
     * back to org.json's opt defaults, such as 0 or NaN for numbers and an empty string for text.
     */
    public Building entityFromDictionary(JSONObject jsonObject) {
        Building result = new Building();
        result.identifier = jsonObject.optInt("building_id");
        result.visualName = jsonObject.optString("name");
        result.basePPS = new People(Common.parseCoolDoubleString(jsonObject.optString("pps")));
        result.baseUpgradePrice = new People(Common.parseCoolDoubleString(jsonObject.optString("price")));
        result.priceMultiplier = jsonObject.optDouble("price_mp");
        result.baseStarsPrice = jsonObject.optDouble("price_stars");
        result.specialStarsPrice = jsonObject.optDouble("price_stars_special");
        result.collectorId = jsonObject.optInt(Building.CDR_COLLECTOR);
        result.kind = jsonObject.optInt("kind");
        result.sortIndex = jsonObject.optInt("sort_index");
        // Catalogue times are given in seconds and stored multiplied by 1000, so 30 becomes 30000.
        result.baseUpgradeTime = jsonObject.optLong("upgrade_time") * 1000;
        result.luckyPercentage = jsonObject.optInt("lucky_percentage");

        result.upgradeTime = result.baseUpgradeTime;
        result.prototype = true;
        result.displayingPPS = new People(result.basePPS);
        result.peoplePerSecond = new People(0.0);

        JSONArray requiredBuildingIDsJSON = jsonObject.optJSONArray("required_buildings");
        if (requiredBuildingIDsJSON == null) {
            // An absent list becomes an empty array, so isAvailable treats the building as having
            // no prerequisites.
            result.requiredBuildingIDs = new int[0];
        } else {
            result.requiredBuildingIDs = new int[requiredBuildingIDsJSON.length()];

            for (int i = 0; i < result.requiredBuildingIDs.length; i++) {
                result.requiredBuildingIDs[i] = requiredBuildingIDsJSON.optInt(i);
            }
        }
        result.prototype = true;
        return result;
    }

    /**
     * Returns null when the saved identifier has no prototype in the entity manager, so callers
     * must handle a dropped building.
     */
    public static Building newFromDictionary(JSONObject jsonObject) {
        int buildingIdentifier = jsonObject.optInt(Building.CDR_IDENTIFIER);
        Building baseBuilding = Manager.getEntityManager().buildingWithId(buildingIdentifier);
        if(baseBuilding == null) return null;

        // copy() attaches a fresh collector and draws a new lucky percentage, so every loaded
        // building gets a newly randomised luck value.
        Building result = new Building(baseBuilding).copy();
        result.level = jsonObject.optInt(Building.CDR_LEVEL);
        if(result.level < 0) result.level = 0;

        Collector collector = Collector.newFromDictionary(jsonObject.optJSONObject(Building.CDR_COLLECTOR));
        // The saved collector replaces the fresh one only when the prototype has a collector and
        // the saved one has a nonzero identifier; otherwise the fresh copy is kept.
        if(result.collector != null && collector != null && collector.getIdentifier() != 0) {
            result.collector = collector;
        }

        result.isUpgrading = jsonObject.optBoolean(Building.CDR_IS_UPGRADING);
        result.timeToUpgrade = jsonObject.optDouble(Building.CDR_TIME_TO_UPGRADE);
        result.buildingUpgradesCount = jsonObject.optInt(Building.CDR_BUILDINGS_COUNT);
        // Older or partial saves without a count, or with a count of zero or less, default to a
        // single pending upgrade.
        if(result.buildingUpgradesCount <= 0) result.buildingUpgradesCount = 1;
        // Must run after the level has been loaded, because copy() computed prices at level 0 and
        // this call also pushes the restored level into the collector.
        result.updateValues();

        result.sharedKind = jsonObject.optInt(Building.CDR_BUILDING_SHARED_KIND);
        return result;
    }

    /**
     * Builds a per-save instance at level 0. Unlike the copy constructor, basePPS and
     * baseUpgradePrice are shared by reference, while the required-buildings array is duplicated.
     */
    public Building copy() {
        Building result = new Building();
        result.identifier = this.identifier;
        result.visualName = this.visualName;
        result.basePPS = this.basePPS;
        result.baseUpgradePrice = this.baseUpgradePrice;
        result.baseStarsPrice = this.baseStarsPrice;
        result.priceMultiplier = this.priceMultiplier;
        result.specialStarsPrice = this.specialStarsPrice;
        result.collectorId = this.collectorId;
        result.kind = this.kind;
        result.sortIndex = this.sortIndex;
        result.baseUpgradeTime = this.baseUpgradeTime;
        result.upgradeTime = this.baseUpgradeTime;
        result.buildingUpgradesCount = 1;
        result.luckyPercentage = calculateLuckyPercentage();

        if (requiredBuildingIDs != null) {
            result.requiredBuildingIDs = new int[this.requiredBuildingIDs.length];

            for (int i = 0; i < requiredBuildingIDs.length; i++) {
                result.requiredBuildingIDs[i] = this.requiredBuildingIDs[i];
            }
        }

        // This runs before the collector is attached, so the new collector's level is not set by
        // this call.
        result.updateValues();
        if(result.collectorId > 0) {
            result.collector = Manager.getEntityManager().collectorWithId(result.collectorId).copy();
        }
        return result;
    }

    /**
     * Randomly shifts the catalogue percentage up or down by luckyPercentage / 100 times a
     * game-wide factor, then clamps it to 0..99. With 50 and a factor of 20 the shift is 10,
     * giving 60 or 40. The compound assignment truncates any fraction of the shift.
     */
    private int calculateLuckyPercentage() {
        int value = luckyPercentage;

        float borderValue = luckyPercentage / 100f * Manager.getGameDefaults().getBuildingLuckypercentageFactor();
        Random r = new Random();

        if(r.nextBoolean()) value += borderValue;
        else value -= borderValue;

        if(value > 99) value = 99;
        if(value < 0) value = 0;

        return value;
    }

    private void updateValues() {
        // Simple buildings earn base PPS times level, bordellos earn nothing here, and any other
        // kind keeps its previous peoplePerSecond.
        if (kind == ENUM_BUILDING_KIND_SIMPLE)
            peoplePerSecond = new People(basePPS.getValue() * level);
        else if (kind == ENUM_BUILDING_KIND_BORDELLO)
            peoplePerSecond = new People(0.0);
        // The price grows exponentially with level. With a base of 100, a multiplier of 0.1 and
        // level 10, it is 100 times e, about 271.8.
        double mult = Math.exp(level * priceMultiplier);

        upgradePrice = new People(baseUpgradePrice.getValue() * mult);

        starsPrice = (int) baseStarsPrice;

        // An unbuilt building uses the special stars price once the building with the identifier
        // one below it has at least one level.
        if(level == 0 && Manager.gameStateExist()) {
            for (Building building : Manager.getGameState().getBuildings()) {
                if (building.identifier != identifier - 1) continue;
                if (building.level > 0) starsPrice = (int) specialStarsPrice;
                break;
            }
        }

        // Keeps the collector's level equal to the building's level.
        if(collector != null) collector.setLevel(level);
    }

    public JSONObject toDictionary() {
        JSONObject jsonObject = new JSONObject();

        // Collector and upgrade-count keys are written only when a collector exists; the block
        // below writes the other fields for every building.
        if (collector != null) {
            try {
                jsonObject.put(Building.CDR_IDENTIFIER, identifier);
                jsonObject.put(Building.CDR_LEVEL, level);

                jsonObject.put(CDR_COLLECTOR, collector.toDictionary());
                jsonObject.put(Building.CDR_BUILDINGS_COUNT, buildingUpgradesCount);

            } catch (JSONException ex) {
                Log.e(LOG_TAG, "Create JSONObject failed", ex);
            }
        }

        try {
            jsonObject.put(Building.CDR_IDENTIFIER, identifier);
            jsonObject.put(Building.CDR_LEVEL, level);
            jsonObject.put(Building.CDR_IS_UPGRADING, isUpgrading);
            jsonObject.put(Building.CDR_BUILDING_SHARED_KIND, sharedKind);
            jsonObject.put(Building.CDR_TIME_TO_UPGRADE, timeToUpgrade);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Create JSONObject failed", ex);
        }

        return jsonObject;
    }

    public String getVisualName() {
        return visualName;
    }

    public People getBasePPS() {
        return basePPS;
    }

    public People getBaseUpgradePrice() {
        return baseUpgradePrice;
    }

    /**
     * deltaTime is subtracted from timeToUpgrade, so it must use the same units as upgradeTime.
     */
    public void tick(float deltaTime) {
        if (collector != null) {
            if (collector.getLevel() > 0) collector.tick(deltaTime);
        }
        if (isUpgrading) {
            timeToUpgrade -= deltaTime;
            // isUpgrading stays true here, and customLevelUpWithLevel is the member that clears
            // it. The count is reset to 1 after the game manager has been given the finished
            // count.
            if (timeToUpgrade < 0.0f) {
                Manager.getGameManager().buildingFinishedUpgrading(this, buildingUpgradesCount);
                buildingUpgradesCount = 1;
                Bundle bundle = new Bundle();
                bundle.putInt(INTENT_KEY, this.getIdentifier());
                Common.sendIntent("building_done", bundle);
            }
        }
    }
        /**
         * Ignored while an upgrade is already running. The countdown starts from upgradeTime,
         * which setUpgradeTime may have changed from the catalogue base.
         */
        public void startUpgrade(int upgradesCount) {
            if (!isUpgrading) {
                buildingUpgradesCount = upgradesCount;
                isUpgrading = true;
                timeToUpgrade = upgradeTime;
            }
        }

    public int getLevel() {
        return level;
    }

    public void customLevelUpWithLevel(int level) {
        isUpgrading = false;

        // A bordello at level 0 is first set to 1 before the increment, so a one-level upgrade
        // takes it to level 2.
        if(this.level == 0 && kind == ENUM_BUILDING_KIND_BORDELLO) this.level = 1;

        this.level += level;
        updateValues();
        // updateValues has already synced the collector to the building level, so a collector
        // level of 1 means the collector has just started and its timer is restarted.
        if (collector != null && collector.getLevel() == 1) collector.resetTime();

        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY, this.getIdentifier());
        Common.sendIntent("building_done", bundle);
    }

    public People getDisplayingPPS() {
        return displayingPPS;
    }

    public void setDisplayingPPS(People displayingPPS) {
        this.displayingPPS = displayingPPS;
    }

    public People getPeoplePerSecond() {
        // Returns a new People built from the field, or a zero People when the field is null.
        return peoplePerSecond == null ? new People(0.0) : new People(peoplePerSecond);
    }

    public void setPeoplePerSecond(People peoplePerSecond) {
        this.peoplePerSecond = peoplePerSecond;
    }

    public People getUpgradePrice() {
        return upgradePrice;
    }

    /**
     * Sums the prices of the next amount levels, starting at the current level. With a base of 10,
     * a multiplier of ln 2 and level 0, an amount of 3 costs 10 + 20 + 40 = 70.
     */
    public People getUpgradePrice(int amount) {
        double result = 0.0;
        for (int i = 0; i < amount; i++) {
            double mult = Math.exp((level + i) * priceMultiplier);
            result += baseUpgradePrice.getValue() * mult;
        }

        return new People(result);
    }

    /**
     * Every required identifier must belong to some building in the game state with level of at
     * least 1. Identifiers that match no building do not block availability.
     */
    public boolean isAvailable() {
        boolean result = true;

        if(requiredBuildingIDs != null) {
            for (int bID : requiredBuildingIDs) {
                for (Building building : Manager.getGameState().getBuildings()) {
                    if (building.identifier != bID) continue;
                    if (building.level < 1) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public int getStarsPrice(int upgradesCount) {
        if (isUpgrading) {
            // While an upgrade is running, the price is for skipping the remaining time: 1 plus
            // the remaining time divided by 1000 times the crystals factor. 30000 remaining with a
            // factor of 0.1 costs 1 + 3 = 4.
            return 1 + (int) ((timeToUpgrade / 1000.0) * Manager.getGameDefaults().getBuildingTimeInCrystals());
        } else {
            int price = 0;
            for (int i = 0; i < upgradesCount; i++) {
                // The compound assignment truncates after each addition, so a base of 3.5 over two
                // upgrades gives 3 and then 6.
                price += baseStarsPrice;
            }
            // The discount list is indexed directly by the upgrade count, so the count must be a
            // valid index into it.
            double val = Manager.getGameDefaults().getBuildingsPurchaseCountMultipliers().get(upgradesCount);

            // The price is capped at 99999. Below the cap, an unbuilt building always pays the
            // special stars price, whatever the count.
            return price * val > 99999 ? 99999 : (level > 0 ? (int)(price * val) : (int) specialStarsPrice);
        }
    }

    public int getStarsPriceWithoutSale(int upgradesCount){
        int price = 0;
        for (int i = 0; i < upgradesCount; i++) {
            price += baseStarsPrice;
        }

        return price;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public int getIdentifier() {
        return identifier;
    }

    public int getKind() {
        return kind;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public boolean isPrototype() {
        return prototype;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public Collector getCollector() {
        return collector;
    }

    public long getBaseUpgradeTime() {
        return baseUpgradeTime;
    }

    public double getTimeToUpgrade() {
        return timeToUpgrade;
    }

    public long getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(long upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public void removeCollector() {
        collector = null;
    }

    public int getBuildingUpgradesCount() {
        return buildingUpgradesCount;
    }

    public int getLuckyPercentage() {
        return luckyPercentage;
    }

    public int getSharedKind() {
        return sharedKind;
    }

    public void setSharedKind(int sharedKind) {
        // Adds bits with OR, so a shared kind can be recorded but never cleared through this
        // method.
        this.sharedKind |= sharedKind;
    }

    public String getDetails(@NonNull Context context) {
        // Looks up a string resource named after the visual name in lower case followed by
        // "_desc"; an id of 0 means no such resource exists, and an empty string is returned.
        int stringResource = context.getResources().getIdentifier(String.format("%s_desc", this.visualName).toLowerCase(),
                "string", context.getPackageName());
        return stringResource == 0 ? "" : context.getString(stringResource);
    }
}
